/*
 * Follows the recommended-follow overlay from the server data to the follow it sends. mika follows
 * the signed-in user. The main screen and its tab switch enable the feature and store the pick. A
 * second HostActivity start then runs the service that adds the overlay window. overlay() finds
 * that window among the views the shadow WindowManager holds, by the user layout inside it.
 */
package jp.co.dradanor.Snapeee.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.StartedServices;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.TestUsers;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import stubserver.Server;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class NotificationViewServiceTest {
    private Server server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The recommended-user window the service added over the screens, or null. */
    private View overlay() {
        // The Robolectric WindowManager record lists views added straight to the window manager,
        // as an overlay from a service is.
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View v : wm.getViews()) {
            if (v.findViewById(R.id.userLayout) != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void recommendedUserOverlay() throws Exception {
        User me = TestUsers.signIn("hana");
        User mika = TestUsers.make("mika");
        synchronized (server.state) {
            // Under the lock, because the server thread reads follows while serving requests.
            mika.follows.add(me.seq);
        }
        // the main screen's resume fetches the pick, and the news tab's header turns the
        // recommendation on for a new account, though it follows fewer than 20 users
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        ((TabHost) host.findViewById(android.R.id.tabhost)).setCurrentTab(HostActivity.PROFILE);
        // Both values come from background calls: up to 5000 ms for the enable flag, then 3000 ms
        // for the stored pick.
        assertTrue(TestServer.until(() -> PreferenceUtil.readBoolean(app, NotificationViewService.PRE_RECOMMENDFOLLOW_ENABLE), 5000));
        assertTrue(TestServer.until(() -> PreferenceUtil.read(app, "pre_recommendFollow_pickupFollowUser") != null, 3000));
        // its next start is the action point that shows it
        shadowOf(app).clearStartedServices();
        Robolectric.buildActivity(HostActivity.class).setup();
        StartedServices.run();
        assertTrue(TestServer.until(() -> overlay() != null, 9000));

        View overlay = overlay();
        assertEquals("mika follows you. Follow back?", ((TextView) overlay.findViewById(R.id.message)).getText().toString());
        overlay.findViewById(R.id.followBtn).performClick();
        // Polls until the stub server has recorded the follow back to mika.
        assertTrue(TestServer.until(() -> me.follows.contains(mika.seq), 3000));
    }
}
