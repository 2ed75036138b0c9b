/*
 * Robolectric tests walk the photo path end to end: the main screen's Photo button, a faked picker
 * result, the crop screen, its result handed back to the main screen, the glitch screen, and the
 * preview screen with its rate prompt. Each screen is built from the intent the screen before it
 * started, so every step checks the extras it passes on. Before each test a 40x20 red PNG is
 * written to the cache folder and FileProvider's static roots are cleared. Saves that run off the
 * main thread are awaited with TestSupport.waitFor, which pumps the main looper between polls.
 */
package app.fennovio.glitchcam.maker.activity;

import static app.fennovio.glitchcam.maker.activity.TestSupport.appFolder;
import static app.fennovio.glitchcam.maker.activity.TestSupport.toolbarMenu;
import static app.fennovio.glitchcam.maker.activity.TestSupport.waitFor;
import static app.fennovio.glitchcam.maker.activity.TestSupport.writePng;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.fennovio.glitchcam.maker.R;
import app.fennovio.glitchcam.maker.render.Glitch_cam_SinMov2;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

/** Jobs 2-5: crop, glitch, preview and the rate prompt, from the main screen's Photo entry. */
@RunWith(RobolectricTestRunner.class)
public class PhotoJobsTest {
    /**
     * Granted through the application's shadow by the tests that must save. The permission test
     * leaves it ungranted so the crop screen has to ask.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Rewritten before each test. It is both the picker's answer for the crop screen and the
     * direct input of the glitch and preview screens.
     */
    private File picked;

    @Before
    public void setUp() throws Exception {
        // Has to run before any content URI is built, since the share test checks the exact URI
        // against this test's storage folder.
        TestSupport.clearFileProviderCache();
        // The picture is 40 pixels wide and 20 high, so a quarter turn makes it 20x40.
        picked = writePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png"), 40, 20, Color.RED);
    }

    /**
     * Needs a freshly set up main screen, because the started-activity queue is read in order.
     * First comes the picker launched by the Photo click, then the crop intent sent once the
     * picker returns the file's URI. The crop screen loads its image off the main thread, so this
     * waits, for up to 1500 polls of 20 ms, until a cropped image can be read.
     */
    private Glitch_cam_CropImageActivity openCrop(Activity main) throws Exception {
        main.findViewById(R.id.photo).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent cropIntent = shadowOf(main).getNextStartedActivity();
        // setup() carries the activity through create, start and resume, as a real launch would.
        Glitch_cam_CropImageActivity crop = Robolectric.buildActivity(Glitch_cam_CropImageActivity.class, cropIntent).setup().get();
        waitFor(() -> crop.cropImageView.getCroppedImage() != null);
        return crop;
    }

    @Test
    public void cropRotatesSavesAndOpensTheGlitchScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Activity main = Robolectric.buildActivity(Glitch_cam_MainActivityGlitchcam.class).setup().get();
        // The right half blue: turned a quarter clockwise, the red left half comes on top.
        Bitmap photo = BitmapFactory.decodeFile(picked.getPath()).copy(Bitmap.Config.ARGB_8888, true);
        // Filled into the 20x20 block at x 20, y 0 with stride 20, which is columns 20-39 of the
        // 40-wide picture.
        int[] blue = new int[20 * 20];
        Arrays.fill(blue, Color.BLUE);
        photo.setPixels(blue, 0, 20, 20, 0, 20, 20);
        // The file is rewritten before openCrop, so the crop screen loads the two-colour picture.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Glitch_cam_CropImageActivity crop = openCrop(main);
        toolbarMenu(crop).performIdentifierAction(R.id.rotate_icon, 0);
        // Drag the frame's bottom-right corner from the shown 20x40 image's corner to its middle.
        View view = crop.cropImageView;
        // Fits the rotated 20x40 picture inside the view while keeping its aspect. For a 100x100
        // view the scale is min(5, 2.5) = 2.5, which shows the picture at 50x100.
        float scale = Math.min(view.getWidth() / 20f, view.getHeight() / 40f);
        // With the picture centred, its bottom-right corner lies half its shown size past the
        // view's centre. With the numbers above that is (100 + 50) / 2 = 75 and (100 + 100) / 2 =
        // 100.
        float cornerX = (view.getWidth() + 20 * scale) / 2, cornerY = (view.getHeight() + 40 * scale) / 2;
        float middleX = view.getWidth() / 2f, middleY = view.getHeight() / 2f;
        // True means the crop view took the touch. Moving the corner to the centre leaves a frame
        // over the top-left quarter, 10x20 picture pixels.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cornerX, cornerY, 0)));
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, middleX, middleY, 0)));
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, middleX, middleY, 0)));
        toolbarMenu(crop).performIdentifierAction(R.id.done_icon, 0);
        // Saving runs off the main thread, and the screen finishes only after the file is written.
        waitFor(crop::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        // The "imguri" extra holds a plain file path, not a URI string.
        File saved = new File(result.getStringExtra("imguri"));
        assertEquals(appFolder(""), saved.getParentFile());
        assertTrue(saved.getName().matches("IMG_\\d\\d-\\d\\d-\\d{4}_\\d\\d_\\d\\d_\\d\\d\\.png"));
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        // The size is half of the rotated 20x40 picture each way. The pixel at (9, 19), the
        // frame's far corner, being red shows the crop took the red top half after rotation.
        assertEquals(10, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(9, 19));

        // Feeds the crop's result to the main screen, with the crop's own launch intent as the
        // request. This makes the main screen start the glitch screen with the saved path.
        shadowOf(main).receiveResult(crop.getIntent(), Activity.RESULT_OK, result);
        Intent glitch = shadowOf(main).getNextStartedActivity();
        assertEquals(Glitch_cam_EditFilterActivityGlitchcam.class.getName(), glitch.getComponent().getClassName());
        assertEquals(saved.getPath(), glitch.getStringExtra("imguri"));
    }

    @Test
    public void cropWithoutPermissionAsksAndWritesNothingAndAPermanentDenialOffersSettings() throws Exception {
        Glitch_cam_CropImageActivity crop = openCrop(Robolectric.buildActivity(Glitch_cam_MainActivityGlitchcam.class).setup().get());
        // Without storage permission, done asks for it instead of saving.
        toolbarMenu(crop).performIdentifierAction(R.id.done_icon, 0);
        assertEquals(STORAGE, shadowOf(crop).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(crop.isFinishing());
        // Passes whether the app folder is missing or empty.
        assertFalse(appFolder("").exists() && appFolder("").list().length > 0);

        // Delivers the user's denial by hand. The settings offer shows up as the start of
        // easypermissions' dialog holder activity.
        crop.onRequestPermissionsResult(111, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), shadowOf(crop).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cropThatCannotMakeItsFolderSavesNothingAndSaysSo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Glitch_cam_CropImageActivity crop = openCrop(Robolectric.buildActivity(Glitch_cam_MainActivityGlitchcam.class).setup().get());
        assertTrue(appFolder("").createNewFile());   // a file stands where the folder should be
        // mkdirs cannot turn the plain file into a folder, so the save has nowhere to go.
        toolbarMenu(crop).performIdentifierAction(R.id.done_icon, 0);
        waitFor(crop::isFinishing);
        // The failure still finishes the screen, with a cancelled result and a toast.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertEquals("Image saved failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void glitchListsTheRendersAppliesTheTappedOneAndSavesForThePreview() throws Exception {
        // Skips the crop screen, since the glitch screen reads the path straight from "imguri".
        Intent intent = new Intent().putExtra("imguri", picked.getPath());
        Glitch_cam_EditFilterActivityGlitchcam glitch = Robolectric.buildActivity(Glitch_cam_EditFilterActivityGlitchcam.class, intent).setup().get();
        // Lets the render list bind its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = glitch.findViewById(R.id.filter_list);
        assertEquals(3, list.getChildCount());
        String[] names = {"Original", "SinMov 2", "VHSRender"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) list.getChildAt(i).findViewById(R.id.rendername)).getText().toString());
            // Only the first row, Original, starts with its check mark shown.
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, list.getChildAt(i).findViewById(R.id.checkimg).getVisibility());
        }

        // A tap on a row's container, not on the row itself, picks the render.
        list.getChildAt(1).findViewById(R.id.container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(glitch.currentRender instanceof Glitch_cam_SinMov2);
        // Built for a photo, the render has drawn a frame with its fixed offset.
        Field offset = Glitch_cam_SinMov2.class.getDeclaredField("mOffset");
        // mOffset is private, so it is read by reflection. The delta of 0f asks for the exact
        // value.
        offset.setAccessible(true);
        assertEquals(10f, offset.getFloat(glitch.currentRender), 0f);
        // The check mark moves to the tapped row and leaves the first one.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.checkimg).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.checkimg).getVisibility());

        // Done saves the glitched picture and starts the preview with its path in "photourl".
        toolbarMenu(glitch).performIdentifierAction(R.id.done_icon, 0);
        Intent preview = shadowOf(glitch).getNextStartedActivity();
        assertEquals(Glitch_cam_ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        File saved = new File(preview.getStringExtra("photourl"));
        assertEquals(appFolder("photo"), saved.getParentFile());
        assertTrue(saved.getName().matches("GlitchCam_\\d+\\.jpg"));
        // The saved width equals the picked picture's 40, so saving keeps the size.
        assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }

    /**
     * Builds the preview screen the way the glitch screen starts it, with the picture's path in
     * "photourl".
     */
    private Glitch_cam_ImagePreviewActivity preview(String path) {
        return Robolectric.buildActivity(Glitch_cam_ImagePreviewActivity.class, new Intent().putExtra("photourl", path)).setup().get();
    }

    /**
     * The preferences file in which the rate prompt keeps its dates and counters. Mode 0 is
     * MODE_PRIVATE.
     */
    private static SharedPreferences rater() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("app_rater", 0);
    }

    @Test
    public void previewSharesAndDeletesTheFileOrSaysThereIsNone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Writes PNG bytes under a .jpg name. BitmapFactory decodes by content, so the preview
        // still loads it.
        File photo = writePng(new File(appFolder("photo"), "GlitchCam_1.jpg"), 30, 30, Color.BLUE);
        // The prompt was answered today, so leaving goes to My Creation.
        rater().edit().putLong("first_launch_date_time", 1).putLong("launch_date_time", System.currentTimeMillis()).apply();
        Glitch_cam_ImagePreviewActivity preview = preview(photo.getPath());
        // Confirms the picture was decoded and put on the screen.
        assertNotNull(((android.widget.ImageView) preview.findViewById(R.id.view_photo)).getDrawable());

        toolbarMenu(preview).performIdentifierAction(R.id.share_video, 0);
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        // Sharing goes through a chooser that wraps the send intent carrying the stream.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority plus the "external" root map to the GlitchCam/photo folder on external
        // storage. This holds only because setUp cleared FileProvider's cached roots.
        assertEquals("content://app.fennovio.glitchcam.maker.file_provider/external/GlitchCam/photo/GlitchCam_1.jpg", stream.toString());

        // Delete asks first, and the negative button keeps both the file and the screen.
        toolbarMenu(preview).performIdentifierAction(R.id.remove_video, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Lets the dialog's click work run before the file is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(photo.exists());
        assertFalse(preview.isFinishing());
        toolbarMenu(preview).performIdentifierAction(R.id.remove_video, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button deletes the file, closes the preview and opens My Creation with
        // index 1.
        assertFalse(photo.exists());
        assertTrue(preview.isFinishing());
        Intent creation = shadowOf(preview).getNextStartedActivity();
        assertEquals(Glitch_cam_MyCreationActivity.class.getName(), creation.getComponent().getClassName());
        assertEquals(1, creation.getIntExtra("index", 0));

        // With no "photourl" extra the preview has nothing to show, so it toasts, starts the main
        // screen and finishes.
        Glitch_cam_ImagePreviewActivity none = Robolectric.buildActivity(Glitch_cam_ImagePreviewActivity.class).setup().get();
        assertEquals("Something went wrong!", ShadowToast.getTextOfLatestToast());
        assertEquals(Glitch_cam_MainActivityGlitchcam.class.getName(), shadowOf(none).getNextStartedActivity().getComponent().getClassName());
        assertTrue(none.isFinishing());
    }

    @Test
    public void ratePromptRecordsEachAnswerAndLeavesUntilNeverStopsIt() throws Exception {
        // Each pass opens a preview, leaves with back, and answers the prompt with one of the
        // three buttons in turn.
        for (int button : new int[]{R.id.remindme, R.id.rate_now, R.id.never}) {
            Glitch_cam_ImagePreviewActivity preview = preview(picked.getPath());
            preview.onBackPressed();
            Dialog prompt = ShadowDialog.getLatestDialog();
            // Back shows the prompt instead of leaving at once.
            assertTrue(prompt.isShowing());
            prompt.findViewById(button).performClick();
            assertFalse(prompt.isShowing());
            assertTrue(preview.isFinishing());
            // A day later the prompt may come again.
            rater().edit().putLong("launch_date_time", System.currentTimeMillis() - 86400001L).apply();
        }
        // After the three answers the stored counters read 3, 2 and 2.
        assertEquals(3, rater().getInt("total_launch_count", 0));
        assertEquals(2, rater().getInt("rate_count", 0));
        assertEquals(2, rater().getInt("never_count", 0));
        // The rate-now answer opened the store page for this app's package, read here from the
        // application's shadow.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=app.fennovio.glitchcam.maker"), store.getData());

        // After never, back no longer prompts, even though the last launch time lies more than a
        // day back, and goes straight to My Creation.
        Glitch_cam_ImagePreviewActivity preview = preview(picked.getPath());
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
        assertEquals(Glitch_cam_MyCreationActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }
}
