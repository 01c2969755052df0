/*
 * Drives the event header's embedded WebView in a Robolectric test against the test server. A user
 * is created, the "Food" event is opened on its new-posts tab, and the header's loaded page
 * supplies the links. Each link is handed to the WebView's client as if tapped. The test then
 * checks the screen the link starts, the adapter it puts in the list, or the dialog and toast it
 * raises. The popup steps rely on the dialog opened by the step before them.
 */
package jp.co.dradanor.Snapeee.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.Screens;
import jp.co.dradanor.Snapeee.ServerCalls;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.AbstractEventHostActivity;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.ShopeeeActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.EventTimelineListFragment;

@RunWith(RobolectricTestRunner.class)
public class EventHeaderViewTest {

    @After
    public void tearDown() throws Exception {
        // Runs after each test so the user signed in by one test does not carry into the next.
        Screens.signOut();
    }

    /** Taps the page's link whose action (and item) is this, as the WebView hands it to the app. */
    private static void tap(WebView web, List<String> links, String action) {
        // The loop keeps the last matching link, not the first.
        String link = null;
        for (String l : links) {
            // Matching on "action=X" at the end or "action=X," in the middle keeps "post" from
            // matching "action=post_sns,itemid=0", which neither ends with "action=post" nor
            // contains "action=post,".
            if (l.endsWith("action=" + action) || l.contains("action=" + action + ",")) link = l;
        }
        // Fails with the action itself as the message when the page has no such link.
        assertNotNull(action, link);
        // Calling shouldOverrideUrlLoading directly is the path a followed link takes, so the
        // app's handler decides what happens and no page loads.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        // Lets any server calls the handler started finish before the caller checks their effects.
        TestServer.idle();
    }

    private static Intent startedIntent() {
        // Each call consumes one recorded intent, so it must come right after the tap that started
        // that activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void eventPageActions() throws Exception {
        TestServer.start();
        // The reply's userseq is reused below as the itemid for the business and official user
        // links.
        JSONObject me = ServerCalls.call(null, "auth/sns/create", "sns_id", "10", "token", "tw-hana", "user_nm", "hana", "is_used", "true");
        Activity food = Screens.openEvent(Screens.host(me), "Food");
        EventTimelineListFragment fresh = Screens.tab(food, AbstractEventHostActivity.TAB_NEW);
        ListView list = fresh.getListView();
        // Laying the list out creates its header views, so the EventHeaderView and its WebView can
        // be found.
        Screens.layout(list);
        WebView web = Screens.find(Screens.find(list, EventHeaderView.class), WebView.class);
        String page = shadowOf(web).getLastLoadedUrl();
        assertTrue(page, page.contains("/event/1/?country="));
        List<String> links = ServerCalls.links(page);

        tap(web, links, "post");
        Intent post = startedIntent();
        assertEquals(CameraActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("1", post.getStringExtra("eventPost"));
        tap(web, links, "url");
        Intent about = startedIntent();
        assertEquals(WebActivity.class.getName(), about.getComponent().getClassName());
        assertTrue(about.getStringExtra(WebActivity.WEBURL).endsWith("/event/1/about/"));
        tap(web, links, "shopeee");
        assertEquals(ShopeeeActivity.class.getName(), Screens.started());
        // Item, category and user links are built from the page URL rather than taken from it, so
        // they test the handler's parsing of "/action=...,itemid=...". Item 7 and category 3 both
        // open the shop screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "/action=item,itemid=7");
        assertEquals(ShopeeeActivity.class.getName(), Screens.started());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "/action=category,itemid=3");
        assertEquals(ShopeeeActivity.class.getName(), Screens.started());
        // The user's own userseq serves as both the business and the official user id, and each
        // opens StandardActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "/action=businessuser,itemid=" + me.getString("userseq"));
        assertEquals(StandardActivity.class.getName(), Screens.started());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "/action=officialuser,itemid=" + me.getString("userseq"));
        assertEquals(StandardActivity.class.getName(), Screens.started());

        // itemid 1 swaps the list to thumbnails and itemid 0 swaps it back. The adapter is checked
        // by class-name suffix only.
        tap(web, links, "change_list,itemid=1");
        assertTrue(fresh.getListAdapter().getClass().getName().endsWith("ThumbnailListAdapter"));
        tap(web, links, "change_list,itemid=0");
        assertTrue(fresh.getListAdapter().getClass().getName().endsWith("SnapListAdapter"));

        tap(web, links, "post_sns,itemid=0");
        // The share first asks for a choice, and picking entry 0 opens a WebActivity.
        Screens.pick(0);
        assertEquals(WebActivity.class.getName(), Screens.started());

        tap(web, links, "popup");
        // The popup is a dialog holding a second WebView, whose own loaded page supplies the
        // popup's links.
        WebView popup = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        List<String> popupLinks = ServerCalls.links(shadowOf(popup).getLastLoadedUrl());
        tap(popup, popupLinks, "post_sns,itemid=30");
        // Sharing to itemid 30 is declined with the negative button. Only itemid 10, accepted with
        // the positive button, is expected to post.
        Screens.answer(AlertDialog.BUTTON_NEGATIVE);
        tap(popup, popupLinks, "post_sns,itemid=10");
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        String posted = RuntimeEnvironment.getApplication().getString(R.string.post_success);
        // The post completes asynchronously, so the test polls for up to 5000 ms until the latest
        // toast shows R.string.post_success.
        assertTrue(TestServer.until(() -> posted.equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
