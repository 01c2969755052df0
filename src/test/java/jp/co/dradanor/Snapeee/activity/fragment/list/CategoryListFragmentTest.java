/*
 * Checks the events tab on the host screen with Robolectric against the stub server. The server
 * starts before each test, and each test signs out afterwards. tapEvent() lays the list out, finds
 * a cell by its visible name and clicks the given view within that name's parent. The test
 * switches to the category tab and waits for the "Sky" cell and the "Events" and "Official"
 * entries. It also waits until the lead post list is saved in preferences. Tapping Sky must start
 * SnapeeeChannelActivity with its title and event kind; tapping Official must start
 * OfficialUserEventActivity.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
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
import jp.co.dradanor.Snapeee.activity.OfficialUserEventActivity;
import jp.co.dradanor.Snapeee.activity.SnapeeeChannelActivity;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class CategoryListFragmentTest {

    @After
    public void tearDown() throws Exception {
        Screens.signOut();
    }

    @Before
    public void setUp() {
        TestServer.start();
    }

    /** Taps the cell of an event on the events tab. */
    private static void tapEvent(ListView list, String name, int select) {
        // The list is laid out first so its rows exist as views that the text lookup can search.
        Screens.layout(list);
        View title = Screens.text(list, name);
        ((View) title.getParent()).findViewById(select).performClick();
    }

    @Test
    public void eventsAndChannels() throws Exception {
        HostActivity host = Screens.host(ServerCalls.signUp("hana"));
        ((android.widget.TabHost) host.findViewById(android.R.id.tabhost)).setCurrentTab(HostActivity.CATEGORY);
        ListView list = Screens.<CategoryListFragment>tab(host, HostActivity.CATEGORY).getListView();
        // Layout is repeated on each check, because rows appear only when the list is laid out
        // after the data arrives.
        assertTrue(TestServer.until(() -> { Screens.layout(list); return Screens.text(list, "Sky") != null; }, 8000));
        assertNotNull(Screens.text(list, "Events"));
        assertNotNull(Screens.text(list, "Official"));
        // The fetched list is also saved under PRE_CATEGORY_LEADPOSTLIST_RESULT; the wait lasts up
        // to 5000, until it contains Sky.
        assertTrue(TestServer.until(() -> PreferenceUtil.read(RuntimeEnvironment.getApplication(),
                CategoryListFragment.PRE_CATEGORY_LEADPOSTLIST_RESULT).contains("Sky"), 5000));

        tapEvent(list, "Sky", R.event.rightSelect);
        Intent channel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SnapeeeChannelActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals("Sky", channel.getStringExtra("save_title"));
        // The default is -1, so a missing extra fails this check instead of passing as 1.
        assertEquals(1, channel.getIntExtra(SnapeeeChannelActivity.SAVE_EVENTKBN, -1));

        tapEvent(list, "Official", R.event.rightSelect);
        assertEquals(OfficialUserEventActivity.class.getName(), Screens.started());
    }
}
