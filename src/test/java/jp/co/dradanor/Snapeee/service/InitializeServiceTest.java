/*
 * Runs InitializeService against the stub server and checks what its daily call leaves behind:
 * preferences, the GCM id sent on the next day's call, and the dialog screens for an update or a
 * withdrawn user. Started services queue on the shadow application until StartedServices.run
 * executes them. runUntilInitialized waits until the last-run preference equals today's
 * App.MONTH/App.DAY. Offline runs point the default ProxySelector at a closed port so the server
 * call fails. Tests that change server.state for one run undo it in finally, so other tests see
 * the default server.
 */
package jp.co.dradanor.Snapeee.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.StartedServices;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.TestUsers;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.bean.Initialize;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.service.dialogActivity.InvaliduserDialogActivity;
import jp.co.dradanor.Snapeee.service.dialogActivity.NotificationUpdateDialogActivity;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import stubserver.Server;
import stubserver.State;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class InitializeServiceTest {
    private Server server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The month/day of the last successful run, or null before any run.
     */
    private String lastDay() {
        return PreferenceUtil.read(app, InitializeService.PRE_LASTDETE);
    }

    /** Runs what the app started (the service, then GCM's delivery) until today is recorded. */
    private void runUntilInitialized() throws Exception {
        // The first run executes the queued service; the second executes what the service queued
        // in turn.
        StartedServices.run();
        // Compares strings such as "3/14"; the test fails if they do not match within 5000 ms.
        assertTrue(TestServer.until(() -> (App.MONTH + "/" + App.DAY).equals(lastDay()), 5000));
        StartedServices.run();
    }

    /** Starts the service as HostActivity does and lets it run until its server call has failed. */
    private void initializeWhileOffline() throws Exception {
        // Binds a free port and closes it at once, so connections that go through the default
        // proxy selector are sent to a port with no listener.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ProxySelector online = ProxySelector.getDefault();
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", closed.getLocalPort())));
        try {
            // Read before the start; the wait below ends once the failure has changed the counter.
            int before = PreferenceUtil.readInt(app, "InitializeService_errorCount");
            app.startService(new Intent(app, InitializeService.class));
            StartedServices.run();
            TestServer.until(() -> PreferenceUtil.readInt(app, "InitializeService_errorCount") != before, 5000);
            // Lets the service finish what follows the failure, such as queuing its next start,
            // before the checks.
            TestServer.settle(300);
        } finally {
            // Restored even if the wait throws, so later tests reach the stub server.
            ProxySelector.setDefault(online);
        }
    }

    /** Whether the app has asked for this service since the last look, forgetting what it asked. */
    private boolean started(Class<?> service) {
        boolean found = false;
        // getNextStartedService consumes the queue, so this loop drains it completely; |= keeps
        // going past a match so no stale start is left for the next look.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            // Starts without an explicit component are skipped.
            found |= i.getComponent() != null && i.getComponent().getClassName().equals(service.getName());
        }
        return found;
    }

    private Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void dailyInitialisation() throws Exception {
        User me = TestUsers.signIn("hana");
        Robolectric.buildActivity(HostActivity.class).setup();
        runUntilInitialized();

        // the palette's packs (none got yet) and the templates on offer
        TestServer.until(() -> PreferenceUtil.read(app, "items") != null
                && PreferenceUtil.read(app, "pre_initialize_photocode") != null, 3000);
        // "[]": the user has no packs yet.
        assertEquals("[]", PreferenceUtil.read(app, "items"));
        assertTrue(new JSONArray(PreferenceUtil.read(app, "pre_initialize_photocode")).length() > 0);
        new JSONArray(PreferenceUtil.read(app, "pop_hashtags")); // the tags the tag input suggests
        assertEquals(State.POINT_SNAP_POST, PreferenceUtil.readInt(app, Initialize.PRE_POINT_SNAPPOST)); // what a public snap earns
        // GCM registration reached the app; the next day's call sends the id to the server
        assertTrue(TestServer.until(() -> GCMRegistrar.getRegistrationId(app).length() > 0, 3000));
        String regId = GCMRegistrar.getRegistrationId(app);
        // "0/0" makes the next HostActivity start run the service again, as on a new day.
        PreferenceUtil.write(app, InitializeService.PRE_LASTDETE, "0/0");
        Robolectric.buildActivity(HostActivity.class).setup();
        runUntilInitialized();
        // The stub user now holds the same registration id that the app got.
        assertEquals(regId, me.registrationId);
    }

    @Test
    public void updatePrompt() throws Exception {
        TestUsers.signIn("hana");
        Robolectric.buildActivity(HostActivity.class).setup();
        // A version code one above the app's own brings the update prompt; reset in finally.
        server.state.newApp = String.valueOf(App.VERSION_CODE + 1);
        try {
            runUntilInitialized();
        } finally {
            server.state.newApp = null;
        }
        Intent prompt = nextStartedActivity();
        assertEquals(NotificationUpdateDialogActivity.class.getName(), prompt.getComponent().getClassName());
        FragmentActivity dialog = Robolectric.buildActivity(NotificationUpdateDialogActivity.class, prompt).setup().get();
        TestServer.settle(100);
        // The popup is the dialog screen's first fragment; the 100 ms settle lets it attach before
        // the lookup.
        View popup = dialog.getSupportFragmentManager().getFragments().get(0).getView();
        assertTrue(((TextView) popup.findViewById(R.popup.text)).getText().toString().contains("Google play"));
        View later = popup.findViewById(R.popup.laterBtn);
        // For an ordinary newer version the "later" button shows, and tapping it finishes the
        // dialog.
        assertEquals(View.VISIBLE, later.getVisibility());
        later.performClick();
        assertTrue(dialog.isFinishing());
    }

    // --- the rules the jobs rest on

    @Test
    public void initialisationRunsOncePerDay() throws Exception {
        TestUsers.signIn("hana");
        // "0/0" forces this first start to run the service; the start after it, on the same day,
        // must queue none.
        PreferenceUtil.write(app, InitializeService.PRE_LASTDETE, "0/0");
        Robolectric.buildActivity(HostActivity.class).setup();
        // peek leaves the start in the queue for runUntilInitialized to execute.
        assertTrue(shadowOf(app).peekNextStartedService() != null);
        runUntilInitialized();
        Robolectric.buildActivity(HostActivity.class).setup();
        assertFalse(started(InitializeService.class));
    }

    @Test
    public void failedInitialisationRetriesUpToFiveTimes() throws Exception {
        TestUsers.signIn("hana");
        initializeWhileOffline();
        // One failure moves the counter from 0 to 1 and queues another service start as the retry.
        assertEquals(1, PreferenceUtil.readInt(app, "InitializeService_errorCount"));
        assertTrue(started(InitializeService.class));

        // With the counter at 5, the next failure resets it to 0, queues no start and records no
        // date.
        PreferenceUtil.write(app, "InitializeService_errorCount", 5);
        initializeWhileOffline();
        assertEquals(0, PreferenceUtil.readInt(app, "InitializeService_errorCount"));
        assertFalse(started(InitializeService.class));
        assertNull(lastDay());
    }

    @Test
    public void invalidUserIsLoggedOutByTheDialog() throws Exception {
        User me = TestUsers.signIn("hana");
        // The server now treats this user as withdrawn. The service opens
        // InvaliduserDialogActivity, whose positive button logs out and reopens HostActivity with
        // SAVE_ISLOGOUT set.
        me.withdrawn = true;
        app.startService(new Intent(app, InitializeService.class));
        runUntilInitialized();
        Intent dialogIntent = nextStartedActivity();
        assertEquals(InvaliduserDialogActivity.class.getName(), dialogIntent.getComponent().getClassName());
        Robolectric.buildActivity(InvaliduserDialogActivity.class, dialogIntent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.settle(100);
        assertFalse(HostUser.isLogin());
        assertTrue(nextStartedActivity().getBooleanExtra(HostActivity.SAVE_ISLOGOUT, false));
    }

    @Test
    public void versionCode999ForcesTheUpdate() throws Exception {
        TestUsers.signIn("hana");
        // With "999" the dialog hides the later button. Update opens the market page and finishes
        // the dialog.
        server.state.newApp = "999";
        try {
            app.startService(new Intent(app, InitializeService.class));
            runUntilInitialized();
        } finally {
            server.state.newApp = null;
        }
        FragmentActivity dialog = Robolectric.buildActivity(NotificationUpdateDialogActivity.class, nextStartedActivity()).setup().get();
        TestServer.settle(100);
        View popup = dialog.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals(View.GONE, popup.findViewById(R.popup.laterBtn).getVisibility());
        popup.findViewById(R.popup.updateBtn).performClick();
        assertEquals("market://details?id=jp.co.dradanor.Snapeee", nextStartedActivity().getDataString());
        assertTrue(dialog.isFinishing());
    }
}
