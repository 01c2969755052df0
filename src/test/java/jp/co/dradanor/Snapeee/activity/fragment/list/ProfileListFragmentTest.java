/*
 * Robolectric tests for a profile board opened on another user's or your own account, checking its
 * header, its snap, tag and favourite tabs, and what privacy and blocks leave visible. Each test
 * seeds a stub server through ServerContent, signs in through Screens, then opens the board with
 * board() and reads it back through shown(). Snap counts come from snapsShown(), which sums the
 * non-null slots of each SnapRow, so a count of 4 means four snaps however they are split across
 * rows. setUp restarts TestServer before every test so each one starts from an empty server.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.Screens;
import jp.co.dradanor.Snapeee.ServerContent;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.bean.ProfileHashtag;
import jp.co.dradanor.Snapeee.bean.SnapRow;
import jp.co.dradanor.Snapeee.view.ProfileMyPageHeaderView;
import jp.co.dradanor.Snapeee.view.ProfileOtherPageHeaderView;

@RunWith(RobolectricTestRunner.class)
public class ProfileListFragmentTest {

    @Before
    public void setUp() {
        TestServer.start();
    }

    /**
     * Opens the board in a fresh StandardActivity keyed by the user's userseq from the server's
     * JSON; both boolean flags are passed as false in every test here.
     */
    private static StandardActivity board(JSONObject user) throws Exception {
        return Screens.open(ProfileListFragment.newInstance(user.getString("userseq"), false, false));
    }

    private static ProfileListFragment shown(StandardActivity activity) {
        return Screens.fragment(activity);
    }

    /**
     * Walks up the parent chain and reports whether any ancestor, the view included, is an
     * instance of type. The walk stops with false as soon as a parent is not a View, such as the
     * window root, so the cast in the loop step never sees a non-View.
     */
    private static boolean within(View view, Class<?> type) {
        for (Object p = view; p != null; p = ((View) p).getParent()) {
            if (type.isInstance(p)) return true;
            if (!(((View) p).getParent() instanceof View)) return false;
        }
        return false;
    }

    /** Snaps in the board's current tab, counted from its rows of three. */
    private static int snapsShown(ProfileListFragment board) {
        // Reads the current adapter on each pass, so the count follows whichever tab was tapped
        // last.
        int n = 0;
        for (int i = 0; i < board.getListAdapter().getCount(); i++) {
            for (Object s : ((SnapRow) board.getListAdapter().getItem(i)).getRow()) {
                if (s != null) n++;
            }
        }
        return n;
    }

    @Test
    public void anotherUsersBoard() throws Exception {
        JSONObject bob = ServerContent.signUp("bob");
        ServerContent.as(bob, "user/update_setting", "memo", "I take photos of cats", "web_url1", "http://bob.example/");
        // Even-numbered posts (0 and 2) get "cat,sofa" and odd ones get "cat", so the tag tab
        // should show two tags with cat on all four snaps and sofa on two.
        for (int i = 0; i < 4; i++) ServerContent.post(bob, "cat " + i, i % 2 == 0 ? "cat,sofa" : "cat");
        JSONObject carol = ServerContent.signUp("carol");
        JSONObject carols = ServerContent.post(carol, "garden", "flower");
        // The board owner favourites another user's snap, which is what the favourite tab should
        // list later.
        ServerContent.as(bob, "snap/favorite/create", "snapseq", carols.getString("snapseq"));
        Screens.signIn("alice");

        StandardActivity activity = board(bob);
        ProfileListFragment board = shown(activity);
        // The root view is used so the text search covers the whole window and not just the name
        // field.
        View header = activity.findViewById(R.profile.userName).getRootView();
        List<String> texts = Screens.texts(header);
        // The list of texts is the failure message, so a failing run shows what the header held.
        assertTrue(texts.toString(), texts.contains("bob"));
        assertTrue(texts.contains("I take photos of cats"));
        assertTrue(texts.contains("http://bob.example/"));
        assertEquals("4", ((android.widget.TextView) activity.findViewById(R.profile.snapCnt)).getText().toString());
        // The follow button must sit inside the other-user header, not the my-page one.
        assertTrue(within(activity.findViewById(R.profile.followBtn), ProfileOtherPageHeaderView.class));
        assertEquals(4, snapsShown(board));

        Screens.tap(activity.findViewById(R.profile.tagTab));
        // The same fragment swaps its adapter on a tab tap, so the adapter is fetched again after
        // tapping.
        ListAdapter tags = board.getListAdapter();
        assertEquals(2, tags.getCount());
        assertEquals("cat", ((ProfileHashtag) tags.getItem(0)).getHashtag());
        assertEquals(4, ((ProfileHashtag) tags.getItem(0)).getSnap_cnt());

        Screens.tap(activity.findViewById(R.profile.favTab));
        // Only the one favourited snap appears, and its seq must be the other user's snap, not one
        // of the board owner's own.
        assertEquals(1, snapsShown(board));
        assertEquals(carols.getString("snapseq"), ((SnapRow) board.getListAdapter().getItem(0)).getRow()[0].getSnapSeq());
    }

    @Test
    public void myOwnBoard() throws Exception {
        JSONObject alice = Screens.signIn("alice");
        ServerContent.post(alice, "breakfast", "food");
        // The second snap is made private right after posting, with private_kbn 3.
        JSONObject hidden = ServerContent.post(alice, "diary", "");
        ServerContent.as(alice, "snap/private/update", "snapseq", hidden.getString("snapseq"), "private_kbn", "3");

        StandardActivity activity = board(alice);
        // On your own board the edit button lives in the my-page header and is visible.
        assertTrue(within(activity.findViewById(R.profile.profileEditBtn), ProfileMyPageHeaderView.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.profile.profileEditBtn).getVisibility());
        // The owner still sees the private snap, so both posts count.
        assertEquals(2, snapsShown(shown(activity)));

        Screens.tap(activity.findViewById(R.profile.favTab));
        assertEquals(0, shown(activity).getListAdapter().getCount());
        // With no favourites the adapter is empty and the no-data footer shows instead.
        assertEquals(View.VISIBLE, activity.findViewById(R.profile.footerNodataLayout).getVisibility());
    }

    /** Only the owner sees a private snap; a block hides the blocked user's snaps from the blocker's view of their board. */
    @Test
    public void boardShowsWhatTheViewerMaySee() throws Exception {
        JSONObject dan = ServerContent.signUp("dan");
        ServerContent.post(dan, "public", "");
        JSONObject hidden = ServerContent.post(dan, "secret", "");
        ServerContent.as(dan, "snap/private/update", "snapseq", hidden.getString("snapseq"), "private_kbn", "3");
        JSONObject alice = Screens.signIn("alice");
        // The viewer sees only the public snap of the two.
        assertEquals(1, snapsShown(shown(board(dan))));

        ServerContent.as(alice, "user/block/create", "target_userseq", dan.getString("userseq"));
        // A new board is opened after the block because the first one was loaded before it
        // existed.
        StandardActivity blocked = board(dan);
        assertEquals(0, shown(blocked).getListAdapter().getCount());
        assertEquals(View.VISIBLE, blocked.findViewById(R.profile.blockBtn).getVisibility());
        // With a block in place the block button shows and the follow button is not shown.
        assertFalse(blocked.findViewById(R.profile.followBtn).isShown());
    }
}
