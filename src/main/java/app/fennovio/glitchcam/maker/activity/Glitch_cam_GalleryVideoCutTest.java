/*
 * Lets the user pick a time range of the video named by the "videopath" extra, preview it, and
 * save that range as an mp4 before handing it to the gallery filter editor. GiraffePlayer plays
 * the file while VideoSliceSeekBar holds the range in milliseconds, and StateObserver polls the
 * player every 50 ms to move the progress thumb and stop playback at the right thumb. Tapping done
 * checks the storage permission, then chains two FFmpeg commands: a stream-copy trim into the temp
 * folder, then an mp4 conversion whose log lines drive a percentage dialog. Only when the
 * conversion succeeds does the activity start the editor with the converted path and finish
 * itself.
 */
package app.fennovio.glitchcam.maker.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.MediaMetadataRetriever;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Size;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.fennovio.glitchcam.maker.R;
import app.fennovio.glitchcam.maker.utils.Glitch_cam_VideoTimeModel;
import app.fennovio.glitchcam.maker.utils.VideoSliceSeekBar;

import cn.ezandroid.ezfilter.core.FilterRender;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import tcking.github.com.giraffeplayer.GiraffePlayer;

import tv.danmaku.ijk.media.player.IMediaPlayer;

import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_CANCEL;
import static com.arthenica.mobileffmpeg.Config.RETURN_CODE_SUCCESS;

public class Glitch_cam_GalleryVideoCutTest extends Glitch_cam_BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Whole-second length of the trimmed file, read after the trim succeeds and before the
     * conversion starts; durationToprogtess divides FFmpeg's reported time by it.
     */
    public int toatalSecond;
    ProgressDialog progressBar;
    private String OutputPath;
    private PowerManager.WakeLock wl;
    /**
     * Conversion progress as a percent plus 5, capped at 100; raw_per holds its integer part as
     * text.
     */
    double percen;
    String raw_per;


    private String path;
    private static final int RC_STORAGE_PERM = 111;
    private ProgressDialog pd;
    private CameraManager mCameraManager;
    DisplayMetrics displayMetrics;
    private int widthscreen, heightscreen;
    int x;
    private File Image;
    private static final int MAX_PREVIEW_WIDTH = 1080;
    private static final int MAX_PREVIEW_HEIGHT = 1920;
    private static final int MIN_PREVIEW_WIDTH = 1280;
    private static final int MIN_PREVIEW_HEIGHT = 720;
    Camera.Parameters parameters;
    Camera cam = null;
    SharedPreferences prefs = null;

    /**
     * Receives the chosen start and stop in milliseconds each time a thumb moves.
     */
    private Glitch_cam_VideoTimeModel videoPlayerState = new Glitch_cam_VideoTimeModel();
    VideoSliceSeekBar videoSliceSeekBar;
    String videoUri, dir_temp;
    long timeInMilliseconds = 0L, timeSwapBuff = 0L, updatedTime = 0L;
    private int mCurrentCameraId = 0;
    private FilterRender mCurrentRender, mOldRender;
    private Size mPreviewSize;
    private Camera mCamera;
    private CameraDevice mCameraDevice;
    private MyOrientationEventListener mOrientationEventListener;
    private int mOrientation;
    private static final int ORIENTATION_HYSTERESIS = 5;
    LinearLayoutManager ll;

    private PowerManager pm;
    private File convert_video;
    java.io.File root;
    String filename;
    private File cut_video;
    private String cameraId = null;
    private TextView torchOn, torchOff;
    TextView start_tx, end_tx;
    private LinearLayout flashly;
    private Boolean isTorchOn;
    protected int startTimeInt;
    protected int endTimeInt;
    private View myview;
    private CameraManager cameraManager;
    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so its
     * messages run on that thread's looper.
     */
    private StateObserver videoStateObserver = new StateObserver();

    private ImageView done;
    public static int videosize = 2;
    private boolean isUp;
    int i;
    private static final String SHOWCASE_ID = "custom example";
    private FilterRender mBWRender;
    private ArrayList<FilterRender> arr_filren ;
    private FilterRender mWobbleRender;
    private ArrayList<Integer> thumbs;
    LinearLayout playIcon;
    String video_extention;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Unpadded track-format strings of the thumbs; endTime is first set to the padded full
     * duration once the video is prepared.
     */
    String startTim = "00";
    String endTime;
    /**
     * Player duration in milliseconds, stored when the video is prepared.
     */
    int duration = 0;
    Pattern pattern = Pattern.compile("time=([\\d\\w:]+)");
    /**
     * Matches FFmpeg progress text such as "time=00:01:30.50"; the dot before the hundredths is
     * unescaped, so any character matches there.
     */
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    long videoLengthInSec;
    Handler handler = new Handler();
    GiraffePlayer player;


    int cameraswitchid = 1;
    boolean record_status = false;
    boolean handCheck = false;
    int selectedPosition = 0;
    int filtertype = 2;
    private long startHTime = 0L;
    private Handler customHandler = new Handler();
    private int flt = 0;
    /**
     * Polling loop that keeps the slice bar's progress thumb in step with playback and enforces
     * the right bound; each tick reschedules itself only while playing inside the range.
     */
    private class StateObserver extends Handler {
        private static final String TAG = "statetObserver";

        /**
         * Set when a message is queued and cleared once it is handled, so repeated start calls
         * before that point send only one message.
         */
        private boolean alreadyStarted = false;
        private Runnable observerWork = new Runnable() {
            @Override
            public void run() {
                startVideoProgressObserving();
            }
        };

        // Starts Video progress observing
        private void startVideoProgressObserving() {
            if (this.alreadyStarted) return;

            this.alreadyStarted = true;
            sendEmptyMessage(0);
        }

        @Override
        public void handleMessage(Message msg) {
            this.alreadyStarted = false;

            // Moves the progress thumb on every tick, including the last one after playback
            // pauses.
            videoSliceSeekBar.videoPlayingProgress(player.getCurrentPosition());
            // Reschedules only while playing and before the right thumb; otherwise the loop stops
            // until the next start call.
            if (player.isPlaying() && player.getCurrentPosition() < videoSliceSeekBar.getRightProgress()) {
                Log.e(TAG, "handleMessage: if");
                // Update Progress Bar
                postDelayed(this.observerWork, 50);

            }

            // Reaching the right thumb ends the preview: with a range of 2000 to 8000 ms and
            // position 8040, the player pauses, seeks back to 2000 and shows the play icon, so the
            // next tap replays only the range.
            if (player.getCurrentPosition() >= videoSliceSeekBar.getRightProgress()) {
                Log.e(TAG, "handleMessage: ief");
                player.pause();
                player.seekTo(videoSliceSeekBar.getLeftProgress(), false);
                {
                    if (playIcon.getVisibility() == View.GONE) {
                        playIcon.setVisibility(View.VISIBLE);

                    }
                }


            }

        }
    }

    // Time Formatting
    public static String getTimeForTrackFormat(int timeInMilliSec, boolean displayMilli) {
        // minutes is the total minute count: only minutes % 60 is printed, while the zero-pad test
        // uses the total. With displayMilli false, 75000 ms gives "0:1:15"; with true it gives
        // "00:01:15".
        int hours = timeInMilliSec / (60 * 60 * 1000);
        int minutes = timeInMilliSec / (60 * 1000);
        int seconds = (timeInMilliSec - minutes * 60 * 1000) / 1000;

        StringBuilder time = new StringBuilder();
        time.append(((hours < 10 && displayMilli) ? "0" : "") + hours + ":")
                .append(((minutes < 10 && displayMilli) ? "0" : "")).append(minutes % 60).append(":")
                .append(((seconds < 10) ? "0" : "")).append(seconds);
        return time.toString();

    }

    public static String formatTimeUnit(long timeInMilli) throws ParseException {
        // Minutes and leftover seconds, two digits each, with minutes not wrapped at an hour:
        // 125000 ms gives "02:05".
        return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(timeInMilli), TimeUnit.MILLISECONDS.toSeconds(timeInMilli) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilli)));

    }

    /**
     * Snaps a raw sensor angle to 0, 90, 180 or 270, but keeps the previous snap until the angle
     * is at least 50 degrees (45 plus the hysteresis) from it, measured the short way round the
     * circle. From history 0, a reading of 40 keeps 0, 350 is only 10 away and keeps 0, and 100
     * gives (145 / 90) * 90 = 90.
     */
    private int roundOrientation(int orientation, int orientationHistory) {
        boolean changeOrientation = false;
        if (orientationHistory == -1) {
            changeOrientation = true;
        } else {
            int dist = Math.abs(orientation - orientationHistory);
            dist = Math.min(dist, 360 - dist);
            changeOrientation = (dist >= 45 + ORIENTATION_HYSTERESIS);
        }
        if (changeOrientation) {
            // Adding 45 rounds to the nearest quadrant and % 360 folds 360 back to 0: a reading of
            // 330 from history 180 is 150 away, and 375 / 90 * 90 = 360 becomes 0.
            return ((orientation + 45) / 90 * 90) % 360;
        }
        return orientationHistory;
    }

    /**
     * Feeds roundOrientation so mOrientation holds the snapped device orientation; it is enabled
     * in onResume and disabled in onPause.
     */
    private class MyOrientationEventListener
            extends OrientationEventListener {
        MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            // We keep the last known orientation. So if the user first orient
            // the camera then point the camera to floor or sky, we still have
            // the correct orientation.
            if (orientation == ORIENTATION_UNKNOWN) return;
            // mOrientation starts at 0, so the first reading is measured against 0 with the same
            // 50 degree threshold.
            mOrientation = roundOrientation(orientation, mOrientation);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_galleryvideocuttest);

        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Creates the player; it must run before Parameters and getParentView below, which both
        // dereference it.
        findviewbyid();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = Glitch_cam_GalleryVideoCutTest.this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            window.setNavigationBarColor(Color.BLACK);

        }
        videoUri = getIntent().getStringExtra("videopath");
        Log.e("VIDEOLINK", "HEE>>  " + videoUri);
        // The extension is everything after the last dot, so "clip.mov" gives "mov"; a path
        // without a dot yields the whole string, because lastIndexOf returns -1.
        video_extention = videoUri.substring(videoUri.lastIndexOf(".") + 1);
        Log.e("VIDEOLINK", "result>>  " + video_extention);

        pm = (PowerManager) getSystemService(POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        heightscreen = displayMetrics.heightPixels;
        widthscreen = displayMetrics.widthPixels;
        videoSliceSeekBar = findViewById(R.id.seek_cut);
        isTorchOn = false;
        // dir_temp ends with a slash, so dir_temp + filename names the same file as convert_video,
        // which the convert step relies on when it builds the editor's path.
        dir_temp = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                + getResources().getString(R.string.folder_name) + "/.temp/";
        root = new File(dir_temp);

        if (!root.exists()) {
            // The folder is created up front so both FFmpeg outputs have somewhere to be written.
            root.mkdirs();
        }
        // The cut keeps the source extension because it is stream copied; the converted file is
        // always mp4. Both names are fixed for this screen, so each command overwrites its output
        // with -y and a second save starts afresh.
        cut_video = new File(root, System.currentTimeMillis() + "." + video_extention);
        filename = "converted_" + System.currentTimeMillis() + ".mp4";
        convert_video = new File(root, filename);
        mOrientationEventListener = new MyOrientationEventListener(Glitch_cam_GalleryVideoCutTest.this);
        mCameraManager = (CameraManager) this.getSystemService(CAMERA_SERVICE);
        // true keeps the video playing as soon as it is prepared.
        Parameters(videoUri, true);
        playIcon = findViewById(R.id.PlayPause);
        start_tx = findViewById(R.id.start_tx);
        end_tx = findViewById(R.id.end_tx);
        playIcon.setVisibility(View.GONE);
        // Visibility follows the state before the toggle: the icon appears when playback is about
        // to pause and hides when it is about to play. Returning false leaves the event unconsumed
        // for the view's own handling.
        player.getParentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (player.isPlaying()) {
                    playIcon.setVisibility(View.VISIBLE);

                } else {
                    playIcon.setVisibility(View.GONE);
                }
                performVideoViewClick();
                return false;
            }
        });
        // Created here but shown only for the convert step.
        progressBar = new ProgressDialog(this);

    }

    private void saveVideoFile() {
        // With permission the trim starts at once; otherwise the request's result reaches
        // onPermissionsGranted, which starts it. Either way playback is paused and rewound to
        // progres.
        if (hasStoragePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            executeFFmpegCommand();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_storage), RC_STORAGE_PERM, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (player != null) {
            playIcon.setVisibility(View.VISIBLE);
            player.pause();
            player.seekTo(progres, false);
        }
    }

    public void findviewbyid() {
        player = new GiraffePlayer(this);

    }


    @Override
    public void onBackPressed() {
        exitByBackKey();
    }

    /**
     * YES finishes the activity and drops the selection; NO has no listener, so the dialog only
     * closes.
     */
    protected void exitByBackKey() {

        AlertDialog alertbox = new AlertDialog.Builder(this)
                .setTitle("Do you want to exit?")
                .setMessage("All modifications will be lost.")
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                        finish();
                    }
                })
                .setNegativeButton("NO", null)
                .show();

    }

    private void releaseCamera() {
        // Runs the release sequence only when a camera is held and then nulls the field, so a
        // second call does nothing.
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.lock();
            mCamera.release();
            mCamera = null;
        }
    }


    @Override
    protected void onResume() {

        super.onResume();
        releaseCamera();
        mOrientationEventListener.enable();
    }

    @Override
    protected void onPause() {

        // The listener is turned off and the preview is paused and rewound before handing off to
        // super.onPause.
        mOrientationEventListener.disable();
        releaseCamera();
        if (player != null) {
            playIcon.setVisibility(View.VISIBLE);
            player.pause();
            player.seekTo(progres, false);
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.onDestroy();
        // The FFmpeg log callback is static in Config, so clearing it stops later log lines from
        // reaching this activity's dialog.
        Config.enableLogCallback(null);

    }

    /**
     * Loads str into the player and wires its callbacks; ck true keeps it playing once prepared,
     * and false pauses it. The slice bar is set up inside onPrepared because it uses the player's
     * duration.
     */
    public void Parameters(String str, Boolean ck) {
        player.hideAll();
        player.play(str);
        final Boolean finalCk = ck;
        player.onPrepared(new GiraffePlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                duration = player.getDuration();
                videoStateObserver.startVideoProgressObserving();

                {
                    if (!finalCk) {

                        player.pause();

                    }
                }

                videoSliceSeekBar.setSeekBarChangeListener(new VideoSliceSeekBar.SeekBarChangeListener() {
                    @Override
                    public void SeekBarValueChanged(int leftThumb, int rightThumb) {
                        // Dragging the left thumb moves the preview to the new left position.
                        if (videoSliceSeekBar.getSelectedThumb() == VideoSliceSeekBar.SELECT_LEFT) {

                            player.seekTo(videoSliceSeekBar.getLeftProgress(),false);
                        }
                        // Both thumb values are in milliseconds, like the player positions they
                        // are compared with.
                        startTimeInt = leftThumb;
                        endTimeInt = rightThumb;
                        start_tx.setText(secondsToString(leftThumb));
                        end_tx.setText(secondsToString(rightThumb));
                        startTim = getTimeForTrackFormat(leftThumb, false);
                        videoPlayerState.setStart(leftThumb);
                        endTime = getTimeForTrackFormat(rightThumb, false);
                        videoPlayerState.setStop(rightThumb);
                        // Restarts polling so the progress thumb follows after a thumb moves.
                        videoStateObserver.startVideoProgressObserving();
                    }
                });
                endTime = getTimeForTrackFormat(player.getDuration(), true);

                // The bar spans the whole video from 0 to the duration, and a minimum difference
                // of 0 lets the thumbs meet.
                videoSliceSeekBar.setMaxValue(player.getDuration());
                videoSliceSeekBar.setLeftProgress(0);
                videoSliceSeekBar.setRightProgress(player.getDuration());
                videoSliceSeekBar.setProgressMinDiff(0);

            }
        });
        // Rewinds to 0 rather than the left thumb; the next tap still starts from the left thumb,
        // since performVideoViewClick seeks there before playing.
        player.onComplete(new Runnable() {
            @Override
            public void run() {

                player.seekTo(0);
                player.pause();
                playIcon.setVisibility(View.VISIBLE);
            }
        });
        player.onError(new GiraffePlayer.OnErrorListener() {
            @Override
            public void onError(int what, int extra) {
                // The player cannot open the file, so the screen closes with nothing to cut.
                Toast.makeText(Glitch_cam_GalleryVideoCutTest.this, "Unsupported video file!", Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }

    /**
     * Pausing unblocks the slice bar and removes the progress thumb; playing always restarts from
     * the left thumb and restarts polling, which later stops at the right thumb.
     */
    private void performVideoViewClick() {
        if (player.isPlaying()) {
            player.pause();

            videoSliceSeekBar.setSliceBlocked(false);
            videoSliceSeekBar.removeVideoStatusThumb();
        } else {
            player.seekTo(videoSliceSeekBar.getLeftProgress(), false);
            player.start();
            videoSliceSeekBar.videoPlayingProgress(videoSliceSeekBar.getLeftProgress());
            videoStateObserver.startVideoProgressObserving();
        }
    }


    private String secondsToString(int pTime) {

        // Takes milliseconds; minutes are not wrapped at an hour, so 95000 gives "01:35" and
        // 3700000 gives "61:40".
        int minutes = (pTime / 60000);//convert time into minutes
        int seconds = (pTime - (minutes * 60 * 1000)) / 1000;//remaining time convert to seconds
        return String.format("%02d:%02d", minutes, seconds);
    }

    private boolean hasStoragePermission(String... storage) {
        // True only when every listed permission is granted.
        return EasyPermissions.hasPermissions(this, storage);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the result into a call to onPermissionsGranted or
        // onPermissionsDenied below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        Log.e("GORN", "onPermissionsGranted:" + requestCode + ":" + list.size());
        // Only the storage request with exactly one granted permission resumes the save the user
        // asked for.
        if (requestCode == RC_STORAGE_PERM && list.size() == 1) {
            executeFFmpegCommand();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        Log.e("GORN", "onPermissionsDenied:" + requestCode + ":" + list.size());
        // A permanent denial opens the app settings dialog; otherwise nothing happens and tapping
        // done asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.comman_menu, menu);
        // Rotation is hidden, leaving home and done as the items handled below.
        menu.findItem(R.id.rotate_icon).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.done_icon:
                saveVideoFile();
                return true;
            default:
                break;
        }
        // Unhandled items report false so other handlers may process them.
        return false;
    }

    private void executeFFmpegCommand() {
        // Thumb positions are milliseconds; dividing by 1000 gives whole seconds for -ss and -t,
        // and the length is the difference of those second values.
        int beginTs = Math.round(videoSliceSeekBar.getLeftProgress() / 1000);
        int endTs = Math.round(videoSliceSeekBar.getRightProgress() / 1000);
        int durationTs = Math.round(videoSliceSeekBar.getRightProgress() / 1000 - videoSliceSeekBar.getLeftProgress() / 1000);
        Log.e("InternalVideoView", "startime" + beginTs + "");
        Log.e("InternalVideoView", "myFilename" + videoUri);
        Log.e("InternalVideoView", "duration" + durationTs + "");

        if (player != null) {
            playIcon.setVisibility(View.VISIBLE);
            player.pause();
            player.seekTo(progres, false);
        }
        // The third argument becomes the -t length and the fourth the output file.
        trimvideo3gp(beginTs + "", videoUri, durationTs + "", cut_video.getAbsolutePath());


    }
    int progres;

    /**
     * Runs one FFmpeg command asynchronously and chains the steps: a successful "trim" starts a
     * conversion, and a successful "convert" opens the editor. Only "convert" shows the dialog,
     * which stays up, non-cancelable, until its success or failure dismisses it.
     */
    public void ExcuteCommand(String[] command, String from) {
        if (from.equals("convert")) {
            progressBar.setMessage("Creating video...");
            progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressBar.setCancelable(false);
            progressBar.show();
        }
        // The log callback is replaced for each command, and every line is parsed for progress,
        // including the trim's lines, which update the dialog before it is shown.
        Config.enableLogCallback(new LogCallback() {
            @Override
            public void apply(final LogMessage message) {
                progressBar.setMax(100);
                durationToprogtess(message.getText());
            }
        });
        FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(final long executionId, final int returnCode) {
                if (returnCode == RETURN_CODE_SUCCESS) {
                    // The same file as convert_video.
                    String outputFilePath = dir_temp + filename;
                    Log.e("path", outputFilePath);
                    String path = cut_video.getAbsolutePath();
                    File myfile = new File(path);
                    if (from.equals("trim")) {
                        try {

                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            Uri uri = Uri.fromFile(myfile);
                            retriever.setDataSource(Glitch_cam_GalleryVideoCutTest.this, uri);
                            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            retriever.release();
                            // A duration of "95400" ms gives 95 s, then 1 min 35 s, and minutes *
                            // 60 + seconds restores 95. If reading or parsing fails, the exception
                            // is printed and toatalSecond keeps its previous value, which is 0
                            // before the first success.
                            long timeInMillisec = Long.parseLong(time);
                            long duration = timeInMillisec / 1000;
                            long minutes = duration / 60;
                            long seconds = duration % 60;
                            long time1 = seconds + TimeUnit.MINUTES.toSeconds(minutes);
                            toatalSecond = (int) time1;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // equals is case sensitive: "mp4" is remuxed by stream copy, while "MP4"
                        // or any other extension is re-encoded.
                        if (video_extention.equals("mp4")) {
                            convertToMp4(cut_video.getAbsolutePath(), convert_video.getAbsolutePath(), true);
                        }
                        else {
                            convertToMp4FromOther(cut_video.getAbsolutePath(), convert_video.getAbsolutePath());
                        }
                    } else {
                        progressBar.dismiss();

                        Glitch_cam_GalleryVideoCutTest.this.path = outputFilePath;


                        final Intent intent = new Intent(Glitch_cam_GalleryVideoCutTest.this, Glitch_cam_EditFilterVideoActivityGlitchcamGallery.class);
                        intent.putExtra("videopath", outputFilePath);
                        startActivity(intent);
                        // Finishing removes this screen, so going back from the editor does not
                        // return here.
                        finish();
                    }
                } else if (returnCode == RETURN_CODE_CANCEL) {
                } else {

                    // A failure of either step shows the toast and closes the dialog.
                    Toast.makeText(Glitch_cam_GalleryVideoCutTest.this, "Video saved failed", Toast.LENGTH_LONG).show();
                    progressBar.dismiss();
                }
            }
        });
    }

    public void trimvideo3gp(final String start, final String videoUrl,
                             final String startTime, final String endTime) {
        // -ss before -i seeks the input before reading, -c copy copies the streams without
        // re-encoding so the output keeps the source container, and -y overwrites the fixed output
        // name.
        String[] command = new String[]{"-y", "-ss", start, "-i", videoUrl, "-t", startTime, "-c", "copy", "-preset", "ultrafast", endTime};
        ExcuteCommand(command, "trim");
    }

    private void convertToMp4FromOther(String inputFileName, String outputpath) {
        Log.e("MYFFmpegfailure", " inputFileName ::: " + inputFileName + "  outputpath ::: " + outputpath);

        // Re-encodes to H.264 baseline level 3.0 with yuv420p at CRF 28 and AAC stereo at 128k,
        // with faststart moving the index to the front of the mp4.
        String[] command = {"-y", "-i", inputFileName, "-crf", "28", "-profile:v", "baseline", "-level", "3.0", "-pix_fmt", "yuv420p", "-c:a", "aac", "-ac", "2",
                "-b:a", "128k", "-movflags", "faststart", "-c:v", "libx264", "-preset", "ultrafast", outputpath};
        ExcuteCommand(command, "convert");
    }

    /**
     * true remuxes both streams unchanged into the mp4 output, false re-encodes the same way as
     * convertToMp4FromOther; both overwrite it with -y.
     */
    private void convertToMp4(String inputFileName, String outputpath, boolean withFastStart) {
        Log.e("MYFFmpegfailure", " inputFileName ::: " + inputFileName + "  outputpath ::: " + outputpath);
        // In the trim chain this is called with true, after cutting an "mp4" source.
        String[] command = withFastStart
                ? new String[]{"-y", "-i", inputFileName, "-codec:v", "copy", "-codec:a", "copy", outputpath}
                : new String[]{"-y", "-i", inputFileName, "-crf", "28", "-profile:v", "baseline", "-level", "3.0", "-pix_fmt", "yuv420p", "-c:a", "aac", "-ac", "2",
                "-b:a", "128k", "-movflags", "faststart", "-c:v", "libx264", "-preset", "ultrafast", outputpath};
        ExcuteCommand(command, "convert");
    }

    private int durationToprogtess(String str) {
        Pattern timePattern = Pattern.compile(timeRe);
        Matcher mtch = timePattern.matcher(str);
        // Lines without "time=" are logged and return 0 without touching the dialog.
        if (!TextUtils.isEmpty(str) && str.contains("time=")) {
            int percentage = 0;
            // Every match on the line is processed, and the last one decides the values kept.
            while (mtch.find()) {
                String matchedDuration = mtch.group();
                // Keeps only the clock after "time=". For example, "time=00:01:30.50" gives
                // "00:01:30.50".
                String durationStr = matchedDuration.substring(matchedDuration.lastIndexOf('=') + 1);
                String[] durationArray = durationStr.split(":");
                // "00:01:30.50" gives 0 * 3600 + 1 * 60 + 30.5 = 90.5 s; with toatalSecond 120
                // that is 75 percent, and percen becomes 75.4 + 5 = 80.4, so raw_per is "80".
                float currentTime = Float.valueOf(durationArray[0]) * 3600
                        + Float.valueOf(durationArray[1]) * 60
                        + Float.valueOf(durationArray[2]);
                percentage = (int) (100.0F * currentTime / toatalSecond);

                percen = (double) currentTime * 100 / (double) toatalSecond;
                // Any percent above 95 is capped to 100; a toatalSecond of 0 also ends at 100
                // here, since the division gives infinity.
                if ((percen + 5) > 100)
                    percen = 100;
                else
                    percen = percen + 5;
                raw_per = Integer.toString((int) percen);
                 updateInMili(currentTime);
            }
            // The dialog gets the plain percentage, without the extra 5 added to percen.
            progressBar.setProgress(percentage);
            return percentage;
        } else {
            Log.e("time", "not contain time "+str);
        return 0;
    }

    }

    private void updateInMili(final float currentPosition) {
        // Posts to the main looper and repeats the percen and raw_per calculation from
        // durationToprogtess for the same time, so both fields end with the same values.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                percen = (double) currentPosition * 100 / (double) toatalSecond;

                if ((percen + 5) > 100)
                    percen = 100;
                else
                    percen = percen + 5;
                raw_per = Integer.toString((int) percen);
            }
        });
    }
}
