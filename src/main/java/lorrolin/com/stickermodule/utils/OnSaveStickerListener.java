/*
 * Callback that receives the bitmap made when stickers are saved.
 */
package lorrolin.com.stickermodule.utils;

import android.graphics.Bitmap;

public interface OnSaveStickerListener {
    public void onSaveSticker(Bitmap bitmap);
}
