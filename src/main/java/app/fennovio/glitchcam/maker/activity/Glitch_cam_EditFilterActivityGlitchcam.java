package app.fennovio.glitchcam.maker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fennovio.glitchcam.maker.R;
import app.fennovio.glitchcam.maker.adapters.Glitch_cam_FiltersAdapter;
import app.fennovio.glitchcam.maker.interfaces.ItemfilterclickInterface;
import app.fennovio.glitchcam.maker.render.Glitch_cam_SinMov2;
import app.fennovio.glitchcam.maker.render.Glitch_cam_VHSRender2;

import cn.ezandroid.ezfilter.EZFilter;
import cn.ezandroid.ezfilter.core.FilterRender;
import cn.ezandroid.ezfilter.core.RenderPipeline;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Glitches the photo whose path arrives in the "imguri" extra with the render picked from the
 * list, saves it as a JPEG under the photo folder and opens the preview.
 */
public class Glitch_cam_EditFilterActivityGlitchcam extends Glitch_cam_BaseActivity implements ItemfilterclickInterface {
    /**
     * Thumbnails and names of the renders, index-aligned with the list handed to the adapter.
     */
    public static int[] myImageList = new int[]{R.drawable.none, R.drawable.img7, R.drawable.img9};
    public static String[] myImagenameList = new String[]{"Original", "SinMov 2", "VHSRender"};
    RenderPipeline pipeline;
    FilterRender currentRender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glitch_cam_activity_editfilter);
        Toolbar toolbar = $(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        ArrayList<FilterRender> renders = new ArrayList<>();
        renders.add(new FilterRender());
        renders.add(new Glitch_cam_SinMov2(0.5f, isVideo()));
        renders.add(new Glitch_cam_VHSRender2(0.5f, isVideo()));
        currentRender = renders.get(0);
        pipeline = input().addFilter(currentRender).into($(R.id.render_view));
        // The adapter's selection is static: a new screen starts on "Original" like its render.
        Glitch_cam_FiltersAdapter.selectposfilter = 0;
        RecyclerView filterList = $(R.id.filter_list);
        filterList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(new Glitch_cam_FiltersAdapter(this, renders, this));
    }

    protected boolean isVideo() {
        return false;
    }

    protected EZFilter.Builder input() {
        return EZFilter.input(BitmapFactory.decodeFile(getIntent().getStringExtra("imguri")));
    }

    @Override
    public void onfilterClick(int pos, FilterRender filterType) {
        pipeline.removeFilterRender(currentRender);
        pipeline.addFilterRender(filterType);
        currentRender = filterType;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.comman_menu, menu);
        menu.findItem(R.id.rotate_icon).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.done_icon) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void save() {
        File file = outputFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            pipeline.output().compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, "Photo saved failed", Toast.LENGTH_LONG).show();
            return;
        }
        open(file, Glitch_cam_ImagePreviewActivity.class, "photourl");
    }

    /**
     * A new file named by R.string.namevideo and the time, in the given folder under the app's
     * folder on external storage.
     */
    File outputFile(String folder, String extension) {
        File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.folder_name) + "/" + folder);
        dir.mkdirs();
        return new File(dir, getString(R.string.namevideo) + System.currentTimeMillis() + extension);
    }

    /**
     * Makes the saved file known to media apps and hands its path to the next screen.
     */
    void open(File file, Class<?> next, String extra) {
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        Intent intent = new Intent(this, next);
        intent.putExtra(extra, file.getAbsolutePath());
        startActivity(intent);
        finish();
    }
}
