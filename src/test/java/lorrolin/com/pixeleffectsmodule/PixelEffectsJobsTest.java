/*
 * Robolectric test of the pixel effects screen, opened from the editor's module bar on a flat
 * orange-brown 600x400 photo. It sets the brush size, picks the first of three effects and waits
 * until the mask is scaled to the photo. It then drags one line near the photo's top and accepts.
 * The editor shown afterwards is checked in four places: where the mask is dark, beside the
 * stroke, on the wiped line, and at the bright centre.
 */
package lorrolin.com.pixeleffectsmodule;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lorrolin.common.StoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import lorrolin.com.AppHarness;
import lorrolin.com.editorcore.EditorMainPhoto;
import lorrolin.com.pixeleffectsmodule.activity.PixelEffectsActivity;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pixel effects screen as the editor's module bar opens it, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PixelEffectsJobsTest {

    @Test
    public void aPixelEffectAcceptedLeavesBlackWhereTheMaskIsDarkAndThePhotoWhereWiped() throws Exception {
        // Started inside the test and stopped in finally, so a failing assertion still stops the
        // server.
        StandInServer server = AppHarness.startServer();
        try {
            Bitmap b = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.rgb(200, 120, 60));
            EditorMainPhoto editor = AppHarness.openEditor(b);
            Bitmap photo = StoreManager.getCurrentEffecdedBitmap();
            AppHarness.tapModule(editor, PixelEffectsEditorModule.class.getName());
            // The module runs in its own activity, so tapping it finishes the editor.
            assertTrue(editor.isFinishing());
            PixelEffectsActivity screen = AppHarness.next(editor, PixelEffectsActivity.class);

            RecyclerView strip = screen.findViewById(R.id.rvOverlays);
            AppHarness.await(() -> strip.findViewHolderForAdapterPosition(0) != null);
            assertEquals(3, strip.getAdapter().getItemCount());
            ((SeekBar) screen.findViewById(R.id.brushSize)).setProgress(10);
            strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pixelIcon).performClick();
            ImageView mask = screen.findViewById(R.id.maskImage);
            AppHarness.await(() -> mask.getDrawable() != null && ((BitmapDrawable) mask.getDrawable()).getBitmap().getWidth() == 600);

            // a 10 px stroke along the dark top of the mask, 30 px from the photo's top
            float[] line = {100, 30, 500, 30};
            // Both ends of the line, given in photo pixels, are mapped into the mask view's
            // coordinates in one call.
            mask.getImageMatrix().mapPoints(line);
            AppHarness.drag(mask, line);
            shadowOf(screen).clickMenuItem(R.id.action_accept);
            assertTrue(screen.isFinishing());

            // Accepting starts the editor again, and its shown bitmap holds the result.
            Bitmap shown = AppHarness.shown(AppHarness.next(screen, EditorMainPhoto.class));
            int centre = shown.getPixel(300, 200);
            System.out.println("pixel: photo " + Integer.toHexString(photo.getPixel(300, 200)) + ", bright mask " + Integer.toHexString(centre)
                    + ", dark mask " + Integer.toHexString(shown.getPixel(5, 390)) + ", wiped " + Integer.toHexString(shown.getPixel(300, 30))
                    + ", beside the stroke " + Integer.toHexString(shown.getPixel(300, 50)));
            // The bottom-left corner, where the mask is dark, comes out pure black.
            assertEquals(Color.BLACK, shown.getPixel(5, 390));
            // Row 50 is 20 photo pixels below the stroke at row 30, outside a 10 px brush, so the
            // dark mask still applies.
            assertEquals(Color.BLACK, shown.getPixel(300, 50));
            // On the stroked row the mask is wiped, so the photo's pixel shows exactly.
            assertEquals(photo.getPixel(300, 30), shown.getPixel(300, 30));
            // The centre keeps most of the photo's colour (200, 120, 60). Each threshold sits
            // below the matching channel with some slack.
            assertTrue(Color.red(centre) > 160 && Color.green(centre) > 90 && Color.blue(centre) > 40);
        } finally {
            server.stop();
        }
    }
}
