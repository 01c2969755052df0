package jp.co.dradanor.Snapeee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.android.volley.toolbox.Volley;
import com.google.gson.JsonObject;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.dradanor.Snapeee.activity.DummyTimelineActivity;
import jp.co.dradanor.Snapeee.activity.fragment.main.SettingFragment;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.RegistInputNicknameFragment;
import jp.co.dradanor.Snapeee.api.Auth;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import stubserver.Server;
import stubserver.User;

/** What the account tests share: a clean device, accounts on the server, the screens the app starts and its dialogs. */
public final class TestApp {

    private TestApp() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * An account that was given a login id and password earlier. The server lives as long as the
     * test run, so the id is the nickname plus the account's seq, one no earlier test holds.
     */
    public static User account(String nickname, String password) {
        Server server = TestServer.start();
        synchronized (server.state) {
            User u = server.state.newUser();
            u.name = nickname;
            u.userId = nickname + u.seq;
            u.password = password;
            return u;
        }
    }

    /** Signs the device in as the user, with the reply a login on the server gives. */
    public static void signIn(User u) throws Exception {
        Server server = TestServer.start();
        JsonObject reply;
        synchronized (server.state) {
            reply = server.shapes.loginUser(u, server.state.newToken(u));
        }
        HostUser.loginByJson(app(), new JSONObject(reply.toString()));
    }

    /** The server's account of the signed-in user. */
    public static User me() {
        Server server = TestServer.start();
        synchronized (server.state) {
            return server.state.users.get(HostUser.USERSEQ);
        }
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Starts the activity an intent names, as the system does. */
    public static <T extends Activity> T launch(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        @SuppressWarnings("unchecked")
        T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
        TestServer.settle(200);
        return activity;
    }

    /**
     * The dummy timeline showing the nickname screen, reached the short way the app offers (the
     * reopening screen's "make a new account") rather than after the slides.
     */
    public static DummyTimelineActivity nicknameScreen() throws Exception {
        PreferenceUtil.write(app(), "preference_application", SettingFragment.PRE_SETTING_LOGOUT, true);
        DummyTimelineActivity dummy = Robolectric.buildActivity(DummyTimelineActivity.class).setup().get();
        TestServer.until(() -> dummy.findViewById(R.popup.regist) != null, 3000);
        dummy.findViewById(R.popup.regist).performClick();
        TestServer.until(() -> shown(dummy, R.id.registContent) instanceof RegistInputNicknameFragment, 2000);
        return dummy;
    }

    /** Signs up with a nickname as the sign-up flow's first step does (auth/create, then the login it answers). */
    public static void signUp(String nickname) throws Exception {
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        Params params = new Params();
        params.put("name", nickname);
        new Auth().create(Volley.newRequestQueue(app()), params, (code, json, error) -> reply.set(json));
        TestServer.until(() -> reply.get() != null, 5000);
        HostUser.loginByJson(app(), reply.get());
    }

    /** The fragment shown in a container of the activity. */
    public static Fragment shown(FragmentActivity activity, int containerId) {
        return activity.getSupportFragmentManager().findFragmentById(containerId);
    }

    /** The dialog on top once it shows (a progress dialog does not count: it waits for the server). */
    public static AlertDialog dialog() throws InterruptedException {
        TestServer.until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && !(d instanceof ProgressDialog);
        }, 5000);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a button (AlertDialog.BUTTON_POSITIVE, ...) of the dialog on top. */
    public static void tapDialog(int which) throws InterruptedException {
        dialog().getButton(which).performClick();
        TestServer.settle(200);
    }

    public static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }
}
