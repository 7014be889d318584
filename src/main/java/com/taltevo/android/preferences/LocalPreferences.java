/*
 * Keeps all values in one private SharedPreferences file and reads and writes them as strings. The
 * uid is parsed to a long, and a uid of 0, the default when none is stored, means nobody is logged
 * in. Writes use apply, so readers in the process see them at once while the disk write finishes
 * in the background.
 */
package com.taltevo.android.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and the logged-in user's login token and uid.
 */
public class LocalPreferences {
    private static final String PREF_NAME = "local_preferences";
    public static final String KEY_TOKEN = "login_token";
    public static final String KEY_UID = "uid";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static String getToken(Context context) {
        return getString(context, KEY_TOKEN);
    }

    /**
     * @return the logged-in user's uid, 0 when nobody is logged in
     */
    public static long getUid(Context context) {
        // A stored uid that is not a decimal number makes parseLong throw NumberFormatException.
        return Long.parseLong(getPreferences(context).getString(KEY_UID, "0"));
    }

    public static boolean isLoggedIn(Context context) {
        return getUid(context) != 0;
    }

    /**
     * Clears the login: afterwards nobody is logged in and the token is empty.
     */
    public static void offLine(Context context) {
        getPreferences(context).edit().remove(KEY_UID).remove(KEY_TOKEN).apply();
    }
}
