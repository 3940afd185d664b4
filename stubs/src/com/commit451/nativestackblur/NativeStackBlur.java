/*
 * Stand-in for the NativeStackBlur library (com.commit451:NativeStackBlur), which no registry
 * here serves. Only the member the app calls, written in plain Java: a stack blur, i.e. a
 * horizontal then a vertical pass in which each pixel becomes the average of its neighbours
 * within the radius, weighted radius + 1 - distance (edges repeat the border pixel).
 */
package com.commit451.nativestackblur;

import android.graphics.Bitmap;

public class NativeStackBlur {

    /**
     * A new mutable ARGB_8888 bitmap holding the blurred image; the input stays as it was.
     * Radius 0 gives an unblurred copy.
     */
    public static Bitmap process(Bitmap bitmap, int radius) {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1)
            return out;
        int w = out.getWidth(), h = out.getHeight();
        int[] pixels = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] temp = new int[w * h];
        pass(pixels, temp, w, h, 1, w, radius);
        pass(temp, pixels, h, w, w, 1, radius);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /**
     * Blurs `lines` lines of `length` pixels each; `step` is the distance between neighbours of a
     * line, `lineStep` the distance between the starts of two lines.
     */
    private static void pass(int[] src, int[] dst, int length, int lines, int step, int lineStep, int radius) {
        int weightSum = (radius + 1) * (radius + 1);
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                long a = 0, r = 0, g = 0, b = 0;
                for (int k = -radius; k <= radius; k++) {
                    int j = Math.min(length - 1, Math.max(0, i + k));
                    int c = src[start + j * step];
                    int weight = radius + 1 - Math.abs(k);
                    a += weight * (c >>> 24);
                    r += weight * ((c >> 16) & 0xff);
                    g += weight * ((c >> 8) & 0xff);
                    b += weight * (c & 0xff);
                }
                dst[start + i * step] = (int) (a / weightSum) << 24 | (int) (r / weightSum) << 16
                        | (int) (g / weightSum) << 8 | (int) (b / weightSum);
            }
        }
    }
}
