package app.fennovio.glitchcam.maker.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import app.fennovio.glitchcam.maker.R;
import app.fennovio.glitchcam.maker.fragment.Glitch_cam_PhotoFragment;
import app.fennovio.glitchcam.maker.fragment.Glitch_cam_VideoFragment;
import app.fennovio.glitchcam.maker.model.PhotoModel;
import app.fennovio.glitchcam.maker.model.VideoModel;

import java.io.File;

/**
 * The videos (index 0) and the photos (index 1) that the app made. While files are selected, the
 * options menu deletes them and back clears the selection.
 */
public class Glitch_cam_MyCreationActivity extends Glitch_cam_BaseActivity {
    final Glitch_cam_VideoFragment videoFragment = new Glitch_cam_VideoFragment();
    final Glitch_cam_PhotoFragment photoFragment = new Glitch_cam_PhotoFragment();
    int index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glitch_cam_activity_mycreation);
        Toolbar toolbar = $(R.id.toolbar);
        toolbar.setTitle(R.string.my_creation);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        $(R.id.tab_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(0);
            }
        });
        $(R.id.tab_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(1);
            }
        });
        show(getIntent().getIntExtra("index", 0));
    }

    private void show(int index) {
        this.index = index;
        // The shown tab is disabled, which marks it.
        $(R.id.tab_video).setEnabled(index != 0);
        $(R.id.tab_photo).setEnabled(index != 1);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.creation_container, index == 0 ? videoFragment : photoFragment)
                .commitNow();
        invalidateOptionsMenu();
    }

    private boolean isMultiSelected() {
        return index == 0 ? videoFragment.isMultiSelected() : photoFragment.isMultiSelected();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isMultiSelected()) {
            getMenuInflater().inflate(R.menu.preview_menu, menu);
            menu.findItem(R.id.share_video).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.remove_video) {
            // The fragments only update their lists, so the files are deleted here first.
            if (index == 0) {
                for (VideoModel model : videoFragment.getMultiSelected()) {
                    new File(model.getVideopath()).delete();
                }
                videoFragment.deleteFiles();
            } else {
                for (PhotoModel model : photoFragment.getMultiSelected()) {
                    new File(model.getPhotopath()).delete();
                }
                photoFragment.deleteFiles();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (isMultiSelected()) {
            videoFragment.clearSelection();
            photoFragment.clearSelection();
        } else {
            super.onBackPressed();
        }
    }
}
