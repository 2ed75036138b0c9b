/*
 * Lists the .mp4 files kept under an app folder on external storage as a two-column grid, and
 * shows an empty-state panel when there are none. onCreateView creates the folder if needed and
 * walks it with getListFiles, which fills tempfile, tempthumbpath and videopath as side effects.
 * It then reverses the lists and turns each file into a VideoModel in myvideo. The adapter's
 * callback shows or hides the empty state after a video is deleted, and the selection helpers at
 * the end forward to that adapter, falling back to defaults until onCreateView has run.
 */
package app.fennovio.glitchcam.maker.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fennovio.glitchcam.maker.R;
import app.fennovio.glitchcam.maker.adapters.Glitch_cam_MycreationAdapter;
import app.fennovio.glitchcam.maker.interfaces.MoreOptionClickInterface;
import app.fennovio.glitchcam.maker.model.PhotoModel;
import app.fennovio.glitchcam.maker.model.VideoModel;
import app.fennovio.glitchcam.maker.utils.GridLayoutItemDecorator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public  class Glitch_cam_VideoFragment extends Fragment {

    // Storage Permissions variables
    private static final int RC_STORAGE_PERM = 11;
    private static final String TAG = "VideoFragment";

    private Glitch_cam_MycreationAdapter adpater;
    private FragmentManager manager;
    private ConstraintLayout EmptyState;
    /**
     * Every .mp4 File met by getListFiles, in walk order until onCreateView reverses it;
     * onCreateView empties it before each walk.
     */
    private ArrayList<File> tempfile = new ArrayList<>();
    /**
     * Absolute paths of the same files, added and reversed together with tempfile so their indexes
     * match.
     */
    private ArrayList<String> tempthumbpath = new ArrayList<>();
    private ArrayList<VideoModel> myvideo;
     /**
      * Written by the Yes handler in deleteVideo with whether File.delete succeeded.
      */
     private Boolean result = false;
    private RecyclerView recyclerView;
    private ImageView emp_icon;
    private TextView emp_title;


    private String[] permissionStringForCreation = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    File Video;
    /**
     * Absolute path of the last .mp4 that getListFiles found; it is never reset, so it stays set
     * once any video has been seen.
     */
    String videopath;

    Activity context = getActivity();



    public Glitch_cam_VideoFragment() {
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        manager = getFragmentManager();
        View view = inflater.inflate(R.layout.glitch_cam_fragment_video, container, false);
        recyclerView = view.findViewById(R.id.recyclevideo);
        // The path is the external storage root, then the folder_name string, then video; mkdirs
        // below also makes any missing parent folders.
        File glitchcampath = new File(Environment.getExternalStorageDirectory() + "/"+getResources().getString(R.string.folder_name)+"/video");
        if(!glitchcampath.exists()){
            glitchcampath.mkdirs();
        }
        // Only builds a path from the namevideo string, the current time in milliseconds and .mp4;
        // no file is written here.
        Video = new File(glitchcampath,getResources().getString(R.string.namevideo) + System.currentTimeMillis() + ".mp4");


        EmptyState = view.findViewById(R.id.NocreationText);
        emp_title = view.findViewById(R.id.emptyState_title);
        emp_icon = view.findViewById(R.id.emptyState_icon);

        emp_title.setText("No videos created!");
        emp_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_empty));
        // Emptied first, as the fragment keeps its lists when its view is made again.
        tempfile.clear();
        tempthumbpath.clear();
        if (glitchcampath.exists()){
            getListFiles(glitchcampath);
        }

        myvideo = new ArrayList<>();
        myvideo.clear();
        // A set videopath stands for at least one video having been found; because it outlives the
        // view, an empty tempfile can still pass this test, and the loop then adds nothing.
        if(videopath != null && !videopath.isEmpty()) {
            // Reverses the walk order, so files found as a, b, c are listed as c, b, a; both lists
            // are reversed so they stay aligned.
            Collections.reverse(tempfile);
            Collections.reverse(tempthumbpath);
            for (int i=0;i<tempfile.size();i++){

                VideoModel videomodal = new VideoModel();
                videomodal.setVideopath(tempfile.get(i).getAbsolutePath());

                myvideo.add(videomodal);
            }
        }
        Log.e("Mycreation", "tempfile" + tempfile.size());

        GridLayoutManager glm = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(glm);
        GridLayoutItemDecorator itemDecorator = new GridLayoutItemDecorator(getContext(), R.dimen.rec_dimen);
        recyclerView.addItemDecoration(itemDecorator);

        adpater = new Glitch_cam_MycreationAdapter(getActivity(), myvideo, new MoreOptionClickInterface() {
            // Called by the adapter with the list that remains after a video is deleted; shows the
            // empty-state panel when that list is empty and hides it otherwise.
            @Override
            public void Videodeleted(ArrayList<VideoModel> myVideoslist) {
                emp_title.setText("No videos created!");
                emp_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_empty));

                if (myVideoslist.size() <= 0) {
                    EmptyState.setVisibility(View.VISIBLE);
                } else
                {
                    EmptyState.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void Imagedeleted(ArrayList<PhotoModel> myImagelist) {
            }

            // Answers true for any permission without checking it.
            @Override
            public boolean onCheckPermission(String permission) {

                return true;
            }
        });
        adpater.notifyDataSetChanged();


        // With no videos the RecyclerView is given no adapter, so the grid stays blank and the
        // empty-state panel shows.
        if (myvideo.size()<=0){
            EmptyState.setVisibility(View.VISIBLE);
        }
        else
            {
                Log.e(TAG, "onCreateView: myvideoModal : " + myvideo.size());
                EmptyState.setVisibility(View.INVISIBLE);
                recyclerView.setAdapter(adpater);
        }

        return view;
    }


    /**
     * Asks for confirmation; on Yes it deletes the file at path, shows a toast with the outcome
     * and stores that outcome in result, while No just closes the dialog.
     */
    private boolean deleteVideo(final String path){
       AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
       builder.setMessage("Are you sure you want to delete this video?");
       builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialogInterface, int i) {
               File f = new File(path);
               if (f.delete()) {
                   Toast.makeText(getContext(), " Deleted ", Toast.LENGTH_SHORT).show();
                   result = true;
               } else {
                   Toast.makeText(getContext(), " Not Deleted ", Toast.LENGTH_SHORT).show();
                   result = false;
               }
               dialogInterface.dismiss();
           }
       });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
        return result;

    }

    // list files in directory
    private ArrayList<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<>();
        // listFiles gives null when parentDir is not a folder or cannot be read; null and empty
        // both skip the loop and return an empty list.
        File[] files = parentDir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Descends into subfolders; each level adds its own finds to the shared
                    // fields, so the merged return value and tempfile hold the same files.
                    inFiles.addAll(getListFiles(file));
                } else {
                    // The suffix test is case-sensitive, so a file ending in .MP4 is skipped.
                    if (file.getName().endsWith(".mp4")) {
                        inFiles.add(file);
                        tempfile.add(file);
                        tempthumbpath.add(file.getAbsolutePath());
                        videopath = file.getAbsolutePath();
                    }
                }
            }
        }
        return inFiles;
    }
    /**
     * Does nothing before onCreateView has run or when no multi-selection is active.
     */
    public void clearSelection() {
        if (adpater != null && adpater.isMultiSelected)
            adpater.clearMultiSelect();
    }

    public boolean isMultiSelected() {
        if (adpater != null)
            return adpater.isMultiSelected;

        return false;
    }

    public ArrayList<VideoModel> getMultiSelected() {
        if (adpater != null)
            return adpater.getMultiSelected();

        return new ArrayList<>();
    }

    public void deleteFiles() {
        if (adpater != null) {
            // Drops the selected models from myvideo as matched by VideoModel.equals, then clears
            // the selection; GONE below, unlike INVISIBLE elsewhere, also frees the panel's layout
            // space.
            myvideo.removeAll(adpater.getMultiSelected());
            adpater.clearMultiSelect();
            if (myvideo.isEmpty())
                EmptyState.setVisibility(View.VISIBLE);
            else
                EmptyState.setVisibility(View.GONE);
        }
    }

}
