package app.fennovio.glitchcam.maker.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.fennovio.glitchcam.maker.R;

import tcking.github.com.giraffeplayer.GiraffePlayer;

/**
 * Plays the video whose path arrives in the "videourl" extra.
 */
public class Glitch_cam_VideoViewActivity extends Glitch_cam_BaseActivity {
    GiraffePlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glitch_cam_activity_videoview);
        Toolbar toolbar = $(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        player = new GiraffePlayer(this);
        player.play(getIntent().getStringExtra("videourl"));
    }

    @Override
    protected void onPause() {
        player.pause();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
