/*
 * Keeps the session id in a static field that setSessionId replaces.
 */
package com.taltevo.android.tools;

public class StaticUtils {
    /** The session id of the logged-in user; empty after going offline. */
    private static String sSessionId = "";

    public static void setSessionId(String sessionId) {
        sSessionId = sessionId;
    }
}
