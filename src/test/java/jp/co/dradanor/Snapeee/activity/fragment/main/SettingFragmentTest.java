/*
 * Robolectric tests for reaching Settings and for logging out from it. One test builds the main
 * host activity, clicks the settings button in the action bar's second slot, and checks which rows
 * are shown. The logout tests answer the confirmation dialog and follow the intents the app
 * starts. An account with a login id and password is logged out and ends on the reopening screen.
 * An account without a password stays signed in and is sent to the login-info screen first.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import static jp.co.dradanor.Snapeee.activity.fragment.main.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.DummyTimelineActivity;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.ReopeningFragment;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

/** The start of the settings jobs: the main screen's settings button; and logging out from it. */
@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {
    @Rule
    public final TestRule settings = rule();

    @Test
    public void theActionBarSettingsButtonOpensSettingsWithTheAuRowsHidden() throws Exception {
        signUp("kai", "kai01", "pw0001");
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        settle();
        View button = host.findViewById(R.actionbar.menu2);
        // The slot's tag holds its drawable id, which confirms it is the settings button before it
        // is clicked.
        assertEquals(R.drawable.header_btn_setting, button.getTag());
        button.performClick();
        StandardActivity screen = next();
        assertTrue(fragment(screen) instanceof SettingFragment);
        // For this account, which has an id and password, both au rows are hidden and the
        // login-info row is shown.
        assertEquals(View.GONE, screen.findViewById(R.setting.auCloud).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.setting.auPhotoair).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.setting.setLoginInfo).getVisibility());
    }

    @Test
    public void logOut() throws Exception {
        signUp("hana", "leaving01", "pass01");
        tap(openSettings(), R.setting.logout);
        settle();
        // The dialog's message shows which branch the logout took; this one is the plain
        // confirmation.
        assertEquals(text(R.string.logout_check), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        yes();

        assertFalse(HostUser.isLogin());
        // Logging out leaves a flag in the application preferences.
        assertTrue(PreferenceUtil.readBoolean(RuntimeEnvironment.getApplication(), "preference_application",
                SettingFragment.PRE_SETTING_LOGOUT));
        Intent out = started();
        // The next started intent tells HostActivity to handle the logout.
        assertTrue(out.getBooleanExtra(HostActivity.SAVE_ISLOGOUT, false));
        // A host told to log out finishes in onCreate, so the system goes no further with it.
        Robolectric.buildActivity(HostActivity.class, out).create();
        // Creating the host starts DummyTimelineActivity. Building it from that intent and waiting
        // should show the reopening fragment in the register container.
        DummyTimelineActivity dummy = Robolectric.buildActivity(DummyTimelineActivity.class, started()).setup().get();
        until(() -> dummy.getSupportFragmentManager().findFragmentById(R.id.registContent) instanceof ReopeningFragment);
    }

    @Test
    public void anAccountWithoutAPasswordSetsOneBeforeLoggingOut() throws Exception {
        signUp("mio");
        tap(openSettings(), R.setting.logout);
        settle();
        // Without a password, the dialog asks the user to set one instead of confirming the
        // logout.
        assertEquals(text(R.string.set_other_logout_not_initialize),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        yes();
        // Answering yes keeps the session and opens the first-time login-info screen.
        assertTrue(HostUser.isLogin());
        assertTrue(fragment(next()) instanceof SettingLoginInfoFragment);
    }
}
