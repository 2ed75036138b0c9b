/*
 * A base activity whose two generic $ helpers return a view found by id, in the window or inside a
 * given view.
 */
package app.fennovio.glitchcam.maker.activity;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class Glitch_cam_BaseActivity extends AppCompatActivity {
    public <T extends View> T $(int id) {
        return findViewById(id);
    }

    public <T extends View> T $(View view, int id) {
        return view.findViewById(id);
    }
}
