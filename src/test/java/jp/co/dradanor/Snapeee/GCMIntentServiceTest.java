/*
 * Robolectric tests that hand push messages to the app as a GCM RECEIVE broadcast. They check the
 * notification the app posts and where tapping it leads. push sends the broadcast, runs the
 * services it started, and waits for notification id 1000. The tests then follow the
 * notification's content intent into activities built by Robolectric. Tests that expect a
 * notification or popup call appInBackground before push, so the process list shows the app as not
 * in front.
 */
package jp.co.dradanor.Snapeee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.dradanor.Snapeee.activity.GcmPopupActivity;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.SplashActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.ProfileListFragment;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The stub server is started before every test, since the screens opened from a push load
        // their data from it.
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The app's process as the system lists it when no screen of it is in front. */
    private void appInBackground() {
        // Importance BACKGROUND marks no screen of the app as being in front.
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // Replaces the shadow's process list, so this entry is the only one listed.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    /** GCM's delivery: the RECEIVE broadcast to the app, whose receiver hands it to GCMIntentService. */
    private Notification push(JSONObject message) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // The package goes in as the category, as it does on GCM's own RECEIVE broadcasts; the
        // payload travels as a JSON string under data.message.
        intent.addCategory(app.getPackageName());
        intent.putExtra("data.message", message.toString());
        app.sendBroadcast(intent);
        // settle lets the broadcast reach its receiver; StartedServices.run then runs the services
        // the receiver started.
        TestServer.settle(100);
        StartedServices.run();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 2000 ms. If no notification was posted, getNotification gives null, which
        // stopFlagKeepsPushesQuiet relies on.
        TestServer.until(() -> shadowOf(nm).getNotification(1000) != null, 2000);
        return shadowOf(nm).getNotification(1000);
    }

    private static JSONObject profileMessage(User target) throws Exception {
        // The object field is a JSON string inside the JSON, not a nested object; it carries the
        // target user's seq.
        return new JSONObject().put("title", "News").put("message", target.name + " followed you").put("action_id", 60)
                .put("object", new JSONObject().put("target_userseq", target.seq).toString());
    }

    private static Intent tapped(Notification n) {
        // The intent saved in the notification's PendingIntent, which is what a tap would send.
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushOpensTheScreenItNames() throws Exception {
        TestUsers.signIn("hana");
        User mika = TestUsers.make("mika");
        appInBackground();
        Notification n = push(profileMessage(mika));
        assertEquals("News", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("mika followed you", n.extras.getString(Notification.EXTRA_TEXT));

        // HostActivity, built with the tapped intent, starts the next screen; the test builds that
        // StandardActivity from the started intent.
        HostActivity host = Robolectric.buildActivity(HostActivity.class, tapped(n)).setup().get();
        Intent screen = shadowOf(host).getNextStartedActivity();
        StandardActivity standard = Robolectric.buildActivity(StandardActivity.class, screen).setup().get();
        TestServer.settle(300);
        Fragment shown = standard.getSupportFragmentManager().getFragments().get(0);
        assertTrue(shown instanceof ProfileListFragment);
        // The profile loads from the stub server, so the test waits up to 3000 ms for the name to
        // appear.
        TestServer.until(() -> TestViews.shows(shown.getView(), "mika"), 3000);
        assertTrue(TestViews.shows(shown.getView(), "mika"));
    }

    // --- the rules the job rests on

    @Test
    public void signedOutTapGoesThroughTheSplash() throws Exception {
        // No user is signed in here, so the tap intent leads to SplashActivity and carries
        // save_openByGCM set to true.
        appInBackground();
        Notification n = push(profileMessage(TestUsers.make("mika")));
        assertEquals(SplashActivity.class.getName(), tapped(n).getComponent().getClassName());
        assertTrue(tapped(n).getBooleanExtra("save_openByGCM", false));
    }

    @Test
    public void stopFlagKeepsPushesQuiet() throws Exception {
        TestUsers.signIn("hana");
        // With this preference set, no notification 1000 appears, and push gives null after its
        // wait.
        PreferenceUtil.write(app, "preference_application", "pre_serverNotificationStop", true);
        assertNull(push(profileMessage(TestUsers.make("mika"))));
    }

    @Test
    public void standingMessageOpensThePopupWhenTheAppIsClosed() throws Exception {
        TestUsers.signIn("hana");
        User mika = TestUsers.make("mika");
        appInBackground();
        // is_stand set to 1 makes the app start GcmPopupActivity in addition to any notification;
        // the test waits for that start.
        push(profileMessage(mika).put("is_stand", 1));
        TestServer.until(() -> shadowOf(app).peekNextStartedActivity() != null, 2000);
        Intent popupIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(GcmPopupActivity.class.getName(), popupIntent.getComponent().getClassName());
        GcmPopupActivity popup = Robolectric.buildActivity(GcmPopupActivity.class, popupIntent).setup().get();
        assertEquals("mika followed you", ((TextView) popup.findViewById(R.popup.message)).getText().toString());
        // Tapping OK should start HostActivity with the message's action_id and close the popup.
        popup.findViewById(R.popup.okBtn).performClick();
        Intent opened = shadowOf(popup).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(60, opened.getIntExtra("action_id", -1));
        assertTrue(popup.isFinishing());
    }
}
