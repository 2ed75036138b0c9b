/*
 * Lists the fixed set of glitch renders as tappable thumbnails with names and marks the chosen one
 * with a check image. Tapping a row that is not chosen stores its position in the static
 * selectpos, passes that position and the matching FilterRender to the callback, and refreshes all
 * rows so only the new choice shows the check. The context, list, callback and selection are all
 * static, so building a new adapter replaces them for every instance.
 */
package app.fennovio.glitchcam.maker.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fennovio.glitchcam.maker.R;
import app.fennovio.glitchcam.maker.interfaces.ItemfilterclickInterface;

import cn.ezandroid.ezfilter.core.FilterRender;

import java.util.ArrayList;

public class Glitch_cam_RendersAdapter extends RecyclerView.Adapter<Glitch_cam_RendersAdapter.vh_myfilter> {
    public static Context mContext;
    public static ArrayList<FilterRender> arr_filren;
    public Typeface main_font;
    public static ItemfilterclickInterface itemfilterclickInterface;
    /**
     * Thumbnails and names are matched to FilterRender entries by index, so the list passed in
     * must hold no more than these ten entries, in the same order.
     */
    int[] myImageList = new int[]{R.drawable.none,R.drawable.img1,R.drawable.img2,R.drawable.img3,R.drawable.img4,R.drawable.img5,R.drawable.img6,R.drawable.img7,R.drawable.img8,R.drawable.img9};
    String[] myImagenameList = new String[]{"Original","Chroma 1","Chroma 2","Drunk 1","Drunk 2","Dynamic","SinMov 1","SinMov 2","Slicer","VHSRender"};
    /**
     * Starts at 1, so "Chroma 1" is checked before any tap, even though "Original" sits at index
     * 0.
     */
    public static int selectpos=1;

    public Glitch_cam_RendersAdapter(Context applicationContext, ArrayList<FilterRender> filterData, ItemfilterclickInterface itemfilterclickInterface) {
        mContext = applicationContext;
        arr_filren= filterData;
        Glitch_cam_RendersAdapter.itemfilterclickInterface = itemfilterclickInterface;
    }


    @Override
    public vh_myfilter onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.glitch_cam_row_filteritem,viewGroup,false);
        return new vh_myfilter(view);
    }

    @Override
    public void onBindViewHolder(vh_myfilter vh_myfilter, final int position) {
        vh_myfilter.iv_filter.setImageResource(myImageList[position]);
        vh_myfilter.rendername.setText(myImagenameList[position]);
        // The font is loaded from assets again on every bind.
        main_font = Typeface.createFromAsset(mContext.getAssets(),"font/main.ttf");
        vh_myfilter.rendername.setTypeface(main_font);


        if (position==selectpos){
            vh_myfilter.checkimg.setVisibility(View.VISIBLE);
            vh_myfilter.container.setClickable(false);

        }else {
            vh_myfilter.checkimg.setVisibility(View.GONE);
            vh_myfilter.container.setClickable(true);
        }


        vh_myfilter.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row that is already chosen only keeps its check visible and sends no
                // callback.
                if (position==selectpos){
                    vh_myfilter.checkimg.setVisibility(View.VISIBLE);
                    vh_myfilter.container.setClickable(false);
                }else {

                    vh_myfilter.container.setClickable(true);
                    vh_myfilter.checkimg.setVisibility(View.VISIBLE);
                    // Stores the new choice before calling back, then rebinds every row so the row
                    // checked before hides its mark.
                    selectpos = position;
                    itemfilterclickInterface.onfilterClick(position,arr_filren.get(position));
                    notifyDataSetChanged();

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return arr_filren.size();
    }

    public class vh_myfilter extends RecyclerView.ViewHolder {
        private final ImageView iv_filter;
        public TextView rendername;
        public ImageView checkimg;
        public FrameLayout container;
        public vh_myfilter(View itemView){
            super(itemView);
            iv_filter = itemView.findViewById(R.id.iv_filter);
            rendername = itemView.findViewById(R.id.rendername);
            checkimg = itemView.findViewById(R.id.checkimg);
            container = itemView.findViewById(R.id.container);
        }
    }
}
