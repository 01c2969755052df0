package jp.co.dradanor.Snapeee.activity.fragment.main;

import static jp.co.dradanor.Snapeee.activity.fragment.main.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.FriendListSnsUnjoinedFragment;
import stubserver.User;

/** J67: inviting friends through a linked SNS. */
@RunWith(RobolectricTestRunner.class)
public class SettingInviteFriendFragmentTest {

    @Rule
    public final TestRule settings = rule();

    private static StandardActivity openInvite() {
        StandardActivity settings = openSettings();
        tap(settings, R.setting.inviteFriends);
        StandardActivity screen = next();
        assertTrue(fragment(screen) instanceof SettingInviteFriendFragment);
        return screen;
    }

    /** Taps the SNS row, "tell friends about the app", and confirms the post. */
    private static void postInvite(StandardActivity screen, int row) {
        tap(screen, row);
        choose(0);
        yes();
        until(() -> text(R.string.send_success).equals(Steps.toast()));
    }

    @Test
    public void inviteFriendsThroughLinkedSns_J67() throws Exception {
        User u = signUp("yui");
        link(u, 10, "yui_tw");
        link(u, 30, "Yui FB");
        relogin(u);
        StandardActivity screen = openInvite();
        assertEquals(View.GONE, screen.findViewById(R.setting_invite_friend.ll_gree).getVisibility());
        assertEquals(text(R.string.invite_from).replace("{{args}}", text(R.string.sns_twitter)),
                ((android.widget.TextView) screen.findViewById(R.setting_invite_friend.txt_twitter)).getText().toString());
        postInvite(screen, R.setting_invite_friend.ll_twitter);
        postInvite(screen, R.setting_invite_friend.ll_facebook);

        // Choosing friends one by one: nobody is checked, so nothing is sent and the list closes.
        tap(screen, R.setting_invite_friend.ll_facebook);
        choose(1);
        StandardActivity list = next();
        assertTrue(fragment(list) instanceof FriendListSnsUnjoinedFragment);
        settle();
        headerNext(list);
        assertTrue(list.isFinishing());
    }

    @Test
    public void anInviteToAnSnsUnlinkedMeanwhileFails() throws Exception {
        User u = signUp("rei");
        link(u, 10, "rei_tw");
        relogin(u);
        StandardActivity screen = openInvite();
        synchronized (server().state) {
            u.sns.remove(10);
        }
        tap(screen, R.setting_invite_friend.ll_twitter);
        choose(0);
        yes();
        until(() -> text(R.string.error).equals(Steps.toast()));
    }
}
