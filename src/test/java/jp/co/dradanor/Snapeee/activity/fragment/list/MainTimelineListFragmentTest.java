/*
 * Tests the main timeline tab against the stub server. setUp signs up hana and bob and makes hana
 * follow bob, which every test relies on. The tests cover which snaps appear and in what order,
 * the badge and photo in a row, the push guide on the first row, paging until the last page, and
 * what a later start shows when the server refuses calls.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.Screens;
import jp.co.dradanor.Snapeee.ServerCalls;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class MainTimelineListFragmentTest {

    @After
    public void tearDown() throws Exception {
        Screens.signOut();
    }

    /**
     * Set in setUp and read by the tests.
     */
    private JSONObject me, bob;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        me = ServerCalls.signUp("hana");
        bob = ServerCalls.signUp("bob");
        // Without this follow, bob's snaps would not be on hana's timeline.
        ServerCalls.call(me, "user/follow/create", "target_userseq", bob.getString("userseq"));
    }

    @Test
    public void followTimeline() throws Exception {
        ServerCalls.post(bob, "sunset");
        ServerCalls.post(me, "my lunch");
        // The stranger is not followed, so the exact list below must leave this snap out.
        ServerCalls.post(ServerCalls.signUp("stranger"), "not followed");
        HostActivity host = Screens.host(me);
        ListView list = Screens.<MainTimelineListFragment>tab(host, HostActivity.TIMELINE).getListView();
        assertTrue(Screens.until(list, "sunset"));
        // Own snaps appear too, newest first: "my lunch" was posted after "sunset".
        assertEquals(Arrays.asList("my lunch", "sunset"), Screens.titles(list));
        ImageView photo = (ImageView) Screens.row(list, "sunset").findViewById(R.timeline.snapPhoto);
        // Waits up to 5 s for the photo download to put a bitmap into the image view.
        assertTrue(TestServer.until(() -> photo.getDrawable() instanceof BitmapDrawable, 5000));
        // bob's account is a day old at most: the beginner badge, which one's own rows never show
        assertEquals(View.VISIBLE, Screens.row(list, "sunset").findViewById(R.timeline.officialMark).getVisibility());
        // A row without the badge keeps it INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, Screens.row(list, "my lunch").findViewById(R.timeline.officialMark).getVisibility());

        ServerCalls.post(bob, "moonrise");
        // Pull to refresh fetches again and puts the new snap on top.
        Screens.pull(list);
        assertTrue(Screens.until(list, "moonrise"));
        assertEquals(Arrays.asList("moonrise", "my lunch", "sunset"), Screens.titles(list));
    }

    @Test
    public void pushGuideOnTheFirstRowAfterSignUp() throws Exception {
        ServerCalls.post(bob, "sunset");
        // Written before the host opens so the fragment finds the flag when it starts.
        PreferenceUtil.write(RuntimeEnvironment.getApplication(), MainTimelineListFragment.PRE_SHOW_FIRST_GUIDE, true);
        ListView list = Screens.<MainTimelineListFragment>tab(Screens.host(me), HostActivity.TIMELINE).getListView();
        assertTrue(TestServer.until(() -> list.getChildCount() > 0
                && list.getChildAt(0).findViewById(R.timeline.pushAppealLayout).getVisibility() == View.VISIBLE, 5000));
        View layer = list.getChildAt(0).findViewById(R.timeline.pushAppealLayout);
        // Android draws children in index order, so index 0 is drawn first, under its siblings.
        assertEquals(0, ((ViewGroup) layer.getParent()).indexOfChild(layer)); // drawn behind the push buttons
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tl_push_guide),
                ((TextView) layer.findViewById(R.timeline.pushAppealText)).getText().toString());
    }

    // ---- the rules the timelines rest on ----

    @Test
    public void pagesFollowTheCursorUntilTheLastPage() throws Exception {
        // 23 snaps: more than one page.
        for (int i = 1; i <= 23; i++) ServerCalls.post(bob, "snap " + i);
        MainTimelineListFragment main = Screens.tab(Screens.host(me), HostActivity.TIMELINE);
        ListView list = main.getListView();
        assertTrue(Screens.until(list, "snap 3"));
        // The first page runs from snap 23 down to snap 3, which is 21 rows; snaps 1 and 2 wait
        // for the next page.
        assertEquals(21, Screens.titles(list).size());
        View footer = list.findViewById(R.timeline.pageFooterLoad);
        // The loading footer shows while more pages remain.
        assertEquals(View.VISIBLE, footer.getVisibility());

        // Reaching the end asks for the next page.
        Screens.scrollToEnd(list);
        assertTrue(Screens.until(list, "snap 1"));
        assertEquals("snap 23", Screens.titles(list).get(0));
        assertEquals(23, Screens.titles(list).size());
        // The page-end marker shows once the last page is in.
        assertEquals(View.VISIBLE, list.findViewById(R.timeline.pageEnd).getVisibility());
        Screens.scrollToEnd(list);
        TestServer.settle(1000);
        // A further scroll past the last page fetches nothing: the count stays at 23.
        assertEquals(23, Screens.titles(list).size());
    }

    @Test
    public void nextStartShowsTheCachedFirstPageAndAFailedCallsMessage() throws Exception {
        ServerCalls.post(bob, "cached");
        ListView first = Screens.<MainTimelineListFragment>tab(Screens.host(me), HostActivity.TIMELINE).getListView();
        assertTrue(Screens.until(first, "cached"));

        // Withdraws hana on the server so her later calls fail.
        ServerCalls.call(me, "auth/withdraw", "email", "hana@example.com");
        ListView again = Screens.<MainTimelineListFragment>tab(Screens.host(me), HostActivity.TIMELINE).getListView();
        // The second start still shows the first page kept from the first start.
        assertTrue(Screens.until(again, "cached"));
        // The failed call shows the withdrawal error as a toast.
        assertTrue(TestServer.until(() -> RuntimeEnvironment.getApplication().getString(R.string.error_user_withdrawal)
                .equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The cached rows stay as they were after the failure.
        assertEquals(Arrays.asList("cached"), Screens.titles(again));
    }
}
