/*
 * Tests of the withdrawal form reached from a support web page. Each test starts the stub server,
 * creates an account there and signs it in on the app, then opens a WebActivity and hands the
 * withdraw link to its WebViewClient. For a signed-in user the client must take the link and start
 * a StandardActivity showing WithdrawalFragment. The tests then type an address and submit it, and
 * check the dialog or toast the app shows and the fields the stub server sets on the account. A
 * signed-out app must leave the link alone and start nothing.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import static jp.co.dradanor.Snapeee.TestApp.app;
import static jp.co.dradanor.Snapeee.TestApp.launch;
import static jp.co.dradanor.Snapeee.TestApp.nextStarted;
import static jp.co.dradanor.Snapeee.TestApp.shown;
import static jp.co.dradanor.Snapeee.TestServer.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.TestApp;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.context.HostUser;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class WithdrawalFragmentTest {

    /**
     * The account on the stub server; its withdrawn and withdrawEmail fields are read after
     * submitting to see what the server recorded.
     */
    private User hana;

    @Before
    public void setUp() throws Exception {
        // The server must be running before the account is created on it, and the account must be
        // signed in before the form can show its user id.
        TestServer.start();
        hana = TestApp.account("hana", "pass1");
        TestApp.signIn(hana);
    }

    /** The form, as the support site's withdrawal link opens it. */
    private StandardActivity form() throws Exception {
        WebActivity.open(app(), "http://app-support.example");
        WebActivity web = launch(nextStarted());
        WebView page = (WebView) web.findViewById(R.webview.main);
        // shouldOverrideUrlLoading returning true means the client took the link itself and did
        // not let the WebView load it; that is what starts the form.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://photo-app.example/withdraw/"));
        StandardActivity form = launch(nextStarted());
        assertTrue(shown(form, R.id.main_fragment_content) instanceof WithdrawalFragment);
        return form;
    }

    /**
     * Sets the field's text directly and taps submit; any waiting for the server's reply is left
     * to the caller.
     */
    private static void send(StandardActivity form, String email) {
        ((EditText) form.findViewById(R.withdrawal.email)).setText(email);
        form.findViewById(R.withdrawal.submit).performClick();
    }

    @Test
    public void withdrawTheAccount() throws Exception {
        StandardActivity form = form();
        // The label is the user_id string, then " : ", then the id; with resource text R and id
        // "h1" the view must read R + " : h1".
        assertEquals(app().getString(R.string.user_id) + " : " + hana.userId,
                ((TextView) form.findViewById(R.withdrawal.userId)).getText().toString());
        send(form, "hana@example.com");
        assertEquals(app().getString(R.string.withdrawal_send_mail), TestApp.message(TestApp.dialog()));
        assertTrue(hana.withdrawn);
        assertEquals("hana@example.com", hana.withdrawEmail);
        // Confirming the mail-sent dialog must finish the form's activity.
        TestApp.tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(form.isFinishing());
    }

    @Test
    public void theAddressIsCheckedBeforeAsking() throws Exception {
        StandardActivity form = form();
        // A blank address draws the blank error, and "hana@" (no domain) draws the format error,
        // so neither can reach the server.
        send(form, "");
        assertEquals(app().getString(R.string.error_email_blank), ShadowToast.getTextOfLatestToast());
        send(form, "hana@");
        assertEquals(app().getString(R.string.error_email_format), ShadowToast.getTextOfLatestToast());
        // Half a second gives any request that was wrongly sent time to arrive before the check
        // that nothing was withdrawn.
        settle(500);
        assertFalse(hana.withdrawn);
    }

    @Test
    public void theLinkOpensTheFormOnlyForAUser() throws Exception {
        HostUser.logout(app());
        WebActivity.open(app(), "http://app-support.example");
        WebView page = (WebView) launch(nextStarted()).findViewById(R.webview.main);
        // Signed out, the client returns false, so the WebView loads the link itself and
        // nextStarted() stays null.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://photo-app.example/withdraw/"));
        assertNull(nextStarted());
    }
}
