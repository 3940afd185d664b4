package lorrolin.com.lightmodule.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lorrolin.common.StoreManager;

import lorrolin.com.collage.utils.LibUtility;

/**
 * Puts light leak id (the index of AppConfig.overlayResThumb) over the committed bitmap. Each
 * pick starts again from the committed bitmap, so leaks replace each other instead of stacking.
 */
public class ImageUtils {

    public interface BitmapReady {
        void onBitmapReady(Bitmap bitmap);
    }

    Context context;

    public ImageUtils(Context context) {
        this.context = context;
    }

    /**
     * id 0 hands back a copy of the photo. Otherwise the full overlay of the same index in
     * LibUtility.overlayDrawableList is loaded, and the blend reaches the listener on the main
     * thread; a failed load hands nothing.
     */
    public void exec(int id, final BitmapReady listener) {
        final Bitmap photo = StoreManager.getCurrentBitmap();
        if (id == 0) {
            listener.onBitmapReady(photo.copy(Bitmap.Config.ARGB_8888, true));
            return;
        }
        String url = AppConfig.getOverlayPath(LibUtility.overlayDrawableList[id]);
        Glide.with(context).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap overlay, GlideAnimation<? super Bitmap> glideAnimation) {
                Bitmap result = photo.copy(Bitmap.Config.ARGB_8888, true);
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
                new Canvas(result).drawBitmap(overlay, null, new Rect(0, 0, result.getWidth(), result.getHeight()), paint);
                listener.onBitmapReady(result);
            }
        });
    }
}
