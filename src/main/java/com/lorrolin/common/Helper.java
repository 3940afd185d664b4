package com.lorrolin.common;

public class Helper {

    /**
     * Image URL of a sticker or frame. A path starting with "http" is used as given, any other
     * path lies under the server's data folder.
     */
    public static String getStickerPicPath(String path) {
        if (path == null)
            return null;
        return path.startsWith("http") ? path : AppConfig.HOST + "data/" + path;
    }

    /**
     * Image URL of an attribute item; the same URL as getStickerPicPath, because picked stickers
     * and attribute items are loaded through this one.
     */
    public static String getAttPicPath(String path) {
        return getStickerPicPath(path);
    }
}
