/*
 * Robolectric tests of the sign-up flow on the nickname screen. They make an account from a
 * nickname or from an SNS login and walk the flow's steps to the icon screen. They also check that
 * an empty nickname makes no account, that a nickname may be used twice, and that an SNS account
 * already known logs in instead. setUp starts the stub server and opens the nickname screen. The
 * view and atStep3 helpers read whichever fragment that screen currently shows, whose views change
 * as the flow moves on.
 */
package jp.co.dradanor.Snapeee.activity.fragment.registlogin;

import static jp.co.dradanor.Snapeee.TestApp.app;
import static jp.co.dradanor.Snapeee.TestApp.launch;
import static jp.co.dradanor.Snapeee.TestApp.me;
import static jp.co.dradanor.Snapeee.TestApp.nextStarted;
import static jp.co.dradanor.Snapeee.TestApp.shown;
import static jp.co.dradanor.Snapeee.TestServer.settle;
import static jp.co.dradanor.Snapeee.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.TestApp;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.DummyTimelineActivity;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.sns.MixiLoginActivity;
import jp.co.dradanor.Snapeee.api.SnsApi;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.SnsUtil;
import stubserver.Server;
import stubserver.State;

@RunWith(RobolectricTestRunner.class)
public class UserCreateFlowFragmentTest {

    /**
     * The stub server, whose user table is read directly to count and compare accounts.
     */
    private Server server;
    private DummyTimelineActivity dummy;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        dummy = TestApp.nicknameScreen();
    }

    private TextView view(int id) {
        // Returns null while the current fragment has no view with that id.
        return (TextView) dummy.findViewById(id);
    }

    /** Waits for step 3, where the flow stops for the user's tap. */
    private boolean atStep3() throws InterruptedException {
        // The null check comes before isClickable so the wait does not throw while earlier steps
        // are shown; waits up to 10000 ms.
        return until(() -> view(R.id.checkBtn) != null && view(R.id.checkBtn).isClickable(), 10000);
    }

    /** What a mixi login activity hands back once the provider has let the user in. */
    private static Intent mixiResult(String token) {
        // The token tells accounts apart; the secret is the same for every call.
        return new Intent().putExtra("sns_id", SnsUtil.SNS_ID_MIXI).putExtra("oauth_token", token)
                .putExtra("oauth_token_secret", "secret");
    }

    @Test
    public void signUpWithANickname() throws Exception {
        ((EditText) view(R.popup.nickname)).setText("hana");
        view(R.popup.regist).performClick();

        // The account is made and logged in with the nickname as its name and no password set.
        assertTrue(until(HostUser::isLogin, 5000));
        assertEquals("hana", me().name);
        assertTrue(me().password == null && HostUser.IS_EMPTY_PASSWORD);
        assertTrue(atStep3());
        // The category posts are stored by the time step 3 shows, while the timeline result may
        // arrive later and is awaited up to 3000 ms.
        assertNotNull(PreferenceUtil.read(app(), "pre_categoryLeadPostList_result"));
        assertTrue(until(() -> PreferenceUtil.read(app(), "pre_mainTimelineResult") != null, 3000));

        view(R.id.checkBtn).performClick();
        // The first tap leads to the step whose hint is regist_step5_text, reached within up to
        // 20000 ms.
        String points = app().getString(R.string.regist_step5_text);
        assertTrue(until(() -> points.equals(view(R.id.hintText).getText().toString()), 20000));
        view(R.id.checkBtn).performClick();
        // The point text must show the account's points as the stub holds them, formatted as "N
        // pt".
        String bonus = me().points + " pt";
        assertTrue(until(() -> bonus.equals(view(R.id.pointText).getText().toString()), 5000));
        // After the point step the flow moves on to the icon fragment by itself.
        assertTrue(until(() -> shown(dummy, R.id.registContent) instanceof RegistIconSettingFragment, 15000));
        // What the first icon earns, as the server announced it with the account.
        assertEquals("+" + State.POINT_FIRST_ICON + "pt", view(R.id.submitPoint).getText().toString());
    }

    @Test
    public void signUpWithAnSnsAccount() throws Exception {
        dummy.findViewById(R.registlogin.mixi).performClick();
        Intent login = nextStarted();
        MixiLoginActivity mixi = launch(login);
        // The mixi login activity loads the provider's authorize page with the stub key.
        WebView page = (WebView) mixi.findViewById(R.id.snsWebView);
        assertTrue(until(() -> shadowOf(page).getLastLoadedUrl() != null, 5000));
        assertTrue(shadowOf(page).getLastLoadedUrl()
                .startsWith("https://mixi.jp/connect_authorize.pl?client_id=stub-key-" + SnsUtil.SNS_ID_MIXI));

        // Returns the login result to the nickname screen, which makes an account carrying the
        // mixi SNS id.
        shadowOf(dummy).receiveResult(login, Activity.RESULT_OK, mixiResult("t-mixi"));
        assertTrue(until(HostUser::isLogin, 5000));
        assertEquals(SnsUtil.SNS_ID_MIXI, me().snsId);
        assertTrue(atStep3());
    }

    // ---- the rules sign-up rests on

    @Test
    public void anEmptyNicknameMakesNoAccount() throws Exception {
        // Counts the users first; after an empty submit and 1000 ms, both the count and the shown
        // fragment must be unchanged.
        int users = server.state.users.size();
        view(R.popup.regist).performClick();
        settle(1000);
        assertTrue(shown(dummy, R.id.registContent) instanceof RegistInputNicknameFragment);
        assertEquals(users, server.state.users.size());
    }

    @Test
    public void aNicknameMayBeTakenAgain() throws Exception {
        // Two sign-ups as "mio": the second gets a new seq, while the first account stays on the
        // server under the same name.
        TestApp.signUp("mio");
        String first = HostUser.USERSEQ;
        TestApp.signUp("mio");
        assertNotEquals(first, HostUser.USERSEQ);
        assertEquals("mio", server.state.users.get(first).name);
        assertEquals("mio", me().name);
    }

    @Test
    public void anSnsAccountMadeBeforeSignsInInstead() throws Exception {
        AtomicReference<JSONObject> made = new AtomicReference<>();
        // Makes the SNS account on the server first, with token "t-known".
        new SnsApi().createSns(Volley.newRequestQueue(app()), SnsUtil.getParam(mixiResult("t-known")),
                (code, json, error) -> made.set(json));
        assertTrue(until(() -> made.get() != null, 5000));

        // Starting the flow with the same SNS result finds that account: a welcome-back dialog
        // appears, and confirming it logs in as that account, starts the host and finishes the
        // nickname screen.
        dummy.replaceFragment(UserCreateFlowFragment.newInstance(mixiResult("t-known")));
        AlertDialog dialog = TestApp.dialog();
        assertTrue(TestApp.message(dialog).startsWith("Welcome back, "));
        TestApp.tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertEquals(made.get().getString("userseq"), HostUser.USERSEQ);
        assertEquals(HostActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(dummy.isFinishing());
    }
}
