/*
 * getRequestQueue creates the queue on first use from TaltevoApp's context, so nothing may be
 * queued or cancelled before the application's onCreate. It is synchronized so two threads cannot
 * make two queues.
 */
package com.taltevo.android.volley.vendor.impl;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.taltevo.android.app.TaltevoApp;

/**
 * The app's one RequestQueue. Requests are tagged with their owner, which cancelAll takes.
 */
public class RestRequestManager {
    private static RequestQueue sRequestQueue;

    private static synchronized RequestQueue getRequestQueue() {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(TaltevoApp.getContext());
        }
        return sRequestQueue;
    }

    public static void addRequest(Request request, Object tag) {
        // The tag is set before adding, so cancelAll(tag) can find the request.
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    public static void cancelAll(Object tag) {
        getRequestQueue().cancelAll(tag);
    }
}
