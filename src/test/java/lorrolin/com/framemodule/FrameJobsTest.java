/*
 * Robolectric tests of the frame module. Tapping it in the editor finishes the editor and opens
 * FramesActivity, which lists three frames loaded from the server. Tapping a frame finishes the
 * list and opens MultiTouchActivity with that frame's URL. Accept or back then finishes that
 * screen and starts the editor again, with contain_frame set to show which. One server serves
 * every test in the class, and each flow starts from an editor on a red-left, blue-right photo.
 */
package lorrolin.com.framemodule;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lorrolin.common.AppConfig;
import com.lorrolin.common.StoreManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lorrolin.com.AppHarness;
import lorrolin.com.editorcore.EditorMainPhoto;
import lorrolin.com.framemodule.activity.FramesActivity;
import lorrolin.com.framemodule.activity.MultiTouchActivity;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The frame module from the editor's module bar through the frame list and the frame screen,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameJobsTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHarness.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The editor on a photo with a red left and a blue right half, and its frame list. */
    static FramesActivity frames() throws Exception {
        Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        // Paints columns 0 to 299 red over the blue fill, splitting the 600 px photo at its
        // middle.
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 400; y++)
                b.setPixel(x, y, Color.RED);
        EditorMainPhoto editor = AppHarness.openEditor(b);
        AppHarness.tapModule(editor, FrameEditorModule.class.getName());
        assertTrue(editor.isFinishing());
        return AppHarness.next(editor, FramesActivity.class);
    }

    /** Taps the frame at the position; the frame screen comes when the frame has loaded. */
    static MultiTouchActivity pick(FramesActivity list, int pos) throws Exception {
        RecyclerView rows = list.findViewById(R.id.rvFramesList);
        // Rows appear only after the list loads, so the test waits for the row at pos before
        // touching it.
        AppHarness.await(() -> rows.findViewHolderForAdapterPosition(pos) != null);
        assertEquals(View.GONE, list.findViewById(R.id.empty).getVisibility());
        assertEquals(3, rows.getAdapter().getItemCount());
        // The click goes to the row's stickerImage, not to the row itself.
        rows.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.stickerImage).performClick();
        assertTrue(list.isFinishing());
        MultiTouchActivity screen = AppHarness.next(list, MultiTouchActivity.class);
        // Frame numbers start at 1, so pos 0 opens frame1.png under the host's data directory.
        assertEquals(AppConfig.HOST + "data/frame/frame" + (pos + 1) + ".png", screen.getIntent().getStringExtra(MultiTouchActivity.ARG_FRAME_URL));
        // A non-identity matrix on the photo view is taken as the sign that the photo has been
        // placed.
        AppHarness.await(() -> !((ImageView) screen.findViewById(R.id.photoImage)).getImageMatrix().isIdentity());
        return screen;
    }

    static EditorMainPhoto accept(MultiTouchActivity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_accept);
        assertTrue(screen.isFinishing());
        // peekNextStartedActivity reads the intent without removing it from the queue.
        assertTrue(shadowOf(screen).peekNextStartedActivity().getBooleanExtra("contain_frame", false));
        return AppHarness.next(screen, EditorMainPhoto.class);
    }

    static void assertColour(int expected, int actual) {
        // Alpha is forced to full on both sides, and 0x0c0c0c bounds the difference of the packed
        // values through the double overload.
        assertEquals(expected | 0xff000000, actual | 0xff000000, 0x0c0c0c);
    }

    /** Fingers down at the first points, moved to the second ones, lifted. */
    static void twoFingers(View v, float x0, float y0, float x1, float y1, float x0b, float y0b, float x1b, float y1b) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
        }
        // Both fingers are at the first points for down and pointer-down, and at the second points
        // for move, pointer-up and up.
        float[][] steps = {{x0, y0, x1, y1}, {x0, y0, x1, y1}, {x0b, y0b, x1b, y1b}, {x0b, y0b, x1b, y1b}, {x0b, y0b, x1b, y1b}};
        // Pointer index 1 is shifted into the action, so the second finger's down and up name it.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, MotionEvent.ACTION_UP};
        for (int s = 0; s < 5; s++) {
            // Only the first finger is down in the first and last events, so those carry one
            // pointer.
            int n = s == 0 || s == 4 ? 1 : 2;
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
            for (int i = 0; i < n; i++) {
                coords[i] = new MotionEvent.PointerCoords();
                coords[i].x = steps[s][2 * i];
                coords[i].y = steps[s][2 * i + 1];
            }
            // Event time is the step number in ms, and the down time is 0.
            v.dispatchTouchEvent(MotionEvent.obtain(0, s, actions[s], n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    @Test
    public void aFramePickedFromTheListIsDrawnOverThePhoto() throws Exception {
        MultiTouchActivity screen = pick(frames(), 0);
        Bitmap frame = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.frameImage)).getDrawable()).getBitmap();
        // The frame's top-left pixel stands for its border colour; (150, 150) is transparent,
        // inside the window where the photo shows.
        int border = frame.getPixel(0, 0);
        assertEquals(0, Color.alpha(frame.getPixel(150, 150)));

        Bitmap shown = AppHarness.shown(accept(screen));
        System.out.println("frame: " + shown.getWidth() + "x" + shown.getHeight() + " border " + Integer.toHexString(border) + " edge "
                + Integer.toHexString(shown.getPixel(3, 300)) + " window " + Integer.toHexString(shown.getPixel(150, 300)) + " " + Integer.toHexString(shown.getPixel(450, 300)));
        // The 600 by 400 photo comes back framed as a 600 by 600 bitmap.
        assertEquals(600, shown.getWidth());
        assertEquals(600, shown.getHeight());
        assertSame(StoreManager.getCurrentBitmap(), StoreManager.getCurrentEffecdedBitmap());
        // Exact matches at the left and bottom edges show the border drawn over the photo.
        assertEquals(border, shown.getPixel(3, 300));
        assertEquals(border, shown.getPixel(300, 596));
        // The photo covers the window, centred: its red half left of the middle, blue right.
        assertColour(Color.RED, shown.getPixel(150, 300));
        assertColour(Color.BLUE, shown.getPixel(450, 300));
    }

    @Test
    public void oneFingerMovesAndTwoFingersTurnThePhotoUnderTheFrame() throws Exception {
        MultiTouchActivity screen = pick(frames(), 1);
        View frame = screen.findViewById(R.id.frameImage);
        // The window is the frame view's shorter side.
        float cx = frame.getWidth() / 2f, cy = frame.getHeight() / 2f, window = Math.min(frame.getWidth(), frame.getHeight());
        // A quarter of the window to the right (150 px of the 600 px result), then half a turn.
        AppHarness.drag(frame, cx, cy, cx + window / 4, cy);
        // The fingers, 100 px apart, swap places across the centre. The line between them makes
        // half a turn with its length and midpoint kept, so there is no scale or shift.
        twoFingers(frame, cx - 50, cy, cx + 50, cy, cx + 50, cy, cx - 50, cy);

        Bitmap shown = AppHarness.shown(accept(screen));
        // Moved only, x 100 would be red; turned only, x 200 would be blue.
        assertColour(Color.BLUE, shown.getPixel(100, 300));
        assertColour(Color.RED, shown.getPixel(200, 300));
    }

    @Test
    public void closingTheListOrTheFrameScreenLeavesThePhoto() throws Exception {
        FramesActivity list = frames();
        // The bitmap from before the module is kept, to check that it survives both ways out.
        Bitmap photo = StoreManager.getCurrentEffecdedBitmap();
        AppHarness.close((Toolbar) list.findViewById(R.id.frames_toolbar));
        assertTrue(list.isFinishing());
        EditorMainPhoto editor = AppHarness.next(list, EditorMainPhoto.class);
        assertSame(photo, StoreManager.getCurrentEffecdedBitmap());

        AppHarness.tapModule(editor, FrameEditorModule.class.getName());
        MultiTouchActivity screen = pick(AppHarness.next(editor, FramesActivity.class), 2);
        screen.onBackPressed();
        // The default here is true, so the extra must be present and false after back.
        assertFalse(shadowOf(screen).peekNextStartedActivity().getBooleanExtra("contain_frame", true));
        AppHarness.next(screen, EditorMainPhoto.class);
        assertSame(photo, StoreManager.getCurrentEffecdedBitmap());
        // The current and the effected bitmap are both still the original photo object.
        assertSame(photo, StoreManager.getCurrentBitmap());
    }

    @Test
    public void aFramedEditorOpensWithoutAPicturePath() {
        // With no picture path and contain_frame set, the editor must still open without finishing
        // during setup.
        StoreManager.picturePath = null;
        Intent intent = new Intent().putExtra("contain_frame", true);
        assertFalse(Robolectric.buildActivity(EditorMainPhoto.class, intent).setup().get().isFinishing());
    }
}
