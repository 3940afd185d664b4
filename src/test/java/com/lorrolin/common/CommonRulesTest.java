/*
 * Checks two bitmap helpers in Utils under Robolectric's native graphics mode, so pixels, JPEG
 * encoding and decoding behave as on a device. correctBitmap decodes an image file and turns it by
 * its EXIF orientation tag; scaleDown shrinks a bitmap until its longer side fits a limit. Each
 * test builds its own bitmaps, and only the first writes a file, to the app's cache directory.
 */
package com.lorrolin.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules the editor and the photo network rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommonRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void correctBitmapDecodesTheFileAndTurnsItByItsExifOrientation() throws Exception {
        // A 40 by 20 blue image with a red 10 by 10 square in its top left corner, so the square
        // shows which way the image was turned.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        for (int x = 0; x < 10; x++)
            for (int y = 0; y < 10; y++)
                bitmap.setPixel(x, y, Color.RED);
        // JPEG is lossy, which is why the pixel checks below only ask for a channel above 200
        // rather than an exact colour.
        File file = new File(context.getCacheDir(), "exif.jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();

        // With no orientation tag the image comes back unturned, still 40 wide.
        Bitmap upright = Utils.correctBitmap(null, file.getAbsolutePath());
        assertEquals(40, upright.getWidth());

        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // saveAttributes rewrites the same file, so the second decode reads the quarter-turn tag.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        Bitmap turned = Utils.correctBitmap(null, file.getAbsolutePath());
        // Width and height swap: 40 by 20 becomes 20 by 40.
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        // a quarter turn clockwise takes the top left corner to the top right
        assertTrue(Color.red(turned.getPixel(15, 3)) > 200);
        // Turned clockwise, a pixel at (x, y) moves to (19 - y, x), so the red square lands at x
        // 10..19, y 0..9; (15, 3) is red, and (3, 3), which came from (3, 16), is blue.
        assertTrue(Color.blue(turned.getPixel(3, 3)) > 200);
    }

    @Test
    public void scaleDownFitsTheLongerSideAndLeavesSmallImages() {
        // The longer side, 900, becomes 600 and the width shrinks by the same two thirds, 300 to
        // 200.
        Bitmap tall = Bitmap.createBitmap(300, 900, Bitmap.Config.ARGB_8888);
        Bitmap scaled = Utils.scaleDown(tall, 600, true);
        assertEquals(200, scaled.getWidth());
        assertEquals(600, scaled.getHeight());
        Bitmap small = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        // Both sides of 100 by 50 are already under 600, so the same object comes back, not a
        // copy.
        assertSame(small, Utils.scaleDown(small, 600, true));
    }
}
