/*
 * Drives the signed-in user's own profile board: the icon menu, the cover menu and the SNS icons
 * in its header. Each action is a tap followed by a menu choice by index. After it, the test reads
 * the stub server's User for HostUser.USERSEQ and compares it with the URLs and flags HostUser
 * holds. Photo choices start CameraActivity for a result, and cameraReturns answers that request
 * by storing a bitmap in BitmapManager and delivering RESULT_OK. linkSns sets up SNS links on the
 * server before a board is opened, so the header can show them.
 */
package jp.co.dradanor.Snapeee.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.Screens;
import jp.co.dradanor.Snapeee.ServerContent;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.ProfileListFragment;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapManager;
import stubserver.State;
import stubserver.User;

/** My own board's header: icon, cover and SNS links. */
@RunWith(RobolectricTestRunner.class)
public class ProfileMyPageHeaderViewTest {
    /**
     * Reassigned before every test from the server that setUp starts. Users in it are keyed by
     * userseq.
     */
    private State state;

    @Before
    public void setUp() {
        state = TestServer.start().state;
    }

    private User me() {
        // Reads HostUser.USERSEQ at call time, so it returns the record of whoever signed in last.
        return state.users.get(HostUser.USERSEQ);
    }

    private static StandardActivity myBoard() throws Exception {
        return Screens.open(ProfileListFragment.newInstance(HostUser.USERSEQ, false, false));
    }

    /** Plays the camera's part: the screen asked for a photo; it comes back trimmed, as CameraActivity leaves it. */
    private static void cameraReturns(StandardActivity board, int color) throws Exception {
        // Takes the next activity started for result, and fails unless the screen asked for
        // CameraActivity.
        ShadowActivity.IntentForResult asked = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), asked.intent.getComponent().getClassName());
        // A solid 100x100 fill stands in for the trimmed photo.
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        // The result Intent carries no data, so the photo must already be in BitmapManager before
        // the result is delivered.
        BitmapManager.setSettingImage(photo);
        shadowOf(board).receiveResult(asked.intent, Activity.RESULT_OK, new Intent());
        // The condition never becomes true, so this waits the full 2000 ms for the upload started
        // by the result.
        TestServer.until(() -> false, 2000);
    }

    /** Links the SNS on the server as the app does after the SNS's own login, and signs in with the reply. */
    private static void linkSns(JSONObject user, int snsId, String name) throws Exception {
        // The token is "t" plus the id, e.g. "t30" for SNS 30. The server's reply is used to sign
        // in, so HostUser reflects the new link.
        Screens.signIn(ServerContent.as(user, "user/sns/update", "sns_id", String.valueOf(snsId), "token", "t" + snsId,
                "token_secret", "s", "user_nm", name));
    }

    @Test
    public void changeResetAndImportIcon() throws Exception {
        JSONObject alice = Screens.signIn("alice");
        linkSns(alice, 30, "alice.fb");
        StandardActivity board = myBoard();

        Screens.tap(board.findViewById(R.profile.userImageSelect));
        // Item 1 is chosen in two menus in turn before the camera is asked for.
        Screens.choose(1);
        Screens.choose(1);
        cameraReturns(board, Color.RED);
        String uploaded = me().imageId;
        assertNotNull(uploaded);
        // The uploaded id must appear in the icon URL HostUser keeps, tying the server's record to
        // what the app shows.
        assertTrue(HostUser.USER_IMAGE_URL.contains(uploaded));

        Screens.tap(board.findViewById(R.profile.userImageSelect));
        // Choice 0 clears the image on the server and empties the cached URL.
        Screens.choose(0);
        assertNull(me().imageId);
        assertEquals("", HostUser.USER_IMAGE_URL);

        Screens.tap(board.findViewById(R.profile.userImageSelect));
        // Choice 2 sets a new image id without going through the camera, and the test requires it
        // to differ from the uploaded one.
        Screens.choose(2);
        assertNotNull(me().imageId);
        assertFalse(uploaded.equals(me().imageId));
    }

    @Test
    public void changeAndResetCover() throws Exception {
        // This test uses the "talent" account, signed in by id and password, and its board must
        // show the cover view.
        Screens.signIn(ServerContent.call("auth/login", "user_id", "talent", "password", "talent"));
        StandardActivity board = myBoard();
        View cover = board.findViewById(R.profile.coverImage);
        assertEquals(View.VISIBLE, cover.getVisibility());

        Screens.tap(cover);
        Screens.choose(1);
        cameraReturns(board, Color.BLUE);
        assertNotNull(me().homeImageId);
        assertTrue(HostUser.USER_HOME_URL.contains(me().homeImageId));

        Screens.tap(cover);
        Screens.choose(0);
        assertNull(me().homeImageId);
        // After a reset, the home URL must refer to the default image, recognised by the text
        // DEFAULT_USER_HOME.
        assertTrue(HostUser.USER_HOME_URL.contains("DEFAULT_USER_HOME"));
    }

    @Test
    public void snsLinksOnMyHeader() throws Exception {
        JSONObject alice = Screens.signIn("alice");
        linkSns(alice, 10, "alice_tw");
        linkSns(alice, 20, "alice_mx");
        StandardActivity board = myBoard();
        ViewGroup row = (ViewGroup) board.findViewById(R.profile.hasItemBtn).getParent();
        // The SNS icons share a parent with hasItemBtn, and with SNS 10 and 20 linked that row
        // must hold 3 children.
        assertEquals(3, row.getChildCount());

        Screens.tap(board.findViewById(R.drawable.profile_sns_twitter_on));
        Screens.choose(1);
        // Choice 1 on the SNS 10 icon turns on its profile link, and the profile read then returns
        // a twitter.com URL built from the linked name.
        assertTrue(me().sns.get(10).enableLink);
        JSONObject shown = ServerContent.as(alice, "user/profile/read", "target_userseq", HostUser.USERSEQ);
        assertEquals("http://twitter.com/alice_tw", shown.getString("ext_tw_url"));

        Screens.tap(board.findViewById(R.drawable.profile_sns_twitter_on));
        Screens.choose(0);
        // Choice 0 needs a confirmation before the "Sent." toast appears.
        Screens.yes();
        assertEquals("Sent.", ShadowToast.getTextOfLatestToast());

        Screens.tap(board.findViewById(R.drawable.profile_sns_mixi_on));
        // Menu indices differ by icon: the choice 1 that enabled SNS 10's link here removes SNS 20
        // and leaves 10 in place.
        Screens.choose(1);
        assertFalse(me().sns.containsKey(20));
        assertTrue(me().sns.containsKey(10));
    }

    /** An unlinked SNS's icon offers linking again: the SNS's login screen answers and the link comes back, locked. */
    @Test
    public void relinkFromMyHeader() throws Exception {
        JSONObject alice = Screens.signIn("alice");
        linkSns(alice, 10, "alice_tw");
        StandardActivity board = myBoard();
        Screens.tap(board.findViewById(R.drawable.profile_sns_twitter_on));
        Screens.choose(2);
        // Choice 2 removes the link to SNS 10.
        assertFalse(me().sns.containsKey(10));

        Screens.tap(board.findViewById(R.drawable.profile_sns_twitter_on));
        // Once unlinked, the same icon asks to link again, and the yes starts SNS 10's login
        // screen for a result.
        Screens.yes();
        ShadowActivity.IntentForResult login = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(jp.co.dradanor.Snapeee.utility.SnsUtil.getLoginClass(10).getName(), login.intent.getComponent().getClassName());
        // The Intent plays the login screen's reply, carrying a new user name and token pair for
        // SNS 10.
        Intent answer = new Intent().putExtra("sns_id", 10).putExtra("user_nm", "alice_new")
                .putExtra("oauth_token", "t2").putExtra("oauth_token_secret", "s2");
        shadowOf(board).receiveResult(login.intent, Activity.RESULT_OK, answer);
        // Waits for the link request triggered by the result to reach the server.
        TestServer.settle(1500);
        assertEquals("alice_new", me().sns.get(10).name);
        // A relinked SNS comes back with its profile link off, while HostUser records SNS 10 as
        // shared.
        assertFalse(me().sns.get(10).enableLink);
        assertTrue(HostUser.SNS_SHARED.get(10));
    }
}
