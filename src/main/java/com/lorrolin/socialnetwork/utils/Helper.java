/*
 * Wraps several server calls and media URLs. Follow and unfollow post through one Volley request
 * at a time per Helper instance, then relabel and recolour the button on success. registerUser
 * shows a shared progress dialog while posting sign-up fields and reports the new id through a
 * callback. sendRegistrationToServer stores the push token and language once the server answers.
 * logout clears the session and restarts the activity. The path helpers turn stored picture names
 * into full host URLs.
 */
package com.lorrolin.socialnetwork.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lorrolin.common.SessionManager;
import com.lorrolin.common.User;
import com.lorrolin.socialnetwork.R;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Helper {

    private static final String TAG = Helper.class.getSimpleName();
    /**
     * Static and created only by registerUser. showDialog and hideDialog dereference it, so they
     * work only after registerUser has assigned it.
     */
    private static ProgressDialog pDialog;

    private static void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private static void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Per-instance flag that blocks a second follow or unfollow until the pending one gets a
     * response or an error.
     */
    private boolean isRequested = false;

    public static final String ACTION_FOLLOW = "follow";
    public static final String ACTION_UN_FOLLOW = "unfollow";

    public void follow(final int userId, final int followedUserId, final View btnFollow, final Activity activity) {
        followAction(userId, followedUserId, ACTION_FOLLOW, btnFollow, activity);
    }

    public void unFollow(final int userId, final int followedUserId, final View btnFollow, final Activity activity) {
        followAction(userId, followedUserId, ACTION_UN_FOLLOW, btnFollow, activity);
    }

    private void followAction(final int userId, final int followedUserId, final String action, final View btnFollow, final Activity activity) {
        // While a request is pending, further calls are silently ignored.
        if (!isRequested) {
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    com.lorrolin.common.AppConfig.URL_USER_FOLLOW_UNFOLLOW, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean error = jObj.getBoolean("error");

                        if (!error) {
                            Log.d("UserProfileActivity", "=============================" + "user_id1=" + userId);
                            Log.d("UserProfileActivity", "=============================" + action);

                            if (ACTION_FOLLOW.equals(action)) {
                                // Button extends TextView, so this first check also matches every
                                // Button.
                                if (btnFollow instanceof TextView) {
                                    ((TextView) btnFollow).setText(R.string.button_following);
                                } else if (btnFollow instanceof Button) {
                                    ((Button) btnFollow).setText(R.string.button_following);
                                }
                            } else if (ACTION_UN_FOLLOW.equals(action)) {
                                if (btnFollow instanceof TextView) {
                                    ((TextView) btnFollow).setText(R.string.button_follow);
                                }
                                if (btnFollow instanceof Button) {
                                    ((Button) btnFollow).setText(R.string.button_follow);
                                }
                            }

                            // The cast assumes a TextView. Colours are then chosen from the label
                            // that was just set.
                            correctColors((TextView) btnFollow, activity);
                        }
                    } catch (JSONException e) {
                        // Bad JSON is only logged. The flag below is still reset.
                        e.printStackTrace();
                    }


                    Log.d("UserProfileActivity", "=============================" + response);

                    // Reset after any response so that the next follow action can be sent.
                    isRequested = false;

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isRequested = false;
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new Hashtable<String, String>();
                    // user_id1 is the acting user and user_id2 the user being followed or
                    // unfollowed.
                    params.put("user_id1", "" + userId);
                    params.put("user_id2", "" + followedUserId);
                    Log.d("UserProfileActivity", "=============================" + "user_id1=" + userId);
                    Log.d("UserProfileActivity", "=============================" + "user_id2=" + followedUserId);
                    params.put("action", action);
                    Log.d("UserProfileActivity", "=============================" + "action=" + action);

                    return params;
                }

            };

            com.lorrolin.common.Utils.getRequestQueue(activity).add(strReq);
            // The flag is raised after the request is queued, and both listeners clear it.
            isRequested = true;
        }

    }

    public static void registerUser(final User user, final Context context, final MyCallBackInterface callback) {
        // Each call creates a new non-cancelable dialog and replaces the static reference.
        pDialog = new ProgressDialog(context);
        pDialog.setCancelable(false);
        pDialog.setMessage(context.getString(R.string.text_registering));
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                com.lorrolin.common.AppConfig.URL_REGISTER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Register Response: " + response.toString());

                // Hidden before parsing, so the dialog closes on every successful HTTP response.
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    Log.d(TAG, "Register Response status: " + error);
                    // Check for error node in json
                    if (!error) {
                        Log.d(TAG, "Register Response status: 1");
                        int id = jObj.getInt("id");
                        Log.d(TAG, "Register Response status: 2");

                        // The callback runs only when "error" is false. A server error shows
                        // error_msg as a toast. A parse failure or network error only closes the
                        // dialog, and the callback is not invoked.
                        callback.onDoComplete(id);
                    } else {
                        // Error in registering. Show the error message
                        Toast.makeText(context, jObj.getString("error_msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Registration Error: " + error.getMessage());
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to register url
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", user.username);
                params.put("password", user.password);
                params.put("facebook_id", user.facebookID);
                params.put("google_id", user.googleID);
                params.put("gender", user.gender);
                params.put("photo_url", user.photoUrl);
                params.put("friend_list", user.friendsList);
                // A missing token or key is sent as an empty string rather than left out.
                if (SessionManager.getRegToken(context) != null) {
                    params.put("token", SessionManager.getRegToken(context));
                } else {
                    params.put("token", "");
                }
                if (SessionManager.getUserKey(context) != null) {
                    params.put("key", SessionManager.getUserKey(context));
                } else {
                    params.put("key", "");
                }

                return params;
            }

        };

        // Adding request to request queue
        com.lorrolin.common.Utils.getRequestQueue(context).add(strReq);
    }

    public static void logout(Activity activity){
        SessionManager.clearCurrentUser(activity);
        activity.finish();
        // Finishing and then starting the activity's own intent restarts the current screen with
        // the session already cleared.
        activity.startActivity(activity.getIntent());
    }

    public static void logoutUser(Activity activity) {
        logout(activity);
    }

    public void correctColors(TextView v, Activity activity) {

        // Any label other than the follow text gets the pressed background and white text. The
        // follow label gets the btn_following drawable and black text.
        if (!v.getText().equals(activity.getString(R.string.button_follow)))
        {v.setBackgroundResource(R.color.btn_send_pressed);
            v.setTextColor(Color.parseColor("#ffffff"));
        }else {
            v.setBackgroundResource(R.drawable.btn_following);
            v.setTextColor(Color.parseColor("#000000"));
        }

    }

    public static void sendRegistrationToServer(final String token, final int userId, final String lang, final Context activity) {

        Log.e(TAG, "sendRegistrationToServer");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                AppConfig.URL_TOKEN, new com.android.volley.Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Login Response: " + response.toString());

                // Any successful response stores the token and language without reading the body.
                SessionManager.setRegToken(token, activity);
                SessionManager.setRegUserLang(lang, activity);

                // A userId of -1 marks a token sent without a user, so the "with user" flag is not
                // set.
                if (userId != -1) {
                    SessionManager.setRegTokenWithUser("1", activity);
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Login Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to token url
                Map<String, String> params = new HashMap<String, String>();
                // user_key is sent as an empty string when no key is stored.
                params.put("user_key", SessionManager.getUserKey(activity) != null ? SessionManager.getUserKey(activity) : "");
                params.put("firebase_token", token);
                params.put("user_id", "" + userId);
                params.put("lang", lang);

                return params;
            }

        };

        // Adding request to request queue
        com.lorrolin.common.Utils.getRequestQueue(activity).add(strReq);
    }

    /**
     * A value starting with "http" is returned unchanged, and null gives null. Otherwise, for
     * example, "abc" with size "tiny" becomes HOST + "abc_tiny.jpg".
     */
    public static String getProfilePicPath(String profilePic, String picSize) {
        if (profilePic != null) {
            if (profilePic.startsWith("http")) {
                return profilePic;
            } else {
                return com.lorrolin.common.AppConfig.HOST + profilePic + "_" + picSize + ".jpg";
            }
        }
        return null;
    }

    /**
     * For example, "abc" becomes HOST + "abc_android.jpg". Full http or https URLs pass through
     * unchanged, and null gives null.
     */
    public static String getPicPath(String picPath) {
        if (picPath != null) {
            if (picPath.startsWith("http")) {
                return picPath;
            } else {
                return com.lorrolin.common.AppConfig.HOST + picPath + "_android.jpg";
            }
        }
        return null;
    }

    /**
     * For example, "abc" becomes HOST + "abc_original.gif". Full URLs pass through unchanged, and
     * null gives null.
     */
    public static String getGifPath(String picPath) {
        if (picPath != null) {
            if (picPath.startsWith("http")) {
                return picPath;
            } else {
                return com.lorrolin.common.AppConfig.HOST + picPath + "_original.gif";
            }
        }
        return null;
    }

}
