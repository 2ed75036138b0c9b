package app.fennovio.glitchcam.maker.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.fennovio.glitchcam.maker.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Job 9, My Creation, entered from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {

    @Before
    public void clearCache() throws Exception {
        TestSupport.clearFileProviderCache();
    }

    @Test
    public void listsOpenShareAndDeleteEachFile() throws Exception {
        File a = made("video", "a.mp4"), b = made("video", "b.mp4"), p = made("photo", "p.jpg");
        var act = open(null);
        act.findViewById(R.id.tab_photo).performClick();
        act.findViewById(R.id.tab_video).performClick();
        assertEquals(List.of("a.mp4", "b.mp4"), names(act));
        assertFalse(act.findViewById(R.id.NocreationText).isShown());

        row(act, "a.mp4").findViewById(R.id.videoitem).performClick();
        assertStarted(act, Glitch_cam_VideoViewActivity.class, "videourl", a);
        assertShares(act, "a.mp4", R.id.videomore);
        longPress(act, "a.mp4", R.id.videoitem);
        assertEquals(List.of("a.mp4"), names(act, R.id.selected));
        act.onBackPressed();
        assertEquals(List.of(), names(act, R.id.selected));

        menu(act, "a.mp4", R.id.videomore, R.id.remove_video);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.exists());
        assertEquals(List.of("a.mp4", "b.mp4"), names(act));
        menu(act, "a.mp4", R.id.videomore, R.id.remove_video);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.exists());
        assertEquals(List.of("b.mp4"), names(act));
        menu(act, "b.mp4", R.id.videomore, R.id.remove_video);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(b.exists());
        assertEmpty(act, "No videos created!");

        act.findViewById(R.id.tab_photo).performClick();
        assertEquals(List.of("p.jpg"), names(act));
        row(act, "p.jpg").findViewById(R.id.photoitem).performClick();
        assertStarted(act, Glitch_cam_ImagePreviewActivity.class, "photourl", p);
        assertShares(act, "p.jpg", R.id.photomore);
        menu(act, "p.jpg", R.id.photomore, R.id.remove_video);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(p.exists());
        assertEmpty(act, "No photos created!");
    }

    @Test
    public void withNoFilesEachListShowsItsEmptyState() {
        var act = open(1);
        assertEmpty(act, "No photos created!");
        act.findViewById(R.id.tab_video).performClick();
        assertEmpty(act, "No videos created!");
    }

    @Test
    public void longPressSelectsTheMenuDeletesTheSelectionBackClearsIt() throws Exception {
        File one = made("photo", "1.jpg"), two = made("photo", "2.jpg"), three = made("photo", "3.jpg");
        var act = open(1);
        act.findViewById(R.id.tab_video).performClick();
        act.findViewById(R.id.tab_photo).performClick();
        assertEquals(List.of("1.jpg", "2.jpg", "3.jpg"), names(act));
        assertNull(TestSupport.toolbarMenu(act).findItem(R.id.remove_video));

        longPress(act, "1.jpg", R.id.photoitem);
        assertEquals(List.of("1.jpg"), names(act, R.id.selected));
        assertEquals(List.of(), names(act, R.id.photomore));
        assertNotNull(TestSupport.toolbarMenu(act).findItem(R.id.remove_video));
        tap(act, "2.jpg");
        assertEquals(List.of("1.jpg", "2.jpg"), names(act, R.id.selected));
        tap(act, "2.jpg");
        tap(act, "1.jpg");
        assertEquals(List.of(), names(act, R.id.selected));
        assertEquals(names(act), names(act, R.id.photomore));
        assertNull(TestSupport.toolbarMenu(act).findItem(R.id.remove_video));
        assertNull(shadowOf(act).getNextStartedActivity());

        longPress(act, "1.jpg", R.id.photoitem);
        tap(act, "3.jpg");
        TestSupport.toolbarMenu(act).performIdentifierAction(R.id.remove_video, 0);
        assertFalse(one.exists() || three.exists());
        assertTrue(two.exists());
        assertEquals(List.of("2.jpg"), names(act));

        longPress(act, "2.jpg", R.id.photoitem);
        act.onBackPressed();
        assertEquals(List.of(), names(act, R.id.selected));
        assertFalse(act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }

    private static Glitch_cam_MyCreationActivity open(Integer index) {
        Activity main = Robolectric.buildActivity(Glitch_cam_MainActivityGlitchcam.class).setup().get();
        main.findViewById(R.id.mycreation).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (index != null) intent.putExtra("index", (int) index);
        Glitch_cam_MyCreationActivity act = Robolectric.buildActivity(Glitch_cam_MyCreationActivity.class, intent).setup().get();
        assertEquals(index == null ? 0 : index, act.index);
        return act;
    }

    private static File made(String sub, String name) throws Exception {
        return TestSupport.writePng(new File(TestSupport.appFolder(sub), name), 2, 2, 0);
    }

    private static List<View> rows(Activity act) {
        shadowOf(getMainLooper()).idle();
        RecyclerView list = act.findViewById(R.id.recyclevideo);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    private static String name(View row) {
        TextView name = row.findViewById(R.id.videoname);
        return (name != null ? name : (TextView) row.findViewById(R.id.photoname)).getText().toString();
    }

    /** The shown rows' names, sorted; given a view id, only rows showing it. */
    private static List<String> names(Activity act, int... viewId) {
        List<String> names = new ArrayList<>();
        for (View row : rows(act)) if (viewId.length == 0 || row.findViewById(viewId[0]).isShown()) names.add(name(row));
        Collections.sort(names);
        return names;
    }

    private static View row(Activity act, String name) {
        for (View row : rows(act)) if (name(row).equals(name)) return row;
        throw new AssertionError("no row " + name);
    }

    private static void tap(Activity act, String name) {
        row(act, name).findViewById(R.id.photoitem).performClick();
    }

    /** A finger held on the row's picture for a second, then lifted. */
    private static void longPress(Activity act, String name, int itemId) {
        View item = row(act, name).findViewById(itemId);
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        item.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void menu(Activity act, String name, int moreId, int itemId) {
        row(act, name).findViewById(moreId).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId)));
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void assertStarted(Activity act, Class<?> screen, String key, File file) {
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(file.getAbsolutePath(), next.getStringExtra(key));
    }

    private static void assertShares(Activity act, String name, int moreId) {
        menu(act, name, moreId, R.id.share_video);
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith(name));
    }

    private static void assertEmpty(Activity act, String title) {
        assertEquals(List.of(), names(act));
        assertTrue(act.findViewById(R.id.NocreationText).isShown());
        assertEquals(title, ((TextView) act.findViewById(R.id.emptyState_title)).getText().toString());
    }
}
