/*
 * Checks where the splash screen sends the user. launch() builds SplashActivity and returns the
 * next intent it started. With no stored login the next screen is DummyTimelineActivity; after
 * HostUser.loginByJson it is HostActivity. Each test then builds the target screen from that
 * intent and settles, so its startup and background work run.
 */
package jp.co.dradanor.Snapeee.activity;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.content.Intent;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.context.HostUser;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Intent launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return Shadows.shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void freshInstallOpensTheDummyTimeline() throws Exception {
        Intent next = launch();
        assertEquals(DummyTimelineActivity.class.getName(), next.getComponent().getClassName());
        // Building the dummy timeline from the splash intent checks that it starts; the settle of
        // 1500 gives its background calls time to run.
        Robolectric.buildActivity(DummyTimelineActivity.class, next).setup();
        TestServer.settle(1500);
    }

    @Test
    public void signedInUserOpensHost() throws Exception {
        // Stores a minimal login response with a userseq, a name, a token and empty text fields
        // before the splash runs, so the splash finds a signed-in user.
        HostUser.loginByJson(RuntimeEnvironment.getApplication(), new JSONObject().put("result", true)
                .put("userseq", "5").put("user_id", "").put("user_nm", "hana").put("memo", "")
                .put("user_image_url", "").put("authtoken", "t"));
        Intent next = launch();
        assertEquals(HostActivity.class.getName(), next.getComponent().getClassName());
        // The host screen is built from the splash intent and given 1500 to settle, like the dummy
        // timeline above.
        Robolectric.buildActivity(HostActivity.class, next).setup();
        TestServer.settle(1500);
    }
}
