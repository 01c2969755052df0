/*
 * Checks an event channel's three tabs with Robolectric against the stub server, which starts
 * before each test. Three users sign up, two snaps are posted under tagseq 1 and one under tagseq
 * 2, and two users push dan's curry. The test opens the "Food" event from hana's host screen. It
 * checks the new tab lists only the event's snaps, newest first, and that the popular tab puts the
 * pushed curry on top. It also checks that the participants tab lists both posters. Each test
 * signs out afterwards so the session does not leak into the next.
 */
package jp.co.dradanor.Snapeee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.dradanor.Snapeee.Screens;
import jp.co.dradanor.Snapeee.ServerCalls;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.fragment.list.EventJoinUserListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.EventTimelineListFragment;
import jp.co.dradanor.Snapeee.bean.FollowUser;

@RunWith(RobolectricTestRunner.class)
public class SnapeeeChannelActivityTest {

    @After
    public void tearDown() throws Exception {
        Screens.signOut();
    }

    @Before
    public void setUp() {
        TestServer.start();
    }

    @Test
    public void eventNewPopularParticipants() throws Exception {
        JSONObject me = ServerCalls.signUp("hana");
        JSONObject bob = ServerCalls.signUp("bob");
        JSONObject dan = ServerCalls.signUp("dan");
        ServerCalls.post(bob, "bob ramen", "tagseq", "1");
        JSONObject curry = ServerCalls.post(dan, "dan curry", "tagseq", "1");
        ServerCalls.post(bob, "bob sky", "tagseq", "2");
        // Two pushes, from hana and bob, make curry the most pushed snap; ramen gets none.
        ServerCalls.call(me, "snap/push/create", "snapseq", curry.getString("snapseq"), "feeling_id", "30");
        ServerCalls.call(bob, "snap/push/create", "snapseq", curry.getString("snapseq"), "feeling_id", "10");
        Activity food = Screens.openEvent(Screens.host(me), "Food");

        ListView fresh = Screens.<EventTimelineListFragment>tab(food, AbstractEventHostActivity.TAB_NEW).getListView();
        assertTrue(Screens.until(fresh, "bob ramen"));
        List<String> titles = Screens.titles(fresh);
        // Curry was posted after ramen, so a newest-first list puts it higher.
        assertTrue(titles.indexOf("dan curry") < titles.indexOf("bob ramen"));
        // Sky was posted under tagseq 2, so it is outside this event's list.
        assertFalse(titles.contains("bob sky"));

        Screens.tapTab(food, AbstractEventHostActivity.TAB_POPLAR);
        ListView popular = Screens.<EventTimelineListFragment>tab(food, AbstractEventHostActivity.TAB_POPLAR).getListView();
        assertTrue(Screens.until(popular, "bob ramen"));
        // On the popular tab the twice-pushed curry must be first, ahead of the unpushed ramen.
        assertEquals("dan curry", Screens.titles(popular).get(0));

        Screens.tapTab(food, AbstractEventHostActivity.TAB_USER);
        ListView users = Screens.<EventJoinUserListFragment>tab(food, AbstractEventHostActivity.TAB_USER).getListView();
        // Participants load in the background, so bob's row is awaited for up to 8000; dan's row
        // is then looked up in the same list.
        assertTrue(TestServer.until(() -> Screens.position(users, u -> u instanceof FollowUser && "bob".equals(((FollowUser) u).getUser_nm())) >= 0, 8000));
        assertTrue(Screens.position(users, u -> u instanceof FollowUser && "dan".equals(((FollowUser) u).getUser_nm())) >= 0);
    }
}
