/*
 * Decodes photos from the media store or from a file path at reduced size, turns them upright and
 * returns bitmaps, and sizes work from the memory the process has left. Both decoders follow one
 * path: a bounds-only decode fills Options, calculateInSampleSize picks a power-of-two step from
 * it, a second decode applies that step, rotateImage turns the result, and an immutable result is
 * copied. getLeftSizeOfMemory feeds the max-size helpers, which take a square root of it so the
 * answer is a side length. Pattern file-name tables and a screen-angle helper sit alongside.
 */
package lorrolin.com.backgroundmodule.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    // Memory dividers used to estimate the maximum bitmap size
    private static final float limitDivider = 30.0F;
    /**
     * Used when SDK_INT is 11 or below; with the same free memory the result is sqrt(30/160),
     * about 0.43 times the size given by limitDivider.
     */
    private static final float limitDividerGinger = 160.0F;

    // Pattern
    public static final String[] patternResIdList = {
            "no_pattern.png", "color_picker.png", "pattern_01.jpg", "pattern_02.jpg",
            "pattern_03.jpg", "pattern_04.jpg", "pattern_05.jpg", "pattern_06.jpg",
            "pattern_07.jpg", "pattern_08.jpg", "pattern_09.jpg", "pattern_10.jpg",
            "pattern_11.jpg", "pattern_12.jpg", "pattern_13.jpg", "pattern_14.jpg",
            "pattern_15.jpg", "pattern_16.jpg", "pattern_17.jpg", "pattern_18.jpg",
            "pattern_19.jpg", "pattern_20.png", "pattern_21.png", "pattern_22.png",
            "pattern_23.png", "pattern_24.png", "pattern_25.png", "pattern_26.png",
            "pattern_27.png", "pattern_28.png", "pattern_29.png", "pattern_30.png",
            "pattern_31.png", "pattern_32.png", "pattern_33.png", "pattern_34.png",
            "pattern_35.png", "pattern_36.png", "pattern_37.png", "pattern_38.jpg",
            "pattern_39.png", "pattern_40.png", "pattern_41.png", "pattern_42.png",
            "pattern_43.png", "pattern_44.png", "pattern_45.png", "pattern_46.png",
            "pattern_47.png", "pattern_48.png", "pattern_49.png", "pattern_50.png",
            "pattern_51.png", "pattern_52.png", "pattern_53.png", "pattern_54.png",
            "pattern_55.png", "pattern_56.png", "pattern_57.png"
    };

    /**
     * Twelve rows of names, not all the same length: the sixth and seventh rows hold eleven names,
     * the rest twelve, so walk each row by its own length.
     */
    public static final String[][] patternResIdList2 = {
            {
                    "pattern_085.jpg", "pattern_086.jpg", "pattern_087.jpg", "pattern_088.jpg",
                    "pattern_089.jpg", "pattern_090.jpg", "pattern_091.jpg", "pattern_092.jpg",
                    "pattern_093.jpg", "pattern_094.jpg", "pattern_095.jpg", "pattern_096.jpg"
            },
            {
                    "pattern_097.jpg", "pattern_098.jpg", "pattern_099.jpg", "pattern_100.jpg",
                    "pattern_101.jpg", "pattern_102.jpg", "pattern_103.jpg", "pattern_104.jpg",
                    "pattern_105.jpg", "pattern_106.jpg", "pattern_107.jpg", "pattern_108.jpg"
            },
            {
                    "pattern_061.jpg", "pattern_062.jpg", "pattern_063.jpg", "pattern_064.jpg",
                    "pattern_065.jpg", "pattern_066.jpg", "pattern_067.jpg", "pattern_068.jpg",
                    "pattern_069.jpg", "pattern_070.jpg", "pattern_071.jpg", "pattern_072.jpg"
            },
            {
                    "pattern_073.jpg", "pattern_074.jpg", "pattern_075.jpg", "pattern_076.jpg",
                    "pattern_077.jpg", "pattern_078.jpg", "pattern_079.jpg", "pattern_080.jpg",
                    "pattern_081.jpg", "pattern_082.jpg", "pattern_083.jpg", "pattern_084.jpg"
            },
            {
                    "pattern_109.jpg", "pattern_110.jpg", "pattern_111.jpg", "pattern_112.jpg",
                    "pattern_113.jpg", "pattern_114.jpg", "pattern_115.jpg", "pattern_116.jpg",
                    "pattern_117.jpg", "pattern_118.jpg", "pattern_119.jpg", "pattern_120.jpg"
            },
            {
                    "pattern_121.jpg", "pattern_122.jpg", "pattern_123.jpg", "pattern_124.jpg",
                    "pattern_125.jpg", "pattern_126.jpg", "pattern_127.jpg", "pattern_128.jpg",
                    "pattern_129.jpg", "pattern_130.jpg", "pattern_131.jpg"
            },
            {
                    "pattern_132.jpg", "pattern_133.jpg", "pattern_134.jpg", "pattern_135.jpg",
                    "pattern_136.jpg", "pattern_137.jpg", "pattern_138.jpg", "pattern_139.jpg",
                    "pattern_140.jpg", "pattern_141.jpg", "pattern_142.jpg"
            },
            {
                    "pattern_49.png", "pattern_50.png", "pattern_51.png",
                    "pattern_52.png", "pattern_53.png", "pattern_54.png",
                    "pattern_55.png", "pattern_56.png", "pattern_57.png",
                    "pattern_058.jpg", "pattern_059.jpg", "pattern_060.jpg"
            },
            {
                    "pattern_01.jpg", "pattern_02.jpg", "pattern_03.jpg",
                    "pattern_04.jpg", "pattern_05.jpg", "pattern_06.jpg",
                    "pattern_07.jpg", "pattern_08.jpg", "pattern_09.jpg",
                    "pattern_10.jpg", "pattern_11.jpg", "pattern_12.jpg"
            },
            {
                    "pattern_13.jpg", "pattern_14.jpg", "pattern_15.jpg",
                    "pattern_16.jpg", "pattern_17.jpg", "pattern_18.jpg",
                    "pattern_19.jpg", "pattern_20.png", "pattern_21.png",
                    "pattern_22.png", "pattern_23.png", "pattern_24.png"
            },
            {
                    "pattern_25.png", "pattern_26.png", "pattern_27.png",
                    "pattern_28.png", "pattern_29.png", "pattern_30.png",
                    "pattern_31.png", "pattern_32.png", "pattern_33.png",
                    "pattern_34.png", "pattern_35.png", "pattern_36.png"
            },
            {
                    "pattern_37.png", "pattern_38.jpg", "pattern_39.png",
                    "pattern_40.png", "pattern_41.png", "pattern_42.png",
                    "pattern_43.png", "pattern_44.png", "pattern_45.png",
                    "pattern_46.png", "pattern_47.png", "pattern_48.png"
            }
    };

    /**
     * Fourteen names: the same two leading entries as patternResIdList, then twelve icon files
     * whose array order does not follow the number in the name.
     */
    public static final String[] patternResIdList3 = {"no_pattern.png", "color_picker.png",
            "pattern_icon_08.png", "pattern_icon_09.png",
            "pattern_icon_06.png", "pattern_icon_07.png",
            "pattern_icon_10.png", "pattern_icon_11.png",
            "pattern_icon_12.png", "pattern_icon_05.png",
            "pattern_icon_01.png", "pattern_icon_02.png",
            "pattern_icon_03.png", "pattern_icon_04.png",};

    public static boolean isMirror = false;

    /**
     * orient is in degrees, not an EXIF tag, and only 90, 180 and 270 turn the image; each side
     * ends up at most about twice inWidth. Returns null when the URI cannot be opened or does not
     * decode. NewApi is suppressed because inMutable is set only behind the HONEYCOMB check.
     */
    @SuppressLint("NewApi")
    public static Bitmap getScaledBitmapFromId(Context c, long photoToProcessId, int orient,
                                               int inWidth, boolean needMutable) {
        Uri photoToProcessUri =
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        Long.toString(photoToProcessId));
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        AssetFileDescriptor fd = null;
        try {
            fd = c.getContentResolver().openAssetFileDescriptor(photoToProcessUri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // The FileNotFoundException above is only logged, so this is where a failed open stops.
        if (fd == null) return null;
        BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, opts);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize =
                calculateInSampleSize(opts, inWidth, inWidth);
        // inMutable exists from API 11; where it is not set, the copy near the end supplies a
        // mutable bitmap when needMutable asks for one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && needMutable) {
            opt.inMutable = true;
        }
        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(),
                null, opt);
        // Closed before the result is checked, so a decode that yields null still releases the
        // descriptor.
        try {
            fd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) return null;
        // For orient 0 rotateImage hands back the same object; otherwise the unrotated source is
        // recycled at once, so bitmap must not be touched after this.
        Bitmap rotate = rotateImage(bitmap, orient);
        if (rotate != null && bitmap != rotate) {
            bitmap.recycle();
        }
        // The copy replaces rotate, which is recycled only when copy produced a distinct object.
        if (!rotate.isMutable() && needMutable) {
            Log.e(TAG, "bitmap is not mutable");
            Bitmap mutable = rotate.copy(Bitmap.Config.ARGB_8888, true);
            if (mutable != rotate) {
                rotate.recycle();
            }
            return mutable;
        }
        return rotate;
    }

    /**
     * Returns a mutable bitmap whatever needMutable is. needMutable only decides whether the
     * decoder is asked for one; otherwise a copy is made. A missing file, or one that is no
     * picture, gives null.
     */
    @SuppressLint("NewApi")
    public static Bitmap decodeFile(String filePath, int inWidth, boolean needMutable) {
        try {
            File fileToProcess = new File(filePath);
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            // A stream cannot be rewound here, so the bounds pass gets its own stream and the file
            // is opened again for the real decode.
            FileInputStream in = new FileInputStream(fileToProcess);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();

            BitmapFactory.Options opt = new BitmapFactory.Options();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && needMutable) {
                opt.inMutable = true;
            }
            opt.inSampleSize =
                    calculateInSampleSize(opts, inWidth, inWidth);
            in = new FileInputStream(fileToProcess);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opt);
            in.close();
            if (bitmap == null) return null;
            ExifInterface exifInterface;
            try {
                exifInterface = new ExifInterface(filePath);
            } catch (IOException e) {
                e.printStackTrace();
                exifInterface = null;
            }
            // Missing or unreadable EXIF gives ORIENTATION_UNDEFINED, which is 0, so rotateImage
            // returns the bitmap unchanged. The tag value is turned into degrees for rotateImage.
            int orient = exifInterface == null ? ExifInterface.ORIENTATION_UNDEFINED
                    : exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            // Only the three pure-rotation tags become degrees; flip and transpose tags fall
            // through to 0, so such images come back as stored.
            orient = orient == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orient == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : orient == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;

            Bitmap rotate = rotateImage(bitmap, orient);

            if (rotate.isMutable()) {
                return rotate;
            }
            Bitmap mutable = rotate.copy(Bitmap.Config.ARGB_8888, true);
            if (mutable != rotate) {
                rotate.recycle();
            }
            return mutable;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Turns the bitmap clockwise on screen by 90, 180 or 270 degrees, and createBitmap moves the
     * result back to the origin, so a 400x300 bitmap turned 90 comes back 300x400. Only 0 returns
     * the input itself; any other value still passes through createBitmap with an identity matrix.
     */
    private static Bitmap rotateImage(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        if (orientation == 90) {
            matrix.postRotate(90);
        } else if (orientation == 180) {
            matrix.postRotate(180);
        } else if (orientation == 270) {
            matrix.postRotate(270);
        }

        if (orientation == 0) return bitmap;

        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return bitmap;
    }

    /**
     * Reads only outWidth and outHeight, so options must come from a bounds-only decode. Returns 1
     * when the image already fits; otherwise it doubles until both halved sides divided by the
     * step are at most the request. Example: 4000x3000 against 1080 gives halves 2000 and 1500,
     * both over 1080 at step 1; at step 2 they are 1000 and 750, so 2 is returned and the decode
     * is 2000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    || (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Example: 100 MiB left gives sqrt(104857600 / 40), about 1619, so the cap of 1080 wins. A
     * negative estimate makes sqrt return NaN, which casts to 0, so 0 is returned then.
     */
    public static int maxSizeForSave() {
        int maxSize = (int) Math.sqrt(Utils.getLeftSizeOfMemory() / 40.0);
        if (maxSize > 1080) maxSize = 1080;
        return maxSize;
    }

    /**
     * Bytes left: the Java heap ceiling minus what the heap now holds (total minus free) minus
     * native heap allocations. Because the native term comes off a Java-heap figure, the result
     * can be negative.
     */
    public static double getLeftSizeOfMemory() {
        return ((double) Runtime.getRuntime().maxMemory())
                - (((double) Runtime.getRuntime().totalMemory())
                - ((double) Runtime.getRuntime().freeMemory()))
                - (double) Debug.getNativeHeapAllocatedSize();
    }


    /**
     * Side for one of dim images sharing the memory left: sqrt(left / (dim * divider)), capped by
     * getDefaultLimit, which also stands in for a non-positive estimate. Example: 48 MiB left, dim
     * 4, divider 30 and maxSize 2048 give sqrt(50331648 / 120), about 647, against a limit of
     * 1024, so 647 is returned.
     */
    public static int maxSizeForDimension(Context c, int dim, float maxSize) {
        int maxWidth;
        float divider;
        if (Build.VERSION.SDK_INT <= 11) {
            divider = limitDividerGinger;
        } else {
            divider = limitDivider;
        }
        Log.e(TAG, "divider = " + divider);
        maxWidth = (int) Math.sqrt(Utils.getLeftSizeOfMemory() / (dim * divider));
        // A negative estimate makes sqrt return NaN, and the int cast turns NaN into 0, so this
        // branch catches it too.
        if (maxWidth <= 0) maxWidth = getDefaultLimit(dim, maxSize);
        maxWidth = Math.min(maxWidth, getDefaultLimit(dim, maxSize));
        return maxWidth;
    }

    /**
     * Same estimate with no per-image share: sqrt(left / divider), capped at maxSize and replaced
     * by it when not positive. Example: 48 MiB and divider 30 give about 1295, so a maxSize of
     * 1080 wins.
     */
    public static int maxSizeForSave(Context c, float maxSize) {
        int maxWidth;
        float divider;
        if (Build.VERSION.SDK_INT <= 11) {
            divider = limitDividerGinger;
        } else {
            divider = limitDivider;
        }
        Log.e(TAG, "divider = " + divider);
        maxWidth = (int) Math.sqrt(Utils.getLeftSizeOfMemory() / divider);
        if (maxWidth <= 0) maxWidth = (int) maxSize;
        maxWidth = (int) Math.min(maxWidth, maxSize);
        return maxWidth;
    }

    /**
     * Divides maxSize by sqrt(dim) so dim squares of this side cover about the area of one maxSize
     * square: 2048 and dim 4 give 1024, and 4 x 1024² = 2048².
     */
    private static int getDefaultLimit(int dim, float maxSize) {
        int limit = (int) (maxSize / (Math.sqrt(dim)));
        Log.e(TAG, "limit = " + limit);
        return limit;
    }

    /**
     * Degrees of (x, y) around (cx, cy) with y growing downward, measured from the positive x
     * direction, clockwise, within (-180, 180]. Each branch covers one quadrant so every atan
     * argument is non-negative; upper-quadrant results between 180 and 360 are shifted down by
     * 360. Example: x = cx + 10, y = cy - 10 gives 270 + 45 = 315, returned as -45. The centre
     * itself matches no branch and gives 0.
     */
    public static float pointToAngle(float x, float y, float cx, float cy) {
        float angle = 0;
        if (x >= cx && y < cy) {
            angle = (float) (270 + Math.toDegrees(Math.atan((double) (x - cx) / (double) (cy - y))));
        } else if (x > cx && y >= cy) {
            angle = (float) Math.toDegrees(Math.atan((double) (y - cy) / (double) (x - cx)));
        } else if (x <= cx && y > cy) {
            angle = (float) (90 + Math.toDegrees(Math.atan((double) (cx - x) / (double) (y - cy))));
        } else if (x < cx && y <= cy) {
            // This quadrant truncates the atan degrees to a whole number before adding 180, unlike
            // the other three.
            angle = 180 + (int) Math.toDegrees(Math.atan((double) (cy - y) / (double) (cx - x)));
        }

        if (angle < -180F) angle += 360.0F;
        if (angle > 180.0F) angle -= 360.0F;
        return angle;
    }

}
