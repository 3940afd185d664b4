/*
 * Builds remote image paths by appending a file name to one of two folder prefixes under the
 * common HOST; a null name gives null.
 */
package lorrolin.com.backgroundmodule.utils;

public class AppConfig {
    public static String HOST = com.lorrolin.common.AppConfig.HOST;

    /**
     * Both prefixes are computed once when the class loads, so reassigning HOST afterwards leaves
     * them unchanged.
     */
    public static String HOST_COLLAGE = HOST + "data/collage/";
    public static String HOST_PATTERN2 = HOST + "data/pattern_all/";


    public static String getCollageImagePath(String imageName) {
        if (imageName != null) {
            return HOST_COLLAGE + imageName;
        }
        return null;
    }

    public static String getPattern2Path(String imageName) {
        if (imageName != null) {
            return HOST_PATTERN2 + imageName;
        }
        return null;
    }
}
