package app.fennovio.glitchcam.maker.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/**
 * The rate prompt. Its counts are kept in the "app_rater" preferences under the keys that
 * Glitch_cam_ImagePreviewActivity.RateMe reads; missing counts read as 1 there too.
 */
public class Glitch_cam_AppRater {

    public static void app_launched(final Activity activity, int layout, int neverId, int remindId, int rateId) {
        final SharedPreferences prefs = activity.getSharedPreferences("app_rater", Activity.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("total_launch_count", prefs.getInt("total_launch_count", 0) + 1);
        if (prefs.getLong("first_launch_date_time", 0) == 0) {
            editor.putLong("first_launch_date_time", now);
        }
        editor.putLong("launch_date_time", now);
        editor.apply();

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        dialog.findViewById(neverId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(activity, dialog, prefs.edit().putInt("never_count", prefs.getInt("never_count", 1) + 1));
            }
        });
        dialog.findViewById(remindId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(activity, dialog, prefs.edit());
            }
        });
        dialog.findViewById(rateId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(activity, dialog, prefs.edit().putInt("rate_count", prefs.getInt("rate_count", 1) + 1));
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            }
        });
        dialog.show();
    }

    /**
     * Records the answer and its time, so the prompt is not shown again within the day, then
     * closes the prompt and the screen.
     */
    private static void answer(Activity activity, Dialog dialog, SharedPreferences.Editor editor) {
        editor.putLong("launch_date_time", System.currentTimeMillis()).apply();
        dialog.dismiss();
        activity.finish();
    }
}
