/*
 * Builds the splash image URL by appending a fixed path to the host shared with the common module.
 */
package lorrolin.com.splashmodule.utils;

public class AppConfig {
    public static String HOST = com.lorrolin.common.AppConfig.HOST;

    // Splash
    public static String HOST_SPLASH_INFO_IMAGE_URL = HOST + "data/info/splash.png";
}
