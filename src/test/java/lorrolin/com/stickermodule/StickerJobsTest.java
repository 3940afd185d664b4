/*
 * Robolectric tests of the sticker module, run against a server from AppHarness that is started
 * and stopped around each test. openEditor puts a grey photo in the editor and opens the module's
 * category list. openCategory taps a row, pauses the editor by hand and returns the picker it
 * started. backInEditor resumes the editor after the picker finishes and returns the sticker
 * panel. The tests cover paging of the sticker and attribute lists, retry after a failed page, the
 * gender tabs, burning a sticker into the photo, discarding on back, and moving, turning, scaling
 * and removing a sticker by touch.
 */
package lorrolin.com.stickermodule;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;

import lorrolin.com.AppHarness;
import lorrolin.com.editorcore.EditorMainPhoto;
import lorrolin.com.stickermodule.activity.AttributesActivity;
import lorrolin.com.stickermodule.activity.StickersActivity;
import lorrolin.com.stickermodule.adapter.AttributesItemAdapter;
import lorrolin.com.stickermodule.fragment.RecyclerStickerFragment;
import lorrolin.com.stickermodule.utils.AppConfig;
import lorrolin.com.stickermodule.view.StickerItem;
import lorrolin.com.stickermodule.view.StickerView;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The sticker module's jobs, from the editor's module bar through the pickers and back, against
 * the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerJobsTest {
    /**
     * Replaced inside tests that stop and restart the server, so tearDown stops whichever instance
     * is current.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // the picks live in static fields, which outlive a test
        AppConfig.resetStickers();
        // Cleared as well, since the changed flag is a static that one test can leave set for the
        // next.
        Utils.isChanged = false;
        server = AppHarness.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A 600x400 grey photo, with the sticker module already tapped so its category list is on
     * screen.
     */
    static EditorMainPhoto openEditor() throws Exception {
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        EditorMainPhoto editor = AppHarness.openEditor(photo);
        AppHarness.tapModule(editor, StickerEditorModule.class.getName());
        return editor;
    }

    /**
     * The category list belongs to the fragment in R.id.preview_container.
     */
    static RecyclerView categories(EditorMainPhoto editor) {
        return ((RecyclerStickerFragment) editor.getSupportFragmentManager()
                .findFragmentById(R.id.preview_container)).getRecyclerView();
    }

    /** Taps the category row; the editor pauses while the picker it starts is in front. */
    static <T extends Activity> T openCategory(EditorMainPhoto editor, int pos, Class<T> picker) {
        RecyclerView rows = categories(editor);
        // Scrolls and idles first so that the holder for pos has been laid out before it is
        // clicked.
        rows.scrollToPosition(pos);
        ShadowLooper.idleMainLooper();
        rows.findViewHolderForAdapterPosition(pos).itemView.performClick();
        // Pausing by hand pairs with the resume in backInEditor, so the module's resume listener
        // sees a full pause and resume.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(editor);
        return AppHarness.next(editor, picker);
    }

    /** The picker has closed itself: the editor resumes, which runs the module's resume listener. */
    static StickerView backInEditor(Activity picker, EditorMainPhoto editor) {
        assertTrue(picker.isFinishing());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(editor);
        return (StickerView) editor.findViewById(R.id.sticker_panel);
    }

    /**
     * Waits for the row's holder to be bound, for lists whose items arrive asynchronously.
     */
    static View row(RecyclerView list, int pos) throws Exception {
        AppHarness.await(() -> list.findViewHolderForAdapterPosition(pos) != null);
        return list.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Clicks each ImageButton child of the toolbar, which is where its navigation (close) button
     * sits.
     */
    static void closeButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
    }

    @Test
    public void categoryListsItsStickersAndLoadsTheNextPage() throws Exception {
        EditorMainPhoto editor = openEditor();
        // The accept action is present while the module is open.
        assertTrue(editor.isAcceptExist());
        RecyclerView rows = categories(editor);
        // Nine categories, with the "mystickers" row first.
        assertEquals(9, rows.getAdapter().getItemCount());
        assertEquals("mystickers", row(rows, 0).getTag());

        // Row 7 is the Christmas category; tapping it opens StickersActivity.
        StickersActivity picker = openCategory(editor, 7, StickersActivity.class);
        assertEquals("christmas", row(rows, 7).getTag());
        assertEquals("Christmas", ((TextView) row(rows, 7).findViewById(R.id.editor_item_title)).getText());
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rvChristmasList);
        // At least 10 items means the first page has arrived.
        AppHarness.await(() -> grid.getAdapter().getItemCount() >= 10);
        assertEquals(View.GONE, picker.findViewById(R.id.empty).getVisibility());
        // Scrolling to the end asks for the next page.
        grid.scrollBy(0, 2000);
        // 12 christmas stickers: a page of 10, then the last 2
        AppHarness.await(() -> grid.getAdapter().getItemCount() == 12);

        // leaving with the close button adds nothing
        closeButton((Toolbar) picker.findViewById(R.id.stickers_toolbar));
        // The picker finished by itself, so the editor is resumed here.
        StickerView panel = backInEditor(picker, editor);
        ShadowLooper.idleMainLooper();
        // Idling first lets the resume listener run before the panel's empty bank is checked.
        assertTrue(panel.getBank().isEmpty());
    }

    @Test
    public void aStickerPageThatFailedIsAskedForAgainOnTheNextScroll() throws Exception {
        StickersActivity picker = openCategory(openEditor(), 7, StickersActivity.class);
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.rvChristmasList);
        AppHarness.await(() -> grid.getAdapter().getItemCount() == 10);
        // page 2 is asked for while the server is down
        server.stop();
        // This scroll triggers the page-2 request, which fails.
        grid.scrollBy(0, 2000);
        // Waits one real second so the failed request has ended before the server returns.
        long end = System.currentTimeMillis() + 1000;
        AppHarness.await(() -> System.currentTimeMillis() > end);
        // The new server instance is stored back in the field so tearDown stops it.
        server = AppHarness.startServer();
        // A small scroll is enough to ask for page 2 again; the count then reaches 12.
        grid.scrollBy(0, -100);
        AppHarness.await(() -> grid.getAdapter().getItemCount() == 12);
    }

    @Test
    public void pickedStickerIsBurnedInWhereItShowsOnDone() throws Exception {
        EditorMainPhoto editor = openEditor();
        Bitmap before = StoreManager.getCurrentEffecdedBitmap();
        StickersActivity picker = openCategory(editor, 1, StickersActivity.class);
        // Tapping the first sticker picks it and finishes the picker.
        row((RecyclerView) picker.findViewById(R.id.rvChristmasList), 0).findViewById(R.id.stickerImage).performClick();
        StickerView panel = backInEditor(picker, editor);
        AppHarness.await(() -> panel.getBank().size() == 1);

        StickerItem item = panel.getBank().values().iterator().next();
        // The colour at the middle of the sticker's bitmap is what the photo must show there after
        // burning in.
        int colour = item.bitmap.getPixel(item.bitmap.getWidth() / 2, item.bitmap.getHeight() / 2);
        float[] centre = {item.bitmap.getWidth() / 2f, item.bitmap.getHeight() / 2f};
        // The sticker's matrix maps its bitmap to panel coordinates.
        item.matrix.mapPoints(centre);
        Matrix toBitmap = new Matrix();
        // The inverse image-view matrix then maps panel coordinates to photo pixels. This relies
        // on the panel and the image view sharing one coordinate space.
        editor.getImageViewCenter().getImageViewMatrix().invert(toBitmap);
        toBitmap.mapPoints(centre);

        ((Toolbar) editor.findViewById(R.id.postToolbar)).getMenu().performIdentifierAction(R.id.action_post, 0);
        // Posting commits asynchronously, so the test waits for a new current bitmap.
        AppHarness.await(() -> StoreManager.getCurrentBitmap() != before);
        Bitmap after = StoreManager.getCurrentBitmap();
        assertSame(after, StoreManager.getCurrentEffecdedBitmap());
        assertEquals(colour, after.getPixel((int) centre[0], (int) centre[1]));
        // Two corners far from the sticker keep the photo's pixels.
        assertEquals(before.getPixel(5, 5), after.getPixel(5, 5));
        assertEquals(before.getPixel(595, 395), after.getPixel(595, 395));
        assertTrue(panel.getBank().isEmpty());
        // After the commit the panel is empty and the accept action is gone.
        assertFalse(editor.isAcceptExist());
    }

    @Test
    public void attributeItemIsAddedAndCloseLeavesThePhoto() throws Exception {
        EditorMainPhoto editor = openEditor();
        Bitmap before = StoreManager.getCurrentEffecdedBitmap();
        // Row 8 opens AttributesActivity instead of the sticker grid.
        AttributesActivity picker = openCategory(editor, 8, AttributesActivity.class);
        RecyclerView groups = (RecyclerView) picker.findViewById(R.id.rvAttributesList);
        // Group 1 on the default tab is Glasses.
        assertEquals("Glasses", ((TextView) row(groups, 1).findViewById(R.id.attributesName)).getText());
        // the male tab lists the male groups
        ((TabLayout) picker.findViewById(R.id.tlUserGenderTabs)).getTabAt(1).select();
        AppHarness.await(() -> groups.findViewHolderForAdapterPosition(0) != null && "Beard".equals(
                ((TextView) groups.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.attributesName)).getText().toString()));
        // Each group row holds its own horizontal item list.
        RecyclerView items = (RecyclerView) row(groups, 0).findViewById(R.id.rvAttributesItemList);
        assertEquals("Goatee", ((TextView) row(items, 1).findViewById(R.id.peopleName)).getText());
        row(items, 0).findViewById(R.id.attributeImage).performClick();
        // The pick is recorded in AppConfig's static list, which setUp resets.
        assertEquals("attribute/beard1.png", AppConfig.attributesItems.get(0).path);
        StickerView panel = backInEditor(picker, editor);
        AppHarness.await(() -> panel.getBank().size() == 1);

        // Pressing back with a sticker on the panel brings up a dialog.
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(panel.getBank().isEmpty());
        assertSame(before, StoreManager.getCurrentBitmap());
        assertSame(before, StoreManager.getCurrentEffecdedBitmap());
        // The kept bitmap still holds the grey photo, so nothing was drawn into it.
        assertEquals(Color.GRAY, before.getPixel(300, 200));
    }

    @Test
    public void aTabChosenWhileTheOtherTabsPageIsPendingListsOnlyItsOwnGroups() throws Exception {
        // chosen before the female page can have come
        ActivityController<AttributesActivity> screen = Robolectric.buildActivity(AttributesActivity.class).create();
        AttributesActivity picker = screen.get();
        ((TabLayout) picker.findViewById(R.id.tlUserGenderTabs)).getTabAt(1).select();
        screen.start().resume().visible();
        RecyclerView groups = (RecyclerView) picker.findViewById(R.id.rvAttributesList);
        // by the time the first group's items have come, the female page has had its reply too
        row((RecyclerView) row(groups, 0).findViewById(R.id.rvAttributesItemList), 1);
        // Only the male tab's two groups are listed; a late female reply must not replace or
        // extend them.
        assertEquals(2, groups.getAdapter().getItemCount());
        assertEquals("Beard", ((TextView) row(groups, 0).findViewById(R.id.attributesName)).getText());
    }

    /**
     * Sends a single touch with the same down and event time and no meta state. It returns whether
     * the view consumed the touch.
     */
    static boolean touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void stickerIsDraggedTurnedScaledAndRemovedByItsHandles() throws Exception {
        EditorMainPhoto editor = openEditor();
        StickerView panel = (StickerView) editor.findViewById(R.id.sticker_panel);
        // A 200x100 sticker; the points below are its top-left corner, bottom-right corner and
        // centre.
        panel.addBitImage(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        StickerItem item = panel.getBank().values().iterator().next();
        float[] p = {0, 0, 200, 100, 100, 50};
        item.matrix.mapPoints(p);
        // A new sticker is placed with its centre at the panel's centre.
        assertEquals(panel.getWidth() / 2f, p[4], 0.01);
        assertEquals(panel.getHeight() / 2f, p[5], 0.01);

        // a touch beside the sticker is left to the zoom view
        assertFalse(touch(panel, MotionEvent.ACTION_DOWN, 5, 5));

        // drag by (30, 15)
        assertTrue(touch(panel, MotionEvent.ACTION_DOWN, p[4], p[5]));
        // Moving by (30, 15) from the centre drags the whole sticker by that amount.
        touch(panel, MotionEvent.ACTION_MOVE, p[4] + 30, p[5] + 15);
        touch(panel, MotionEvent.ACTION_UP, p[4] + 30, p[5] + 15);
        float cx = p[4] + 30, cy = p[5] + 15;
        float[] q = {0, 0, 200, 100, 100, 50};
        item.matrix.mapPoints(q);
        assertEquals(cx, q[4], 0.01);
        assertEquals(cy, q[5], 0.01);

        // the bottom-right handle dragged a quarter turn round the centre at twice the distance
        float dx = q[2] - cx, dy = q[3] - cy;
        // The DOWN lands on the bottom-right handle, and the MOVE targets the offset (dx, dy)
        // turned a quarter turn and doubled, (-2dy, 2dx). For example, dx 100 and dy 50 give
        // (-100, 200).
        touch(panel, MotionEvent.ACTION_DOWN, q[2], q[3]);
        touch(panel, MotionEvent.ACTION_MOVE, cx - 2 * dy, cy + 2 * dx);
        touch(panel, MotionEvent.ACTION_UP, cx - 2 * dy, cy + 2 * dx);
        // Top-left corner, top-right corner and centre, used to measure the top edge after the
        // turn.
        float[] r = {0, 0, 200, 0, 100, 50};
        item.matrix.mapPoints(r);
        assertEquals(cx, r[4], 0.01);
        // The top edge is now vertical, and its length is twice the width the sticker had before.
        assertEquals(0, r[2] - r[0], 0.01);
        assertEquals(2 * (q[2] - q[0]), r[3] - r[1], 0.01);

        // the top-left handle removes it
        float[] topLeft = {0, 0};
        item.matrix.mapPoints(topLeft);
        // The top-left handle consumes the touch and deletes the sticker.
        assertTrue(touch(panel, MotionEvent.ACTION_DOWN, topLeft[0], topLeft[1]));
        assertTrue(panel.getBank().isEmpty());
    }

    @Test
    public void attributeItemsPageOnWithoutSkippingPageTwo() throws Exception {
        // Stopped so the server can be restarted with seed data read from the system property.
        server.stop();
        File seed = File.createTempFile("seed", ".txt");
        FileWriter out = new FileWriter(seed);
        out.write("attribute 1 female Hair\n");
        // One group with twelve items named H1..H12, enough for a page of 10 and a page of 2.
        for (int i = 1; i <= 12; i++) out.write("item 1 attribute/h" + i + ".png H" + i + "\n");
        out.close();
        System.setProperty("lorrolin.seed", seed.getPath());
        try {
            server = AppHarness.startServer();
        } finally {
            // Cleared in finally so later server starts use their usual data.
            System.clearProperty("lorrolin.seed");
        }
        AttributesActivity picker = openCategory(openEditor(), 8, AttributesActivity.class);
        RecyclerView items = (RecyclerView) row((RecyclerView) picker.findViewById(R.id.rvAttributesList), 0)
                .findViewById(R.id.rvAttributesItemList);
        AppHarness.await(() -> items.getAdapter().getItemCount() >= 10);
        // A horizontal scroll, because the item list runs sideways; it asks for page 2.
        items.scrollBy(3000, 0);
        AppHarness.await(() -> items.getAdapter().getItemCount() == 12);
        // Index 10 holds the first item of page 2. H11 there shows that page 2 was loaded rather
        // than skipped.
        assertEquals("H11", ((AttributesItemAdapter) items.getAdapter()).getItems().get(10).name);
    }
}
