/*
 * Displays a saved image whose path comes from the "photourl" extra, and offers deleting and
 * sharing it from the toolbar menu. Both actions need write-external-storage permission. When it
 * is missing, EasyPermissions asks for it under a separate request code for each action, and
 * onPermissionsGranted uses that code to run the action that was blocked. Back, the home arrow and
 * a successful delete all go through RateMe, which chooses between the rating prompt of
 * Glitch_cam_AppRater, plain back navigation, and opening Glitch_cam_MyCreationActivity. The
 * screen stays on while the image is shown, and the flag is cleared on back and on destroy.
 */
package app.fennovio.glitchcam.maker.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.fennovio.glitchcam.maker.R;
import app.fennovio.glitchcam.maker.utils.FileHandlers;
import app.fennovio.glitchcam.maker.utils.FileTools;
import app.fennovio.glitchcam.maker.utils.Glitch_cam_AppRater;

import java.io.File;
import java.text.ParseException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class Glitch_cam_ImagePreviewActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * FileProvider.getUriForFile throws IllegalArgumentException unless this matches the authority
     * of a declared provider whose paths cover the file.
     */
    private static final String AUTHORITY = "app.fennovio.glitchcam.maker.file_provider";
    /**
     * The two request codes tell onPermissionsGranted whether to resume a delete or a share.
     */
    private static final int RC_STORAGE_PERM = 111;
    private static final int RC_STORAGE_PERM_share = 112;
    public Typeface main_font;
    String photoPath = "";
    int pos = 0;
    TextView toolbar_title;
    ImageView view_photo;
    private String outputformat;
    Handler handler = new Handler();
    boolean isFromMain = false;
    ProgressDialog pd = null;

    /**
     * Splits milliseconds into whole minutes and the seconds left over. For example, 125000 ms
     * gives 2 minutes and 125 - 120 = 5 seconds, so "02:05"; minutes above 99 print more than two
     * digits.
     */
    public static String formatTimeUnit_EchoMirror(long millis) throws ParseException {
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis), TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glitch_cam_activity_photoview);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        getSupportActionBar().setHomeButtonEnabled(true);
        // setNavigationBarColor exists only from Lollipop, hence the guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black));
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent intent = getIntent();
        this.photoPath = intent.getStringExtra("photourl");
        Log.e("photoPaths", "hii>>>>>    " + this.photoPath);
        this.main_font = Typeface.createFromAsset(getAssets(), "font/main.ttf");
        this.view_photo = findViewById(R.id.view_photo);
        this.toolbar_title = findViewById(R.id.toolbar_title);
        this.toolbar_title.setTypeface(this.main_font);
        // Without a path there is nothing to show. The activity returns to the main screen,
        // clearing the activities above it, and the early return skips the rest of onCreate.
        if (this.photoPath == null) {
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_LONG).show();
            Intent intent2 = new Intent(this, Glitch_cam_MainActivityGlitchcam.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent2);
            finish();
            return;
        }
        this.pos = intent.getIntExtra("position", 0);
        this.isFromMain = intent.getBooleanExtra("isfrommain", false);
        this.photoPath.length();
        // The character read here is discarded. A path shorter than five characters makes this
        // call throw, which ends onCreate.
        this.photoPath.charAt(this.photoPath.length() - 5);
        // Takes the text after the last dot, e.g. "png" for ".../IMG_1.png". With no dot,
        // lastIndexOf gives -1 and the whole path is used.
        this.outputformat = this.photoPath.substring(this.photoPath.lastIndexOf(".") + 1);
        File file = new File(this.photoPath);
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{this.outputformat}, null);
        // A missing file leaves the image view empty and shows no message.
        if (file.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            this.view_photo.setImageBitmap(myBitmap);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * super.onBackPressed is not called here; RateMe decides whether the activity goes back, opens
     * another screen or shows the rating prompt.
     */
    @Override
    public void onBackPressed() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        RateMe();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.preview_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow takes the same path as the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.remove_video) {
            if (hasStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                delete_photo();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage), RC_STORAGE_PERM, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            return true;
        } else if (id != R.id.share_video) {
            return super.onOptionsItemSelected(item);
        } else {
            if (hasStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                share_photo();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage), RC_STORAGE_PERM_share, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            return true;
        }
    }

    /**
     * Reads the rating counters from the "app_rater" preferences; the counts default to 1 and the
     * timestamps to 0. A first launch time of 0 means none was recorded, so the prompt is shown.
     * Otherwise the prompt appears only when at least a day has passed since launch_date_time
     * (launchDate 1000 needs now >= 1000 + 86400000) and all three counts are within their limits.
     * When the prompt is shown, this method neither finishes nor goes back.
     */
    public void RateMe() {
        SharedPreferences prefs = getSharedPreferences("app_rater", MODE_PRIVATE);
        int totalLaunch = prefs.getInt("total_launch_count", 1);
        int neverCount = prefs.getInt("never_count", 1);
        int rateCount = prefs.getInt("rate_count", 1);
        long firstlaunchDate = prefs.getLong("first_launch_date_time", 0);
        long launchDate = prefs.getLong("launch_date_time", 0);
        if (firstlaunchDate == 0) {
            Glitch_cam_AppRater.app_launched(this, R.layout.rate_us_layout, R.id.never, R.id.remindme, R.id.rate_now);
        } else if (System.currentTimeMillis() >= DateUtils.DAY_IN_MILLIS + launchDate && totalLaunch <= 3 && neverCount <= 1 && rateCount <= 2) {
            Glitch_cam_AppRater.app_launched(this, R.layout.rate_us_layout, R.id.never, R.id.remindme, R.id.rate_now);
        } else if (this.isFromMain) {
            super.onBackPressed();
        } else {
            Intent newIntent = new Intent(this, Glitch_cam_MyCreationActivity.class);
            newIntent.putExtra("index", 1);
            startActivity(newIntent);
            finish();
        }
    }

    private void setIntentToMain() {
        onNavigateUpFromChild(this);
    }

    /**
     * FileHandlers asks for confirmation with the given message. Only a true result leads back
     * through onBackPressed and RateMe; false leaves the preview open.
     */
    private void delete_photo() {
        new FileHandlers(this, new FileTools() {

            @Override
            public void isDeleted(Boolean isDeleted) {
                if (isDeleted) {
                    Glitch_cam_ImagePreviewActivity.this.onBackPressed();
                }
            }
        }).deleteFile(this.photoPath, "Do you want to delete?");
    }

    private void share_photo() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Video Maker");
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, AUTHORITY, new File(this.photoPath)));
        startActivity(Intent.createChooser(shareIntent, "Where to share?"));
    }

    private boolean hasStoragePermission(String... perms) {
        return EasyPermissions.hasPermissions(this, perms);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Each request asks for one permission, so the size of 1 means it was granted, and the
        // blocked action resumes.
        if (requestCode == RC_STORAGE_PERM_share && perms.size() == 1) {
            share_photo();
        } else if (requestCode == RC_STORAGE_PERM && perms.size() == 1) {
            delete_photo();
        }
    }

    /**
     * Only a permanent denial opens the system settings dialog. Otherwise the delete or share
     * simply does not happen.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
