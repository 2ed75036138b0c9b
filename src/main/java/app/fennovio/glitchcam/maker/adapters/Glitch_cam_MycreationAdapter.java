/*
 * A RecyclerView adapter for the user's saved videos, one VideoModel per row, with two modes. In
 * normal mode, tapping a thumbnail opens Glitch_cam_VideoViewActivity and the overflow menu offers
 * share or delete. A long-press starts multi-select mode: taps then toggle each model's selected
 * flag, multiSelected is kept in step with those flags, and overflow buttons are hidden. The mode
 * ends when the last item is deselected or when clearMultiSelect runs, and every change of mode
 * invalidates the activity's options menu so it can be rebuilt. Deletion first asks the host for
 * storage permission and then goes through FileHandlers; afterwards the entry is removed and the
 * host gets the updated list.
 */
package app.fennovio.glitchcam.maker.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fennovio.glitchcam.maker.R;
import app.fennovio.glitchcam.maker.activity.Glitch_cam_VideoViewActivity;
import app.fennovio.glitchcam.maker.interfaces.MoreOptionClickInterface;
import app.fennovio.glitchcam.maker.model.VideoModel;
import app.fennovio.glitchcam.maker.utils.FileHandlers;
import app.fennovio.glitchcam.maker.utils.FileTools;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class Glitch_cam_MycreationAdapter extends RecyclerView.Adapter<Glitch_cam_MycreationAdapter.FinalVideoViewwHolder> {

    Typeface Lato_light_font;
    Activity activity;
    private static final String TAG="myCreationAdaptor";
    private static final int RC_STORAGE_PERM = 111;


    /**
     * True from the first long-press until the last selection is cleared or clearMultiSelect runs;
     * it also controls whether overflow buttons show.
     */
    public boolean isMultiSelected = false;
    /**
     * Holds the same VideoModel objects as adapterfile whose selected flag is true.
     */
    private ArrayList<VideoModel> multiSelected = new ArrayList<>();

    private ArrayList<VideoModel> adapterfile;
    private MoreOptionClickInterface optionClickInterface;

    public class FinalVideoViewwHolder extends RecyclerView.ViewHolder {
        ImageView videoImageview, videoplay;
        TextView videoname;
        ImageView videomore;
        View selected ;


        public FinalVideoViewwHolder(View v) {
            super(v);
            videoImageview =v.findViewById(R.id.videoitem);
            videoplay =v.findViewById(R.id.videoplay);
            videoname =v.findViewById(R.id.videoname);
            videomore =v.findViewById(R.id.videomore);
            selected =v.findViewById(R.id.selected);


        }
    }

    public   Glitch_cam_MycreationAdapter(Activity activity, ArrayList<VideoModel> adapterfile,MoreOptionClickInterface optionClickInterface) {

        this.activity = activity;
        this.adapterfile = adapterfile;
        this.optionClickInterface=optionClickInterface;
    }


    @Override
    public Glitch_cam_MycreationAdapter.FinalVideoViewwHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_my_creation_video, parent, false);
        return new Glitch_cam_MycreationAdapter.FinalVideoViewwHolder(view);
    }

    @Override
    public void onBindViewHolder(final FinalVideoViewwHolder holder, final int position) {

        // Loads a still bitmap from the local video file as the thumbnail.
        Glide.with(activity).asBitmap().load(Uri.fromFile(new File(adapterfile.get(position).getVideopath()))).into(holder.videoImageview);
        // The overlay and the overflow button are set in both states because holders are recycled
        // between rows.
        holder.selected.setVisibility(adapterfile.get(position).isSelected()? View.VISIBLE : View.GONE);
        holder.videomore.setVisibility(isMultiSelected? View.GONE : View.VISIBLE);

        holder.videoImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In multi-select mode a tap toggles selection instead of playing the video.
                if (isMultiSelected) {
                    if (adapterfile.get(position).isSelected()) {
                        adapterfile.get(position).setSelected(false);
                        // ArrayList.remove(Object) drops the first element equal to this model.
                        multiSelected.remove(adapterfile.get(position));
                        // When the last selection goes, the mode ends with a full rebind, so every
                        // row gets its overflow button back, and the menu is refreshed; otherwise
                        // only this row is redrawn.
                        if (multiSelected.size() == 0) {
                            isMultiSelected = false;
                            activity.invalidateOptionsMenu();
                            notifyDataSetChanged();
                        } else {
                            notifyItemChanged(position);
                        }
                    } else {
                        adapterfile.get(position).setSelected(true);
                        multiSelected.add(adapterfile.get(position));
                        notifyItemChanged(position);
                    }
                } else {
                    playVideo(adapterfile.get(position).getVideopath());
                }
            }
        });

        holder.videoImageview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long-press starts the mode only once; while the mode is on, it does nothing.
                // Returning true in both cases consumes the long-press, so no click follows it.
                if (!isMultiSelected) {
                    isMultiSelected = true;
                    adapterfile.get(position).setSelected(true);
                    multiSelected.add(adapterfile.get(position));
                    // A full rebind is needed because every row must hide its overflow button once
                    // the mode starts.
                    notifyDataSetChanged();
                    activity.invalidateOptionsMenu();
                }
                return true;
            }
        });

        holder.videoname.setTypeface(Lato_light_font);
        // The label is the text after the last '/': "/a/b/clip.mp4" shows "clip.mp4". A path with
        // no slash gives index -1 + 1 = 0, so the whole path is shown.
        holder.videoname.setText(adapterfile.get(position).getVideopath().substring(adapterfile.get(position).getVideopath().lastIndexOf("/")+1));

        holder.videomore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is anchored to the tapped overflow button and filled from
                // preview_menu.
                PopupMenu popupMenu = new PopupMenu(activity, view);
                popupMenu.inflate(R.menu.preview_menu);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int itemId = item.getItemId();
                        if (itemId == R.id.share_video)
                        {

                            new FileHandlers(activity).shareTOALL(adapterfile.get(position).getVideopath());
                            return true;
                        }
                        else if (itemId == R.id.remove_video)
                        {
                            // Delete Video...
                            boolean getpermision = optionClickInterface.onCheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                            // The host decides on permission. If it returns false, nothing is
                            // deleted and the handler falls through to return false.
                            if (getpermision) {
                                // The FileTools callback runs with the delete result. Only a true
                                // result removes the entry at the bound position, passes the
                                // shortened list to the host, and rebinds every row.
                                new FileHandlers(activity, new FileTools() {
                                    @Override
                                    public void isDeleted(Boolean isDeleted) {
                                        if (isDeleted) {
                                            // remove(position) returns the removed model, so its
                                            // path is what gets logged.
                                            Log.e(TAG, "isDeleted: " + adapterfile.remove(position).getVideopath());
                                            optionClickInterface.Videodeleted(adapterfile);
                                            notifyDataSetChanged();
                                        }
                                    }
                                }).deleteFile(adapterfile.get(position).getVideopath(), "Do you want to delete this Video?");
                                // Returns as soon as the delete is requested, before the callback
                                // reports the outcome.
                                return true;
                            }
                        }

                        return false;
                    }
                });
                popupMenu.show();
            }
        });
    }

    /**
     * Clears the selected flag on every model and empties multiSelected, then rebinds and
     * refreshes the menu, leaving the adapter back in normal mode.
     */
    public void clearMultiSelect() {
        isMultiSelected = false;

        for (int i=0;i<adapterfile.size();i++) {
            adapterfile.get(i).setSelected(false);
        }
        multiSelected.clear();
        notifyDataSetChanged();
        activity.invalidateOptionsMenu();
    }

    /**
     * Clears the photo adapter's static isphoto flag, then opens the viewer with the path under
     * the "videourl" extra.
     */
    private void playVideo(String videopath) {

        Glitch_cam_MycreationPhotoAdapter.isphoto = false;

        Intent intent = new Intent(activity, Glitch_cam_VideoViewActivity.class);
        intent.putExtra("videourl", videopath);
        activity.startActivity(intent);
    }


    @Override
    public int getItemCount() {
        return adapterfile.size();
    }

    /**
     * Returns the adapter's own list rather than a copy, so changes made by the caller also change
     * the adapter's selection state.
     */
    public ArrayList<VideoModel> getMultiSelected() {
        return multiSelected;
    }
}
