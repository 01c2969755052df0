/*
 * Robolectric tests for the profile editor, opened either from the signed-in user's profile screen
 * or on its own, with results checked in the stub server's state. setUp keeps that state so me()
 * can read the signed-in user's record. save finds the action-bar check button by its drawable tag
 * and taps it. The main test follows the full round trip. The profile screen starts the editor for
 * a result, and the editor saves and finishes with RESULT_OK. The result is fed back, and the
 * profile screen then shows the new name and link.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.Screens;
import jp.co.dradanor.Snapeee.ServerContent;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.ProfileListFragment;
import jp.co.dradanor.Snapeee.context.HostUser;
import stubserver.State;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class SettingEditProfileFragmentTest {
    /**
     * The state of the TestServer started in setUp. Records read from it show what the app
     * actually sent.
     */
    private State state;

    @Before
    public void setUp() {
        state = TestServer.start().state;
    }

    private User me() {
        // HostUser.USERSEQ is only set by a sign-in, so every test signs in before calling this.
        return state.users.get(HostUser.USERSEQ);
    }

    private static void fill(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the action bar's check button, which saves. */
    private static void save(Activity screen) throws Exception {
        // The check button may sit in any of the three menu slots. It is found by the drawable id
        // stored as the view's tag, boxed to Integer because getTag returns an Object.
        for (int id : new int[] {R.actionbar.menu1, R.actionbar.menu2, R.actionbar.menu3}) {
            View menu = screen.findViewById(id);
            if (Integer.valueOf(R.drawable.header_btn_check).equals(menu.getTag())) {
                Screens.tap(menu);
                return;
            }
        }
        // If no slot carries the check drawable, the screen offers no save and the test fails.
        throw new AssertionError("no save button");
    }

    private static StandardActivity editor() throws Exception {
        return Screens.open(SettingEditProfileFragment.newInstance());
    }

    @Test
    public void editMyProfile() throws Exception {
        JSONObject alice = Screens.signIn("alice");
        // Links SNS 10 to alice on the server, then signs in with the returned account so the app
        // knows of the link before the editor opens.
        Screens.signIn(ServerContent.as(alice, "user/sns/update", "sns_id", "10", "token", "t", "token_secret", "s", "user_nm", "alice_tw"));
        StandardActivity board = Screens.open(ProfileListFragment.newInstance(HostUser.USERSEQ, false, false));

        Screens.tap(board.findViewById(R.profile.profileEditBtn));
        // The profile screen starts the editor for a result. Building the editor from that same
        // intent keeps the round trip the app performs.
        ShadowActivity.IntentForResult asked = shadowOf(board).getNextStartedActivityForResult();
        StandardActivity editor = Robolectric.buildActivity(StandardActivity.class, asked.intent).setup().get();
        // The editor opens filled with the current nickname.
        assertEquals("alice", ((EditText) editor.findViewById(R.setting.editProfileNickname)).getText().toString());
        fill(editor, R.setting.editProfileNickname, "Alice Blue");
        fill(editor, R.setting.editProfileMail, "alice@example.com");
        fill(editor, R.setting.editProfileUrl1, "http://alice.example/");
        fill(editor, R.setting.editProfileUrl2, "http://blog.alice.example/");
        fill(editor, R.setting.editProfileComment, "Cats and coffee");
        ((CheckBox) editor.findViewById(R.setting.snsCheckbox)).setChecked(true);
        save(editor);

        assertEquals("Alice Blue", me().name);
        assertEquals("alice@example.com", me().email);
        // Only the second URL is checked on the server. The first is checked on the profile screen
        // further down.
        assertEquals("http://blog.alice.example/", me().webUrl2);
        assertEquals("Cats and coffee", me().memo);
        assertTrue(me().sns.get(10).enableLink);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Hands RESULT_OK back to the profile screen. settle then waits for its reload before its
        // views are read.
        shadowOf(board).receiveResult(asked.intent, Activity.RESULT_OK, null);
        TestServer.settle(1500);
        assertEquals("Alice Blue", ((TextView) board.findViewById(R.profile.userName)).getText().toString());
        assertTrue(Screens.texts(board.getWindow().getDecorView()).contains("http://alice.example/"));
    }

    /** An e-mail address without a domain is refused on the screen and nothing is sent. */
    @Test
    public void invalidEmailIsRefused() throws Exception {
        Screens.signIn("alice");
        StandardActivity editor = editor();
        fill(editor, R.setting.editProfileMail, "alice@");
        fill(editor, R.setting.editProfileComment, "changed");
        save(editor);
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        // The memo is unchanged as well, so one bad field blocks the whole save.
        assertEquals("", me().memo);
        assertEquals("", me().email);
    }

    /** An emptied nickname is saved as the login id. */
    @Test
    public void emptyNicknameBecomesLoginId() throws Exception {
        JSONObject bob = Screens.signIn("bob");
        // The login id is built from the name and the user seq and set with a password, because an
        // empty nickname is expected to fall back to it.
        String id = "bob" + bob.getString("userseq");
        Screens.signIn(ServerContent.as(bob, "auth/set_login_info", "user_id", id, "password", "secret1"));
        StandardActivity editor = editor();
        fill(editor, R.setting.editProfileNickname, "");
        save(editor);
        assertEquals(id, me().name);
    }
}
