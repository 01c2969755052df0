/*
 * Checks the official channel with Robolectric against the stub server. The test signs up three
 * users and marks one of them official directly in the server state. It posts from that account
 * and from an ordinary one, then opens the "Official" event from the viewer's host screen. The
 * new-posts tab must list only the official account's posts. On the user tab the test finds that
 * account's row, checks its second thumbnail is visible and taps follow until the server records
 * the follow. Each test signs out afterwards so no signed-in user carries into the next.
 */
package jp.co.dradanor.Snapeee.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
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
import jp.co.dradanor.Snapeee.activity.fragment.list.EventTimelineListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.OfficialUserListFragment;
import jp.co.dradanor.Snapeee.bean.Recommend;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class OfficialUserEventActivityTest {

    @After
    public void tearDown() throws Exception {
        Screens.signOut();
    }

    @Test
    public void officialChannel() throws Exception {
        Server server = TestServer.start();
        JSONObject me = ServerCalls.signUp("hana");
        JSONObject brand = ServerCalls.signUp("brand");
        // Making an account official is the operators' doing; no endpoint offers it.
        server.state.users.get(brand.getString("userseq")).officialKbn = 1;
        ServerCalls.post(brand, "new bag");
        ServerCalls.post(brand, "new shoes");
        // Bob's post is the control: it is not from the official account, so the official
        // channel's new tab must not list it.
        ServerCalls.post(ServerCalls.signUp("bob"), "bob's bag");
        Activity channel = Screens.openEvent(Screens.host(me), "Official");

        ListView fresh = Screens.<EventTimelineListFragment>tab(channel, AbstractEventHostActivity.TAB_NEW).getListView();
        // Only the first title is awaited; the later checks read the same list once that post has
        // appeared.
        assertTrue(Screens.until(fresh, "new bag"));
        assertTrue(Screens.titles(fresh).contains("new shoes"));
        assertFalse(Screens.titles(fresh).contains("bob's bag"));

        Screens.tapTab(channel, AbstractEventHostActivity.TAB_USER);
        ListView users = Screens.<OfficialUserListFragment>tab(channel, AbstractEventHostActivity.TAB_USER).getListView();
        // The user list loads in the background, so the lookup for the brand row is retried for up
        // to 8000 before the row view is fetched.
        assertTrue(TestServer.until(() -> Screens.position(users, u -> u instanceof Recommend && "brand".equals(((Recommend) u).getUserName())) >= 0, 8000));
        View row = Screens.row(users, u -> u instanceof Recommend && "brand".equals(((Recommend) u).getUserName()));
        assertTrue(row.findViewById(R.recommeduser.thmb2).getVisibility() == View.VISIBLE);
        row.findViewById(R.recommeduser.followBtn).performClick();
        // The follow reaches the server in the background; the check waits on the stub state's
        // follow list for the viewer, keyed by userseq.
        assertTrue(TestServer.until(() -> server.state.users.get(me.optString("userseq")).follows.contains(brand.optString("userseq")), 5000));
    }
}
