package jp.co.dradanor.Snapeee.activity.fragment.main;

import static jp.co.dradanor.Snapeee.activity.fragment.main.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;

/** The start of the settings jobs (J66–J77): the main screen's settings button. */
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
        assertEquals(R.drawable.header_btn_setting, button.getTag());
        button.performClick();
        StandardActivity screen = next();
        assertTrue(fragment(screen) instanceof SettingFragment);
        assertEquals(View.GONE, screen.findViewById(R.setting.auCloud).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.setting.auPhotoair).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.setting.setLoginInfo).getVisibility());
    }
}
