/*
 * Checks another user's profile board: blocking and unblocking from its menus, what its tag tab
 * lists, and the "follows you" label. Each test builds users, posts, follows and blocks through
 * ServerContent, then signs in alice through Screens and opens a board. Results are checked both
 * in the board's view visibility and in the stub server's User records, whose state setUp renews
 * for each test.
 */
package jp.co.dradanor.Snapeee.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.ProfileListFragment;
import jp.co.dradanor.Snapeee.bean.ProfileHashtag;
import stubserver.State;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class ProfileOtherPageHeaderViewTest {
    private State state;

    @Before
    public void setUp() {
        state = TestServer.start().state;
    }

    private User user(JSONObject json) throws Exception {
        // Looks up a server user record by the userseq in a sign-up or sign-in reply.
        return state.users.get(json.getString("userseq"));
    }

    @Test
    public void blockAndUnblock() throws Exception {
        JSONObject bob = ServerContent.signUp("bob");
        JSONObject eve = ServerContent.signUp("eve");
        // Gives bob a post whose tag "city" his tag tab must list before he is blocked.
        ServerContent.post(bob, "street", "city");
        JSONObject alice = Screens.signIn("alice");
        // Alice already blocks eve, so the check below shows a new block adds to her list instead
        // of replacing it.
        ServerContent.as(alice, "user/block/create", "target_userseq", eve.getString("userseq"));

        StandardActivity board = Screens.open(ProfileListFragment.newInstance(bob.getString("userseq"), false, false));
        assertTrue(tags(board).contains("city"));
        Screens.tap(board.findViewById(R.profile.otherBtn));
        // Two yes steps: the first confirms the block, the second dismisses the "User blocked."
        // message it raises.
        Screens.yes();
        assertEquals("User blocked.", Screens.message());
        Screens.yes();
        assertTrue(user(alice).blocks.contains(bob.getString("userseq")));
        assertTrue(user(alice).blocks.contains(eve.getString("userseq")));
        // On a blocked user's board the block button replaces the follow button.
        assertEquals(View.VISIBLE, board.findViewById(R.profile.blockBtn).getVisibility());
        assertEquals(View.GONE, board.findViewById(R.profile.followBtn).getVisibility());
        // his snaps are hidden from her, and so are their tags
        assertTrue(tags(Screens.open(ProfileListFragment.newInstance(bob.getString("userseq"), false, false))).isEmpty());

        Screens.tap(board.findViewById(R.profile.blockBtn));
        // Unblocking takes one confirmation, after which the follow button shows again.
        Screens.yes();
        assertEquals("User unblocked.", Screens.message());
        assertFalse(user(alice).blocks.contains(bob.getString("userseq")));
        assertEquals(View.VISIBLE, board.findViewById(R.profile.followBtn).getVisibility());
    }

    /** The tags the board's tag tab lists. */
    private static List<String> tags(StandardActivity board) throws Exception {
        // The tag tab is tapped first so that the ListView found in the window is taken to be the
        // tag list.
        Screens.tap(board.findViewById(R.profile.tagTab));
        ListView list = Screens.find(board.getWindow().getDecorView(), ListView.class);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Adapter items that are not ProfileHashtag are skipped. A board with no tags yields
            // an empty list, which the block check relies on.
            if (list.getAdapter().getItem(i) instanceof ProfileHashtag) tags.add(((ProfileHashtag) list.getAdapter().getItem(i)).getHashtag());
        }
        return tags;
    }

    /** "Follows you" shows only when the shown user follows the viewer. */
    @Test
    public void followsYouLabel() throws Exception {
        JSONObject alice = Screens.signIn("alice");
        JSONObject fan = ServerContent.signUp("fan");
        // Fan follows alice and stranger does not, so only fan's board may show the isFollowMe
        // label.
        ServerContent.as(fan, "user/follow/create", "target_userseq", alice.getString("userseq"));
        JSONObject stranger = ServerContent.signUp("stranger");

        assertEquals(View.VISIBLE, Screens.open(ProfileListFragment.newInstance(fan.getString("userseq"), false, false))
                .findViewById(R.profile.isFollowMe).getVisibility());
        assertEquals(View.GONE, Screens.open(ProfileListFragment.newInstance(stranger.getString("userseq"), false, false))
                .findViewById(R.profile.isFollowMe).getVisibility());
    }
}
