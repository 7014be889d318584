/*
 * Sends a LogonByTokenCommand's token and namespace id to /user/logonByToken.
 */
package com.taltevo.android.rest.user;

import android.content.Context;

import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.StringRestResponse;
import com.taltevo.rest.user.LogonByTokenCommand;

/**
 * Logs on again with a login token; the reply carries the new token, which is stored.
 */
public class LogonByTokenRequest extends RestRequestBase {

    public LogonByTokenRequest(Context context, LogonByTokenCommand cmd) {
        super(context, cmd);
        setApi("/user/logonByToken");
        setResponseClazz(StringRestResponse.class);
    }

    @Override
    protected void onRestComplete(RestResponseBase response) {
        // RestRequestBase runs this hook only for errorCode 200 and before the callback, so the
        // callback already finds the new token in LocalPreferences. The cast matches the reply
        // class set in the constructor.
        LocalPreferences.saveString(getContext(), LocalPreferences.KEY_TOKEN, ((StringRestResponse) response).getResponse());
    }
}
