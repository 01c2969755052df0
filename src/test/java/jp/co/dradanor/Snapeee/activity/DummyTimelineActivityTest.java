/*
 * Drives the signed-out dummy timeline against the stub server through two paths: the
 * introduction, with a screen turn in the middle, ending on the nickname step; and the reopening
 * screen shown after a logout, whose restart button leads to the login screen and whose register
 * button pushes the nickname step. Each test builds its own activity into the shared field that
 * onTop reads, so onTop may only be polled after that assignment.
 */
package jp.co.dradanor.Snapeee.activity;

import static jp.co.dradanor.Snapeee.TestApp.app;
import static jp.co.dradanor.Snapeee.TestApp.launch;
import static jp.co.dradanor.Snapeee.TestApp.nextStarted;
import static jp.co.dradanor.Snapeee.TestApp.shown;
import static jp.co.dradanor.Snapeee.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.support.v4.app.Fragment;
import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.TestApp;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.fragment.main.SettingFragment;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.AppIntroductionFragment;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.LoginFragment;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.RegistInputNicknameFragment;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.ReopeningFragment;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class DummyTimelineActivityTest {

    private DummyTimelineActivity dummy;

    /**
     * The stub server is started before every test so the activity's requests get answers.
     */
    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Reads the fragment currently in registContent; while none is there yet it is null, which
     * fails every instanceof check, so until simply keeps waiting.
     */
    private Fragment onTop() {
        return shown(dummy, R.id.registContent);
    }

    @Test
    public void watchTheIntroduction() throws Exception {
        // The controller is kept, not only its activity, because the test recreates this same
        // activity later.
        ActivityController<DummyTimelineActivity> controller = Robolectric.buildActivity(DummyTimelineActivity.class).setup();
        dummy = controller.get();
        assertTrue(until(() -> onTop() instanceof AppIntroductionFragment, 3000));
        // Turned while the pictures run, the screen is built again and still ends on the nickname.
        dummy = controller.recreate().get();
        // The wait is longer than the 3000 ms above, since the introduction has to run to its end
        // before the nickname step shows.
        assertTrue(until(() -> onTop() instanceof RegistInputNicknameFragment, 10000));
    }

    @Test
    public void comeBackAfterLoggingOut() throws Exception {
        // Setting the logout flag in preference_application before the activity is built is what
        // makes it open on the reopening screen instead of the introduction.
        PreferenceUtil.write(app(), "preference_application", SettingFragment.PRE_SETTING_LOGOUT, true);
        dummy = Robolectric.buildActivity(DummyTimelineActivity.class).setup().get();
        assertTrue(until(() -> onTop() instanceof ReopeningFragment, 3000));

        dummy.findViewById(R.popup.restart).performClick();
        // The restart button starts another activity; launch builds it from the started intent so
        // its fragment can be checked.
        StandardActivity login = launch(nextStarted());
        assertTrue(shown(login, R.id.main_fragment_content) instanceof LoginFragment);

        // The same dummy is used again for the register button after restart has been tried.
        dummy.findViewById(R.popup.regist).performClick();
        assertTrue(until(() -> onTop() instanceof RegistInputNicknameFragment, 2000));
        assertEquals(2, dummy.getSupportFragmentManager().getBackStackEntryCount());
    }
}
