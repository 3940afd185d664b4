package lorrolin.com.collage.utils;

import android.content.Context;
import android.graphics.Bitmap;

public class GalleryImageUtility {

    /** Longest side, in pixels, a gallery thumbnail is decoded at. */
    private static final int THUMBNAIL_SIZE = 256;

    /**
     * A small copy of the MediaStore image with the given id, turned by orientation degrees; null
     * when the image cannot be read.
     */
    public static Bitmap getThumbnailBitmap(Context context, long imageId, int orientation) {
        return Utils.getScaledBitmapFromId(context, imageId, orientation, THUMBNAIL_SIZE, false);
    }
}
