/*
 * Builds the cut module's server URLs by appending fixed paths to the shared common HOST value.
 */
package lorrolin.com.cutmodule.utils;

public class AppConfig {
    public static String HOST = com.lorrolin.common.AppConfig.HOST;

    public static String HOST_CUT_INFO_IMAGE_URL = HOST + "data/info/cut.png";

    public static String URL_STICKER_UPLOAD = HOST + "sticker_upload.php";
}
