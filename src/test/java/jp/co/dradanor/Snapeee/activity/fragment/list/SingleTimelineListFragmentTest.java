/*
 * Robolectric tests of the single-snap screen, reached either from a comment's news row on the
 * profile tab or from a thumbnail in a hashtag grid. setUp posts a tagged snap as the signed-in
 * user and has a second user comment on it, which yields the news row the tests tap. One test
 * checks the screen's title, comment and hashtag text and opens a second snap from a grid, and the
 * other checks that the screen closes when its snap is already gone.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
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
import jp.co.dradanor.Snapeee.bean.NewsMain;
import jp.co.dradanor.Snapeee.bean.Snap;

@RunWith(RobolectricTestRunner.class)
public class SingleTimelineListFragmentTest {

    @After
    public void tearDown() throws Exception {
        Screens.signOut();
    }

    /**
     * Fixtures set up fresh for each test: the signed-in user, the commenter and the commented
     * snap's JSON.
     */
    private JSONObject me, bob, lunch;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        me = ServerCalls.signUp("hana");
        bob = ServerCalls.signUp("bob");
        // The snap gets the tags food and noon, and the single screen must later show "#noon".
        lunch = ServerCalls.post(me, "my lunch", "hashtags", "food,noon");
        ServerCalls.call(bob, "snap/comment/create", "snapseq", lunch.getString("snapseq"), "comment", "looks good");
    }

    /** The news list of the profile tab, once the comment's news came in. */
    private static ListView news(HostActivity host) throws Exception {
        ((TabHost) host.findViewById(android.R.id.tabhost)).setCurrentTab(HostActivity.PROFILE);
        // Waits up to eight seconds for the news row with id 40 before returning the list.
        ListView list = Screens.<NewsMainListFragment>tab(host, HostActivity.PROFILE).getListView();
        assertTrue(TestServer.until(() -> Screens.position(list, i -> i instanceof NewsMain && ((NewsMain) i).getNewsId() == 40) >= 0, 8000));
        return list;
    }

    /** The thumbnail cell showing the snap with this title (each cell's tag is its snap). */
    private static View thumbnail(ListView grid, String title) {
        // Each grid row holds up to three cells, and the search goes through the cells of every
        // row.
        int[] cells = {R.thumbnail.select1, R.thumbnail.select2, R.thumbnail.select3};
        // Only child views are searched, so the grid must have been laid out, and a snap that is
        // not visible gives null.
        for (int r = 0; r < grid.getChildCount(); r++) {
            for (int cell : cells) {
                View v = grid.getChildAt(r).findViewById(cell);
                if (v != null && v.getTag() instanceof Snap && title.equals(((Snap) v.getTag()).getTitle())) return v;
            }
        }
        return null;
    }

    private static View shown(Activity single, int id) {
        return single.findViewById(id);
    }

    @Test
    public void openSingleSnap() throws Exception {
        ServerCalls.post(bob, "bob's sky", "hashtags", "sky");
        ServerCalls.post(bob, "bob's sea", "hashtags", "sky");
        HostActivity host = Screens.host(me);
        Screens.tapRow(news(host), i -> i instanceof NewsMain && ((NewsMain) i).getNewsId() == 40);
        Activity single = Screens.next();
        // The snap content is loaded after the screen opens, so the test waits for it to become
        // visible before reading it.
        assertTrue(TestServer.until(() -> shown(single, R.timeline.snapItem).getVisibility() == View.VISIBLE, 5000));
        assertEquals("my lunch", ((TextView) shown(single, R.timeline.snapTitle)).getText().toString());
        // The one comment made in setUp is the only child of the comment list.
        assertEquals(1, ((android.view.ViewGroup) shown(single, R.timeline.commentList)).getChildCount());
        assertNotNull(Screens.text(single.getWindow().getDecorView(), "#noon"));

        // Two snaps share the tag sky, so the hashtag timeline opened here lists both.
        SwitchTimelineActivity.open(host, HashTagTimelineListFragment.newInstance("sky"));
        Activity tag = Screens.next();
        HashTagTimelineListFragment tagged = (HashTagTimelineListFragment) ((SwitchTimelineActivity) tag)
                .getSupportFragmentManager().findFragmentById(R.switchtab.tabcontent);
        ListView grid = tagged.getListView();
        assertTrue(Screens.until(grid, "bob's sea"));
        // The right switch changes the timeline to the thumbnail grid, and layout() then builds
        // its rows so thumbnail() can find the cell.
        tag.findViewById(R.switchtab.right).performClick();
        Screens.layout(grid);
        thumbnail(grid, "bob's sky").performClick();
        Activity second = Screens.next();
        // Tapping a thumbnail opens a second single screen for that snap, not the one from the
        // news row.
        assertEquals("bob's sky", ((TextView) shown(second, R.timeline.snapTitle)).getText().toString());
    }

    @Test
    public void aDeletedSnapClosesItsScreen() throws Exception {
        // The news list is loaded before the delete, so the row still shows the snap that no
        // longer exists.
        ListView list = news(Screens.host(me));
        ServerCalls.call(me, "snap/delete", "snapseq", lunch.getString("snapseq"));
        Screens.tapRow(list, i -> i instanceof NewsMain && ((NewsMain) i).getNewsId() == 40);
        Activity single = Screens.next();
        // Opening a snap that the server no longer has must finish the screen within five seconds.
        assertTrue(TestServer.until(single::isFinishing, 5000));
    }
}
