/*
 * Shows saved photos as grid cards, each with a Glide-loaded thumbnail, the file name and a popup
 * menu to share or delete the photo. A long press turns on multi-select mode, in which taps toggle
 * each photo's selected flag and the more-buttons are hidden. Removing the last selection, or
 * calling clearMultiSelect, turns the mode off. The constructor's list is used directly, so
 * removals here change the caller's list, and the owner learns of deletions and answers permission
 * checks through the MoreOptionClickInterface it passes in.
 */
package app.fennovio.glitchcam.maker.adapters;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.fennovio.glitchcam.maker.R;
import app.fennovio.glitchcam.maker.activity.Glitch_cam_ImagePreviewActivity;
import app.fennovio.glitchcam.maker.interfaces.MoreOptionClickInterface;
import app.fennovio.glitchcam.maker.model.PhotoModel;
import app.fennovio.glitchcam.maker.utils.FileHandlers;
import app.fennovio.glitchcam.maker.utils.FileTools;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class Glitch_cam_MycreationPhotoAdapter extends RecyclerView.Adapter<Glitch_cam_MycreationPhotoAdapter.PhotoViewHolder>{
   Activity  activity;
   private ArrayList<PhotoModel> adapterfile;
  private MoreOptionClickInterface optionClickInterface;

    Typeface Lato_light_font;

    /**
     * Static, so every instance shares it; it is set to true each time a card opens the preview,
     * and nothing in this adapter sets it back to false.
     */
    public static boolean isphoto = false;

    /**
     * The owning fragment reads this directly; while it is true, card taps toggle selection
     * instead of opening the preview.
     */
    public boolean isMultiSelected = false;
    /**
     * Holds the same PhotoModel objects as adapterfile, in the order they were picked, and each
     * one also has its selected flag set while it is here.
     */
    private ArrayList<PhotoModel> multiSelected = new ArrayList<>();

    public Glitch_cam_MycreationPhotoAdapter(Activity activity, ArrayList<PhotoModel> adapterfile, MoreOptionClickInterface optionClickInterface) {
        this.activity = activity;
        this.adapterfile = adapterfile;
        this.optionClickInterface = optionClickInterface;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_my_creation_photo,parent,false);

        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {



        final PhotoModel photoModel =adapterfile.get(position);
        final String Imagepath = photoModel.getPhotopath();

        // Visibility follows the model's flag, not the view, so recycled cards show the right
        // state after any notify call.
        holder.selected.setVisibility(photoModel.isSelected() ? View.VISIBLE : View.GONE);
        holder.photoMore.setVisibility(isMultiSelected ? View.GONE : View.VISIBLE);

        holder.photoName.setTypeface(Lato_light_font);


        // Shows only the last path segment, so "/storage/x/photo/a.jpg" becomes "a.jpg"; a path
        // with no slash is shown whole because lastIndexOf returns -1 and the substring starts at
        // 0.
        holder.photoName.setText(Imagepath.substring(Imagepath.lastIndexOf("/")+1));
        holder.photoMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popupMenu = new PopupMenu(activity,view);
                popupMenu.inflate(R.menu.preview_menu);
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.share_video:
                                FileHandlers fileHandlers = new FileHandlers(activity);
                                fileHandlers.shareTOALL(""+Imagepath);
                                return true;
                            case R.id.remove_video:
                             // Deletion only goes ahead if the owner reports the permission as
                             // granted; otherwise the menu click is reported as unhandled.
                             boolean hasPermission = optionClickInterface.onCheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (hasPermission) {
                                    FileHandlers fileHandlers1 = new FileHandlers(activity,new FileTools(){
                                        @Override
                                        public void isDeleted(Boolean isDelete) {

                                            // Runs once the FileHandlers delete flow reports back;
                                            // it removes the entry at the position captured when
                                            // this card was bound, then hands the shorter list to
                                            // the owner so it can switch its empty state.
                                            if(isDelete){
                                                adapterfile.remove(position);
                                                notifyDataSetChanged();
                                                optionClickInterface.Imagedeleted(adapterfile);
                                            }
                                        }
                                    });
                                    fileHandlers1.deleteFile(Imagepath, "Do you want to delete this Photo?");

                                    return true;
                                }else {
                                    return false;
                                }

                        }
                        return false;
                    }
                });
                popupMenu.show();
            }
        });



        Glide.with(activity).
                asBitmap().
                load(Uri.fromFile(new File(Imagepath))).into(holder.photoImageview);

        holder.photoImageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMultiSelected) {
                    if (photoModel.isSelected()) {
                        photoModel.setSelected(false);
                        multiSelected.remove(photoModel);
                        // Deselecting the last photo ends the mode, and a full refresh is needed
                        // so every card shows its more-button again; the menu is invalidated so
                        // the activity can redraw its options.
                        if (multiSelected.size() == 0) {
                            isMultiSelected = false;
                            activity.invalidateOptionsMenu();
                            notifyDataSetChanged();
                        } else notifyItemChanged(position);
                    } else {
                        photoModel.setSelected(true);
                        multiSelected.add(photoModel);
                        notifyItemChanged(position);
                    }
                } else {
                    // Outside multi-select, a tap opens the preview and passes the absolute file
                    // path under the "photourl" extra.
                    isphoto = true;
                    Intent intent = new Intent(activity,Glitch_cam_ImagePreviewActivity.class);
                    intent.putExtra("photourl",Imagepath);

                    activity.startActivity(intent);

                }
            }
        });

        holder.photoImageview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press only starts the mode; while the mode is already on, the press is
                // consumed and does nothing.
                if (!isMultiSelected) {
                    isMultiSelected = true;
                    photoModel.setSelected(true);
                    multiSelected.add(photoModel);
                    notifyDataSetChanged();
                    activity.invalidateOptionsMenu();
                }
                return true;
            }
        });

    }

    /**
     * Clears the flag on every model, not just the picked ones, then empties the selection list
     * and refreshes all cards and the menu, even when nothing was selected.
     */
    public void clearMultiSelect() {
        isMultiSelected = false;
        for (int i = 0; i < adapterfile.size(); i++) {
            adapterfile.get(i).setSelected(false);
        }
        multiSelected.clear();
        notifyDataSetChanged();
        activity.invalidateOptionsMenu();
    }

    @Override
    public int getItemCount() {
        return adapterfile.size();
    }


    /**
     * Returns the live list, not a copy, so callers see later changes, and clearMultiSelect
     * empties the list they hold.
     */
    public ArrayList<PhotoModel> getMultiSelected() {
        return multiSelected;
    }



    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView photoImageview;
        TextView photoName;
        ImageView photoMore;
        View selected;
        public PhotoViewHolder(View itemView) {
            super(itemView);


            photoImageview = itemView.findViewById(R.id.photoitem);
            photoMore = itemView.findViewById(R.id.photomore);
            photoName = itemView.findViewById(R.id.photoname);
            selected=itemView.findViewById(R.id.selected);
        }
    }

}
