/*
 * Builds overlay URLs on the shared host, with thumbnails under data/overlay_thumb/ and full
 * images under data/overlay/, and keeps a fixed list of thumbnail file names.
 */
package lorrolin.com.lightmodule.utils;

public class AppConfig {
    public static String HOST = com.lorrolin.common.AppConfig.HOST;
    public static String HOST_OVERLAY_THUMB = HOST+"data/overlay_thumb/";
    public static String HOST_OVERLAY = HOST+"data/overlay/";
    /**
     * The index here is the adapter position: 0 is effect_0_thumb.jpg, and index n from 1 to 27 is
     * overlay_(n-1)_thumb.jpg.
     */
    public static String[] overlayResThumb = {
            "effect_0_thumb.jpg","overlay_0_thumb.jpg", "overlay_1_thumb.jpg", "overlay_2_thumb.jpg", "overlay_3_thumb.jpg", "overlay_4_thumb.jpg", "overlay_5_thumb.jpg", "overlay_6_thumb.jpg", "overlay_7_thumb.jpg"
            , "overlay_8_thumb.jpg" , "overlay_9_thumb.jpg", "overlay_10_thumb.jpg", "overlay_11_thumb.jpg"
            , "overlay_12_thumb.jpg", "overlay_13_thumb.jpg", "overlay_14_thumb.jpg", "overlay_15_thumb.jpg"
            , "overlay_16_thumb.jpg", "overlay_17_thumb.jpg", "overlay_18_thumb.jpg", "overlay_19_thumb.jpg"
            , "overlay_20_thumb.jpg", "overlay_21_thumb.jpg", "overlay_22_thumb.jpg", "overlay_23_thumb.jpg"
            , "overlay_24_thumb.jpg", "overlay_25_thumb.jpg", "overlay_26_thumb.jpg"};

    public static String getOverlayThumbPath(String tag){
        // A null tag returns null instead of a URL ending in "null".
        return tag != null ? HOST_OVERLAY_THUMB + tag : null;
    }
    public static String getOverlayPath(String tag){
        return tag != null ? HOST_OVERLAY + tag : null;
    }
}
