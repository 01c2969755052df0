/*
 * Robolectric tests for inviting friends through SNS accounts linked to the signed-in user,
 * checked against the stub server's per-SNS invite records. openInvite reaches the invite screen
 * from Settings. postInvite posts an announcement of the app through one SNS row. The per-friend
 * path opens the list of friends not on the app, where each friend's button switches between
 * invite and cancel. The header's next button then sends those choices. Rows are found with a
 * predicate on InviteUser names, and friends for the list are made by accounts that link an SNS
 * and then unlink it.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import static jp.co.dradanor.Snapeee.activity.fragment.main.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.Screens;
import jp.co.dradanor.Snapeee.ServerCalls;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.FriendListSnsUnjoinedFragment;
import jp.co.dradanor.Snapeee.bean.InviteUser;
import stubserver.User;

/** Inviting friends through a linked SNS. */
@RunWith(RobolectricTestRunner.class)
public class SettingInviteFriendFragmentTest {

    /**
     * Each test runs inside the rule built by Steps.
     */
    @Rule
    public final TestRule settings = rule();

    private static StandardActivity openInvite() {
        StandardActivity settings = openSettings();
        tap(settings, R.setting.inviteFriends);
        StandardActivity screen = next();
        assertTrue(fragment(screen) instanceof SettingInviteFriendFragment);
        return screen;
    }

    /** Taps the SNS row, "tell friends about the app", and confirms the post, whose text is filled in. */
    private static void postInvite(StandardActivity screen, int row) {
        tap(screen, row);
        // Row 0 of the choice dialog is the announcement post; row 1 opens the list of friends.
        choose(0);
        settle();
        // The message is the filled-in post text; any "{{" left would mean a placeholder went
        // unfilled.
        assertFalse(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("{{"));
        yes();
        until(() -> text(R.string.send_success).equals(Steps.toast()));
    }

    @Test
    public void inviteFriendsThroughLinkedSns() throws Exception {
        User u = signUp("yui");
        link(u, 10, "yui_tw");
        link(u, 30, "Yui FB");
        relogin(u);
        StandardActivity screen = openInvite();
        assertEquals(View.GONE, screen.findViewById(R.setting_invite_friend.ll_gree).getVisibility());
        // The row label is invite_from with its {{args}} placeholder replaced by the SNS name.
        assertEquals(text(R.string.invite_from).replace("{{args}}", text(R.string.sns_twitter)),
                ((android.widget.TextView) screen.findViewById(R.setting_invite_friend.txt_twitter)).getText().toString());
        postInvite(screen, R.setting_invite_friend.ll_twitter);
        postInvite(screen, R.setting_invite_friend.ll_facebook);

        // Choosing friends one by one: kou's Twitter account was linked to the app and is no longer.
        leftTheApp("kou", "kou-token");
        tap(screen, R.setting_invite_friend.ll_twitter);
        choose(1);
        StandardActivity list = unjoined("kou_tw");
        // The button only marks kou for invitation. Nothing is sent until the header's next button
        // is pressed, and the list then closes.
        inviteButton(list, "kou_tw").performClick();
        headerNext(list);
        assertTrue(list.isFinishing());
        // The server keys invites by the friend's token and stores the text that was sent, which
        // must have no placeholder left.
        until(() -> u.sns.get(10).invited.containsKey("kou-token"));
        assertFalse(u.sns.get(10).invited.get("kou-token").contains("{{"));
    }

    /** An account whose user linked that Twitter account (sending its token and name) and unlinked it. */
    private static void leftTheApp(String name, String token) throws Exception {
        JSONObject other = ServerCalls.signUp(name);
        // Linking sends the token and name to the server. After the unlink, the account is
        // expected to appear among the friends to invite.
        ServerCalls.call(other, "user/sns/update", "sns_id", "10", "token", token, "user_nm", name + "_tw");
        ServerCalls.call(other, "user/sns/delete", "sns_id", "10");
    }

    /** The list of friends to invite that the app opened, once it shows the friend. */
    private static StandardActivity unjoined(String friend) {
        StandardActivity list = next();
        FriendListSnsUnjoinedFragment f = fragment(list);
        // The list loads from the server, so this polls until an adapter exists and a row matches
        // the friend.
        until(() -> f.getListAdapter() != null && Screens.position(f.getListView(), named(friend)) >= 0);
        return list;
    }

    private static Predicate<Object> named(String name) {
        // Only InviteUser items with that exact name match, so headers and any other items are
        // skipped.
        return item -> item instanceof InviteUser && name.equals(((InviteUser) item).getUser_nm());
    }

    private static View inviteButton(StandardActivity list, String friend) {
        FriendListSnsUnjoinedFragment f = fragment(list);
        return Screens.row(f.getListView(), named(friend)).findViewById(R.invite_user.inviteBtn);
    }

    private static String buttonText(StandardActivity list, String friend) {
        return ((TextView) inviteButton(list, friend).findViewById(R.invite_user.inviteBtnText)).getText().toString();
    }

    /** The list shows whom the user invited, to cancel; the invitations sent next stand for all. */
    @Test
    public void theListShowsWhomIInvitedAndCancelsOneLeftOut() throws Exception {
        User u = signUp("nao");
        link(u, 10, "nao_tw");
        leftTheApp("sho", "sho-token");
        leftTheApp("ami", "ami-token");
        // Opens the list for SNS 10 directly, without going through the invite screen.
        StandardActivity.open(RuntimeEnvironment.getApplication(), FriendListSnsUnjoinedFragment.newInstance(10));
        StandardActivity list = unjoined("sho_tw");
        inviteButton(list, "sho_tw").performClick();
        headerNext(list);
        until(() -> u.sns.get(10).invited.containsKey("sho-token"));

        StandardActivity.open(RuntimeEnvironment.getApplication(), FriendListSnsUnjoinedFragment.newInstance(10));
        list = unjoined("sho_tw");
        // An invited friend's button offers to cancel, and an uninvited friend's button offers to
        // invite.
        assertEquals(text(R.string.sns_delete_invite), buttonText(list, "sho_tw"));
        assertEquals(text(R.string.sns_invite_user), buttonText(list, "ami_tw"));
        // A single send both cancels sho and invites ami, so the server's invited set must end up
        // as exactly ami's token.
        inviteButton(list, "sho_tw").performClick();
        inviteButton(list, "ami_tw").performClick();
        headerNext(list);
        until(() -> u.sns.get(10).invited.keySet().equals(java.util.Set.of("ami-token")));
    }

    @Test
    public void anInviteToAnSnsUnlinkedMeanwhileFails() throws Exception {
        User u = signUp("rei");
        link(u, 10, "rei_tw");
        relogin(u);
        StandardActivity screen = openInvite();
        // The link is removed on the server after the screen has loaded, so the app still offers
        // the row and the post must fail.
        synchronized (server().state) {
            u.sns.remove(10);
        }
        tap(screen, R.setting_invite_friend.ll_twitter);
        choose(0);
        yes();
        // The failure shows the generic error toast.
        until(() -> text(R.string.error).equals(Steps.toast()));
    }
}
