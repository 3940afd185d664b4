/*
 * Static accessors over one private preferences file named session. The user fields are written
 * and removed as a group, and the presence of user_id alone marks a signed-in user. The key, the
 * registration token, the language and the gender are separate single entries that clearing the
 * user leaves in place. Every write uses apply, so later reads in the process see the change at
 * once while it reaches disk in the background.
 */
package com.lorrolin.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user and the device's registration with the server, kept in SharedPreferences.
 */
public class SessionManager {

    private static final String PREFS = "session";
    private static final String USER_ID = "user_id";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The signed-in user, or null for a guest.
     */
    public static User getCurrentUser(Context context) {
        SharedPreferences prefs = prefs(context);
        // Only user_id is checked, so a stored id of 0 still counts as signed in, and any missing
        // field reads back as "".
        if (!prefs.contains(USER_ID))
            return null;
        User user = new User();
        user.id = prefs.getInt(USER_ID, 0);
        user.username = prefs.getString("user_username", "");
        user.name = prefs.getString("user_name", "");
        user.photoUrl = prefs.getString("user_photo_url", "");
        user.facebookID = prefs.getString("user_facebook_id", "");
        user.gender = prefs.getString("user_gender", "");
        return user;
    }

    public static void setCurrentUser(User user, Context context) {
        // All user fields go into one edit, so they are applied together and a reader never sees a
        // mix of old and new user.
        prefs(context).edit()
                .putInt(USER_ID, user.id)
                .putString("user_username", user.username)
                .putString("user_name", user.name)
                .putString("user_photo_url", user.photoUrl)
                .putString("user_facebook_id", user.facebookID)
                .putString("user_gender", user.gender)
                .apply();
    }

    public static void clearCurrentUser(Context context) {
        // Only the user fields are removed; user_key, the registration entries and the separate
        // gender entry stay.
        prefs(context).edit().remove(USER_ID).remove("user_username").remove("user_name")
                .remove("user_photo_url").remove("user_facebook_id").remove("user_gender").apply();
    }

    /**
     * Builds the full user only to test it, so this is true exactly when user_id is stored.
     */
    public static boolean isRegestered(Context context) {
        return getCurrentUser(context) != null;
    }

    /**
     * Null until setUserKey has run.
     */
    public static String getUserKey(Context context) {
        return prefs(context).getString("user_key", null);
    }

    public static void setUserKey(String key, Context context) {
        prefs(context).edit().putString("user_key", key).apply();
    }

    public static String getRegToken(Context context) {
        return prefs(context).getString("reg_token", null);
    }

    public static void setRegToken(String token, Context context) {
        prefs(context).edit().putString("reg_token", token).apply();
    }

    public static String getRegUserLang(Context context) {
        return prefs(context).getString("reg_user_lang", null);
    }

    public static void setRegUserLang(String lang, Context context) {
        prefs(context).edit().putString("reg_user_lang", lang).apply();
    }

    public static void setRegTokenWithUser(String flag, Context context) {
        prefs(context).edit().putString("reg_token_with_user", flag).apply();
    }

    /**
     * "male" or "female", null while unset.
     */
    public static String getUserGender(Context context) {
        // This gender entry is separate from the user_gender field stored with the user, so the
        // two can differ.
        return prefs(context).getString("gender", null);
    }

    public static void setUserGender(String gender, Context context) {
        prefs(context).edit().putString("gender", gender).apply();
    }
}
