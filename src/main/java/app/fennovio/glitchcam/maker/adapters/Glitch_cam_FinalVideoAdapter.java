package app.fennovio.glitchcam.maker.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fennovio.glitchcam.maker.R;
import app.fennovio.glitchcam.maker.utils.CreatedGridviewItem;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class Glitch_cam_FinalVideoAdapter extends RecyclerView.Adapter<Glitch_cam_FinalVideoAdapter.FinalVideoViewwHolder> {

    private ArrayList<CreatedGridviewItem> mItems;
    Context context;
    LayoutInflater inflater;
    /**
     * Each bind appends the bound item's path, so a row that is bound more than once adds its path
     * again.
     */
    private final ArrayList<String> filepathArray;

    public class FinalVideoViewwHolder extends RecyclerView.ViewHolder {



        private ImageView image_effect;

        private final ImageView btn_delete;


        private final TextView video_title;

        private final ImageView btn_share;


        public FinalVideoViewwHolder(View v) {
            super(v);


            image_effect = v.findViewById(R.id.ivVideoThumb);

            btn_delete = v.findViewById(R.id.ivBtnDelete);
            video_title = v.findViewById(R.id.tvVideoTitle);
            btn_share = v.findViewById(R.id.ivShare);


        }
    }


    /**
     * filepathArray starts empty and fills only as rows are bound.
     */
    public   Glitch_cam_FinalVideoAdapter(Context context, ArrayList<CreatedGridviewItem> mItems) {
        this.mItems = mItems;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        filepathArray = new ArrayList<>();
    }

    @Override
    public Glitch_cam_FinalVideoAdapter.FinalVideoViewwHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.glitch_cam_row_video_convert, parent, false);
        return new Glitch_cam_FinalVideoAdapter.FinalVideoViewwHolder(view);
    }

    @Override
    public void onBindViewHolder(final Glitch_cam_FinalVideoAdapter.FinalVideoViewwHolder holder, final int position) {
        final CreatedGridviewItem item = mItems.get(position);

        filepathArray.add(item.video_original_path);

        // The thumbnail loads from the item's video_uri, while delete and share use
        // video_original_path.
        Glide.with(context).load(item.video_uri).into(holder.image_effect);

        holder.btn_delete.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {

                new AlertDialog.Builder(context,R.style.AppDialogTheme1)
                                .setMessage(R.string.delete)
                        .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                File file = new File(item.video_original_path);

                                // The list changes only when the file existed and File.delete
                                // succeeded; if the file is missing or cannot be deleted, the row
                                // stays, though the dialog still closes.
                                if (file.exists() && file.delete()) {

                                    // position is the index captured when this row was bound.
                                    // notifyItemRangeChanged rebinds the rows from that index
                                    // onward so their listeners pick up their new indices, and
                                    // notifyDataSetChanged then rebinds everything.
                                    mItems.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, mItems.size());
                                    notifyDataSetChanged();
                                }

                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            }



        });



        holder.btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);

                try {
                    share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + item.video_original_path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                share.setType("video/*");
                context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share_via)));
            }
        });

        holder.image_effect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



            }
        });


    }


    @Override
    public int getItemCount() {
        return mItems.size();
    }


}
