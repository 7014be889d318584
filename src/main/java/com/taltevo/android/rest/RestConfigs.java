/*
 * Maps a command object to its RestRequestBase subclass and queues it on the shared RequestQueue.
 * It also resolves the server URL that GsonRequest puts before every api path: a URL stored in
 * preferences when there is one, else the string resource.
 */
package com.taltevo.android.rest;

import android.content.Context;

import com.taltevo.android.R;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.rest.group.GetRequest;
import com.taltevo.android.rest.group.RequestToJoinGroupByQRCodeRequest;
import com.taltevo.android.rest.user.LogonByTokenRequest;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.group.GetGroupCommand;
import com.taltevo.rest.group.RequestToJoinGroupCommand;
import com.taltevo.rest.user.LogonByTokenCommand;

public class RestConfigs {
    /** Preference key: a server URL stored under it replaces R.string.server_url. */
    public static final String KEY_SERVER_URL = "key_server_url";

    public static String getServerUrl(Context context) {
        String url = LocalPreferences.getString(context, KEY_SERVER_URL);
        // An empty stored value counts as none, since LocalPreferences.getString returns empty for
        // a missing key.
        return Utils.isNullString(url) ? context.getString(R.string.server_url) : url;
    }

    /**
     * Builds the request for a command, sets its callback and id, and queues it under tag.
     */
    public static void executeCommand(Context context, Object cmd, RestCallback callback, int id, Object tag) {
        RestRequestBase request;
        // Dispatch is by the command's class, so each new command type needs a branch here.
        if (cmd instanceof LogonByTokenCommand) {
            request = new LogonByTokenRequest(context, (LogonByTokenCommand) cmd);
        } else if (cmd instanceof GetGroupCommand) {
            request = new GetRequest(context, (GetGroupCommand) cmd);
        } else if (cmd instanceof RequestToJoinGroupCommand) {
            request = new RequestToJoinGroupByQRCodeRequest(context, (RequestToJoinGroupCommand) cmd);
        } else {
            throw new IllegalArgumentException("Unknown command " + cmd);
        }
        // The callback must be set before call(), because call() reports RUNNING to it while
        // building the request. The id lets one callback tell its requests apart.
        request.setRestCallback(callback);
        request.setId(id);
        RestRequestManager.addRequest(request.call(), tag);
    }
}
