/*
 * Drives the SNS link screen in Settings through the Steps helpers. Tapping a provider row and
 * answering yes starts that provider's login activity. loginReturns feeds its result back, and the
 * test checks the server's per-user sns map, the name row and HostUser.SNS_SHARED. The Facebook
 * row opens its own StandardActivity for a result, and its delete result is handed back to the SNS
 * screen by hand. The last test starts a login activity directly and checks the address its
 * WebView is given.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import static jp.co.dradanor.Snapeee.activity.fragment.main.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.sns.MixiLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.TwitterLoginActivity;
import jp.co.dradanor.Snapeee.context.HostUser;
import stubserver.User;

/** Linking and unlinking SNS accounts from Settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingSnsFragmentTest {

    @Rule
    public final TestRule settings = rule();

    /**
     * Opens Settings, taps the SNS row and checks that the screen it started hosts
     * SettingSnsFragment.
     */
    private static StandardActivity openSns() {
        StandardActivity settings = openSettings();
        tap(settings, R.setting.setSns);
        StandardActivity screen = next();
        assertTrue(fragment(screen) instanceof SettingSnsFragment);
        return screen;
    }

    /**
     * Holds the intent of the last Facebook screen that was opened, so its result can later be
     * delivered to the SNS screen with the matching request.
     */
    private Intent lastStarted;

    /** The Facebook row of the SNS screen: its own screen, started for a result. */
    private StandardActivity openFacebook(StandardActivity sns) {
        tap(sns, R.setting.snsFacebookBg);
        lastStarted = shadowOf(sns).getNextStartedActivityForResult().intent;
        // Robolectric only records the start, so the activity is built from the recorded intent.
        StandardActivity screen = Robolectric.buildActivity(StandardActivity.class, lastStarted).setup().get();
        assertTrue(fragment(screen) instanceof SettingSnsFacebookFragment);
        return screen;
    }

    private static String name(Activity a, int id) {
        TextView v = (TextView) a.findViewById(id);
        // Returns null while the name view is hidden, so an unlinked row can be checked with
        // assertNull.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    @Test
    public void linkAndUnlinkSnsAccounts() throws Exception {
        User u = signUp("aki");
        StandardActivity screen = openSns();
        tap(screen, R.setting.snsTwitterBg);
        yes();
        // A null result is a cancelled login, so nothing is linked for sns_id 10.
        loginReturns(screen, TwitterLoginActivity.class, null);
        assertFalse(u.sns.containsKey(10));

        tap(screen, R.setting.snsTwitterBg);
        yes();
        loginReturns(screen, TwitterLoginActivity.class, new Intent().putExtra("sns_id", 10)
                .putExtra("oauth_token", "tw-token").putExtra("oauth_token_secret", "tw-secret")
                .putExtra("user_nm", "aki_tw"));
        // The name comes from the user_nm extra, and the row shows it once the server has
        // answered.
        until(() -> "aki_tw".equals(name(screen, R.setting.snsTwitterName)));
        tap(screen, R.setting.snsMixiBg);
        yes();
        loginReturns(screen, MixiLoginActivity.class, new Intent().putExtra("sns_id", 20)
                .putExtra("oauth_token", "mx-token").putExtra("oauth_token_secret", "mx-secret"));
        until(() -> u.sns.containsKey(20));
        assertEquals("aki_tw", u.sns.get(10).name);
        // Each newly linked account also turns sharing on for that SNS.
        assertTrue(HostUser.SNS_SHARED.get(10) && HostUser.SNS_SHARED.get(20));

        tap(screen, R.setting.snsTwitterBg);
        yes();
        // On a linked row, the same tap followed by "yes" unlinks the account.
        until(() -> !u.sns.containsKey(10));
        // settle lets the screen finish updating after the server change, before the hidden name
        // is checked.
        settle();
        assertNull(name(screen, R.setting.snsTwitterName));
        assertFalse(HostUser.SNS_SHARED.get(10));
        assertTrue(u.sns.containsKey(20));
    }

    @Test
    public void facebookPostTarget() throws Exception {
        User u = signUp("ren");
        // Links sns 30 on the server and sets its post target, then signs in again so the app
        // reads both.
        link(u, 30, "Ren FB");
        synchronized (server().state) {
            u.sns.get(30).postTargetId = "page7";
        }
        relogin(u);
        StandardActivity sns = openSns();
        assertEquals("Ren FB", name(sns, R.setting.snsFacebookName));

        StandardActivity facebook = openFacebook(sns);
        // The shown name is the facebook_share_name string with its {{name}} placeholder filled
        // in.
        assertEquals(text(R.string.facebook_share_name).replace("{{name}}", "Ren FB"),
                name(facebook, R.id.facebook_snsName));
        // The login button runs Facebook's sign-in up to the provider's own screen.
        assertEquals("com.facebook.LoginActivity",
                shadowOf(facebook).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The pages can't be listed offline, so the target stays the one the server has.
        headerNext(facebook);
        until(facebook::isFinishing);
        assertEquals(text(R.string.save_success), toast());
        // The server's post target is left as it was.
        assertEquals("page7", u.sns.get(30).postTargetId);

        StandardActivity again = openFacebook(sns);
        tap(again, R.id.delete);
        // Answering no to the delete prompt keeps the link.
        no();
        assertTrue(u.sns.containsKey(30));
        tap(again, R.id.delete);
        yes();
        until(again::isFinishing);
        assertFalse(u.sns.containsKey(30));
        // The result code is passed back with the Facebook request's intent, and the SNS screen
        // then hides the name.
        shadowOf(sns).receiveResult(lastStarted, shadowOf(again).getResultCode(), null);
        assertNull(name(sns, R.setting.snsFacebookName));
    }

    @Test
    public void aLoginActivityRunsUpToTheProvidersPage() throws Exception {
        signUp("sho");
        MixiLoginActivity mixi = Robolectric.buildActivity(MixiLoginActivity.class).setup().get();
        WebView page = (WebView) mixi.findViewById(R.id.snsWebView);
        until(() -> shadowOf(page).getLastLoadedUrl() != null);
        // The authorize address carries the mixi client_id taken from the server's key.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://mixi.jp/connect_authorize.pl?client_id=stub-key-20&"));
        assertFalse(mixi.isFinishing());
    }
}
