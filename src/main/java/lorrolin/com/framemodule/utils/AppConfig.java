/*
 * Holds static settings for the frame module: a page size of 10, request URLs built on the shared
 * host, and one mutable, process-wide list of attribute items.
 */
package lorrolin.com.framemodule.utils;

import java.util.ArrayList;
import java.util.List;

import lorrolin.com.framemodule.adapter.AttributesItemAdapter;

public class AppConfig {

    public static int RESULT_PER_PAGE = 10;
    public static String HOST = com.lorrolin.common.AppConfig.HOST;
    public static String URL_STICKER_GET = HOST + "get_sticker_2.php";
    public static String URL_ATTRIBUTE_ITEMS_GET = HOST + "get_attribute_items.php";

    public static List<AttributesItemAdapter.AttributesItem> attributesItems = new ArrayList<>();

}
