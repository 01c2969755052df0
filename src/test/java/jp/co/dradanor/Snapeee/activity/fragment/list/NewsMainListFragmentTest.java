/*
 * Tests the news list on the profile tab. setUp makes news for hana: dan follows her, bob pushes
 * and comments on her snap, and bob replies to her comment on his snap. The tests check the news
 * texts, which screen each news id opens, the unread badge on the profile tab after a pause and
 * resume, news made by the server itself, and the follow button. News rows are found through the
 * news() predicate on their id, and the shared fields hold the users and snap that setUp made.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.Screens;
import jp.co.dradanor.Snapeee.ServerCalls;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.bean.NewsMain;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class NewsMainListFragmentTest {

    @After
    public void tearDown() throws Exception {
        Screens.signOut();
    }

    /**
     * Kept so followBack can read server.state directly.
     */
    private Server server;
    private JSONObject me, bob, dan, snap;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        me = ServerCalls.signUp("hana");
        bob = ServerCalls.signUp("bob");
        dan = ServerCalls.signUp("dan");
        snap = ServerCalls.post(me, "my lunch");
        ServerCalls.call(dan, "user/follow/create", "target_userseq", me.getString("userseq"));
        // bob pushes hana's snap, which is one of the news items checked later.
        ServerCalls.call(bob, "snap/push/create", "snapseq", snap.getString("snapseq"), "feeling_id", "30");
        ServerCalls.call(bob, "snap/comment/create", "snapseq", snap.getString("snapseq"), "comment", "looks good");
        JSONObject bobs = ServerCalls.post(bob, "bob's tea");
        // mine is kept for its commentseq, which bob's reply points to through reply_commentseq.
        JSONObject mine = ServerCalls.call(me, "snap/comment/create", "snapseq", bobs.getString("snapseq"), "comment", "nice tea");
        ServerCalls.call(bob, "snap/comment/create", "snapseq", bobs.getString("snapseq"), "comment", "thanks",
                "reply_commentseq", mine.getString("commentseq"));
    }

    private static Predicate<Object> news(int newsId) {
        // Matches only NewsMain items with that id; any other adapter item never matches.
        return item -> item instanceof NewsMain && ((NewsMain) item).getNewsId() == newsId;
    }

    /** The profile tab's list, once its news came in. */
    private static ListView openNews(HostActivity host) throws Exception {
        ((TabHost) host.findViewById(android.R.id.tabhost)).setCurrentTab(HostActivity.PROFILE);
        // The tab is switched first so the profile fragment is shown; news 10 being in the list is
        // taken as the sign that the news has loaded, waiting up to 8 s.
        ListView list = Screens.<NewsMainListFragment>tab(host, HostActivity.PROFILE).getListView();
        assertTrue(TestServer.until(() -> Screens.position(list, news(10)) >= 0, 8000));
        return list;
    }

    @Test
    public void newsAndBadge() throws Exception {
        // The controller is kept so the activity can be paused and resumed later.
        ActivityController<HostActivity> controller = Screens.launch(me);
        HostActivity host = controller.get();
        ListView list = openNews(host);
        // Lays out the rows so their texts can be searched.
        Screens.layout(list);
        assertTrue(Screens.text(list, "bob commented on your snap.") != null);
        assertTrue(Screens.text(list, "bob pushed your snap.") != null);
        assertTrue(Screens.text(list, "dan followed you.") != null);

        // News 40, 50 and 90 each open a single-snap screen; news 10 opens a profile instead.
        for (int newsId : new int[] {40, 50, 90}) {
            Screens.tapRow(list, news(newsId));
            Activity single = Screens.next();
            assertTrue(Screens.content(single) instanceof SingleTimelineListFragment);
        }
        Screens.tapRow(list, news(10));
        assertTrue(Screens.content(Screens.next()) instanceof ProfileListFragment);

        ((TabHost) host.findViewById(android.R.id.tabhost)).setCurrentTab(HostActivity.TIMELINE);
        // Made while another tab is current, so it counts as unread.
        ServerCalls.call(bob, "snap/comment/create", "snapseq", snap.getString("snapseq"), "comment", "and again");
        // After the pause and resume, the badge is expected to show this one new comment.
        controller.pause().resume();
        TextView badge = (TextView) ((TabHost) host.findViewById(android.R.id.tabhost)).getTabWidget()
                .getChildAt(HostActivity.PROFILE).findViewById(R.id.tabNewBatch);
        assertTrue(TestServer.until(() -> badge.getVisibility() == View.VISIBLE, 5000));
        assertEquals("1", badge.getText().toString());

        ((View) badge.getParent()).performClick();
        ListView again = Screens.<NewsMainListFragment>tab(host, HostActivity.PROFILE).getListView();
        // Lays out again on each try, since the rows change as the news reloads.
        assertTrue(TestServer.until(() -> { Screens.layout(again); return Screens.text(again, "and again") != null; }, 5000));
        // Opening the tab hides the badge.
        assertEquals(View.GONE, badge.getVisibility());
    }

    /** The server's own news: each kind opens what the app opens for it. */
    @Test
    public void newsOfEveryKind() throws Exception {
        // Snaps posted to the "Sky" event: mine heads it (310) until dan's does (320).
        JSONObject mySky = ServerCalls.post(me, "my sky", "tagseq", "2");
        // bob pushes both event snaps, "my sky" first and "dan's sky" second.
        ServerCalls.call(bob, "snap/push/create", "snapseq", mySky.getString("snapseq"), "feeling_id", "10");
        JSONObject dansSky = ServerCalls.post(dan, "dan's sky", "tagseq", "2");
        ServerCalls.call(bob, "snap/push/create", "snapseq", dansSky.getString("snapseq"), "feeling_id", "10");
        ListView list = openNews(Screens.host(me));
        assertTrue(Screens.text(Screens.row(list, news(210)), "Sky has started.") != null);

        // News 0 shows a welcome dialog, answered so it closes before the next tap.
        Screens.tapRow(list, news(0));
        assertTrue(TestServer.until(() -> Screens.dialogShowing() != null, 3000));
        assertTrue(shadowOf(Screens.dialogShowing()).getMessage().toString().startsWith("Welcome, hana!"));
        Screens.answer(AlertDialog.BUTTON_POSITIVE);

        // News 110 opens a web view on an item's detail page.
        Screens.tapRow(list, news(110));
        WebView shop = Screens.find(Screens.next().getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(shop).getLastLoadedUrl().contains("mode=detail&itemseq=201"));

        Screens.tapRow(list, news(210));
        // News 210 starts an activity carrying the event's tagseq "2".
        assertEquals("2", shadowOf(Screens.app()).getNextStartedActivity().getStringExtra("save_tagseq"));

        Screens.tapRow(list, news(215));
        // News 215 shows a popup whose text is checked, then dismissed.
        assertTrue(TestServer.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000));
        assertEquals("Snaps from official accounts.", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.popup_news.txt_popup_news)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        for (int newsId : new int[] {310, 320}) {
            // Both news items carry the snapseq of hana's sky snap, and tapping either opens a
            // single-snap screen.
            assertEquals(mySky.getString("snapseq"), item(list, newsId).getSnapSeq());
            Screens.tapRow(list, news(newsId));
            assertTrue(Screens.content(Screens.next()) instanceof SingleTimelineListFragment);
        }

        Screens.tapRow(list, news(800));
        // News 800 opens WebActivity on the event's about page.
        assertTrue(shadowOf(Screens.app()).getNextStartedActivity().getStringExtra(WebActivity.WEBURL).endsWith("/event/2/about/"));
    }

    /**
     * Looks up the adapter item by the position news() finds; a missing id gives a negative
     * position.
     */
    private static NewsMain item(ListView list, int newsId) {
        return (NewsMain) list.getAdapter().getItem(Screens.position(list, news(newsId)));
    }

    @Test
    public void followBack() throws Exception {
        ListView list = openNews(Screens.host(me));
        // The follow button is shown on news 10's row.
        View follow = Screens.row(list, news(10)).findViewById(R.news_main.followBtn);
        assertEquals(View.VISIBLE, follow.getVisibility());
        follow.performClick();
        // Checks the server's own record that hana now follows dan.
        assertTrue(TestServer.until(() -> server.state.users.get(me.optString("userseq")).follows.contains(dan.optString("userseq")), 5000));

        // A second click on the same row's button unfollows.
        Screens.row(list, news(10)).findViewById(R.news_main.followBtn).performClick();
        assertTrue(TestServer.until(() -> !server.state.users.get(me.optString("userseq")).follows.contains(dan.optString("userseq")), 5000));
        // The item's own follow flag is cleared too, not just the server state.
        assertFalse(((NewsMain) list.getAdapter().getItem(Screens.position(list, news(10)))).isFollow());
    }
}
