package jp.co.dradanor.Snapeee.activity.fragment.main;

import static jp.co.dradanor.Snapeee.TestApp.app;
import static jp.co.dradanor.Snapeee.TestApp.launch;
import static jp.co.dradanor.Snapeee.TestApp.nextStarted;
import static jp.co.dradanor.Snapeee.TestApp.shown;
import static jp.co.dradanor.Snapeee.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.AlertDialog;
import android.content.Intent;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.TestApp;
import jp.co.dradanor.Snapeee.activity.DummyTimelineActivity;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.ReopeningFragment;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    @Before
    public void setUp() {
        TestApp.reset();
    }

    @After
    public void tearDown() {
        TestApp.reset();
    }

    /** The settings, from the host's header button. */
    private static StandardActivity settings() throws Exception {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.findViewById(R.actionbar.menu2).performClick();
        StandardActivity settings = launch(nextStarted());
        assertTrue(shown(settings, R.id.main_fragment_content) instanceof SettingFragment);
        return settings;
    }

    @Test
    public void logOut_J10() throws Exception {
        TestApp.signIn(TestApp.account("hana", "pass1"));
        settings().findViewById(R.setting.logout).performClick();
        assertEquals(app().getString(R.string.logout_check), TestApp.message(TestApp.dialog()));
        TestApp.tapDialog(AlertDialog.BUTTON_POSITIVE);

        assertFalse(HostUser.isLogin());
        assertTrue(PreferenceUtil.readBoolean(app(), "preference_application", SettingFragment.PRE_SETTING_LOGOUT));
        Intent out = nextStarted();
        assertTrue(out.getBooleanExtra(HostActivity.SAVE_ISLOGOUT, false));
        // A host told to log out finishes in onCreate, so the system goes no further with it.
        Robolectric.buildActivity(HostActivity.class, out).create();
        DummyTimelineActivity dummy = launch(nextStarted());
        assertTrue(until(() -> shown(dummy, R.id.registContent) instanceof ReopeningFragment, 3000));
    }

    @Test
    public void anAccountWithoutAPasswordSetsOneFirst() throws Exception {
        TestApp.signUp("mio");
        settings().findViewById(R.setting.logout).performClick();
        assertEquals(app().getString(R.string.set_other_logout_not_initialize), TestApp.message(TestApp.dialog()));
        TestApp.tapDialog(AlertDialog.BUTTON_POSITIVE);

        assertTrue(HostUser.isLogin());
        StandardActivity loginInfo = launch(nextStarted());
        assertTrue(shown(loginInfo, R.id.main_fragment_content) instanceof SettingLoginInfoFragment);
    }
}
