package app.fennovio.glitchcam.maker.activity;

import android.net.Uri;
import android.widget.Toast;

import cn.ezandroid.ezfilter.EZFilter;

import java.io.File;

/**
 * Glitches the cut video whose path arrives in the "videopath" extra, saves it as an mp4 under
 * the video folder and plays it.
 */
public class Glitch_cam_EditFilterVideoActivityGlitchcamGallery extends Glitch_cam_EditFilterActivityGlitchcam {

    @Override
    protected boolean isVideo() {
        return true;
    }

    @Override
    protected EZFilter.Builder input() {
        return EZFilter.input(Uri.fromFile(new File(getIntent().getStringExtra("videopath"))));
    }

    @Override
    protected void save() {
        File file = outputFile("video", ".mp4");
        if (!pipeline.output(file.getAbsolutePath())) {
            Toast.makeText(this, "Video saved failed", Toast.LENGTH_LONG).show();
            return;
        }
        open(file, Glitch_cam_VideoViewActivity.class, "videourl");
    }
}
