/*
 * Covers finding friends through a linked SNS and following all of them. The first test links
 * several accounts to Twitter (10) and Facebook (30), then signs up the user under test. It
 * cancels and then completes a Twitter login from the find-friends screen, opens the
 * joined-friends list and taps follow-all, and then repeats this for Facebook. The second test
 * opens the list fragment directly and checks that it leaves out blocked accounts and accounts not
 * linked to that SNS.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import static jp.co.dradanor.Snapeee.activity.fragment.main.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.FriendListSnsJoinedFragment;
import jp.co.dradanor.Snapeee.activity.sns.FacebookLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.TwitterLoginActivity;
import stubserver.User;

/** Friends from a linked SNS, followed all at once. */
@RunWith(RobolectricTestRunner.class)
public class SettingSnsFriendFragmentTest {

    @Rule
    public final TestRule settings = rule();

    /** Taps the SNS on the find-friends screen and waits for the friend list it opens. */
    private static StandardActivity friends(StandardActivity screen, int row) {
        tap(screen, row);
        StandardActivity list = next();
        FriendListSnsJoinedFragment f = fragment(list);
        // The list loads asynchronously, so this waits for an adapter that has at least one row.
        until(() -> f.getListAdapter() != null && f.getListAdapter().getCount() > 0);
        return list;
    }

    /** The userseqs of the friend list's rows. */
    private static List<String> listed(StandardActivity list) {
        FriendListSnsJoinedFragment f = fragment(list);
        List<String> seqs = new ArrayList<>();
        // Collects each row's seq in adapter order, so containment checks can be made against
        // User.seq.
        for (int i = 0; i < f.getListAdapter().getCount(); i++) seqs.add(f.getListAdapter().getItem(i).getSeq());
        return seqs;
    }

    @Test
    public void findSnsFriendsAndFollowThemAll() throws Exception {
        // After these links, mai, rin and jun are on sns 10 and jun and ken are on sns 30.
        User mai = signUp("mai", "mai01", "pw1111");
        User jun = signUp("jun", "jun01", "pw2222");
        User ken = signUp("ken");
        User rin = signUp("rin"); // no login id, as an account made through an SNS
        link(mai, 10, "mai_tw");
        link(rin, 10, "rin_tw");
        link(jun, 10, "jun_tw");
        link(jun, 30, "Jun FB");
        link(ken, 30, "Ken FB");
        User me = signUp("aki");
        StandardActivity settings = openSettings();
        tap(settings, R.setting.findFriends);
        StandardActivity screen = next();
        assertTrue(fragment(screen) instanceof SettingSnsFriendFragment);

        tap(screen, R.setting_sns.ll_twitter);
        // The first login is cancelled, so the second tap has to start the login again.
        loginReturns(screen, TwitterLoginActivity.class, null);
        tap(screen, R.setting_sns.ll_twitter);
        loginReturns(screen, TwitterLoginActivity.class, new Intent().putExtra("sns_id", 10)
                .putExtra("oauth_token", "t").putExtra("oauth_token_secret", "s").putExtra("user_nm", "aki_tw"));
        until(() -> me.sns.containsKey(10));

        StandardActivity list = friends(screen, R.setting_sns.ll_twitter);
        assertTrue(listed(list).containsAll(java.util.Arrays.asList(mai.seq, jun.seq, rin.seq)));
        // ken is linked only to Facebook, so the Twitter list leaves him out.
        assertFalse(listed(list).contains(ken.seq));
        tap(list, R.invite_user.allfollowBtn);
        // Following all of them closes the list screen.
        until(list::isFinishing);
        assertTrue(me.follows.contains(mai.seq) && me.follows.contains(jun.seq) && me.follows.contains(rin.seq));
        assertFalse(me.follows.contains(ken.seq));

        tap(screen, R.setting_sns.ll_facebook);
        loginReturns(screen, FacebookLoginActivity.class, new Intent().putExtra("sns_id", 30)
                .putExtra("oauth_token", "fb"));
        until(() -> me.sns.containsKey(30));
        list = friends(screen, R.setting_sns.ll_facebook);
        tap(list, R.invite_user.allfollowBtn);
        until(list::isFinishing);
        // jun was already followed through Twitter, so ken is the new follow here.
        assertTrue(me.follows.contains(ken.seq));
    }

    @Test
    public void onlyAccountsLinkedToThatSnsAndNotBlockedAreListed() throws Exception {
        User linked = signUp("tomo");
        User blocked = signUp("gen");
        User unlinked = signUp("sae");
        link(linked, 10, "tomo_tw");
        link(blocked, 10, "gen_tw");
        User me = signUp("ichi");
        link(me, 10, "ichi_tw");
        // The block is added under the server's lock, and relogin then loads it into the app.
        synchronized (server().state) {
            me.blocks.add(blocked.seq);
        }
        relogin(me);
        // Opens the joined-friends list for sns 10 directly, without going through the
        // find-friends screen.
        StandardActivity.open(RuntimeEnvironment.getApplication(), FriendListSnsJoinedFragment.newInstance(10));
        StandardActivity list = next();
        FriendListSnsJoinedFragment f = fragment(list);
        until(() -> f.getListAdapter() != null && f.getListAdapter().getCount() > 0);
        // settle lets a later page or a refresh finish, so the exclusions are checked against the
        // final rows.
        settle();
        assertTrue(listed(list).contains(linked.seq));
        assertFalse(listed(list).contains(blocked.seq));
        assertFalse(listed(list).contains(unlinked.seq));
    }
}
