/*
 * Builds the server URLs and the local storage folder path from the shared HOST value. Each
 * picture helper prefixes a relative path with a host folder and returns null for null input.
 */
package lorrolin.com.pixeleffectsmodule.utils;

import android.os.Environment;

public class AppConfig {
    /**
     * The page size the adapter compares each response against to detect the last page.
     */
    public static int RESULT_PER_PAGE = 10;

    public static final String GT_FOLDER_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LorroLin/";
    public static String HOST = com.lorrolin.common.AppConfig.HOST;
    public static String HOST_PIXEL_EFFECTS = HOST + "data/";
    public static String HOST_ATT_PIC = HOST + "data/";

    public static String URL_PIXEL_ITEMS_GET = HOST + "get_mask_items.php";

    public static String getPixelEffectsPicPath (String path) {
        if (path != null) {
            return HOST_PIXEL_EFFECTS + path;
        } else {
            return null;
        }
    }

    public static String getAttPicPath (String path) {
        if (path != null) {
            return HOST_ATT_PIC + path;
        } else {
            return null;
        }
    }

    /**
     * Example: "abc" becomes HOST + "abc_android.jpg", while any path starting with "http" is
     * returned unchanged.
     */
    public static String getPicPath(String path) {
        if (path != null) {
            if (path.startsWith("http")) {
                return path;
            }
            return HOST + path + "_android.jpg";
        } else {
            return null;
        }
    }
}
