/*
 * Checks the hashtag timeline reached from the main timeline. hana follows bob but not dan; both
 * post snaps tagged nightview31, and bob also posts one tagged only noon31. Tapping "#nightview31"
 * in bob's row opens a SwitchTimelineActivity titled with the bare tag. Its list must hold dan's
 * snap as well, start with bob's, and leave out the noon31 snap.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.Screens;
import jp.co.dradanor.Snapeee.ServerCalls;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.SwitchTimelineActivity;

@RunWith(RobolectricTestRunner.class)
public class HashTagTimelineListFragmentTest {

    @After
    public void tearDown() throws Exception {
        Screens.signOut();
    }

    @Test
    public void hashtagTimeline() throws Exception {
        TestServer.start();
        JSONObject me = ServerCalls.signUp("hana");
        JSONObject bob = ServerCalls.signUp("bob");
        // The follow puts bob's snaps on hana's main timeline; dan's snap can reach her only
        // through the tag list.
        ServerCalls.call(me, "user/follow/create", "target_userseq", bob.getString("userseq"));
        // The hashtags parameter is comma-separated, giving dan's snap two tags.
        ServerCalls.post(ServerCalls.signUp("dan"), "dan's rooftop", "hashtags", "nightview31,city");
        ServerCalls.post(bob, "bob's harbour", "hashtags", "nightview31");
        ServerCalls.post(bob, "bob's noon", "hashtags", "noon31");
        ListView timeline = Screens.<MainTimelineListFragment>tab(Screens.host(me), HostActivity.TIMELINE).getListView();
        assertTrue(Screens.until(timeline, "bob's harbour"));
        Screens.text(Screens.row(timeline, "bob's harbour"), "#nightview31").performClick();
        Activity tag = Screens.next();
        // The title shows the tag without its "#".
        assertEquals("nightview31", ((android.widget.TextView) tag.findViewById(R.actionbar.homeText)).getText().toString());
        ListView list = ((HashTagTimelineListFragment) ((SwitchTimelineActivity) tag).getSupportFragmentManager()
                .findFragmentById(R.switchtab.tabcontent)).getListView();
        assertTrue(Screens.until(list, "dan's rooftop"));
        // bob's harbour was posted after dan's rooftop and comes first, so the newest is on top.
        assertEquals("bob's harbour", Screens.titles(list).get(0));
        assertFalse(Screens.titles(list).contains("bob's noon"));
        // Lays out the rows so the "#city" text in dan's row can be found.
        Screens.layout(list);
        assertTrue(Screens.text(Screens.row(list, "dan's rooftop"), "#city") != null);
    }
}
