/*
 * Robolectric tests walk the video path: the main screen's Video button, the cut screen with its
 * slice bar and player, the convert run when done is pressed, the video glitch screen and the
 * player screen. Clips are made and measured by running ffmpeg and ffprobe on the host, so both
 * must be on the path. Before each test a fresh 6 s MP4 is made, and every ShadowMediaPlayer data
 * source is told its measured length. The done helper waits for the app's ffmpeg child process to
 * exit. It then registers the trimmed file's duration with ShadowMediaMetadataRetriever so the cut
 * screen can move on.
 */
package app.fennovio.glitchcam.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.fennovio.glitchcam.maker.R;
import app.fennovio.glitchcam.maker.render.Glitch_cam_SinMov2;
import app.fennovio.glitchcam.maker.utils.VideoSliceSeekBar;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 6-8: cut a picked video, glitch it, play it; clips made and measured by Debian's ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * Six seconds of a test pattern, 160x120 at 10 frames a second in MPEG-4, remade in the cache
     * folder before each test.
     */
    private File clip;

    @Before
    public void makeClip() throws Exception {
        clip = clip("mp4");
        // ffprobe's seconds turned into milliseconds and truncated, so 6.0 s becomes 6000.
        int ms = (int) (seconds(clip) * 1000);
        // Every data source reports this duration with no preparation delay, so players prepare as
        // soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    @Test
    public void cutFromMainScreenPlaysSliceThenTrimsAndRemuxesIntoGlitchScreen() throws Exception {
        var main = Robolectric.buildActivity(Glitch_cam_MainActivityGlitchcam.class).setup().get();
        main.findViewById(R.id.video).performClick();
        // Answers the picker launched by the Video click with the clip's file URI, and the main
        // screen then starts the cut screen.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        var cut = cutScreen(shadowOf(main).getNextStartedActivity());
        VideoSliceSeekBar bar = cut.videoSliceSeekBar;
        // The right thumb starts at the full length in milliseconds.
        assertEquals(6000, bar.getRightProgress());
        assertEquals("00:00 00:06", times(cut));

        // r is 8 dp in pixels, the inset at each end of the bar, and w is the track between the
        // insets. With density 1 and a 400 px bar, r = 8 and w = 384, so r + w * 0.75f sits at 4.5
        // s of 6 s.
        float r = 8 * cut.getResources().getDisplayMetrics().density, w = bar.getWidth() - 2 * r;
        // The return value is the thumb selected during the move: 2 for the right one, 1 for the
        // left.
        assertEquals(2, drag(bar, r + w, r + w * 0.75f));       // right thumb to 4.5 s
        // Dragging the left thumb past the right one leaves both at the same progress.
        assertEquals(1, drag(bar, r, r + w));                   // left thumb stops at the right one
        assertEquals(bar.getLeftProgress(), bar.getRightProgress());
        // Moves the left thumb from the shared spot at 75 % back to 30 %, and 0.3 of 6000 ms is
        // 1800 ms.
        assertEquals(1, drag(bar, r + w * 0.75f, r + w * 0.3f)); // left thumb to 1.8 s
        int left = bar.getLeftProgress(), right = bar.getRightProgress();
        // The labels show whole seconds, so 1800 ms reads 00:01 and 4500 ms reads 00:04.
        assertEquals("00:01 00:04", times(cut));

        // Taps go to the player's parent view.
        View video = cut.player.getParentView();
        // With no preparation delay, the player is already playing.
        assertTrue(cut.player.isPlaying());                     // the prepared clip plays; a tap pauses
        tap(video);
        assertFalse(cut.player.isPlaying());
        tap(video);                                             // and the next plays the slice
        assertTrue(cut.player.isPlaying());
        // Resuming seeks to the slice's left end.
        assertEquals(left, cut.player.getCurrentPosition());
        // At 100 ms short of the slice's end it still plays, and 200 ms later it has stopped at
        // the right end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(right - left - 100));
        assertTrue(cut.player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(cut.player.isPlaying());

        // Done on an empty slice: the convert fails and says so, and the next done starts afresh.
        drag(bar, r + w * 0.3f, r + w);
        // Done needs storage permission. It is granted here so that the failure comes from the
        // empty slice alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestSupport.toolbarMenu(cut).performIdentifierAction(R.id.done_icon, 0);
        // The failed convert is reported only by this toast, so the test polls for it.
        TestSupport.waitFor(() -> "Video saved failed".equals(ShadowToast.getTextOfLatestToast()));
        // Puts the left thumb back at 1.8 s, so the second done trims the same 1.8-4.5 s slice.
        drag(bar, r + w * 0.75f, r + w * 0.3f);
        assertEquals(left, bar.getLeftProgress());
        File out = new File(done(cut).getStringExtra("videopath"));
        // Each end is truncated to whole seconds: 4500 / 1000 - 1800 / 1000 = 4 - 1 = 3.
        assertEquals(right / 1000 - left / 1000, cut.toatalSecond);
        // The progress dialog is the latest dialog shown.
        assertEquals(cut.progressBar, ShadowDialog.getLatestDialog());
        // ffmpeg's last progress line tells a time near the end of the 3 s part.
        assertTrue(cut.progressBar.getProgress() >= 90 && cut.progressBar.getProgress() <= 100);
        assertEquals(right / 1000 - left / 1000, seconds(out), 0.3);
        // The codec is still mpeg4, so the part was copied, not re-encoded.
        assertEquals("mpeg4", ffprobe(out, "stream=codec_name"));  // remuxed
    }

    @Test
    public void unplayableFileClosesAndBackAsksFirst() throws Exception {
        File bad = new File(clip.getParent(), "bad.mp4");
        // bad.mp4 is never written, and the shadow player throws on it instead.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getPath()), new IOException());
        // A clip the player cannot open closes the cut screen at once with a toast.
        assertTrue(cutScreen(video(bad)).isFinishing());
        assertEquals("Unsupported video file!", ShadowToast.getTextOfLatestToast());

        var cut = cutScreen(video(clip));
        // Back asks first, and the screen closes only after the positive answer.
        cut.onBackPressed();
        assertFalse(cut.isFinishing());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click run before the screen is checked.
        idle();
        assertTrue(cut.isFinishing());
    }

    @Test
    public void otherContainerIsReencodedThenGlitchedAndPlayed() throws Exception {
        // An mkv input comes out re-encoded as H.264 in an mp4.
        var next = done(cutScreen(video(clip("mkv"))));
        assertEquals("h264", ffprobe(new File(next.getStringExtra("videopath")), "stream=codec_name"));
        var glitch = Robolectric.buildActivity(Glitch_cam_EditFilterVideoActivityGlitchcamGallery.class, next).setup().get();
        ViewGroup list = glitch.findViewById(R.id.filter_list);
        String names = "";
        // Joins the three render names with "/" so one assert covers both order and text.
        for (int i = 0; i < 3; i++) names += ((TextView) list.getChildAt(i).findViewById(R.id.rendername)).getText() + "/";
        assertEquals("Original/SinMov 2/VHSRender/", names);
        list.getChildAt(1).findViewById(R.id.container).performClick();
        assertTrue(glitch.currentRender instanceof Glitch_cam_SinMov2);
        // isVideo is private and is read by reflection. It shows the render was built for video.
        assertTrue(field(glitch.currentRender, "isVideo"));

        TestSupport.toolbarMenu(glitch).performIdentifierAction(R.id.done_icon, 0);
        var play = shadowOf(glitch).getNextStartedActivity();
        File saved = new File(play.getStringExtra("videourl"));
        // Saved under the video folder as GlitchCam_ plus digits and .mp4.
        assertTrue(saved.getPath().matches(TestSupport.appFolder("video") + "/GlitchCam_\\d+\\.mp4"));
        // Nothing was trimmed, so the glitched file keeps the full 6 s.
        assertEquals(6, seconds(saved), 0.3);

        // The player screen, built from the glitch screen's intent, starts playing.
        assertTrue(Robolectric.buildActivity(Glitch_cam_VideoViewActivity.class, play).setup().get().player.isPlaying());
    }

    /** Done with storage permission; returns the glitch screen's intent with the converted clip. */
    private static Intent done(Glitch_cam_GalleryVideoCutTest cut) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The private file the cut screen trims into.
        File trimmed = field(cut, "cut_video");
        long earlier = trimmed.lastModified(); // 0 when absent; a retry overwrites the last try's file
        TestSupport.toolbarMenu(cut).performIdentifierAction(R.id.done_icon, 0);
        // The trim's result reads the trimmed file's duration: register it once ffmpeg has exited.
        for (int i = 0; i < 1500 && (trimmed.lastModified() == earlier || ProcessHandle.current().children().findAny().isPresent()); i++) {
            Thread.sleep(20);
        }
        // Keyed by the same context and file URI the cut screen reads, with the length in
        // milliseconds.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(cut, Uri.fromFile(trimmed)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf((long) (seconds(trimmed) * 1000)));
        // The glitch screen starts only after the convert's result is handled, on a later looper
        // pass.
        TestSupport.waitFor(() -> shadowOf(cut).peekNextStartedActivity() != null);
        var next = shadowOf(cut).getNextStartedActivity();
        assertEquals(Glitch_cam_EditFilterVideoActivityGlitchcamGallery.class.getName(), next.getComponent().getClassName());
        // The converted clip sits in the .temp folder, and the cut screen has finished.
        assertTrue(next.getStringExtra("videopath").matches(TestSupport.appFolder(".temp") + "/.*\\.mp4") && cut.isFinishing());
        return next;
    }

    /** Down, move and up on the bar; returns the thumb selected during the move. */
    private static int drag(VideoSliceSeekBar bar, float from, float to) {
        // A y of 10 keeps the touch inside the bar's height.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, to, 10, 0));
        // Read between the move and the up, while the drag is still going on.
        int selected = bar.getSelectedThumb();
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, to, 10, 0));
        return selected;
    }

    private static void tap(View view) {
        // Only a down is sent, so the view acts on it alone, and the idle runs what it posts.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idle();
    }

    private static Intent video(File file) {
        return new Intent().putExtra("videopath", file.getPath());
    }

    /**
     * Idling lets the player's preparation run, which starts playback.
     */
    private static Glitch_cam_GalleryVideoCutTest cutScreen(Intent intent) {
        var cut = Robolectric.buildActivity(Glitch_cam_GalleryVideoCutTest.class, intent).setup().get();
        idle();
        return cut;
    }

    private static String times(Glitch_cam_GalleryVideoCutTest cut) {
        return cut.start_tx.getText() + " " + cut.end_tx.getText();
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        // Reads a field declared by the object's own class, whatever its access. Fields declared
        // in superclasses are not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File clip(String extension) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip." + extension);
        // -y overwrites the last test's file, and -g 10 puts a keyframe every 10 frames, which is
        // one per second here.
        run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=6:size=160x120:rate=10",
                "-c:v", "mpeg4", "-g", "10", file.getPath());
        return file;
    }

    private static double seconds(File file) throws Exception {
        // format=duration is the container's length in seconds, as a decimal.
        return Double.parseDouble(ffprobe(file, "format=duration"));
    }

    private static String ffprobe(File file, String entries) throws Exception {
        // csv=p=0 prints only the values, without section names.
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath());
    }

    private static String run(String... command) throws Exception {
        // stderr is merged into stdout so that errors become the assertion message.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        // The output is read fully before waitFor, so a full pipe cannot stall the process.
        String out = new String(p.getInputStream().readAllBytes()).trim();
        // A nonzero exit fails the test and shows the tool's output.
        assertEquals(out, 0, p.waitFor());
        return out;
    }
}
