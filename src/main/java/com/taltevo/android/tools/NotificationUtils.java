/*
 * Cancels a shown notification by id through NotificationManager, and does nothing when the
 * service is unavailable.
 */
package com.taltevo.android.tools;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {

    public static void cancelNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }
}
