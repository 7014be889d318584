/*
 * Volley request built by RestRequestBase.call, which supplies the URL and the params. The reply
 * is decoded off the main thread in parseNetworkResponse and handed to the listener in
 * deliverResponse.
 */
package com.taltevo.android.volley.vendor.impl;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.taltevo.android.rest.RestConfigs;
import com.taltevo.android.volley.vendor.RestRequestBase;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Posts the command's fields as form parameters to the server URL plus the api path, and parses
 * the JSON reply into the request's reply class.
 */
public class GsonRequest<T> extends Request<T> {
    private static final Gson GSON = new Gson();

    private final RestRequestBase mRestRequest;
    private final Response.Listener<T> mListener;

    public GsonRequest(RestRequestBase restRequest, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The server URL is read once here, so changing KEY_SERVER_URL affects only requests built
        // later.
        super(Method.POST, RestConfigs.getServerUrl(restRequest.getContext()) + restRequest.getApi(), errorListener);
        mRestRequest = restRequest;
        mListener = listener;
    }

    /**
     * With true the reply is neither taken from nor kept in Volley's response cache.
     */
    public GsonRequest<T> setIgnoreHistory(boolean ignoreHistory) {
        setShouldCache(!ignoreHistory);
        return this;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Gson drops null fields by default, so a GetGroupCommand with groupId 42 posts groupId=42
        // and one with no id posts no parameters.
        for (Map.Entry<String, JsonElement> field : GSON.toJsonTree(mRestRequest.getCommand()).getAsJsonObject().entrySet()) {
            params.put(field.getKey(), field.getValue().getAsString());
        }
        return params;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, or is UTF-8 when the header names
            // none.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            T reply = (T) GSON.fromJson(json, mRestRequest.getResponseClazz());
            return Response.success(reply, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonParseException e) {
            // A bad charset or bad JSON becomes a ParseError without a network response, which
            // RestRequestBase reports as code -1.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // Volley calls this on the main thread with the parsed reply.
        mListener.onResponse(response);
    }
}
