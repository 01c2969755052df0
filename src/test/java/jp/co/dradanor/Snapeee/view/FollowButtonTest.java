/*
 * Checks follow buttons on profile boards, follower rows and recommended-user rows against the
 * stub server's State. Each test taps through the screens and then reads the state's follow sets
 * and news list directly, so results are checked on the server as well as in the button's text.
 * Other users are signed up first, and the acting user is signed in last, before any screen is
 * opened.
 */
package jp.co.dradanor.Snapeee.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.Screens;
import jp.co.dradanor.Snapeee.ServerContent;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.FollowerUserListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.ProfileListFragment;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class FollowButtonTest {
    /**
     * Reassigned before every test from the server that setUp starts, so no follow or news data
     * crosses tests.
     */
    private State state;

    @Before
    public void setUp() {
        state = TestServer.start().state;
    }

    private boolean follows(JSONObject a, JSONObject b) throws Exception {
        // Looks up a's follow set by userseq and checks it for b's userseq.
        return state.users.get(a.getString("userseq")).follows.contains(b.getString("userseq"));
    }

    @Test
    public void followAndUnfollow() throws Exception {
        JSONObject bob = ServerContent.signUp("bob");
        JSONObject carol = ServerContent.signUp("carol");
        JSONObject alice = Screens.signIn("alice");

        StandardActivity board = Screens.open(ProfileListFragment.newInstance(bob.getString("userseq"), false, false));
        FollowButton button = (FollowButton) board.findViewById(R.profile.followBtn);
        // Alice does not follow bob yet, so the button starts on "Follow" and one tap must switch
        // it to "Unfollow".
        assertTrue(Screens.texts(button).contains("Follow"));
        Screens.tap(button);
        assertTrue(follows(alice, bob));
        assertTrue(Screens.texts(button).contains("Unfollow"));

        // A second board for carol checks that follows are kept per user: unfollowing bob later
        // must leave carol followed.
        StandardActivity other = Screens.open(ProfileListFragment.newInstance(carol.getString("userseq"), false, false));
        Screens.tap(other.findViewById(R.profile.followBtn));
        assertTrue(follows(alice, carol));

        // The first board's button still toggles after another board has been opened.
        Screens.tap(button);
        assertFalse(follows(alice, bob));
        assertTrue(follows(alice, carol));
        assertTrue(Screens.texts(button).contains("Follow"));
    }

    /** A row's button follows and unfollows too; a follow tells the followed user, an unfollow does not, and the counters on both boards move. */
    @Test
    public void followCountsAndNews() throws Exception {
        JSONObject bob = ServerContent.signUp("bob");
        JSONObject fan = ServerContent.signUp("fan");
        ServerContent.as(fan, "user/follow/create", "target_userseq", bob.getString("userseq"));
        JSONObject alice = Screens.signIn("alice");
        // Snapshot taken after fan's follow of bob, so only news caused by alice's taps is counted
        // below.
        int news = state.news.size();

        StandardActivity followers = Screens.open(FollowerUserListFragment.newInstance(bob.getString("userseq")));
        ListView list = (ListView) followers.findViewById(android.R.id.list);
        // Skipping the header views makes this the first data row, which must be fan, bob's only
        // follower.
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertTrue(Screens.texts(row).contains("fan"));
        Screens.tap(row.findViewById(R.userlist.followBtn));
        assertTrue(follows(alice, fan));
        // A follow adds one news entry, and the unfollow that comes next leaves the count at news
        // + 1.
        assertEquals(news + 1, state.news.size());
        Screens.tap(row.findViewById(R.userlist.followBtn));
        assertFalse(follows(alice, fan));
        assertEquals(news + 1, state.news.size());
        // The third tap follows again, so alice ends up following fan for the counter checks
        // below.
        Screens.tap(row.findViewById(R.userlist.followBtn));

        StandardActivity fanBoard = Screens.open(ProfileListFragment.newInstance(fan.getString("userseq"), false, false));
        // Fan follows bob and is followed by alice, giving 1 and 1. Alice follows only fan and has
        // no followers, giving 1 and 0.
        assertEquals("1", text(fanBoard, R.profile.followCnt));
        assertEquals("1", text(fanBoard, R.profile.followerCnt));
        StandardActivity mine = Screens.open(ProfileListFragment.newInstance(alice.getString("userseq"), false, false));
        assertEquals("1", text(mine, R.profile.followCnt));
        assertEquals("0", text(mine, R.profile.followerCnt));
    }

    private static String text(StandardActivity activity, int id) {
        // Reads the shown text of a TextView; any other view type at that id throws
        // ClassCastException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The recommended users shown before a user search follow from their rows too. */
    @Test
    public void followFromRecommendedUsers() throws Exception {
        JSONObject alice = Screens.signIn("alice");
        StandardActivity search = Screens.open(jp.co.dradanor.Snapeee.activity.fragment.main.SearchSnapeeeUserFragment.newInstance());
        ListView list = (ListView) search.findViewById(android.R.id.list);
        View row = list.getChildAt(list.getHeaderViewsCount());
        // The name is read before the tap because the server state is then searched by name, not
        // by userseq.
        String name = ((TextView) row.findViewById(R.recommeduser.tv_username)).getText().toString();
        Screens.tap(row.findViewById(R.recommeduser.followBtn));
        stubserver.User followed = null;
        // If several users share the name, the last one wins. If none matches, followed stays null
        // and the next line throws NullPointerException instead of failing an assertion.
        for (stubserver.User u : state.users.values()) {
            if (u.name.equals(name)) followed = u;
        }
        assertTrue(state.users.get(alice.getString("userseq")).follows.contains(followed.seq));
        assertTrue(Screens.texts(row.findViewById(R.recommeduser.followBtn)).contains("Unfollow"));
    }
}
