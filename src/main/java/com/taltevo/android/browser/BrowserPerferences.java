/*
 * Holds the preference key for the browser disclaimer's acceptance flag.
 */
package com.taltevo.android.browser;

public class BrowserPerferences {
    /** Preference key: whether the user accepted the browser's disclaimer. */
    public static final String KEY_DISCLAIMER_ACCEPTED = "key_disclaimer_accepted";
}
