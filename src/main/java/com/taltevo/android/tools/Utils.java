/*
 * String and progress-dialog helpers. getProgressDialogMsg maps only PROGRESS_WAITING to the
 * waiting text, which it reads through TaltevoApp.getContext, so the application's onCreate must
 * have run. Every other code gives null.
 */
package com.taltevo.android.tools;

import com.taltevo.android.R;
import com.taltevo.android.app.TaltevoApp;

public class Utils {
    /** The progress dialog code of BaseFragmentActivity.showWaitingDialog. */
    public static final int PROGRESS_WAITING = 7;

    /**
     * @return true for null or an empty string
     */
    public static boolean isNullString(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * @return the message of a progress dialog by its code, null for a code without one
     */
    public static String getProgressDialogMsg(int progressDialogCode) {
        return progressDialogCode == PROGRESS_WAITING ? TaltevoApp.getContext().getString(R.string.waiting) : null;
    }
}
