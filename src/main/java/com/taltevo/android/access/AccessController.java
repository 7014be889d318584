/*
 * Gates a screen or action on an Access level. verify returns false and opens the logon screen
 * when AUTH is asked for and LocalPreferences shows no logged-in user. It returns true in every
 * other case.
 */
package com.taltevo.android.access;

import android.content.Context;

import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.user.account.LogonActivity;

public class AccessController {

    /**
     * Says whether access is granted. For AUTH, the logon screen opens when nobody is logged in.
     */
    public static boolean verify(Context context, Access access) {
        if (access == Access.AUTH && !LocalPreferences.isLoggedIn(context)) {
            LogonActivity.actionActivity(context);
            return false;
        }
        return true;
    }
}
