/*
 * Robolectric tests of the overlays screen. The screen is reached by tapping the overlays module
 * in the editor, which finishes the editor and starts OverlaysActivity. One server from AppHarness
 * is shared by both tests: it is started before the class and stopped after it. The first test
 * picks an overlay, wipes a line of its mask and accepts, then checks the returned editor's pixels
 * inside and outside the wiped line. The second closes the screen and checks that the photo
 * objects come back untouched and the changed flag is cleared.
 */
package lorrolin.com.overlaysmodule;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;

import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lorrolin.com.AppHarness;
import lorrolin.com.editorcore.EditorMainPhoto;
import lorrolin.com.overlaysmodule.activity.OverlaysActivity;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The overlays screen as the editor's module bar opens it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OverlaysJobsTest {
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
     * Builds a 600x400 grey photo, opens the editor on it and taps the overlays module. It returns
     * the activity the editor started.
     */
    static OverlaysActivity open() throws Exception {
        Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.GRAY);
        EditorMainPhoto editor = AppHarness.openEditor(b);
        AppHarness.tapModule(editor, OverlaysEditorModule.class.getName());
        // Opening the module ends the editor, which is why the next activity is taken from the
        // editor's started intents.
        assertTrue(editor.isFinishing());
        return AppHarness.next(editor, OverlaysActivity.class);
    }

    @Test
    public void anOverlayAcceptedChangesThePhotoUnderTheMaskButNotWhereItWasWiped() throws Exception {
        OverlaysActivity screen = open();
        Bitmap photo = StoreManager.getCurrentEffecdedBitmap();
        RecyclerView strip = screen.findViewById(R.id.rvOverlays);
        // The strip fills once the overlay list has come from the server, so row 0 appears only
        // after that reply.
        AppHarness.await(() -> strip.findViewHolderForAdapterPosition(0) != null);
        assertEquals(3, strip.getAdapter().getItemCount());
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.overlaysIcon).performClick();
        ImageView mask = screen.findViewById(R.id.maskImage);
        // the mask is stretched over the photo once it has come
        AppHarness.await(() -> mask.getDrawable() != null && ((BitmapDrawable) mask.getDrawable()).getBitmap().getWidth() == 600);

        // The photo's centre, in bitmap pixels; the image matrix maps it to the mask view's
        // coordinates so the drag lands there.
        float[] centre = {300, 200};
        mask.getImageMatrix().mapPoints(centre);
        // An 80-view-pixel horizontal drag through the centre wipes the mask along row 200 of the
        // photo.
        AppHarness.drag(mask, centre[0] - 40, centre[1], centre[0] + 40, centre[1]);
        shadowOf(screen).clickMenuItem(R.id.action_accept);
        assertTrue(screen.isFinishing());

        // Accepting finishes the overlays screen and starts the editor again, whose shown bitmap
        // is inspected.
        Bitmap shown = AppHarness.shown(AppHarness.next(screen, EditorMainPhoto.class));
        // Prints the three pixels for diagnosis; the asserts below do the checking.
        System.out.println("overlays: photo " + Integer.toHexString(photo.getPixel(300, 140)) + ", under the mask "
                + Integer.toHexString(shown.getPixel(300, 140)) + ", wiped " + Integer.toHexString(shown.getPixel(300, 200)));
        // After accepting, the current and effected bitmaps are the same object, so the overlay is
        // committed.
        assertSame(StoreManager.getCurrentBitmap(), StoreManager.getCurrentEffecdedBitmap());
        // Row 140 lies 60 photo pixels above the wiped line, so the mask still covers it there and
        // the overlay must change it.
        assertNotEquals(photo.getPixel(300, 140), shown.getPixel(300, 140));
        // On the wiped line the photo shows through unchanged.
        assertEquals(photo.getPixel(300, 200), shown.getPixel(300, 200));
        assertEquals(photo.getPixel(5, 5), shown.getPixel(5, 5));
    }

    @Test
    public void closeReturnsThePhotoUnchanged() throws Exception {
        OverlaysActivity screen = open();
        Bitmap photo = StoreManager.getCurrentEffecdedBitmap();
        // Set true first so that a reset by closing is visible.
        Utils.isChanged = true;
        AppHarness.close((Toolbar) screen.findViewById(R.id.overlays_toolbar));
        assertFalse(Utils.isChanged);
        AppHarness.next(screen, EditorMainPhoto.class);
        // Closing must hand back the very same bitmap objects, not copies.
        assertSame(photo, StoreManager.getCurrentEffecdedBitmap());
        assertSame(photo, StoreManager.getCurrentBitmap());
    }
}
