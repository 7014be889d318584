/*
 * Stores the script cache version as a string in LocalPreferences under KEY_JS_CACHE_VERSION.
 * LocalPreferences.getString reads it back and gives an empty string until it is saved.
 */
package com.taltevo.android.manager;

import android.content.Context;

import com.taltevo.android.preferences.LocalPreferences;

public class SharedPreferenceManager {
    /** Preference key: the version of the web pages' cached scripts. */
    public static final String KEY_JS_CACHE_VERSION = "key_js_cache_version";

    public static void saveJsCacheVersion(Context context, String version) {
        LocalPreferences.saveString(context, KEY_JS_CACHE_VERSION, version);
    }
}
