package com.lorrolin.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AppConfig {

    /**
     * Base URL of the app's server, always ending in "/". The system property lorrolin.host points
     * it at another server; by default it is this machine.
     */
    public static String HOST = withSlash(System.getProperty("lorrolin.host", "http://127.0.0.1:8080/"));

    /** Always followed by the package name. */
    public static String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=";

    public static String URL_USER_FOLLOW_UNFOLLOW = HOST + "follow_unfollow.php";
    public static String URL_REGISTER = HOST + "register.php";

    private static String withSlash(String host) {
        return host.endsWith("/") ? host : host + "/";
    }

    /**
     * Blocking GET of an image. Any failure, an empty or null url included, gives null.
     */
    public static Bitmap getBitmapFromURL(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
