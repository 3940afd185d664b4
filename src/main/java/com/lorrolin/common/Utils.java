package com.lorrolin.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

    /** Set when a sticker, frame or attribute item has been picked, cleared when a picker closes. */
    public static boolean isChanged = false;
    /** False makes the drawer screens restart once on resume, after a login. */
    public static boolean isRefreshed = true;
    public static int totalLikeCount = -1;

    /** Longest side a file is decoded at before it is scaled for the editor. */
    private static final int DECODE_SIZE = 1200;

    private static RequestQueue requestQueue;
    private static Context queueApplication;

    /** The app's one request queue, started on the application context on first use and kept for it. */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        Context application = context.getApplicationContext();
        if (requestQueue == null || queueApplication != application) {
            if (requestQueue != null) requestQueue.stop();
            requestQueue = Volley.newRequestQueue(application);
            queueApplication = application;
        }
        return requestQueue;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A w x h piece of src, scaled to cover it, centred at the given fractions of the image.
     */
    public static Bitmap crop(Bitmap src, int w, int h, float horizontalCenterPercent, float verticalCenterPercent) {
        float scale = Math.max((float) w / src.getWidth(), (float) h / src.getHeight());
        int cropW = Math.min(src.getWidth(), Math.round(w / scale));
        int cropH = Math.min(src.getHeight(), Math.round(h / scale));
        int x = Math.round(src.getWidth() * horizontalCenterPercent - cropW / 2f);
        int y = Math.round(src.getHeight() * verticalCenterPercent - cropH / 2f);
        x = Math.max(0, Math.min(x, src.getWidth() - cropW));
        y = Math.max(0, Math.min(y, src.getHeight() - cropH));
        Bitmap piece = Bitmap.createBitmap(src, x, y, cropW, cropH);
        return Bitmap.createScaledBitmap(piece, w, h, true);
    }

    /**
     * Turns the bitmap upright by the EXIF orientation of the file at path. A null bitmap is
     * decoded from that file first.
     */
    public static Bitmap correctBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= DECODE_SIZE)
                options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap == null)
                return null;
        }
        int degrees;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales the image, keeping its aspect ratio, so that its longer side is at most
     * maxImageSize. A smaller image is returned as it is.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        if (realImage == null)
            return null;
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        if (ratio >= 1)
            return realImage;
        int width = Math.max(1, Math.round(ratio * realImage.getWidth()));
        int height = Math.max(1, Math.round(ratio * realImage.getHeight()));
        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }

    /**
     * A new, not yet existing file in the LorroLin folder of the external storage.
     */
    public static File getOutputMediaFile() {
        File dir = new File(Environment.getExternalStorageDirectory(), "LorroLin");
        dir.mkdirs();
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, "IMG_" + stamp + ".png");
        for (int i = 1; file.exists(); i++)
            file = new File(dir, "IMG_" + stamp + "_" + i + ".png");
        return file;
    }

    /**
     * Writes the bitmap as PNG when the file name ends in ".png", else as JPEG. A null bitmap or
     * file and write errors leave nothing written.
     */
    public static void saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null || file == null)
            return;
        Bitmap.CompressFormat format = file.getName().toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(format, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
