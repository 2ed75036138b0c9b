/*
 * Shows the image whose Uri arrives in the "imageurikey" extra in a rectangular crop view, with
 * toolbar items to rotate it or to confirm the crop. Confirming first checks
 * write-external-storage permission. With it, the cropped bitmap goes to the Save_image task,
 * which shows a blocking progress dialog, writes the bitmap to a PNG through bitmapConvertToFile
 * on a worker thread, and then finishes the activity. Without it, EasyPermissions asks for the
 * permission and routes the answer through onRequestPermissionsResult to the two callbacks at the
 * end.
 */
package app.fennovio.glitchcam.maker.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.fennovio.glitchcam.maker.R;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class Glitch_cam_CropImageActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Static, so every instance shares it; the save task resets it to false before writing.
     */
    public static boolean temp_image = false;
    /**
     * Holds the bitmap most recently handed to the save task.
     */
    Bitmap b;
    CropImageView cropImageView;
    LinearLayout done;
    Uri imageUri;
    ProgressDialog mProgressDialog;
    /**
     * Request code sent with the storage-permission request and handed back to the EasyPermissions
     * callbacks.
     */
    private int RC_STORAGE_PERM = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagecrop);
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Created once here and reused by the save task, which configures and shows it.
        this.mProgressDialog = new ProgressDialog(this);
        this.cropImageView = findViewById(R.id.cropImageView1);
        this.imageUri = getIntent().getParcelableExtra("imageurikey");
        Log.e("FILEPATHSS", ">>>>>imageUri   " + this.imageUri);
        // The image loads asynchronously, so the view can still be empty right after onCreate
        // returns.
        this.cropImageView.setImageUriAsync(this.imageUri);
        this.cropImageView.setCropShape(CropImageView.CropShape.RECTANGLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.comman_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menu) {
        // The superclass result is ignored. Only the two items below are handled, and any other
        // item, including the home arrow, returns false.
        super.onOptionsItemSelected(menu);
        switch (menu.getItemId()) {
            case R.id.done_icon:
                if (hasStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The crop is taken on the main thread before the task starts, so the worker
                    // thread only writes the file.
                    Bitmap cropped = this.cropImageView.getCroppedImage();
                    new Save_image(this).execute(cropped);
                } else {
                    // A grant does not save the crop by itself, because onPermissionsGranted is
                    // empty; the done item has to be tapped again.
                    requestmyPermission(this.RC_STORAGE_PERM, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                return true;
            case R.id.rotate_icon:
                // Each tap turns the image by a further 90 degrees.
                this.cropImageView.rotateImage(90);
                return true;
            default:
                return false;
        }
    }

    /**
     * Saves one cropped bitmap per execution; only params[0] is read.
     */
    private class Save_image extends AsyncTask<Bitmap, Integer, String> {
        Bitmap cropedimage;
        private Context context;

        public Save_image(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Glitch_cam_CropImageActivity.this.mProgressDialog.setMessage("Please wait...");
            Glitch_cam_CropImageActivity.this.mProgressDialog.setIndeterminate(true);
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it, and the
            // isShowing check there passes.
            Glitch_cam_CropImageActivity.this.mProgressDialog.setCancelable(false);
            Glitch_cam_CropImageActivity.this.mProgressDialog.show();
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            this.cropedimage = params[0];
            // Runs on a worker thread. The result is set before onPostExecute calls finish, so the
            // caller receives "imguri" with the saved path and "skip" set to 0 under RESULT_OK.
            // When nothing was saved no result is set, so the caller gets RESULT_CANCELED.
            Glitch_cam_CropImageActivity.temp_image = false;
            Glitch_cam_CropImageActivity.this.b = this.cropedimage;
            File filepath = Glitch_cam_CropImageActivity.this.bitmapConvertToFile(Glitch_cam_CropImageActivity.this.b);
            if (filepath == null) {
                return null;
            }
            String uri = filepath.getAbsolutePath();
            Bundle bundle = new Bundle();
            bundle.putString("imguri", uri);
            bundle.putInt("skip", 0);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            Glitch_cam_CropImageActivity.this.setResult(RESULT_OK, intent);
            return filepath.getAbsolutePath();
        }

        @Override
        protected void onPostExecute(String result) {
            // The activity is finished only while the dialog is showing. A null result means
            // bitmapConvertToFile failed, and the toast reports that before the activity closes.
            if (Glitch_cam_CropImageActivity.this.mProgressDialog.isShowing()) {
                if (result == null) {
                    Toast.makeText(Glitch_cam_CropImageActivity.this, "Image saved failed", Toast.LENGTH_LONG).show();
                }
                // finish only schedules the teardown, so the dismiss on the next line still runs.
                Glitch_cam_CropImageActivity.this.finish();
                Glitch_cam_CropImageActivity.this.mProgressDialog.dismiss();
            }
        }
    }

    /**
     * Writes the bitmap as IMG_dd-MM-yyyy_HH_mm_ss.png in a folder named by R.string.folder_name
     * under external storage. Any exception is printed and makes the return null.
     */
    public File bitmapConvertToFile(Bitmap bitmap) {
        File file = null;
        try {
            String _path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.folder_name) + "/";
            File newdir = new File(_path);
            if (!newdir.exists()) {
                // The result of mkdirs is not checked. If the folder still does not exist, opening
                // the stream throws and the method returns null.
                newdir.mkdirs();
            }
            // The name changes only once per second, so two saves within the same second map to
            // one file. The delete below lets the later save replace the earlier one.
            String fileName = "IMG_" + new SimpleDateFormat("dd-MM-yyyy_HH_mm_ss", Locale.US).format(new Date()) + ".png";
            file = new File(newdir, fileName);
            if (file.exists()) {
                file.delete();
            }
            // try-with-resources closes the stream even when compress throws. PNG is lossless, so
            // the quality value 50 has no effect.
            try (FileOutputStream fo = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, fo);
            }
            // Both callbacks do nothing, and the Runnable posted to the UI thread is empty; the
            // client only fills the scanFile argument.
            MediaScannerConnection.MediaScannerConnectionClient client = new MediaScannerConnection.MediaScannerConnectionClient() {
                @Override
                public void onScanCompleted(String s, Uri uri) {
                    Glitch_cam_CropImageActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                @Override
                public void onMediaScannerConnected() {
                }
            };
            // Asks the media scanner to index the new file so galleries can list it. The scan is
            // asynchronous, and the method returns without waiting for it.
            MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, client);
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void requestmyPermission(int rc, String... perm) {
        EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), rc, perm);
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
    public void onPermissionsGranted(int requestCode, List<String> permissions) {
    }

    /**
     * Only a permanent denial opens the system settings dialog. An ordinary denial leaves the crop
     * unsaved and shows no message.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> permissions) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, permissions)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
