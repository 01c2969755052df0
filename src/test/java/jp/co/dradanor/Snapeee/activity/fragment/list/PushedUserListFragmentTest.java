/*
 * A Robolectric test of the list of users who pushed a snap, reached from a snap's push notice on
 * the main timeline. It seeds two pushes on the signed-in user's snap, opens the list, checks its
 * order and the feeling text shown per row, and follows one pusher from the list. The follow is
 * checked against the stub server's state rather than the screen.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.Screens;
import jp.co.dradanor.Snapeee.ServerCalls;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.bean.PushedUser;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class PushedUserListFragmentTest {

    @After
    public void tearDown() throws Exception {
        // Signs out after each test so the next one does not start with this user's session.
        Screens.signOut();
    }

    @Test
    public void whoPushed() throws Exception {
        Server server = TestServer.start();
        JSONObject me = ServerCalls.signUp("hana");
        JSONObject bob = ServerCalls.signUp("bob");
        JSONObject dan = ServerCalls.signUp("dan");
        JSONObject lunch = ServerCalls.post(me, "my lunch");
        ServerCalls.call(bob, "snap/push/create", "snapseq", lunch.getString("snapseq"), "feeling_id", "20");
        // The later push, made with a different feeling id, is expected to end up first in the
        // list.
        ServerCalls.call(dan, "snap/push/create", "snapseq", lunch.getString("snapseq"), "feeling_id", "10");
        ListView timeline = Screens.<MainTimelineListFragment>tab(Screens.host(me), HostActivity.TIMELINE).getListView();
        assertTrue(Screens.until(timeline, "my lunch"));
        Screens.row(timeline, "my lunch").findViewById(R.timeline.snapPushNotification).performClick();
        Activity pushed = Screens.next();

        ListView list = Screens.<PushedUserListFragment>content(pushed).getListView();
        // position() only matches PushedUser items, so any other rows in the list are skipped
        // while waiting up to five seconds for the load.
        assertTrue(TestServer.until(() -> Screens.position(list, u -> u instanceof PushedUser) >= 0, 5000));
        PushedUser first = (PushedUser) list.getAdapter().getItem(Screens.position(list, u -> u instanceof PushedUser));
        assertEquals("dan", first.getUser_nm());
        View bobRow = Screens.row(list, u -> u instanceof PushedUser && "bob".equals(((PushedUser) u).getUser_nm()));
        // A push made with feeling id 20 is shown with the push_cute string.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.push_cute), ((TextView) bobRow.findViewById(R.pusheduser.text)).getText().toString());
        bobRow.findViewById(R.pusheduser.followBtn).performClick();
        // The follow button must add the pusher to the signed-in user's follows on the server,
        // polled for up to five seconds.
        assertTrue(TestServer.until(() -> server.state.users.get(me.optString("userseq")).follows.contains(bob.optString("userseq")), 5000));
    }
}
