/*
 * Runs the blur module as the editor reaches it. Each test opens an editor on a striped photo with
 * stripes, taps the blur icon, and follows the handover from EditorMainPhoto to BlurActivity and
 * back with AppHarness.next. Results are read from StoreManager and from the screen's main image.
 * roughness measures how much of the 3 px stripes a blur has removed. One server serves the whole
 * class; it is started before the first test and stopped after the last.
 */
package lorrolin.com.blurmodule;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorrolin.common.DialogInfo;
import com.lorrolin.common.StoreManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import lorrolin.com.AppHarness;
import lorrolin.com.blurmodule.activity.BlurActivity;
import lorrolin.com.editorcore.EditorMainPhoto;
import lorrolin.com.splashmodule.activity.SplashActivity;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The blur screen as the editor's module bar opens it, and the first-visit info dialogs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurJobsTest {
    /**
     * The class name that tapModule matches against the third entry of each modules_list item.
     */
    static final String BLUR = "lorrolin.com.blurmodule.BlurEditorModule";
    /**
     * Shared by all tests in the class and set only in startServer.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppHarness.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * An editor on black and white stripes 3 px wide. Unless the info dialog is wanted, it is
     * marked seen, so that no test leaves its image half loaded in Glide's shared engine.
     */
    static EditorMainPhoto stripes(boolean dialog) throws Exception {
        // Column x is black when x / 3 is even, so the columns run in 3 px bands: 0 to 2 black, 3
        // to 5 white, and so on across all 400 rows.
        Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 600; x++)
            for (int y = 0; y < 400; y++)
                b.setPixel(x, y, x / 3 % 2 == 0 ? Color.BLACK : Color.WHITE);
        EditorMainPhoto editor = AppHarness.openEditor(b);
        // With dialog true the DialogInfo is left as it is, so the first-visit dialog can show.
        if (!dialog) {
            DialogInfo seen = new DialogInfo();
            seen.is_shown_blur_dialog = true;
            StoreManager.setCurrentDialogInfo(seen, editor);
        }
        return editor;
    }

    /** Mean difference of the green channel between horizontal neighbours in a 20 x 20 square. */
    static double roughness(Bitmap b, int x0, int y0) {
        // On the raw stripes at x0 = 300, the pairs change colour at x = 302, 305, 308, 311, 314
        // and 317. That is 6 jumps of 255 per row, 1530 in all, or 76.5 per pair. The x + 1 read
        // needs x0 + 20 to stay inside the bitmap.
        double sum = 0;
        for (int y = y0; y < y0 + 20; y++)
            for (int x = x0; x < x0 + 20; x++)
                sum += Math.abs(Color.green(b.getPixel(x, y)) - Color.green(b.getPixel(x + 1, y)));
        return sum / 400;
    }

    /**
     * Assumes mainImage holds a BitmapDrawable; any other drawable fails the cast.
     */
    static Bitmap main(BlurActivity blur) {
        return ((BitmapDrawable) ((ImageView) blur.findViewById(R.id.mainImage)).getDrawable()).getBitmap();
    }

    @Test
    public void acceptReturnsANewEditorShowingTheBlurWithTheSharpBrushStroke() throws Exception {
        EditorMainPhoto editor = stripes(false);
        Bitmap input = StoreManager.getCurrentBitmap();
        // With the info marked seen, the tap hands over at once and the editor is already
        // finishing.
        AppHarness.tapModule(editor, BLUR);
        assertTrue(editor.isFinishing());
        BlurActivity blur = AppHarness.next(editor, BlurActivity.class);

        AppHarness.pick(blur.findViewById(R.id.rvDispersionFilters), 0);
        // A stroke from (100, 100) to (130, 100). The band it covers, x 85 to 144 and y 85 to 114,
        // must come back pixel for pixel equal to the input.
        AppHarness.drag(blur.findViewById(R.id.mainImage), 100, 100, 130, 100);
        shadowOf(blur).clickMenuItem(R.id.action_accept);
        assertTrue(blur.isFinishing());

        EditorMainPhoto back = AppHarness.next(blur, EditorMainPhoto.class);
        Bitmap shown = AppHarness.shown(back);
        assertEquals(600, shown.getWidth());
        assertEquals(400, shown.getHeight());
        // After accept, the current and effected bitmaps are the same object.
        assertTrue(StoreManager.getCurrentBitmap() == StoreManager.getCurrentEffecdedBitmap());
        double sharp = roughness(input, 300, 200), blurred = roughness(shown, 300, 200);
        System.out.println("blur: roughness input " + sharp + ", after blur " + blurred);
        // Needs at least a tenfold drop: from 76.5 on the input to below 7.65.
        assertTrue(blurred < sharp / 10);
        for (int x = 85; x < 145; x++)
            for (int y = 85; y < 115; y++)
                assertEquals(input.getPixel(x, y), shown.getPixel(x, y));
    }

    @Test
    public void sliderReblursAtItsValueAndCloseLeavesThePhoto() throws Exception {
        EditorMainPhoto editor = stripes(false);
        Bitmap input = StoreManager.getCurrentBitmap();
        AppHarness.tapModule(editor, BLUR);
        BlurActivity blur = AppHarness.next(editor, BlurActivity.class);
        // The bitmap the screen shows on opening, before the slider moves.
        Bitmap at25 = main(blur);

        SeekBar slider = blur.findViewById(R.id.slider);
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself;
        // that call is what reblurs the image.
        slider.setProgress(2);
        blur.onStopTrackingTouch(slider);
        assertEquals("2", ((TextView) blur.findViewById(R.id.progress)).getText().toString());
        double light = roughness(main(blur), 300, 200);
        // The light blur at 2 must keep more than five times the opening blur's roughness, yet
        // stay below the input's 76.5.
        assertTrue(light > roughness(at25, 300, 200) * 5 && light < roughness(input, 300, 200));

        // Closing without accept must leave the input object as both the current and the effected
        // bitmap.
        AppHarness.close((Toolbar) blur.findViewById(R.id.black_and_white_toolbar));
        AppHarness.next(blur, EditorMainPhoto.class);
        assertTrue(input == StoreManager.getCurrentBitmap());
        assertTrue(input == StoreManager.getCurrentEffecdedBitmap());
    }

    @Test
    public void infoDialogShowsOnTheFirstVisitOnly() throws Exception {
        EditorMainPhoto editor = stripes(true);
        AppHarness.tapModule(editor, BLUR);
        BlurActivity blur = AppHarness.next(editor, BlurActivity.class);
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Waits for the dialog's image to arrive in the background before answering the dialog.
        AppHarness.await(() -> ((ImageView) dialog.findViewById(R.id.cutInfoDialogImage)).getDrawable() != null);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button stores the flag, which StoreManager then gives back when asked from
        // the blur screen.
        assertTrue(StoreManager.getCurrentDialogInfo(blur).is_shown_blur_dialog);

        blur.onBackPressed();
        editor = AppHarness.next(blur, EditorMainPhoto.class);
        AppHarness.tapModule(editor, BLUR);
        blur = AppHarness.next(editor, BlurActivity.class);
        // On the second visit the latest dialog is still the first one, so no new dialog was made.
        assertTrue(ShadowDialog.getLatestDialog() == dialog);

        // Splash keeps its own flag.
        blur.onBackPressed();
        editor = AppHarness.next(blur, EditorMainPhoto.class);
        // The splash module's flag is separate, so its first visit still raises a new dialog.
        AppHarness.tapModule(editor, "lorrolin.com.splashmodule.SplashEditorModule");
        AppHarness.next(editor, SplashActivity.class);
        assertFalse(ShadowDialog.getLatestDialog() == dialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
