package jp.co.dradanor.Snapeee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.NotificationObserver;

/** Drives the app's screens as a user would: sign in, open a screen, find texts, answer dialogs. */
public final class Screens {
    private Screens() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs up a new account on the server and signs the app in with it; its LoginUser. */
    public static JSONObject signIn(String name) throws Exception {
        JSONObject user = ServerContent.signUp(name);
        signIn(user);
        return user;
    }

    public static void signIn(JSONObject user) {
        HostUser.loginByJson(app(), user);
    }

    /**
     * What a new process would give the next test: nobody signed in, and no dialog of this test's
     * screens left in the app's dialog queue (a static that outlives the test's activities).
     */
    public static void reset() throws Exception {
        HostUser.logout(app());
        Field instance = NotificationObserver.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Opens the fragment in a StandardActivity as StandardActivity.open does. */
    public static StandardActivity open(Fragment fragment) throws InterruptedException {
        StandardActivity.open(app(), fragment);
        return next(StandardActivity.class);
    }

    /** Starts the activity the app asked for last, which must be of the type, and lets its calls come back. */
    public static <T extends Activity> T next(Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestServer.settle(1500);
        return activity;
    }

    /** The fragment a StandardActivity shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(FragmentActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_content);
    }

    /** Every text shown under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The first text view under the root showing exactly this text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view and lets the calls it makes come back. */
    public static void tap(View view) throws InterruptedException {
        assertNotNull(view);
        view.performClick();
        TestServer.settle(1000);
    }

    /** The dialog on screen. */
    public static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** The message of the dialog on screen. */
    public static String message() {
        TextView text = (TextView) dialog().findViewById(android.R.id.message);
        return text == null ? null : text.getText().toString();
    }

    /** Answers "yes" (or "OK") on the dialog on screen; the app shows its next dialog only after that. */
    public static void yes() throws InterruptedException {
        tap(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Picks the menu entry at the position in the menu dialog on screen. */
    public static void choose(int position) throws InterruptedException {
        shadowOf(dialog()).clickOnItem(position);
        TestServer.settle(1000);
    }
}
