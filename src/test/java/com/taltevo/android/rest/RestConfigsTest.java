/*
 * Sends GetGroupCommand through RestConfigs.executeCommand to StubServer and records, in order,
 * what the callback hears for each request id. The three cases are a found group, a not-found
 * error from the server, and an error once the server is closed.
 */
package com.taltevo.android.rest;

import static com.taltevo.android.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.taltevo.android.StubServer;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.GetGroupCommand;
import com.taltevo.rest.group.GetRestResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RestConfigsTest {
    private final List<String> heard = new ArrayList<>();

    private final RestCallback callback = new RestCallback() {
        @Override
        public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
            // The reply is read as a GetRestResponse, and its group id is logged.
            heard.add(request.getId() + " ok " + ((GetRestResponse) response).getResponse().getId());
            return true;
        }

        @Override
        public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
            // Only positive codes carry a description; -1, seen when no server answers, is logged
            // without one.
            heard.add(request.getId() + " error " + errorCode + (errorCode > 0 ? " " + errorDescription : ""));
            return true;
        }

        @Override
        public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
        }
    };

    private void get(long groupId, int id) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        GetGroupCommand cmd = new GetGroupCommand();
        cmd.setGroupId(groupId);
        int before = heard.size();
        RestConfigs.executeCommand(context, cmd, callback, id, this);
        // Waits until this call has added one entry, so replies are recorded one at a time in call
        // order.
        idleUntil(() -> heard.size() > before);
    }

    @Test
    public void commandReachesTheServerAndItsCallbackHearsTheReplyUnderItsId() throws Exception {
        try (StubServer server = new StubServer(5)) {
            get(5, 1);
            get(6, 2);
        }
        // Nothing answers once the server is gone.
        get(5, 3);
        // The server knows group 5 only. Request 1 gets it, request 2 gets 404 with the server's
        // text, and request 3, sent after close, fails with -1 and no text.
        assertEquals(List.of("1 ok 5", "2 error 404 group not found", "3 error -1"), heard);
    }
}
