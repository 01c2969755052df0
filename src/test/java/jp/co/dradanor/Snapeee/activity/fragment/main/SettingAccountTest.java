/*
 * Robolectric tests for setting and changing the login id and password from Settings, checked on
 * screen and against the stub server. loginInfo walks from Settings to the login-info screen,
 * picking a row of the change dialog when one is asked for. Each test fills fields, presses the
 * header's next button, then waits for the screen to finish or for a toast. Results are confirmed
 * through HostUser, the server's User record, and real Auth login calls. Those calls return 0 for
 * a good login and an error code for a refused one.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import static jp.co.dradanor.Snapeee.activity.fragment.main.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.android.volley.toolbox.Volley;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.api.Auth;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;
import stubserver.User;

/** The login id and password from Settings, and the checks they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SettingAccountTest {

    /**
     * Each test runs inside the rule built by Steps.
     */
    @Rule
    public final TestRule settings = rule();

    private static void fill(StandardActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Settings → "ID and password": the first-time screen, or the change dialog's row. */
    private static StandardActivity loginInfo(int row) {
        StandardActivity settings = openSettings();
        tap(settings, R.setting.setLoginInfo);
        // A negative row skips the dialog; the first-time tests pass -1 for accounts signed up
        // without a password.
        if (row >= 0) choose(row);
        return next();
    }

    /** A later login through the app's Auth call: 0, or the error code it gets. */
    private static int login(String userId, String password) {
        // The one-slot array lets the callback store its error code. MIN_VALUE stands for "no
        // answer yet", and until polls for any other value.
        final int[] got = {Integer.MIN_VALUE};
        Params p = new Params();
        p.put("user_id", userId);
        p.put("password", password);
        // Login runs through the app's own Auth call on a fresh Volley queue, not through the UI.
        new Auth().login(Volley.newRequestQueue(RuntimeEnvironment.getApplication()), p,
                (resultCode, json, errorCode) -> got[0] = errorCode);
        until(() -> got[0] != Integer.MIN_VALUE);
        return got[0];
    }

    private static int submit(StandardActivity screen) {
        headerNext(screen);
        settle();
        until(() -> screen.isFinishing() || toast() != null);
        return 0;
    }

    @Test
    public void setLoginIdAndPasswordFirstTime() throws Exception {
        User u = signUp("hana");
        StandardActivity screen = loginInfo(-1);
        assertTrue(fragment(screen) instanceof SettingLoginInfoFragment);
        fill(screen, R.setting.loginInfoLoginId, "hana01");
        fill(screen, R.setting.loginInfoPassword, "secret1");
        // A mismatched recheck is caught on the device, so the toast is read at once without
        // waiting.
        fill(screen, R.setting.loginInfoPasswordRecheck, "secret2");
        headerNext(screen);
        assertEquals(text(R.string.error_password_not_equals), toast());
        fill(screen, R.setting.loginInfoPasswordRecheck, "secret1");
        headerNext(screen);
        until(screen::isFinishing);
        // On success HostUser is updated in place: the new id is kept and the empty-password flag
        // is cleared.
        assertEquals("hana01", HostUser.USER_ID);
        assertFalse(HostUser.IS_EMPTY_PASSWORD);
        assertEquals(0, login("hana01", "secret1"));
    }

    @Test
    public void changeLoginId() throws Exception {
        signUp("kei", "kei01", "pass01");
        // In the change dialog, row 0 leads to the id change and row 1 to the password change.
        StandardActivity screen = loginInfo(0);
        assertTrue(fragment(screen) instanceof SettingChangeLoginIdFragment);
        assertEquals("kei01", ((EditText) screen.findViewById(R.setting.changeIdLoginId)).getText().toString());
        fill(screen, R.setting.changeIdLoginId, "kei02");
        fill(screen, R.setting.changeIdPassword, "wrong1");
        headerNext(screen);
        // A wrong password is refused by the server, so the toast comes later and must be waited
        // for.
        until(() -> text(R.string.error_server_password).equals(toast()));
        fill(screen, R.setting.changeIdPassword, "pass01");
        headerNext(screen);
        until(screen::isFinishing);
        assertEquals("kei02", HostUser.USER_ID);
        assertEquals(0, login("kei02", "pass01"));
        // The old id no longer logs in, and 110 is the error code expected for it.
        assertEquals(110, login("kei01", "pass01"));
    }

    @Test
    public void changePassword() throws Exception {
        signUp("mio", "mio01", "old123");
        StandardActivity screen = loginInfo(1);
        assertTrue(fragment(screen) instanceof SettingChangePasswordFragment);
        fill(screen, R.setting.changePassOld, "old123");
        // A space in the new password fails the format check before anything is sent.
        fill(screen, R.setting.changePassNew, "new 456");
        fill(screen, R.setting.changePassRecheck, "new 456");
        headerNext(screen);
        assertEquals(text(R.string.error_password_format), toast());
        fill(screen, R.setting.changePassNew, "new456");
        fill(screen, R.setting.changePassRecheck, "new456");
        headerNext(screen);
        until(screen::isFinishing);
        assertEquals(0, login("mio01", "new456"));
        // 120 is the error code expected for the replaced password.
        assertEquals(120, login("mio01", "old123"));
    }

    @Test
    public void loginInfoChecksEachFieldBeforeSending() throws Exception {
        User u = signUp("rin");
        StandardActivity screen = loginInfo(-1);
        View recheck = screen.findViewById(R.setting.loginInfoPasswordRecheckLayout);
        // The recheck field stays hidden until the password field gains focus.
        assertEquals(View.GONE, recheck.getVisibility());
        screen.findViewById(R.setting.loginInfoPassword).requestFocus();
        assertEquals(View.VISIBLE, recheck.getVisibility());
        headerNext(screen);
        // With every field empty, the blank check is the one that fires.
        assertEquals(text(R.string.error_blank), toast());
        // A hyphen breaks the id format here. The underscore case that follows breaks the password
        // format.
        fill(screen, R.setting.loginInfoLoginId, "rin-01");
        fill(screen, R.setting.loginInfoPassword, "abc");
        fill(screen, R.setting.loginInfoPasswordRecheck, "abc");
        headerNext(screen);
        assertEquals(text(R.string.error_user_id_format), toast());
        fill(screen, R.setting.loginInfoLoginId, "rin01");
        fill(screen, R.setting.loginInfoPassword, "ab_c");
        fill(screen, R.setting.loginInfoPasswordRecheck, "ab_c");
        headerNext(screen);
        assertEquals(text(R.string.error_password_format), toast());
        // The server record still has no password, so all three checks stopped the request on the
        // device.
        assertNull(u.password);
    }

    @Test
    public void aTakenLoginIdIsRefusedAndTheScreenStays() throws Exception {
        // Another account already holds sora01, so the server must refuse it for this user.
        signUp("taken", "sora01", "pw1234");
        User u = signUp("sora");
        StandardActivity screen = loginInfo(-1);
        fill(screen, R.setting.loginInfoLoginId, "sora01");
        fill(screen, R.setting.loginInfoPassword, "pw9999");
        fill(screen, R.setting.loginInfoPasswordRecheck, "pw9999");
        headerNext(screen);
        until(() -> text(R.string.regist_Check_Username_Exist).equals(toast()));
        // After the refusal the screen stays open, the server keeps no password, and HostUser
        // still marks the password as empty.
        assertFalse(screen.isFinishing());
        assertNull(u.password);
        assertTrue(HostUser.IS_EMPTY_PASSWORD);
    }

    @Test
    public void snsAccountsHaveNoIdAndPasswordRow() throws Exception {
        User u = signUp("yuki");
        // The record is edited while holding the lock on the server's state object, then the app
        // signs in again before Settings is opened.
        synchronized (server().state) {
            u.snsId = 10;
        }
        relogin(u);
        StandardActivity settings = openSettings();
        assertEquals(View.GONE, settings.findViewById(R.setting.setLoginInfo).getVisibility());
        // The row is hidden and also has no click listener, so it cannot be triggered by code
        // either.
        assertFalse(settings.findViewById(R.setting.setLoginInfo).hasOnClickListeners());
    }
}
