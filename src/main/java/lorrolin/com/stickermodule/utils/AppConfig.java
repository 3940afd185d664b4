/*
 * Static, mutable settings for the sticker module: a page size, endpoint URLs built on the shared
 * host, and a shared attribute-item list.
 */
package lorrolin.com.stickermodule.utils;

import java.util.ArrayList;
import java.util.List;

import lorrolin.com.stickermodule.adapter.AttributesItemAdapter;

public class AppConfig {

    public static int RESULT_PER_PAGE = 10;

    public static String HOST = com.lorrolin.common.AppConfig.HOST;

    /**
     * These URLs are joined once when the class initializes, so changing HOST later leaves them
     * unchanged.
     */
    public static String URL_ATTRIBUTE_ITEMS_GET = HOST + "get_attribute_items.php";
    public static String URL_STICKER_GET = HOST + "get_sticker_2.php";

    public static String URL_ATTRIBUTES_GET = HOST + "get_attributes.php";


    public static int attributeSize = -1;

    /**
     * Swaps in a new empty list instead of clearing the old one, so attributeSize goes from its
     * initial -1 to 0.
     */
    public static void resetStickers(){
        attributesItems = new ArrayList<>();
        attributeSize = attributesItems.size();
    }


    public static List<AttributesItemAdapter.AttributesItem> attributesItems = new ArrayList<>();
}
