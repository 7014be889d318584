/*
 * Drives the shared screen behavior through a ConversationActivity subclass in Robolectric. It
 * covers auth state events posted on EventBus, the progress dialog, the message client's
 * connection across pause and resume, menu debouncing, fragment results, request cancelling on
 * destroy, and title and font scale handling. Each test gets a fresh, focused screen from
 * openScreen. Delayed work runs only as idleFor moves the main looper's clock, and started screens
 * are read from the application's queue one at a time.
 */
package com.taltevo.android.base;

import static com.taltevo.android.StubServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.taltevo.android.R;
import com.taltevo.android.StubServer;
import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.events.user.AuthChangedEvent;
import com.taltevo.android.message.conversation.ui.ConversationActivity;
import com.taltevo.android.preferences.LocalPreferences;
import com.taltevo.android.user.account.LogonActivity;
import com.taltevo.android.volley.AuthorizationState;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.group.GetGroupCommand;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {
    private Application app;
    private ActivityController<MenuCountingActivity> controller;
    private MenuCountingActivity activity;

    /** A conversation screen that counts the menu clicks that reach it. */
    public static class MenuCountingActivity extends ConversationActivity {
        /**
         * Only clicks that get through the debounce in onOptionsItemSelected reach
         * onOptionsItemMildSelected, so this counts accepted clicks.
         */
        int mildClicks;

        @Override
        public boolean onOptionsItemMildSelected(MenuItem menuItem) {
            mildClicks++;
            return true;
        }
    }

    /** Hears the auth events posted on EventBus. */
    public static class AuthRecorder {
        /**
         * Status codes in order of arrival; the INVALID test waits for SUCCESS to show up here.
         */
        final List<Integer> states = new ArrayList<>();

        @Subscribe
        public void onEvent(AuthChangedEvent event) {
            states.add(event.status);
        }
    }

    @Before
    public void openScreen() {
        app = RuntimeEnvironment.getApplication();
        // setup runs create, start, post-create and resume and makes the view visible; the focus
        // change then follows, as it does when a resumed window gains focus.
        controller = Robolectric.buildActivity(MenuCountingActivity.class).setup();
        controller.windowFocusChanged(true);
        activity = controller.get();
    }

    @After
    public void closeScreen() {
        // Skipped for a screen that a test has already destroyed itself.
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Stores a uid and token; the idle and kick-off handling act differently once these are
     * present.
     */
    private void logOn() {
        LocalPreferences.saveString(app, LocalPreferences.KEY_UID, "42");
        LocalPreferences.saveString(app, LocalPreferences.KEY_TOKEN, "token-1");
    }

    private void post(AuthorizationState state) {
        // Every state carries the same description, so only the status code differs between posts.
        EventBus.getDefault().post(new AuthChangedEvent(state.code, "kicked off"));
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String nextStartedActivity() {
        // getNextStartedActivity removes the intent it returns, so each started screen is seen
        // once and null means nothing new was started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private void assertWentOfflineToLogon() {
        // The four marks of going offline: the logged-in flag is cleared, the token is emptied,
        // the message client is disconnected and LogonActivity is started.
        assertFalse(LocalPreferences.isLoggedIn(app));
        assertEquals("", LocalPreferences.getToken(app));
        assertFalse(TaltevoApp.getClientController().isConnected());
        assertEquals(LogonActivity.class.getName(), nextStartedActivity());
    }

    @Test
    public void idleVerifiesAccessAfterTheDelay() {
        // Nothing has started 100 ms after IDLE, but by 200 ms a logged-out user has been sent to
        // LogonActivity, so the check runs somewhere in between.
        post(AuthorizationState.IDLE);
        idleFor(100);
        assertNull(nextStartedActivity());
        idleFor(100);
        assertEquals(LogonActivity.class.getName(), nextStartedActivity());

        // With a uid and token stored, the same IDLE check passes and starts nothing.
        logOn();
        post(AuthorizationState.IDLE);
        idleFor(200);
        assertNull(nextStartedActivity());
    }

    @Test
    public void invalidLogsOnAgainWithTheStoredToken() throws Exception {
        // Registered before any post and unregistered in finally, so the default EventBus keeps no
        // recorder across tests.
        AuthRecorder recorder = new AuthRecorder();
        EventBus.getDefault().register(recorder);
        try (StubServer server = new StubServer()) {
            logOn();
            // With the stored token a fresh logon succeeds: a SUCCESS event arrives, the token is
            // replaced and the screen stays open.
            post(AuthorizationState.INVALID);
            idleFor(200);
            idleUntil(() -> recorder.states.contains(AuthorizationState.SUCCESS.code));
            assertNotEquals("token-1", LocalPreferences.getToken(app));
            assertFalse(activity.isFinishing());

            // The server refuses an empty token.
            LocalPreferences.offLine(app);
            // After offLine the retry carries no token, and its refusal ends with the screen
            // finishing and every offline step taken.
            post(AuthorizationState.INVALID);
            idleFor(200);
            idleUntil(activity::isFinishing);
            assertWentOfflineToLogon();
        } finally {
            EventBus.getDefault().unregister(recorder);
        }
    }

    @Test
    public void kickOffAsksToConfirmThenGoesOffline() {
        // A logged-out user gets no confirmation dialog for KICK_OFF.
        post(AuthorizationState.KICK_OFF);
        idleFor(200);
        assertNull(ShadowDialog.getLatestDialog());

        logOn();
        post(AuthorizationState.KICK_OFF);
        idleFor(200);
        // Logged in, KICK_OFF shows an AlertDialog, and its positive button takes the user
        // offline.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idleFor(0) runs what the click posted without moving the clock.
        idleFor(0);
        assertWentOfflineToLogon();
    }

    @Test
    public void exitGoesOfflineAndAnEarlierStateOfTheBurstIsDropped() {
        logOn();
        // EXIT arrives 100 ms after KICK_OFF, before the delay that would act on KICK_OFF. Only
        // the later state runs, so no dialog appears and the screen finishes offline.
        post(AuthorizationState.KICK_OFF);
        idleFor(100);
        post(AuthorizationState.EXIT);
        idleFor(200);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
        assertWentOfflineToLogon();
    }

    @Test
    public void progressDialogIgnoresBackAndClosesOnPause() {
        // showProgress and showWaitingDialog share mProgressDialog, so one shadow reads both
        // messages.
        activity.showProgress("loading");
        ShadowProgressDialog dialog = shadowOf(activity.mProgressDialog);
        assertEquals("loading", dialog.getMessage());
        // Both halves of a back press are sent, and the dialog stays up, so back does not cancel
        // it.
        activity.mProgressDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.mProgressDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.mProgressDialog.isShowing());
        activity.hideProgress();
        assertFalse(activity.mProgressDialog.isShowing());

        activity.showWaitingDialog();
        assertEquals(app.getString(R.string.waiting), dialog.getMessage());
        // Pausing the screen dismisses a dialog that is still showing.
        controller.pause();
        assertFalse(activity.mProgressDialog.isShowing());
    }

    @Test
    public void messageClientFollowsResumeAndPauseWhileTheirFlagsAreOn() {
        // setup resumed the screen, so the client is connected; a pause disconnects it while the
        // flag is at its default.
        assertTrue(TaltevoApp.getClientController().isConnected());
        controller.pause();
        assertFalse(TaltevoApp.getClientController().isConnected());

        controller.resume();
        // With the flag turned off, the next pause leaves the client connected.
        activity.setDisconnectMessageClientOnPause(false);
        controller.pause();
        assertTrue(TaltevoApp.getClientController().isConnected());
    }

    @Test
    public void menuClicksAreDebouncedAndHomeFinishes() throws InterruptedException {
        MenuItem item = new RoboMenuItem(7);
        // The second click falls inside the debounce window and is dropped. After 250 ms a click
        // counts again, so the window is shorter than that. The wait uses Thread.sleep, so the
        // window goes by wall-clock time, not the looper's clock.
        activity.onOptionsItemSelected(item);
        activity.onOptionsItemSelected(item);
        assertEquals(1, activity.mildClicks);
        Thread.sleep(250);
        activity.onOptionsItemSelected(item);
        assertEquals(2, activity.mildClicks);

        // The home item finishes the screen.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    public static class ResultFragment extends Fragment {
        /**
         * Counts deliveries without looking at the request code.
         */
        int results;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            results++;
        }
    }

    @Test
    public void fragmentGetsItsActivityResultOnce() {
        ResultFragment fragment = new ResultFragment();
        Intent request = new Intent(app, LogonActivity.class);
        // A request started for the fragment (code 5) delivers its result to the fragment. A plain
        // startActivityForResult from the screen (code 6) does not, so the count ends at 1.
        activity.startActivityFromFragment(fragment, request, 5);
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, null);
        activity.startActivityForResult(request, 6);
        shadowOf(activity).receiveResult(request, android.app.Activity.RESULT_OK, null);
        assertEquals(1, fragment.results);
    }

    @Test
    public void destroyCancelsTheScreensRequests() throws Exception {
        List<Integer> heard = new ArrayList<>();
        // Request id 1 is started for this screen, and both callbacks add the id, so any reply
        // would show in heard.
        activity.executeRequest(new GetGroupCommand(), new RestCallback() {
            @Override
            public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
                return heard.add(request.getId());
            }

            @Override
            public boolean onRestError(RestRequestBase request, int errorCode, String errorDescription) {
                return heard.add(request.getId());
            }

            @Override
            public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
            }
        }, 1);
        // The screen is destroyed right after the request is sent.
        controller.pause().stop().destroy();
        // This waits about a second of real time, idling the main looper each round so that any
        // callback posted there would run.
        for (int i = 0; i < 50; i++) {
            idleFor(0);
            Thread.sleep(20);
        }
        // heard stays empty, so neither success nor error is reported for the cancelled request.
        assertEquals(List.of(), heard);
    }

    @Test
    public void titleIsKeptOnEmptyAndResourcesStayAtDefaults() {
        activity.setTitle("Group");
        // Empty and null titles are ignored, so the last real title is kept.
        activity.setTitle("");
        activity.setTitle((String) null);
        assertEquals("Group", activity.getSupportActionBar().getTitle());

        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.fontScale = 2f;
        // A font scale of 2 is pushed in, but the screen's resources keep scale 1.
        activity.getResources().updateConfiguration(config, null);
        assertEquals(1f, activity.getResources().getConfiguration().fontScale, 0f);
    }
}
