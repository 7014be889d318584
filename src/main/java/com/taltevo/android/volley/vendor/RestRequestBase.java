/*
 * A subclass constructor sets the api and the reply class, then RestConfigs.executeCommand sets
 * the callback and id and queues the result of call(). Volley delivers the outcome on the main
 * thread to one of the two listeners built in call(). Each listener reports DONE and then routes
 * the reply by its errorCode, and on success the subclass hook runs before the callback.
 */
package com.taltevo.android.volley.vendor;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.taltevo.android.volley.vendor.impl.GsonRequest;
import com.taltevo.rest.RestResponseBase;

/**
 * A call of one of the server's apis: a subclass sets the api path and the reply's class, and
 * call() builds the Volley request that reports the reply to the RestCallback.
 */
public abstract class RestRequestBase {

    /** What a request reports through RestCallback.onRestStateChanged. */
    public enum RestState {
        RUNNING, DONE
    }

    private final Context mContext;
    private final Object mCommand;
    private String mApi;
    private Class<? extends RestResponseBase> mResponseClazz;
    private RestCallback mRestCallback;
    private int mId;
    private GsonRequest<RestResponseBase> mRequest;

    public RestRequestBase(Context context, Object command) {
        mContext = context;
        mCommand = command;
    }

    protected void setApi(String api) {
        mApi = api;
    }

    protected void setResponseClazz(Class<? extends RestResponseBase> responseClazz) {
        mResponseClazz = responseClazz;
    }

    public Context getContext() {
        return mContext;
    }

    public Object getCommand() {
        return mCommand;
    }

    public String getApi() {
        return mApi;
    }

    public Class<? extends RestResponseBase> getResponseClazz() {
        return mResponseClazz;
    }

    public void setRestCallback(RestCallback restCallback) {
        mRestCallback = restCallback;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    /**
     * Builds the request once; later calls return the same request.
     */
    public synchronized GsonRequest<RestResponseBase> call() {
        if (mRequest == null) {
            mRequest = new GsonRequest<>(this, new Response.Listener<RestResponseBase>() {
                @Override
                public void onResponse(RestResponseBase response) {
                    // DONE comes first on both paths, so the callback can end its progress state
                    // before it handles the result.
                    mRestCallback.onRestStateChanged(RestRequestBase.this, RestState.DONE);
                    // Success is decided by the body's errorCode, not the HTTP status: an HTTP 200
                    // reply whose errorCode is 500 goes to onRestError with 500.
                    if (response.getErrorCode() == 200) {
                        // For example, LogonByTokenRequest stores the new token here before the
                        // callback runs.
                        onRestComplete(response);
                        mRestCallback.onRestComplete(RestRequestBase.this, response);
                    } else {
                        mRestCallback.onRestError(RestRequestBase.this, response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mRestCallback.onRestStateChanged(RestRequestBase.this, RestState.DONE);
                    // With no HTTP reply, as on a timeout or a ParseError from GsonRequest, the
                    // code is -1; a 404 reply gives 404.
                    int code = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
                    mRestCallback.onRestError(RestRequestBase.this, code, String.valueOf(error));
                }
            });
            // RUNNING is reported only on the first call, and mRestCallback must be set beforehand
            // or this throws NullPointerException.
            mRestCallback.onRestStateChanged(this, RestState.RUNNING);
        }
        return mRequest;
    }

    /**
     * Called with a successful reply before the callback hears it.
     */
    protected void onRestComplete(RestResponseBase response) {
    }
}
