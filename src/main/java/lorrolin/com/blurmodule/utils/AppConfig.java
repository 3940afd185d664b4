/*
 * Builds the blur module's server URL from the shared common HOST value.
 */
package lorrolin.com.blurmodule.utils;

public class AppConfig {
    public static String HOST = com.lorrolin.common.AppConfig.HOST;

    public static String HOST_BLUR_INFO_IMAGE_URL = HOST + "data/info/blur.png";
}
