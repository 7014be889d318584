/*
 * Implemented by callers of RestConfigs.executeCommand. For each request, onRestStateChanged
 * reports RUNNING when call() first builds it. It then reports DONE just before one of
 * onRestComplete or onRestError.
 */
package com.taltevo.android.volley.vendor;

import com.taltevo.rest.RestResponseBase;

/**
 * Hears a RestRequestBase's result; request.getId() tells requests apart.
 */
public interface RestCallback {

    /** The reply's errorCode is 200. */
    boolean onRestComplete(RestRequestBase request, RestResponseBase response);

    /** Another errorCode, or the request failed on the network (the HTTP status, or -1). */
    boolean onRestError(RestRequestBase request, int errorCode, String errorDescription);

    void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state);
}
