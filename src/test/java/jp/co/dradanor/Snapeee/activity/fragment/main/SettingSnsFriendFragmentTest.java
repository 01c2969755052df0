package jp.co.dradanor.Snapeee.activity.fragment.main;

import static jp.co.dradanor.Snapeee.activity.fragment.main.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.FriendListSnsJoinedFragment;
import jp.co.dradanor.Snapeee.activity.sns.FacebookLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.TwitterLoginActivity;
import stubserver.User;

/** J66: friends from a linked SNS, followed all at once. */
@RunWith(RobolectricTestRunner.class)
public class SettingSnsFriendFragmentTest {

    @Before
    public void setUp() throws Exception {
        fresh();
    }

    /** Taps the SNS on the find-friends screen and waits for the friend list it opens. */
    private static StandardActivity friends(StandardActivity screen, int row) {
        tap(screen, row);
        StandardActivity list = next();
        FriendListSnsJoinedFragment f = fragment(list);
        until(() -> f.getListAdapter() != null && f.getListAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void findSnsFriendsAndFollowThemAll_J66() throws Exception {
        User mai = signUp("mai", "mai01", "pw1111");
        User jun = signUp("jun", "jun01", "pw2222");
        User ken = signUp("ken");
        link(mai, 10, "mai_tw");
        link(jun, 10, "jun_tw");
        link(jun, 30, "Jun FB");
        link(ken, 30, "Ken FB");
        User me = signUp("aki");
        StandardActivity settings = openSettings();
        tap(settings, R.setting.findFriends);
        StandardActivity screen = next();
        assertTrue(fragment(screen) instanceof SettingSnsFriendFragment);

        tap(screen, R.setting_sns.ll_twitter);
        loginReturns(screen, TwitterLoginActivity.class, null);
        tap(screen, R.setting_sns.ll_twitter);
        loginReturns(screen, TwitterLoginActivity.class, new Intent().putExtra("sns_id", 10)
                .putExtra("oauth_token", "t").putExtra("oauth_token_secret", "s").putExtra("user_nm", "aki_tw"));
        until(() -> me.sns.containsKey(10));

        StandardActivity list = friends(screen, R.setting_sns.ll_twitter);
        assertEquals(2, ((FriendListSnsJoinedFragment) fragment(list)).getListAdapter().getCount());
        tap(list, R.invite_user.allfollowBtn);
        until(list::isFinishing);
        assertTrue(me.follows.contains(mai.seq) && me.follows.contains(jun.seq));
        assertFalse(me.follows.contains(ken.seq));

        tap(screen, R.setting_sns.ll_facebook);
        loginReturns(screen, FacebookLoginActivity.class, new Intent().putExtra("sns_id", 30)
                .putExtra("oauth_token", "fb"));
        until(() -> me.sns.containsKey(30));
        list = friends(screen, R.setting_sns.ll_facebook);
        tap(list, R.invite_user.allfollowBtn);
        until(list::isFinishing);
        assertTrue(me.follows.contains(ken.seq));
    }
}
