package com.lorrolin.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

/**
 * Hands the picture between the editor and its modules. The current bitmap is the committed
 * image, the "effected" one the working copy that modules edit; both are returned exactly as
 * stored, so callers can tell by identity whether there are pending edits.
 */
public class StoreManager {

    public static String picturePath;

    private static Bitmap currentBitmap;
    private static Bitmap currentEffecdedBitmap;

    private static final String PREFS = "store_manager";
    private static final String BLUR = "is_shown_blur_dialog";
    private static final String CUT = "is_shown_cut_dialog";
    private static final String SPLASH = "is_shown_splash_dialog";

    public static Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public static void setCurrentBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
    }

    public static Bitmap getCurrentEffecdedBitmap() {
        return currentEffecdedBitmap;
    }

    public static void setCurrentEffecdedBitmap(Bitmap bitmap) {
        currentEffecdedBitmap = bitmap;
    }

    /**
     * The stored dialog flags, or null while nothing has been stored.
     */
    public static DialogInfo getCurrentDialogInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(BLUR))
            return null;
        DialogInfo info = new DialogInfo();
        info.is_shown_blur_dialog = prefs.getBoolean(BLUR, false);
        info.is_shown_cut_dialog = prefs.getBoolean(CUT, false);
        info.is_shown_splash_dialog = prefs.getBoolean(SPLASH, false);
        return info;
    }

    public static void setCurrentDialogInfo(DialogInfo info, Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(BLUR, info.is_shown_blur_dialog)
                .putBoolean(CUT, info.is_shown_cut_dialog)
                .putBoolean(SPLASH, info.is_shown_splash_dialog)
                .apply();
    }
}
