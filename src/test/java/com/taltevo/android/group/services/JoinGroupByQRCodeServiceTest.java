/*
 * Runs JoinGroupByQRCodeService for a group id and checks the outcome. Id 0 is rejected with a
 * toast, and a group already cached with memberStatus 1 opens ConversationActivity at once. Any
 * other group is joined through StubServer, which here knows group 5 only. A successful join opens
 * the conversation and caches the group as ACTIVE, while a failed one shows a toast and opens
 * nothing.
 */
package com.taltevo.android.group.services;

import static com.taltevo.android.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.taltevo.android.R;
import com.taltevo.android.StubServer;
import com.taltevo.android.cache.GroupCacheSupport;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.rest.group.GroupDTO;
import com.taltevo.rest.group.GroupMemberStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JoinGroupByQRCodeServiceTest {
    private Application app;

    @Before
    public void logOn() {
        app = RuntimeEnvironment.getApplication();
        // Every test runs with uid 42 stored as the logged-in user.
        LocalPreferences.saveString(app, LocalPreferences.KEY_UID, "42");
    }

    /** Starts the service as a caller does, then runs it with the explicit intent that it sent. */
    private void join(long groupId) {
        JoinGroupByQRCodeService.startService(app, groupId, 9);
        // Robolectric records started services but does not run them, so the sent intent is taken
        // back and the service is created with it and given start id 1.
        Intent sent = shadowOf(app).getNextStartedService();
        Robolectric.buildService(JoinGroupByQRCodeService.class, sent).create().startCommand(0, 1);
    }

    private Intent awaitConversation() throws InterruptedException {
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it took from the queue while polling.
        idleUntil(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(ConversationActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    private void awaitToast(int resId) throws InterruptedException {
        // Polls until a toast is shown, then compares its text.
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(resId), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void groupIdZeroIsInvalid() throws Exception {
        join(0);
        awaitToast(R.string.toast_invalid_group);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void cachedActiveGroupOpensWithoutARequest() throws Exception {
        // No StubServer is running here, so a conversation that opens with no toast shows the
        // cached group was used without a request.
        GroupCacheSupport.update(app, new Gson().fromJson("{\"id\":7,\"memberStatus\":1}", GroupDTO.class));
        join(7);
        assertEquals(7L, awaitConversation().getLongExtra(ConversationActivity.KEY_ID, 0));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void knownGroupIsJoinedOpenedAndCachedAsActive() throws Exception {
        try (StubServer server = new StubServer(5)) {
            join(5);
            assertEquals(5L, awaitConversation().getLongExtra(ConversationActivity.KEY_ID, 0));
            // The cache write can land after the conversation starts, so it is awaited separately.
            idleUntil(() -> GroupCacheSupport.getByGroupId(app, 5) != null);
            assertEquals(GroupMemberStatus.ACTIVE.getCode(), GroupCacheSupport.getByGroupId(app, 5).getMemberStatus().byteValue());
        }
    }

    @Test
    public void unknownGroupFailsToJoin() throws Exception {
        try (StubServer server = new StubServer(5)) {
            // Group 6 is unknown to the server, so the join fails with ng_join_fail.
            join(6);
            awaitToast(R.string.ng_join_fail);
            assertNull(shadowOf(app).getNextStartedActivity());
        }
    }
}
