/*
 * Every public method resolves its text and duration and passes them to the private show. show
 * posts a Runnable to a new Handler on the main looper, and the context is held until that
 * Runnable runs.
 */
package com.taltevo.android.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts from any thread: each is shown on the main thread.
 */
public class ToastManager {

    public static void showToastShort(Context context, int resId) {
        // The resource is resolved on the caller's thread, before posting.
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, duration).show();
            }
        });
    }
}
