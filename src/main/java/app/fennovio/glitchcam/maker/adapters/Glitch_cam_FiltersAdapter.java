/*
 * A RecyclerView adapter that lists filter choices as tappable rows and reports the chosen filter
 * to a callback. Each row takes its label from the edit activity's image-name array, and takes a
 * shadow tint from a blended color of the matching preview image. The selected index lives in the
 * static selectposfilter. Tapping any other row moves that index, passes its position and
 * FilterRender to the listener, and rebinds all rows so the check mark follows the new choice. The
 * context, filter list and listener are also static, so each new adapter replaces them for every
 * instance.
 */
package app.fennovio.glitchcam.maker.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fennovio.glitchcam.maker.R;
import app.fennovio.glitchcam.maker.activity.Glitch_cam_EditFilterActivityGlitchcam;
import app.fennovio.glitchcam.maker.interfaces.ItemfilterclickInterface;

import cn.ezandroid.ezfilter.core.FilterRender;

import java.util.ArrayList;

public class Glitch_cam_FiltersAdapter extends RecyclerView.Adapter<Glitch_cam_FiltersAdapter.vh_myfilter> {
    /**
     * Starts at 0, so the first row (the one with no tint) counts as selected until a tap changes
     * it; being static, it keeps its value when the adapter is recreated.
     */
    public static int selectposfilter=0;
    public static Context mContext;
    public Typeface main_font;
    /**
     * getItemCount reads this list, so myImageList and myImagenameList in the edit activity need
     * at least as many entries, or binding a later row goes out of bounds.
     */
    public static ArrayList<FilterRender> arr_filren;
    public static ItemfilterclickInterface itemfilterclickInterface;


    /**
     * Writes through "this." into static fields, so the most recently built adapter decides the
     * context, list and listener that every instance uses.
     */
    public Glitch_cam_FiltersAdapter  (Context mContext,ArrayList<FilterRender> ex_data,ItemfilterclickInterface itemfilterclickInterface){

        this.mContext =mContext;
        this.arr_filren =ex_data;
        this.itemfilterclickInterface=itemfilterclickInterface;
    }


    @Override
    public vh_myfilter onCreateViewHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.glitch_cam_row_filteritem,parent,false);
        return new   vh_myfilter (view);
    }


    public class vh_myfilter extends RecyclerView.ViewHolder {

        private final ImageView iv_filter;
        public TextView rendername;
        public ImageView checkimg;
        public ImageView iv_filtershadow;
        public FrameLayout container;



        public vh_myfilter(View v) {
            super(v);

            iv_filter = v.findViewById(R.id.iv_filter);
            rendername = v.findViewById(R.id.rendername);
            checkimg = v.findViewById(R.id.checkimg);
            iv_filtershadow = v.findViewById(R.id.iv_filtershadow);
            container = v.findViewById(R.id.container);

        }






    }

    @Override
    public void onBindViewHolder(final vh_myfilter holder, final int position) {


        // The bitmap is decoded only to compute the row's tint color; the row's own image is set
        // to a fixed drawable below.
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), Glitch_cam_EditFilterActivityGlitchcam.myImageList[position]);

        // Raises the shadow overlay above its siblings so the tint draws over the filter image.
        holder.iv_filtershadow.bringToFront();


            holder.iv_filter.setImageResource(R.drawable.filternone);

            // The row tint comes from the blended color that getDominantColor returns for this
            // position's preview image.
            holder.iv_filtershadow.setBackgroundColor(getDominantColor(bitmap));

        // Row 0 gets a fully transparent overlay, so it shows no tint; every other row is tinted
        // at 70% opacity.
        if (position == 0) {
            holder.iv_filtershadow.setAlpha(0.0f);

        }else {
            holder.iv_filtershadow.setAlpha(0.7f);

        }


        holder.rendername.setText(Glitch_cam_EditFilterActivityGlitchcam.myImagenameList[position]);


        main_font = Typeface.createFromAsset(mContext.getAssets(), "font/main.ttf");

        holder.rendername.setTypeface(main_font);



        // Both branches set the check mark and clickability, because a recycled holder may still
        // show the state of a different row.
        if (position == selectposfilter) {
            holder.checkimg.setVisibility(View.VISIBLE);

            holder.container.setClickable(false);
        } else {

            holder.checkimg.setVisibility(View.GONE);
            holder.container.setClickable(true);
        }



        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares this row's bound position against the static selection as it stands at
                // tap time, not at bind time.
                if (position == selectposfilter) {
                    holder.checkimg.setVisibility(View.VISIBLE);
                    holder.container.setClickable(false);
                } else {
                    holder.container.setClickable(true);
                    holder.checkimg.setVisibility(View.VISIBLE);


                    // The selection is stored before the callback runs, so the listener sees the
                    // new index if it reads selectposfilter.
                    selectposfilter = position;

                    itemfilterclickInterface.onfilterClick(position, arr_filren.get(position));


                    // A full rebind is needed to hide the check mark on the row that was selected
                    // before.
                    notifyDataSetChanged();
                }
            }
        });



    }

    @Override
    public int getItemCount() {
        return arr_filren.size();
    }

    /**
     * Scales the bitmap to a single pixel with filtering on, so that pixel is a blend of the
     * source colors (for example, an image of solid red gives red); the temporary bitmap is then
     * recycled and its color returned.
     */
    public static  int getDominantColor(Bitmap edit_bitmap) {
        Bitmap bitmap = Bitmap.createScaledBitmap(edit_bitmap, 1, 1, true);
        final int color = bitmap.getPixel(0, 0);
        bitmap.recycle();
        return color;
    }


}
