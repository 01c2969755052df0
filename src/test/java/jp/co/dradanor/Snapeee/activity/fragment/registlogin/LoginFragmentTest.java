/*
 * Robolectric tests of the login screen against the stub server. They cover logging in by id and
 * password or with an SNS account, the pages the login screens open, and the refusals made by the
 * server or by the app itself. Each test starts the server and creates account "hana" with
 * password "pass1". Helpers open the login screen from the nickname screen, fill in and submit the
 * form, and follow the activity starts that a successful login triggers. Started intents are taken
 * in order with nextStarted, so each helper relies on the click before it having started the
 * activity it reads next.
 */
package jp.co.dradanor.Snapeee.activity.fragment.registlogin;

import static jp.co.dradanor.Snapeee.TestApp.app;
import static jp.co.dradanor.Snapeee.TestApp.launch;
import static jp.co.dradanor.Snapeee.TestApp.nextStarted;
import static jp.co.dradanor.Snapeee.TestServer.settle;
import static jp.co.dradanor.Snapeee.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.TestApp;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.DummyTimelineActivity;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.activity.sns.SinaLoginActivity;
import jp.co.dradanor.Snapeee.api.Auth;
import jp.co.dradanor.Snapeee.api.SnsApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppException;
import jp.co.dradanor.Snapeee.utility.SnsUtil;
import stubserver.Server;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private Server server;
    private User hana;

    @Before
    public void setUp() {
        server = TestServer.start();
        // The account that the happy path and most of the refusals log in as.
        hana = TestApp.account("hana", "pass1");
    }

    /** The login screen as the nickname screen's "log in" opens it. */
    private StandardActivity loginScreen() throws Exception {
        // The login screen is its own activity: the click starts it, and launch brings up the
        // intent that the click started.
        TestApp.nicknameScreen().findViewById(R.popup.login).performClick();
        return launch(nextStarted());
    }

    private StandardActivity logIn(String userId, String password) throws Exception {
        // Returns the login screen without waiting; callers wait for the server's answer
        // themselves.
        StandardActivity login = loginScreen();
        ((EditText) login.findViewById(R.login.username)).setText(userId);
        ((EditText) login.findViewById(R.login.password)).setText(password);
        login.findViewById(R.login.submit).performClick();
        return login;
    }

    /** What the Weibo login activity hands back once the provider has let the user in. */
    private static Intent weiboResult(String uid) {
        // The same extras the SNS login activity sets on success; the token is built from the uid,
        // so one uid always gives equal extras, which lets an account made with createSns be found
        // again at login.
        return new Intent().putExtra("sns_id", SnsUtil.SNS_ID_SINA).putExtra("oauth_token", "t-" + uid).putExtra("uid", uid);
    }

    /** The login went through: back to the dummy timeline, which hands over to the host. */
    private static void assertLoggedInAs(User u) throws Exception {
        // Waits up to 5000 ms for the login, then checks that the logged-in seq is the account's.
        assertTrue(until(HostUser::isLogin, 5000));
        assertEquals(u.seq, HostUser.USERSEQ);
        // The login returns to the dummy timeline with SAVE_ISLOGIN set; launching that activity
        // starts the host with the first-login flag.
        Intent back = nextStarted();
        assertTrue(back.getBooleanExtra(DummyTimelineActivity.SAVE_ISLOGIN, false));
        launch(back);
        Intent host = nextStarted();
        assertEquals(HostActivity.class.getName(), host.getComponent().getClassName());
        assertTrue(host.getBooleanExtra(HostActivity.SAVE_ISFIRSTLOGIN, false));
    }

    private static String text(int resId) {
        // Resolves a string resource, so that assertions compare against the app's own text.
        return app().getString(resId);
    }

    @Test
    public void logInWithIdAndPassword() throws Exception {
        logIn(hana.userId, "pass1");
        assertLoggedInAs(hana);
    }

    @Test
    public void logInWithAnSnsAccount() throws Exception {
        AtomicReference<JSONObject> made = new AtomicReference<>();
        // Makes the SNS account on the server first, so the login below finds an existing user;
        // the callback's JSON carries its userseq.
        new SnsApi().createSns(Volley.newRequestQueue(app()), SnsUtil.getParam(weiboResult("u77")),
                (code, json, error) -> made.set(json));
        assertTrue(until(() -> made.get() != null, 5000));
        // Looks the new account up in the server's user table by that seq.
        User weibo = server.state.users.get(made.get().getString("userseq"));

        StandardActivity login = loginScreen();
        login.findViewById(R.registlogin.weibo).performClick();
        // The SNS button starts the OAuth activity, whose WebView loads the provider's authorize
        // page.
        Intent oauth = nextStarted();
        SinaLoginActivity sina = launch(oauth);
        WebView page = (WebView) sina.findViewById(R.id.snsWebView);
        assertTrue(until(() -> shadowOf(page).getLastLoadedUrl() != null, 5000));
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://api.weibo.com/"));
        // The client id in the URL must be the stub key for this provider.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("client_id=stub-key-" + SnsUtil.SNS_ID_SINA));

        // Feeds the login screen the result the OAuth activity would return, using the same uid as
        // the account made above.
        shadowOf(login).receiveResult(oauth, Activity.RESULT_OK, weiboResult("u77"));
        assertLoggedInAs(weibo);
    }

    @Test
    public void readThePagesTheLoginScreensOpen() throws Exception {
        DummyTimelineActivity nickname = TestApp.nicknameScreen();
        // The info button opens the app's browser, which assertLoads reads as the next started
        // activity.
        nickname.findViewById(R.popup.infoBtn).performClick();
        assertLoads(text(R.string.reg_popup_infomation_url));
        nickname.findViewById(R.popup.login).performClick();
        // launch returns the login screen, whose forgotten-password button opens a second page.
        launch(nextStarted()).findViewById(R.login.pwforgetBtn).performClick();
        assertLoads(text(R.string.reg_popup_forget_password_url));
    }

    /** The app's browser opened with the page. */
    private static void assertLoads(String url) throws Exception {
        // Reads the next started intent, so it must directly follow the click that opened the
        // browser.
        WebActivity web = launch(nextStarted());
        assertEquals(url, shadowOf((WebView) web.findViewById(R.webview.main)).getLastLoadedUrl());
    }

    // ---- the rules and errors login rests on

    @Test
    public void aWrongPasswordGetsTheServersError() throws Exception {
        // A wrong password: the server's error comes back as a toast and no login state is set.
        logIn(hana.userId, "pass2");
        assertTrue(until(() -> text(R.string.error_server_password).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(HostUser.isLogin());
    }

    @Test
    public void anUnknownIdGetsTheServersError() throws Exception {
        logIn("nobody", "pass1");
        assertTrue(until(() -> text(R.string.error_user_not_exist).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(HostUser.isLogin());
    }

    @Test
    public void aWithdrawnAccountCannotLogIn() throws Exception {
        synchronized (server.state) {
            // Set under the state lock because the server's threads read the flag.
            hana.withdrawn = true;
        }
        logIn(hana.userId, "pass1");
        assertTrue(until(() -> text(R.string.error_user_withdrawal).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(HostUser.isLogin());
    }

    @Test
    public void theAppChecksTheFieldsBeforeAsking() throws Exception {
        // The server's token count before the attempts; it stays the same only if the app sends no
        // request for invalid input.
        int tokens = server.state.tokens.size();
        // A single space counts as blank, so the app shows its dialog and sends nothing.
        logIn(hana.userId, " ");
        assertEquals(text(R.string.error_login_blank), TestApp.message(TestApp.dialog()));
        // The dialog is dismissed so the next attempt's dialog can be read.
        TestApp.tapDialog(AlertDialog.BUTTON_POSITIVE);
        // "hana-01" fails the app's id format check, again without a request.
        logIn("hana-01", "pass1");
        assertEquals(text(R.string.error_user_id_format), TestApp.message(TestApp.dialog()));
        // Gives any stray request 500 ms to reach the server before the counts are compared.
        settle(500);
        assertEquals(tokens, server.state.tokens.size());
    }

    @Test
    public void anSnsAccountWithoutAnAccountHereIsTold() throws Exception {
        StandardActivity login = loginScreen();
        login.findViewById(R.registlogin.weibo).performClick();
        // No account was made for uid "u99", so the server answers with the not-created error.
        shadowOf(login).receiveResult(nextStarted(), Activity.RESULT_OK, weiboResult("u99"));
        assertTrue(until(() -> text(R.string.error_sns_notcreate).equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertFalse(HostUser.isLogin());
    }

    @Test
    public void aLoginIdBelongsToOneAccount() throws Exception {
        // signUp leaves the new account "mio" logged in, so HostUser.USERSEQ is that account's
        // seq.
        TestApp.signUp("mio");
        AtomicInteger error = new AtomicInteger();
        Params params = new Params();
        params.put("userseq", HostUser.USERSEQ);
        params.put("user_id", hana.userId);
        params.put("password", "pass9");
        // Tries to give mio hana's login id; the callback stores the error code, which becomes
        // non-zero once the answer arrives.
        new Auth().setLoginInfo(Volley.newRequestQueue(app()), params, (code, json, errorCode) -> error.set(errorCode));
        assertTrue(until(() -> error.get() != 0, 5000));
        assertEquals(AppException.AUTH_DUPLICATE_USER, error.get());
        // AppException maps the code to the message that the sign-up form shows.
        assertEquals(R.string.regist_Check_Username_Exist, AppException.getErrorResId(error.get()));
    }
}
