/*
 * Cancelling here cancels every request on the shared queue that carries the same tag, whether
 * image or REST.
 */
package com.taltevo.android.imageloader;

import com.taltevo.android.volley.vendor.impl.RestRequestManager;

/**
 * The image loader's requests. They run on the app's one RequestQueue, that of RestRequestManager.
 */
public class RequestManager {

    public static void cancelAll(Object tag) {
        RestRequestManager.cancelAll(tag);
    }
}
