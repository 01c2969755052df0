/*
 * Checks how the main screen picks a recommended user and stores it in preferences: follow
 * relations are made on the stub server, HostActivity is built and given time, then the stored
 * JSON is read back. The two time preferences gate the fetch, so setUp zeroes them and the first
 * test zeroes them again before expecting a new pick.
 */
package jp.co.dradanor.Snapeee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.dradanor.Snapeee.Screens;
import jp.co.dradanor.Snapeee.ServerContent;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

/** The recommended user the main screen fetches for the overlay. */
@RunWith(RobolectricTestRunner.class)
public class HostActivityPickupUserTest {
    /**
     * Preference key under which the pick is kept as a JSON string.
     */
    private static final String PICKUP = "pre_recommendFollow_pickupFollowUser";

    @Before
    public void setUp() {
        TestServer.start();
        // Both times at 0 let the very first resume fetch at once instead of waiting.
        PreferenceUtil.write(Screens.app(), HostActivity.PRE_NEXTGETTIME, 0L);
        PreferenceUtil.write(Screens.app(), HostActivity.PRE_UPDATETIME, 0L);
    }

    /**
     * Returns null for a missing or empty value so a test can assertNull; otherwise parses the
     * stored JSON.
     */
    private static JSONObject stored() throws Exception {
        String json = PreferenceUtil.read(Screens.app(), PICKUP);
        return json == null || json.isEmpty() ? null : new JSONObject(json);
    }

    /**
     * setup runs create, start and resume on a fresh activity; the 1500 ms settle lets the fetch's
     * reply arrive before preferences are read.
     */
    private static void resumeMain() throws Exception {
        Robolectric.buildActivity(HostActivity.class).setup();
        TestServer.settle(1500);
    }

    @Test
    public void recommendedUserIsStored() throws Exception {
        JSONObject alice = Screens.signIn("alice");
        JSONObject bob = ServerContent.signUp("bob");
        JSONObject carol = ServerContent.signUp("carol");
        // Carol follows alice first, then bob; the expected first pick is bob with recommend_kbn
        // 200, and after alice follows bob it becomes carol.
        ServerContent.as(carol, "user/follow/create", "target_userseq", alice.getString("userseq"));
        ServerContent.as(bob, "user/follow/create", "target_userseq", alice.getString("userseq"));

        resumeMain();
        JSONObject pick = stored();
        assertEquals(bob.getString("userseq"), pick.getString("userseq"));
        assertEquals(200, pick.getInt("recommend_kbn"));

        ServerContent.as(alice, "user/follow/create", "target_userseq", bob.getString("userseq"));
        resumeMain();
        // The times written by the first fetch hold back this resume, so the earlier pick stays.
        assertEquals("within the wait nothing is fetched", bob.getString("userseq"), stored().getString("userseq"));

        PreferenceUtil.write(Screens.app(), HostActivity.PRE_NEXTGETTIME, 0L);
        PreferenceUtil.write(Screens.app(), HostActivity.PRE_UPDATETIME, 0L);
        resumeMain();
        assertEquals(carol.getString("userseq"), stored().getString("userseq"));
    }

    /** With nobody to suggest the server answers userseq "0", and nothing is stored. */
    @Test
    public void nobodyToSuggest() throws Exception {
        // Any stored pick is removed first, so a null at the end can only come from this run.
        PreferenceUtil.delete(Screens.app(), PICKUP);
        JSONObject loner = Screens.signIn("loner");
        // Loner blocks every other user on the server, leaving the server nobody to suggest.
        for (stubserver.User u : TestServer.start().state.users.values()) {
            if (!u.seq.equals(loner.getString("userseq"))) {
                ServerContent.as(loner, "user/block/create", "target_userseq", u.seq);
            }
        }
        resumeMain();
        assertNull(stored());
    }
}
