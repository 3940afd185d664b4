/*
 * Flattens the stickers held by a StickerView onto an image, using the StickerTask base built from
 * an image-view matrix, then publishes the result. handleImage draws each sticker from the view's
 * bank in the map's iteration order, so later entries paint over earlier ones. onPostResult then
 * empties the view, stores the bitmap in StoreManager as both the current and the effected bitmap,
 * and notifies the optional listener.
 */
package lorrolin.com.stickermodule.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.lorrolin.common.StoreManager;

import java.util.LinkedHashMap;

import lorrolin.com.stickermodule.view.StickerItem;
import lorrolin.com.stickermodule.view.StickerView;

public class SaveStickersTask2 extends StickerTask {
    StickerView mStickerView;
    OnSaveStickerListener onSaveStickerListener;

    public SaveStickersTask2(Activity act, Matrix imageViewMatrix, StickerView stickerView, OnSaveStickerListener onSaveStickerListener) {
        super(act,imageViewMatrix);
        this.onSaveStickerListener = onSaveStickerListener;
        mStickerView = stickerView;
    }
    @Override
    public void handleImage(Canvas canvas, Matrix m) {

        // A null view leaves the canvas untouched, yet onPostResult still stores and reports the
        // bitmap.
        if(mStickerView!=null) {
            LinkedHashMap<Integer, StickerItem> mStickers = mStickerView.getBank();
            for (Integer id : mStickers.keySet()) {
                StickerItem item = mStickers.get(id);
                // m is applied after the sticker's own transform, on a copy, so the sticker on
                // screen keeps its place.
                Matrix matrix = new Matrix(item.matrix);
                matrix.postConcat(m);
                canvas.drawBitmap(item.bitmap, matrix, null);
            }
        }

    }

    @Override
    public void onPostResult(Bitmap bitmap) {
        if(mStickerView!=null)
            mStickerView.clear();
        StoreManager.setCurrentEffecdedBitmap(bitmap);
        StoreManager.setCurrentBitmap(bitmap);
        // The listener is optional; when it is null, the bitmap is still stored but nobody is
        // notified.
        if (onSaveStickerListener != null) {
            onSaveStickerListener.onSaveSticker(bitmap);
        }
    }
}
