/*
 * Builds the photo tab of the creations screen. It walks a photo folder on external storage,
 * subfolders included, and collects every .jpg file. The photos are shown in a two-column grid
 * through Glitch_cam_MycreationPhotoAdapter, in reverse of the order the walk found them, or an
 * empty-state panel is shown when there are none. The host reads and clears multi-selection
 * through clearSelection, isMultiSelected, getMultiSelected and deleteFiles. Each of these checks
 * that the adapter exists, since it is only built in onCreateView.
 */
package app.fennovio.glitchcam.maker.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fennovio.glitchcam.maker.R;
import app.fennovio.glitchcam.maker.adapters.Glitch_cam_MycreationPhotoAdapter;
import app.fennovio.glitchcam.maker.interfaces.MoreOptionClickInterface;
import app.fennovio.glitchcam.maker.model.PhotoModel;
import app.fennovio.glitchcam.maker.model.VideoModel;
import app.fennovio.glitchcam.maker.utils.GridLayoutItemDecorator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Glitch_cam_PhotoFragment extends Fragment {

    private ArrayList<PhotoModel> myphoto;
    private RecyclerView recyclerView;
    /**
     * getListFiles fills this with each .jpg it finds, in walk order, and it is the source of the
     * model list.
     */
    private ArrayList<File> tempfile = new ArrayList<>();
    private ArrayList<String> tempthumbpath = new ArrayList<>();
    File Photo;
    private Glitch_cam_MycreationPhotoAdapter adpater;
    /**
     * Holds the path of the last .jpg found; it is non-empty only when at least one was found,
     * which is how onCreateView decides whether to build models.
     */
    String photopath;
    Activity context = this.getActivity();
    private TextView emp_title;
    private ImageView emp_icon;

    private ConstraintLayout EmptyState;
    private final static int RC_STORAGE_PERM = 11;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.glitch_cam_fragment_video, container, false);

        recyclerView = view.findViewById(R.id.recyclevideo);

        // Creates the folder on first use; the exists check before the walk still guards the case
        // where creation fails.
        File file = new File(Environment.getExternalStorageDirectory() + "/"+getResources().getString(R.string.folder_name)+"/photo");
        if (!file.exists()) {
            file.mkdirs();
        }


        Photo =  new File(file, getResources().getString(R.string.namevideo) +System.currentTimeMillis()+ ".jpg");

        EmptyState = view.findViewById(R.id.NocreationText);
        emp_title = view.findViewById(R.id.emptyState_title);
        emp_icon = view.findViewById(R.id.emptyState_icon);
        emp_title.setText("No photos created!");
        emp_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_empty));

        // getListFiles fills tempfile, tempthumbpath and photopath as side effects. The lists are
        // emptied first, as the fragment keeps them when its view is made again.
        tempfile.clear();
        tempthumbpath.clear();
        if (file.exists()) {
            getListFiles(file);

        }


        myphoto = new ArrayList<>();
        myphoto.clear();

        if (photopath != null && !photopath.isEmpty()) {


            // Reversed so the last file the walk found is shown first; tempthumbpath is reversed
            // too so the two lists stay in step.
            Collections.reverse(tempfile);
            Collections.reverse(tempthumbpath);

            for (int i = 0; i < tempfile.size(); i++) {
                final PhotoModel model = new PhotoModel();
                model.setPhotopath(tempfile.get(i).getAbsolutePath());
                myphoto.add(model);
            }

        }

        Log.e("Mycreation", "tempfile" + tempfile.size());
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // The permission callback always answers true, so no permission check here blocks deletion
        // from a card's menu; Imagedeleted shows the empty panel once the list runs out.
        adpater = new Glitch_cam_MycreationPhotoAdapter(getActivity(), myphoto,
                new MoreOptionClickInterface() {
                    @Override
                    public void Videodeleted(ArrayList<VideoModel> videoModelfile) {

                    }

                    @Override
                    public void Imagedeleted(ArrayList<PhotoModel> imageModelfile) {
                        emp_title.setText("No photos created!");
                        emp_icon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_empty));
                        if (imageModelfile.size() <= 0) {
                            EmptyState.setVisibility(View.VISIBLE);
                        } else {
                            EmptyState.setVisibility(View.INVISIBLE);
                        }

                    }

                    @Override
                    public boolean onCheckPermission(String permission) {
                        return true;
                    }
                });

        adpater.notifyDataSetChanged();
        // Added on each onCreateView call, to the newly inflated RecyclerView.
        GridLayoutItemDecorator gridLayoutItemDecorator = new GridLayoutItemDecorator(getContext(), R.dimen.rec_dimen);
        recyclerView.addItemDecoration(gridLayoutItemDecorator);


        // The adapter is only attached when there is at least one photo; with none, the grid gets
        // no adapter and only the panel shows.
        if (myphoto.size() <= 0) {
            EmptyState.setVisibility(View.VISIBLE);
        } else {
            EmptyState.setVisibility(View.INVISIBLE);

            recyclerView.setAdapter(adpater);

        }

        return view;
    }

    public void clearSelection() {
        if (adpater != null && adpater.isMultiSelected)
            adpater.clearMultiSelect();
    }


    /**
     * Recursive walk: results from subfolders are merged into the returned list, and each match is
     * also added to the shared fields, which are what onCreateView reads. The suffix match is
     * case-sensitive, so "a.JPG" is skipped.
     */
    private ArrayList<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<File>();
        File[] files = parentDir.listFiles();


        // listFiles returns null when the path is not a readable folder, so a null and an empty
        // result both leave the fields unchanged.
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory()) {
                    inFiles.addAll(getListFiles(file));
                } else {
                    if (file.getName().endsWith(".jpg")) {

                        inFiles.add(file);
                        tempfile.add(file);
                        tempthumbpath.add(file.getAbsolutePath());

                        photopath = file.getAbsolutePath();


                    }
                }
            }
        }
        return inFiles;

    }

    public boolean isMultiSelected() {
        if (adpater != null) {
            return adpater.isMultiSelected;
        }
        return false;
    }

    public ArrayList<PhotoModel> getMultiSelected() {
        if (adpater != null) {
            return adpater.getMultiSelected();
        }
        // Returns a new empty list so callers never get null.
        return new ArrayList<PhotoModel>();
    }

    /**
     * Takes the selected models out of the shown list before clearMultiSelect empties the shared
     * selection list; doing the two steps the other way round would remove nothing. Only the list
     * is changed here, and it is then refreshed through clearMultiSelect.
     */
    public void deleteFiles() {
        if (adpater != null) {
            myphoto.removeAll(adpater.getMultiSelected());

            adpater.clearMultiSelect();

            if (myphoto.isEmpty()) {
                EmptyState.setVisibility(View.VISIBLE);
            } else {
                EmptyState.setVisibility(View.GONE);
            }

        }
    }

}
