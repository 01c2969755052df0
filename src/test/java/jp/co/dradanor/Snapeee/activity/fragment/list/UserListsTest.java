/*
 * Robolectric tests of the lists a profile board opens: blocked users, follows and followers, a
 * user's snaps, their tags and the snaps under a tag, and their item packs. Each test seeds the
 * stub server through ServerContent, opens a board or list screen through Screens, and reads rows
 * back from list adapters with names() or snaps(). Server-side effects such as an unblock are
 * checked on the stub server's State kept from setUp.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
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
import jp.co.dradanor.Snapeee.activity.ShopeeeActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.SwitchActivity;
import jp.co.dradanor.Snapeee.activity.SwitchTimelineActivity;
import jp.co.dradanor.Snapeee.bean.Snap;
import jp.co.dradanor.Snapeee.bean.Tag;
import jp.co.dradanor.Snapeee.bean.User;
import jp.co.dradanor.Snapeee.bean.UserItemRow;
import stubserver.State;

/** The lists a profile board leads to: follows and followers, blocked users, a user's snaps, tags and packs. */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest {
    /**
     * The stub server's live state, used to check an unblock directly on the server.
     */
    private State state;

    @Before
    public void setUp() {
        state = TestServer.start().state;
    }

    private static StandardActivity board(JSONObject user) throws Exception {
        return Screens.open(ProfileListFragment.newInstance(user.getString("userseq"), false, false));
    }

    /**
     * The list helpers cast each adapter item to the type that list holds, so they only fit lists
     * of that kind.
     */
    private static ItemListFragment list(StandardActivity activity) {
        return Screens.fragment(activity);
    }

    /** The names in a list of users, top first. */
    private static List<String> names(ItemListFragment list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getListAdapter().getCount(); i++) {
            names.add(((User) list.getListAdapter().getItem(i)).getUser_nm());
        }
        return names;
    }

    /** The snapseqs a timeline shows, top first. */
    private static List<String> snaps(SwitchTimelineActivity activity) {
        // The timeline shown in the switch screen's tab content, whose items are read as Snap
        // beans.
        TimelineListFragment timeline = (TimelineListFragment) activity.getSupportFragmentManager().findFragmentById(R.switchtab.tabcontent);
        List<String> seqs = new ArrayList<>();
        for (int i = 0; i < timeline.getListAdapter().getCount(); i++) {
            seqs.add(((Snap) timeline.getListAdapter().getItem(i)).getSnapSeq());
        }
        return seqs;
    }

    @Test
    public void blockedUsers() throws Exception {
        JSONObject carol = ServerContent.signUp("carol");
        JSONObject dan = ServerContent.signUp("dan");
        JSONObject alice = Screens.signIn("alice");
        ServerContent.as(alice, "user/block/create", "target_userseq", carol.getString("userseq"));
        ServerContent.as(alice, "user/block/create", "target_userseq", dan.getString("userseq"));

        StandardActivity activity = Screens.open(new BlockUserListFragment());
        // The user blocked last is listed first.
        assertEquals(List.of("dan", "carol"), names(list(activity)));
        ListView rows = (ListView) activity.findViewById(android.R.id.list);
        // Row positions count the list's header views, so +1 picks the second user row, which is
        // the first blocked user.
        View carolsRow = rows.getChildAt(rows.getHeaderViewsCount() + 1);
        Screens.tap(carolsRow.findViewById(R.userlist.blockBtn));
        // Unblocking asks for confirmation, and once confirmed the server drops the block and the
        // row leaves the list.
        Screens.yes();
        assertEquals("User unblocked.", Screens.message());
        assertFalse(state.users.get(alice.getString("userseq")).blocks.contains(carol.getString("userseq")));
        assertEquals(List.of("dan"), names(list(activity)));
    }

    @Test
    public void followsAndFollowers() throws Exception {
        JSONObject bob = ServerContent.signUp("bob");
        JSONObject carol = ServerContent.signUp("carol");
        JSONObject dan = ServerContent.signUp("dan");
        ServerContent.as(bob, "user/follow/create", "target_userseq", carol.getString("userseq"));
        ServerContent.as(bob, "user/follow/create", "target_userseq", dan.getString("userseq"));
        // The board owner follows two users, and only one of them follows back, so the follower
        // list should hold just that one.
        ServerContent.as(dan, "user/follow/create", "target_userseq", bob.getString("userseq"));
        Screens.signIn("alice");
        StandardActivity bobsBoard = board(bob);

        Screens.tap(bobsBoard.findViewById(R.profile.followCntLayout));
        StandardActivity follows = Screens.next(StandardActivity.class);
        assertTrue(Screens.fragment(follows) instanceof FollowUserListFragment);
        // The follow list puts the most recently followed user first.
        assertEquals(List.of("dan", "carol"), names(list(follows)));

        Screens.tap(bobsBoard.findViewById(R.profile.followerCntLayout));
        StandardActivity followers = Screens.next(StandardActivity.class);
        assertEquals(List.of("dan"), names(list(followers)));
        ListView rows = (ListView) followers.findViewById(android.R.id.list);
        // Tapping a row's background opens that user's board in a new StandardActivity.
        Screens.tap(rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.userlist.listBg));
        StandardActivity dansBoard = Screens.next(StandardActivity.class);
        assertTrue(Screens.texts(dansBoard.getWindow().getDecorView()).contains("dan"));
    }

    @Test
    public void usersSnapsAndTags() throws Exception {
        JSONObject bob = ServerContent.signUp("bob");
        JSONObject cat1 = ServerContent.post(bob, "cat on a wall", "cat");
        JSONObject dog = ServerContent.post(bob, "dog", "dog");
        JSONObject cat2 = ServerContent.post(bob, "cat asleep", "cat,sleep");
        JSONObject alice = Screens.signIn("alice");
        // The signed-in user's own cat snap must not show up in the board owner's lists.
        ServerContent.post(alice, "my cat", "cat");
        StandardActivity bobsBoard = board(bob);

        Screens.tap(bobsBoard.findViewById(R.profile.snapCntLayout));
        // The snap count opens a timeline of only the board owner's snaps, newest first.
        assertEquals(List.of(cat2.getString("snapseq"), dog.getString("snapseq"), cat1.getString("snapseq")),
                snaps(Screens.next(SwitchTimelineActivity.class)));

        Screens.tap(bobsBoard.findViewById(R.profile.tagTab));
        // The first tap switches the board to its tag tab, and the second opens the full tag list
        // screen.
        Screens.tap(bobsBoard.findViewById(R.profile.tagTab));
        StandardActivity tags = Screens.next(StandardActivity.class);
        ItemListFragment tagList = list(tags);
        assertTrue(tagList instanceof UserHashtagListFragment);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tagList.getListAdapter().getCount(); i++) names.add(((Tag) tagList.getListAdapter().getItem(i)).getHashTag());
        // The cat tag, used on two snaps, comes first, and its row shows "2pics".
        assertEquals(List.of("cat", "sleep", "dog"), names);
        assertTrue(Screens.texts(tags.getWindow().getDecorView()).contains("2pics"));

        ListView rows = (ListView) tags.findViewById(android.R.id.list);
        int first = rows.getHeaderViewsCount();
        // The item click is given the adapter position, header views included, to open the first
        // tag's snaps.
        rows.performItemClick(rows.getChildAt(first), first, 0);
        // The tag timeline holds only the board owner's two cat snaps, newest first.
        assertEquals(List.of(cat2.getString("snapseq"), cat1.getString("snapseq")), snaps(Screens.next(SwitchTimelineActivity.class)));
    }

    @Test
    public void usersPacks() throws Exception {
        JSONObject bob = ServerContent.signUp("bob");
        ServerContent.as(bob, "item/palette/create", "itemseq", "102");
        ServerContent.as(bob, "item/palette/create", "itemseq", "103");
        // The third palette create is refused with error_code 810, so the owner ends up with only
        // the first two items.
        assertEquals(810, ServerContent.as(bob, "item/palette/create", "itemseq", "202").getInt("error_code"));
        Screens.signIn("alice");
        StandardActivity bobsBoard = board(bob);

        // The first child of the SNS layout is the button that opens the user's packs.
        View itemButton = ((android.view.ViewGroup) bobsBoard.findViewById(R.profile.snsLayout)).getChildAt(0);
        Screens.tap(itemButton);
        SwitchActivity packs = Screens.next(SwitchActivity.class);
        List<UserItemListFragment> lists = new ArrayList<>();
        // The packs screen holds its UserItemListFragment lists as fragments, gathered here in
        // fragment manager order.
        for (Fragment f : packs.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserItemListFragment) lists.add((UserItemListFragment) f);
        }
        UserItemRow row = (UserItemRow) lists.get(0).getListAdapter().getItem(0);
        assertEquals("102", row.getRow()[0].getItemseq());
        assertEquals("103", row.getRow()[1].getItemseq());
        // The first row holds the two added items, with its third slot empty.
        assertEquals(null, row.getRow()[2]);
        Screens.tap(packs.findViewById(R.itemlist.icon2));
        // Tapping the second item icon starts ShopeeeActivity.
        assertEquals(ShopeeeActivity.class.getName(), shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());

        Screens.tap(packs.findViewById(R.switchtab.right));
        // After switching to the right tab, the second list's first row has no first item.
        assertEquals(null, ((UserItemRow) lists.get(1).getListAdapter().getItem(0)).getRow()[0]);
    }
}
