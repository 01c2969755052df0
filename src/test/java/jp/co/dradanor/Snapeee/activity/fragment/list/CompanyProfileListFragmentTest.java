/*
 * Checks a business's profile board with Robolectric against the stub server. Setup starts the
 * server, logs in the "company" account and posts four business snaps. board() confirms through
 * user/profile/read that the account is a business, then opens ProfileListFragment for it. rows()
 * lists the class of every adapter item, top first. The tests check the row order for a visitor
 * and for the owner, then cover follow, the follower list, a product, favourites, block and
 * unblock. Follows and blocks are read straight from the server state.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import jp.co.dradanor.Snapeee.activity.ProductIntroductionHostActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.bean.randomlist.profileboard.company.CompanyCoverImageType;
import jp.co.dradanor.Snapeee.bean.randomlist.profileboard.company.CompanyMyIntroductionType;
import jp.co.dradanor.Snapeee.bean.randomlist.profileboard.company.CompanyOtherIntroductionType;
import jp.co.dradanor.Snapeee.bean.randomlist.profileboard.company.CompanyRecommendType;
import jp.co.dradanor.Snapeee.bean.randomlist.profileboard.company.CompanySnapsType;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class CompanyProfileListFragmentTest {
    private State state;
    private JSONObject company;

    @Before
    public void setUp() throws Exception {
        state = TestServer.start().state;
        company = ServerContent.call("auth/login", "user_id", "company", "password", "company");
        for (int i = 0; i < 4; i++) ServerContent.postAs(company, "snap/bz_create", "product " + i, "");
    }

    private StandardActivity board() throws Exception {
        JSONObject profile = ServerContent.as(company, "user/profile/read");
        assertTrue(profile.getBoolean("is_business_user"));
        // The fragment opened is ProfileListFragment, yet rows() takes the shown fragment as
        // CompanyProfileListFragment, so a business profile must end up showing that type.
        return Screens.open(ProfileListFragment.newInstance(company.getString("userseq"), true, false));
    }

    /** The kinds of rows the board shows, top first. */
    private static List<Class<?>> rows(StandardActivity activity) {
        CompanyProfileListFragment board = Screens.fragment(activity);
        List<Class<?>> kinds = new ArrayList<>();
        // Only each item's class is kept, so the checks cover row kinds and order, not content.
        for (int i = 0; i < board.getListAdapter().getCount(); i++) kinds.add(board.getListAdapter().getItem(i).getClass());
        return kinds;
    }

    @Test
    public void companyBoard() throws Exception {
        JSONObject alice = Screens.signIn("alice");
        StandardActivity activity = board();
        List<Class<?>> rows = rows(activity);
        // A visitor sees the cover, then the other-user introduction, then the recommend row.
        assertEquals(CompanyCoverImageType.class, rows.get(0));
        assertEquals(CompanyOtherIntroductionType.class, rows.get(1));
        assertEquals(CompanyRecommendType.class, rows.get(2));
        // At least one row must follow those three, and every row after them must be a snap row.
        assertTrue(rows.size() >= 4);
        for (Class<?> row : rows.subList(3, rows.size())) assertEquals(CompanySnapsType.class, row);
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("Official shop"));

        Screens.tap(activity.findViewById(R.company.followBtn));
        // Tapping follow must add the company to alice's follows in the server state.
        assertTrue(state.users.get(alice.getString("userseq")).follows.contains(company.getString("userseq")));

        Screens.tap(activity.findViewById(R.profile.followerCntLayout));
        // Tapping the follower count opens a StandardActivity holding FollowerUserListFragment.
        assertEquals(FollowerUserListFragment.class, Screens.fragment(Screens.next(StandardActivity.class)).getClass());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Index 3 is the first snap row; selecting it and settling lets its views be built before
        // its title is tapped, which must open the product pager.
        list.setSelection(3);
        TestServer.settle(500);
        Screens.tap(activity.findViewById(R.company.titleLayout));
        Screens.next(ProductIntroductionHostActivity.class);
    }

    /** The company's own board shows its date and favourites instead of follow and block. */
    @Test
    public void ownCompanyBoard() throws Exception {
        Screens.signIn(company);
        StandardActivity activity = board();
        // For the owner, the second row is the own introduction instead of the other-user one.
        assertEquals(CompanyMyIntroductionType.class, rows(activity).get(1));
        // The owner's date text must begin with "As of".
        assertTrue(((android.widget.TextView) activity.findViewById(R.company.dateText)).getText().toString().startsWith("As of"));
        Screens.tap(activity.findViewById(R.company.favoriteSnapLayout));
        // Favourites must start SwitchTimelineActivity, which is named here by its class name
        // string.
        assertEquals("jp.co.dradanor.Snapeee.activity.SwitchTimelineActivity",
                shadowOf(Screens.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Blocking from the company board hides the follow button and offers unblock. */
    @Test
    public void blockFromCompanyBoard() throws Exception {
        JSONObject alice = Screens.signIn("alice");
        StandardActivity activity = board();
        // The other button asks to block, and the first yes confirms it.
        Screens.tap(activity.findViewById(R.profile.otherBtn));
        Screens.yes();
        // The second yes dismisses the "User blocked." message, after which the block is in the
        // server state.
        assertEquals("User blocked.", Screens.message());
        Screens.yes();
        assertTrue(state.users.get(alice.getString("userseq")).blocks.contains(company.getString("userseq")));
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Once the block is in place, the company board shows its block button.
        assertEquals(android.view.View.VISIBLE, list.findViewById(R.company.blockBtn).getVisibility());

        // Tapping that button and confirming lifts the block, leaving alice's block list empty.
        Screens.tap(list.findViewById(R.company.blockBtn));
        Screens.yes();
        assertTrue(state.users.get(alice.getString("userseq")).blocks.isEmpty());
    }
}
