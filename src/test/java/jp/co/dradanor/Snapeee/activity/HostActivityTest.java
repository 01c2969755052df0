/*
 * Tests the forced logout: the stub account is marked withdrawn or its token is dropped, then
 * HostActivity is built, its InitializeService run by hand, and the activity it starts is checked.
 * initialize expects the host's first started service to be InitializeService and returns the
 * activity that service's reply started; assertLoggedOut replays the logout intent into a new host
 * and expects DummyTimelineActivity. A third test goes through SnsApi.getAccessToken with a
 * dropped token and expects the error, the withdrawal dialog and the same hand-over.
 */
package jp.co.dradanor.Snapeee.activity;

import static jp.co.dradanor.Snapeee.TestApp.app;
import static jp.co.dradanor.Snapeee.TestApp.launch;
import static jp.co.dradanor.Snapeee.TestApp.nextStarted;
import static jp.co.dradanor.Snapeee.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.AlertDialog;
import android.content.Intent;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.TestApp;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.api.SnsApi;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.service.InitializeService;
import jp.co.dradanor.Snapeee.service.dialogActivity.InvaliduserDialogActivity;
import jp.co.dradanor.Snapeee.utility.AppException;
import stubserver.Server;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {

    private Server server;
    private User hana;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // A stub account with password pass1, signed in on the app before each test.
        hana = TestApp.account("hana", "pass1");
        TestApp.signIn(hana);
    }

    /** The host's first start of the day runs the initialize service; its answer is waited for. */
    private Intent initialize() throws Exception {
        // setup runs the host through resume, which is where it starts the initialize service.
        Robolectric.buildActivity(HostActivity.class).setup();
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(InitializeService.class.getName(), service.getComponent().getClassName());
        // The service is not run by Robolectric on its own, so it is built and its intent handled
        // here.
        Robolectric.buildIntentService(InitializeService.class, service).create().handleIntent();
        // The service's reply arrives later; the started activity is awaited for up to 5000 ms
        // before it is taken.
        assertTrue(until(() -> shadowOf(app()).peekNextStartedActivity() != null, 5000));
        return nextStarted();
    }

    /** The way out of a forced logout: the host, told to log out, hands over to the dummy timeline. */
    private static void assertLoggedOut(Intent out) throws Exception {
        assertFalse(HostUser.isLogin());
        // Only create is run, since the hand-over to the dummy timeline happens there.
        Robolectric.buildActivity(HostActivity.class, out).create();
        assertEquals(DummyTimelineActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void forcedLogoutOfAnInvalidAccount() throws Exception {
        synchronized (server.state) {
            // The withdrawn flag makes the server report the account as invalid to the initialize
            // call.
            hana.withdrawn = true;
        }
        Intent invalid = initialize();
        assertEquals(InvaliduserDialogActivity.class.getName(), invalid.getComponent().getClassName());
        launch(invalid);
        assertEquals(app().getString(R.string.error_logout_invalidaccount), TestApp.message(TestApp.dialog()));
        TestApp.tapDialog(AlertDialog.BUTTON_POSITIVE);
        Intent out = nextStarted();
        // The OK tap starts the host again with SAVE_ISLOGOUT set to true, which assertLoggedOut
        // then replays.
        assertTrue(out.getBooleanExtra(HostActivity.SAVE_ISLOGOUT, false));
        assertLoggedOut(out);
    }

    // ---- the rules the forced logout rests on

    @Test
    public void aTokenTheServerNeverGaveOutIsInvalidToo() throws Exception {
        synchronized (server.state) {
            // With the token removed from the server's table, the app's token is one the server
            // does not know.
            server.state.tokens.remove(HostUser.AUTHTOKEN);
        }
        assertEquals(InvaliduserDialogActivity.class.getName(), initialize().getComponent().getClassName());
    }

    /** An error 140 or 170 in a fetch through Api.getSSlMethod (the GREE token's way) logs out at once. */
    @Test
    public void anInvalidTokenInASslFetchForcesTheLogout() throws Exception {
        // The host is built first so there is an activity for the logout to finish.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        synchronized (server.state) {
            server.state.tokens.remove(HostUser.AUTHTOKEN);
        }
        try {
            // The request URL is built from the stub server's base with the signed-in user's seq
            // and token.
            new SnsApi().getAccessToken(server.apiBase() + "user/profile/read/?requestuserseq=" + HostUser.USERSEQ
                    + "&authtoken=" + HostUser.AUTHTOKEN);
            fail();
        } catch (AppException e) {
            // The caller only sees a network error id, while the logout itself shows as the
            // withdrawal dialog checked next.
            assertEquals(R.string.error_network_invailable, e.getErrorResId());
        }
        assertEquals(app().getString(R.string.withdrawal_finish), TestApp.message(TestApp.dialog()));
        TestApp.tapDialog(AlertDialog.BUTTON_POSITIVE);
        // Tapping OK finishes the host, signs the user out and starts the dummy timeline.
        assertTrue(host.isFinishing());
        assertFalse(HostUser.isLogin());
        assertEquals(DummyTimelineActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
