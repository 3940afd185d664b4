/*
 * Robolectric test of the colour-splash screen. The photo's left half is red and its right half
 * blue. Opening the module finishes the editor and starts SplashActivity. Two drags with the first
 * strip entry restore colour, and a drag with the second entry at one of those points makes it
 * grey again. After accepting, the returned editor's bitmap is checked: colour only where it was
 * brushed back and not re-greyed, grey everywhere else.
 */
package lorrolin.com.splashmodule;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.lorrolin.common.StoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lorrolin.com.AppHarness;
import lorrolin.com.editorcore.EditorMainPhoto;
import lorrolin.com.splashmodule.activity.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The colour-splash screen as the editor's module bar opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashJobsTest {

    /**
     * A pixel counts as grey when red and blue are each within 8 of green.
     */
    static void assertGrey(int c) {
        assertEquals(Color.red(c), Color.green(c), 8);
        assertEquals(Color.blue(c), Color.green(c), 8);
    }

    @Test
    public void acceptReturnsAGreyImageWithTheColourBrushedBack() throws Exception {
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 40, 40));
        Paint blue = new Paint();
        blue.setColor(Color.rgb(40, 60, 200));
        // Fills x 300..600 blue over the red, so the two halves differ in hue.
        new Canvas(photo).drawRect(300, 0, 600, 400, blue);
        EditorMainPhoto editor = AppHarness.openEditor(photo);
        AppHarness.tapModule(editor, "lorrolin.com.splashmodule.SplashEditorModule");
        assertTrue(editor.isFinishing());
        SplashActivity splash = AppHarness.next(editor, SplashActivity.class);

        View strip = splash.findViewById(R.id.rvDispersionFilters);
        View main = splash.findViewById(R.id.mainImage);
        // Strip entry 0 is the brush that brings colour back at the points dragged below.
        AppHarness.pick(strip, 0);
        AppHarness.drag(main, 100, 100);
        AppHarness.drag(main, 250, 100);
        // Entry 1 then greys the point at (250, 100) again, which the assertions expect to read as
        // grey.
        AppHarness.pick(strip, 1);
        AppHarness.drag(main, 250, 100);
        shadowOf(splash).clickMenuItem(R.id.action_accept);

        Bitmap shown = AppHarness.shown(AppHarness.next(splash, EditorMainPhoto.class));
        // Reference equality: the shown bitmap is the editor's current bitmap itself.
        assertTrue(shown == StoreManager.getCurrentBitmap());
        assertEquals(600, shown.getWidth());
        int colour = shown.getPixel(100, 100), regrey = shown.getPixel(250, 100), untouched = shown.getPixel(500, 300);
        System.out.printf("splash: brushed %08x, brushed grey again %08x, untouched %08x%n", colour, regrey, untouched);
        // The brushed point matches the red half's (200, 40) within 12 per channel.
        assertEquals(200, Color.red(colour), 12);
        assertEquals(40, Color.green(colour), 12);
        assertGrey(regrey);
        // (500, 300) lies in the blue half and was never brushed, so it stays grey.
        assertGrey(untouched);
        // A red-half point away from both brushed spots must also stay grey.
        assertGrey(shown.getPixel(200, 300));
    }
}
