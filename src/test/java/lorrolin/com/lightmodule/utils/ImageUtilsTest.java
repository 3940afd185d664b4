/*
 * Robolectric test with native graphics that opens the editor on a flat grey 300x200 photo, enters
 * the light module and picks the strip's second effect. It then loads the overlay image from the
 * path AppConfig gives and checks two points, the centre and one near a corner. At each point,
 * every channel of the result must match the screen blend of photo and overlay within 6. Picking
 * position 0 afterwards must give back a new bitmap that is equal in pixels to the original.
 */
package lorrolin.com.lightmodule.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import com.lorrolin.common.StoreManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;

import lorrolin.com.AppHarness;
import lorrolin.com.editorcore.EditorMainPhoto;
import lorrolin.com.lightmodule.R;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    /**
     * Assigned inside the test, so stopServer relies on the test having got as far as startServer.
     */
    StandInServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Screen blend of one channel with integer division. Photo 90 and overlay 200 give 90 + 200 -
     * 18000/255 = 290 - 70 = 220. For inputs in 0..255 the result never falls below either input.
     */
    static int screen(int photo, int overlay) {
        return photo + overlay - photo * overlay / 255;
    }

    @Test
    public void lightLeakIsScreenedOverThePhotoAndPickZeroGivesItBack() throws Exception {
        server = AppHarness.startServer();
        Bitmap picked = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.rgb(90, 90, 90));
        EditorMainPhoto editor = AppHarness.openEditor(picked);
        final Bitmap photo = StoreManager.getCurrentBitmap();
        AppHarness.tapModule(editor, "lorrolin.com.lightmodule.LightEditorModule");
        RecyclerView strip = (RecyclerView) editor.findViewById(R.id.editor_recyclerview);

        strip.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The effect replaces the effected bitmap with another object, so the wait ends on
        // identity, not on pixel content.
        AppHarness.await(() -> StoreManager.getCurrentEffecdedBitmap() != photo);

        Bitmap lit = StoreManager.getCurrentEffecdedBitmap();
        assertEquals(photo.getWidth(), lit.getWidth());
        assertEquals(photo.getHeight(), lit.getHeight());
        Bitmap overlay;
        try (InputStream in = new URL(AppConfig.getOverlayPath("overlay_01.jpg")).openStream()) {
            overlay = BitmapFactory.decodeStream(in);
        }
        // the overlay's bright shape in the middle, its dark ground near a corner
        int[][] at = {{lit.getWidth() / 2, lit.getHeight() / 2, overlay.getWidth() / 2, overlay.getHeight() / 2},
                {10, 10, 10 * overlay.getWidth() / lit.getWidth(), 10 * overlay.getHeight() / lit.getHeight()}};
        // Each row holds a point in the result (p[0], p[1]), then the matching overlay point
        // (p[2], p[3]), scaled by the ratio of the two sizes because the overlay is compared as if
        // stretched over the photo.
        for (int[] p : at) {
            int o = overlay.getPixel(p[2], p[3]), before = photo.getPixel(p[0], p[1]), after = lit.getPixel(p[0], p[1]);
            // The int arguments widen to doubles here, so 6 is a per-channel tolerance, not an
            // exact match.
            assertEquals(screen(Color.red(before), Color.red(o)), Color.red(after), 6);
            assertEquals(screen(Color.green(before), Color.green(o)), Color.green(after), 6);
            assertEquals(screen(Color.blue(before), Color.blue(o)), Color.blue(after), 6);
        }

        // The result is read straight after the click without waiting, so the test expects pick 0
        // to restore the photo during the click itself.
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        Bitmap back = StoreManager.getCurrentEffecdedBitmap();
        assertNotSame(lit, back);
        // sameAs compares size, config and pixels, so the restored bitmap must equal the photo
        // even though it is a different object.
        assertTrue(back.sameAs(photo));
    }
}
