package jp.co.dradanor.Snapeee.activity.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.NotificationObserver;
import stubserver.Server;
import stubserver.User;

/** What a user does on the settings screens, shared by the settings tests. */
public final class Steps {
    private Steps() {
    }

    public static Server server() {
        return TestServer.start();
    }

    /**
     * Around each test: before, the server and the app's dialog queue emptied (activities are
     * never destroyed between tests here, so a dialog a test left open would hold the queue);
     * after, the app signed out, as the next test's app starts.
     */
    public static TestRule rule() {
        return new ExternalResource() {
            @Override
            protected void before() throws Throwable {
                server();
                Field instance = NotificationObserver.class.getDeclaredField("mInstance");
                instance.setAccessible(true);
                instance.set(null, null);
            }

            @Override
            protected void after() {
                HostUser.logout(RuntimeEnvironment.getApplication());
            }
        };
    }

    /** A nickname account on the server, signed in on the app as the sign-up would leave it. */
    public static User signUp(String name) throws Exception {
        Server s = server();
        JSONObject login;
        User u;
        synchronized (s.state) {
            u = s.state.newUser();
            u.name = name;
            login = new JSONObject(s.shapes.loginUser(u, s.state.newToken(u)).toString());
        }
        assertTrue(HostUser.loginByJson(RuntimeEnvironment.getApplication(), login));
        return u;
    }

    /** An account that already has a login id and password. */
    public static User signUp(String name, String userId, String password) throws Exception {
        User u = signUp(name);
        synchronized (server().state) {
            u.userId = userId;
            u.password = password;
        }
        relogin(u);
        return u;
    }

    /** The app takes the account as the server has it now (a fresh login reply). */
    public static void relogin(User u) throws Exception {
        Server s = server();
        JSONObject login;
        synchronized (s.state) {
            login = new JSONObject(s.shapes.loginUser(u, s.state.newToken(u)).toString());
        }
        assertTrue(HostUser.loginByJson(RuntimeEnvironment.getApplication(), login));
    }

    /** Links the account to an SNS on the server, as an earlier user/sns/update would have. */
    public static void link(User u, int snsId, String name) throws Exception {
        synchronized (server().state) {
            User.Sns s = new User.Sns(snsId);
            s.name = name;
            u.sns.put(snsId, s);
        }
    }

    /**
     * The login activity the screen started for a result, answered as that activity answers
     * after the provider's page: RESULT_OK with the extras it puts.
     */
    public static Intent loginReturns(Activity screen, Class<?> loginActivity, Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("no login started", started);
        assertEquals(loginActivity.getName(), started.intent.getComponent().getClassName());
        if (data != null) shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, data);
        else shadowOf(screen).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        settle();
        return started.intent;
    }

    /**
     * Settings as the action bar's settings button opens it (AppActionbar: a new SettingFragment
     * in a StandardActivity).
     */
    public static StandardActivity openSettings() {
        StandardActivity.open(RuntimeEnvironment.getApplication(), new SettingFragment());
        StandardActivity settings = next();
        assertTrue(fragment(settings) instanceof SettingFragment);
        return settings;
    }

    /** Taps the view with this id on the screen. */
    public static void tap(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull(v);
        assertTrue(v.performClick());
    }

    /** The header's check (save) button. */
    public static void headerNext(Activity a) {
        tap(a, R.actionbar.menu1);
    }

    /** The next screen the app started, which must be a StandardActivity, brought up. */
    public static StandardActivity next() {
        Intent intent = started();
        assertEquals(StandardActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StandardActivity.class, intent).setup().get();
    }

    public static Intent started() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(StandardActivity a) {
        return (T) a.getSupportFragmentManager().findFragmentById(R.id.main_fragment_content);
    }

    /** The "yes" button of the dialog on screen. */
    public static void yes() {
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** The "no" button of the dialog on screen. */
    public static void no() {
        answer(DialogInterface.BUTTON_NEGATIVE);
    }

    private static void answer(int button) {
        settle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        d.getButton(button).performClick();
        settle();
    }

    /** A row of the list dialog on screen. */
    public static void choose(int which) {
        settle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        settle();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /** Lets the app's calls to the server come back until the condition holds. */
    public static void until(BooleanSupplier done) {
        try {
            assertTrue("timed out", TestServer.until(done, 10000));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void settle() {
        try {
            TestServer.settle(300);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
