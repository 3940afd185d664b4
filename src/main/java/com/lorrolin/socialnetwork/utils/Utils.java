/*
 * Shares content from an activity through Android chooser intents and registers the device's push
 * token with a server. shareGif loads the GIF bytes with Glide, writes them to a file in the app's
 * files directory, turns that file into a FileProvider content URI and hands it to shareUri.
 * regUser compares the registration token, language and user key stored in SessionManager with the
 * device's current state. When any of them is missing or out of date, it posts them with Volley. A
 * successful reply stores all three, so later calls send nothing until something changes again.
 */
package com.lorrolin.socialnetwork.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.iid.FirebaseInstanceId;
import com.lorrolin.common.SessionManager;
import com.lorrolin.socialnetwork.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Request code that shareUri passes to startActivityForResult, so the calling activity can
     * match the chooser's result in onActivityResult.
     */
    private static int RESULT_SHARE_IMAGE = 5;

    /** Returns the part of the e-mail before the '@'. Ex: user@mail.example will return user **/
    public static String getUserName(String email) {
        // A null e-mail comes back as null and one without '@' comes back whole; "@host" gives an
        // empty string because the index is 0.
        if (email == null)
            return email;
        int index = email.indexOf('@');
        if (index != -1)
            email = email.substring(0, index);
        return email;
    }

    /**
     * Loads the GIF at path as raw bytes and writes them over the same LorroLin.gif in the
     * app's files directory each time, then shares that file. Any failure is only printed, so
     * nothing is shared.
     */
    public static void shareGif(final Activity context, String path) {
        Glide.with(context).load(path).asGif().toBytes().into(new SimpleTarget<byte[]>() {
            @Override
            public void onResourceReady(byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                // The fixed name means each share replaces the file written by the previous one.
                File file = new File(context.getFilesDir() + "/LorroLin.gif");

                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(resource);
                    } finally {
                        // The finally closes the stream even when write throws; the exception
                        // still reaches the outer catch, so shareUri is skipped.
                        fos.close();
                    }
                    // The authority must match a FileProvider declared for the app, or
                    // getUriForFile throws IllegalArgumentException, which the catch below only
                    // prints.
                    shareUri(FileProvider.getUriForFile(context, "com.lorrolin.android.fileprovider", file), context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void shareTextUrl(Activity context, String subject, String url) {
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        // NEW_TASK lets the chooser start even if the context were not the foreground task's
        // activity.
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, url);

        context.startActivity(Intent.createChooser(share, context.getResources().getText(R.string.text_url_share_title)));
    }

    public static void shareUri(Uri tempUri, Activity activity){
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // Lets the app picked in the chooser read the content URI without holding its own
        // permission on the provider.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setDataAndType(tempUri, activity.getContentResolver().getType(tempUri));
        // The body is the share text, a newline, then the store URL prefix with this package name
        // appended, forming a store link to this app.
        shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getText(R.string.image_share_body_text)  +  "\n" + com.lorrolin.common.AppConfig.GOOGLE_PLAY_URL + activity.getPackageName());

        // ACTION_SEND receivers read the attachment from EXTRA_STREAM.
        shareIntent.putExtra(Intent.EXTRA_STREAM, tempUri);

        shareIntent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(shareIntent, activity.getResources().getText(R.string.image_share_to_text)), RESULT_SHARE_IMAGE);
    }

    public static void regUser(final Activity activity, String firebaseToken) {

        Log.d("Utils","reg_user_lang="+ SessionManager.getRegUserLang(activity));

        Log.d("Utils","has user_key="+ (SessionManager.getUserKey(activity) != null));

        SessionManager.getCurrentUser(activity);

        // Sends when there is no stored token, no stored language, the stored language differs
        // from the device's (stored "en", device now "de"), or there is no user key.
        boolean sendTokenToServer = (SessionManager.getRegToken(activity) == null
                || ((SessionManager.getRegUserLang(activity) == null)
                || (SessionManager.getRegUserLang(activity) != null && !SessionManager.getRegUserLang(activity).equals(Locale.getDefault().getLanguage())))
                || SessionManager.getUserKey(activity) == null);

        if (sendTokenToServer) {
            // With no token passed in, a first registration asks FirebaseInstanceId for the
            // current token; an already registered device sends an empty token instead.
            if (firebaseToken == null) {
                if (SessionManager.getRegToken(activity) == null)
                    firebaseToken = FirebaseInstanceId.getInstance().getToken();
                else
                    firebaseToken = "";
            }

            // A final copy is needed so the anonymous listener and request below can capture it.
            final String token = firebaseToken;

            Log.d("Utils","sending token, reg_user_lang="+ SessionManager.getRegUserLang(activity));

            StringRequest strReq = new StringRequest(com.android.volley.Request.Method.POST,
                    AppConfig.URL_TOKEN, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // getBoolean throws JSONException when "error" is absent or not a boolean;
                        // the catch below then stores nothing.
                        boolean error = jObj.getBoolean("error");

                        // All three values are saved only on success, so a failed attempt leaves
                        // the send condition true and the next call retries.
                        if (!error) {
                            SessionManager.setUserKey(jObj.getString("user_key"), activity);
                            SessionManager.setRegToken(token, activity);
                            SessionManager.setRegUserLang(Locale.getDefault().getLanguage(), activity);
                        }
                    } catch (JSONException e) {
                        // JSON error
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP failures are only logged; nothing is stored, so the next
                    // call tries again.
                    Log.e("Utils", "Login Error: " + error.toString());
                }
            }) {

                @Override
                protected Map<String, String> getParams() {

                    String key = "";
                    if (SessionManager.getUserKey(activity) != null) {
                        key = SessionManager.getUserKey(activity);
                    }

                    String packageName = activity.getPackageName();
                    if (packageName == null) packageName = "";

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("package_name", packageName);
                    if (key != null) {
                        params.put("user_key", key);
                    } else {
                        params.put("user_key", "");
                    }
                    if (token != null) {
                        params.put("firebase_token", token);
                    }else {
                        params.put("firebase_token", "");
                    }
                    // The same language code that onResponse stores, so the next comparison
                    // matches.
                    params.put("lang", Locale.getDefault().getLanguage());

                    return params;
                }

            };
            // Adding request to request queue
            RequestQueue requestQueue = com.lorrolin.common.Utils.getRequestQueue(activity);
            // The request runs asynchronously; regUser returns before any response arrives.
            requestQueue.add(strReq);
        }
    }

}
