/*
 * Checks the favourites list against the stub server: hana favourites two of bob's three snaps,
 * and the list is expected to show only those two, with sunset (favourited last) ahead of moon, so
 * the order is not posting order. It then un-favourites sunset from its row, refreshes, and
 * expects moon alone.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import java.util.Arrays;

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
import jp.co.dradanor.Snapeee.activity.StandardActivity;

@RunWith(RobolectricTestRunner.class)
public class FavoriteSnapTimeLineListFragmentTest {

    @After
    public void tearDown() throws Exception {
        // Signs out after each test so the next one starts with nobody signed in.
        Screens.signOut();
    }

    @Test
    public void myFavourites() throws Exception {
        TestServer.start();
        JSONObject me = ServerCalls.signUp("hana");
        JSONObject bob = ServerCalls.signUp("bob");
        JSONObject sunset = ServerCalls.post(bob, "sunset");
        JSONObject moon = ServerCalls.post(bob, "moon");
        // This snap is never favourited, so the exact list compared below must not contain it.
        ServerCalls.post(bob, "not kept");
        ServerCalls.call(me, "snap/favorite/create", "snapseq", moon.getString("snapseq"));
        ServerCalls.call(me, "snap/favorite/create", "snapseq", sunset.getString("snapseq"));
        Screens.host(me);
        // The profile header's favourites tab opens it so (ProfileHeaderBaseView).
        StandardActivity.open(RuntimeEnvironment.getApplication(), new FavoriteSnapTimeLineListFragment());
        Activity favourites = Screens.next();
        ListView list = Screens.<FavoriteSnapTimeLineListFragment>content(favourites).getListView();
        // Waits until the moon row has loaded before the order is compared.
        assertTrue(Screens.until(list, "moon"));
        assertEquals(Arrays.asList("sunset", "moon"), Screens.titles(list));

        // The report button is clicked first, then the favourite button on the same sunset row.
        Screens.row(list, "sunset").findViewById(R.timeline.reportBtn).performClick();
        Screens.row(list, "sunset").findViewById(R.timeline.actionFavoriteBtn).performClick();
        // Waits before the refresh so the pull fetches the list after the un-favourite call.
        TestServer.settle(1000);
        Screens.pull(list);
        assertTrue(TestServer.until(() -> Screens.titles(list).equals(Arrays.asList("moon")), 5000));
    }
}
