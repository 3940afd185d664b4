/*
 * Builds server locations from the common module's HOST: the items endpoint, the page size and
 * helpers turning relative paths into full URLs.
 */
package lorrolin.com.overlaysmodule.utils;

import android.os.Environment;

public class AppConfig {
    public static final String GT_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LorroLin/";

    public static String HOST = com.lorrolin.common.AppConfig.HOST;
    public static String HOST_PIXEL_EFFECTS = HOST + "data/";
    public static String HOST_ATT_PIC = HOST + "data/";
    public static String URL_PIXEL_ITEMS_GET = HOST + "get_mask_items.php";
    /**
     * Replies shorter than this are taken as the last page.
     */
    public static int RESULT_PER_PAGE = 10;

    public static String getPixelEffectsPicPath(String path) {
        if (path != null) {
            return HOST_PIXEL_EFFECTS + path;
        }
        return null;
    }

    public static String getAttPicPath(String path) {
        if (path != null) {
            return HOST_ATT_PIC + path;
        }
        return null;
    }
    public static String getPicPath(String photoHash) {
        if (photoHash != null) {
            // Full http URLs pass through; others become HOST + hash + "_android.jpg", e.g. "abc"
            // gives HOST + "abc_android.jpg". Null gives null.
            if (photoHash.startsWith("http" )) {
                return photoHash;
            } else {
                return (AppConfig.HOST + photoHash + "_android.jpg");
            }
        }
        return null;
    }
}
