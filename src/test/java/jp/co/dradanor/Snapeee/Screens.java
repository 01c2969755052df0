package jp.co.dradanor.Snapeee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.bean.Snap;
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

    /** Signs the app in as the user and opens the main screen, letting its first calls come back. */
    public static HostActivity host(JSONObject me) throws Exception {
        return launch(me).get();
    }

    /** The same, keeping the controller that pauses and resumes it. */
    public static ActivityController<HostActivity> launch(JSONObject me) throws Exception {
        freshDialogQueue();
        ServerCalls.signIn(RuntimeEnvironment.getApplication(), me);
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HostActivity.class)).setup();
        TestServer.settle(1500);
        return host;
    }

    /**
     * The app queues its dialogs in a process-wide NotificationObserver; a dialog an earlier
     * test left open would hold every later one back, so each test starts with an empty queue.
     */
    public static void freshDialogQueue() throws Exception {
        Field instance = NotificationObserver.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Lets the calls still on their way come back (their answers would otherwise land in the next
     * test), then signs the app out, so that no later test starts signed in (HostUser keeps
     * statics), and empties the dialog queue.
     */
    public static void signOut() throws Exception {
        TestServer.settle(1000);
        HostUser.logout(RuntimeEnvironment.getApplication());
        freshDialogQueue();
    }

    /** The fragment the main screen's pager shows at a tab. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tab(Activity activity, int position) {
        return (T) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** Builds the activity the app started last (a StandardActivity with its fragment, say) and lets its calls come back. */
    public static Activity next() throws Exception {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) return null;
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        TestServer.settle(1500);
        return activity;
    }

    /** The class name of the activity the app started last, without building it; null if none. */
    public static String started() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The fragment a StandardActivity (or any one-fragment activity) shows. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T content(Activity activity) {
        return (T) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.main_fragment_content);
    }

    /** The titles of the snaps a timeline list holds, in order. */
    public static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof Snap) titles.add(((Snap) a.getItem(i)).getTitle());
        }
        return titles;
    }

    /** Waits until the list holds a snap with this title. */
    public static boolean until(ListView list, String title) throws InterruptedException {
        return TestServer.until(() -> titles(list).contains(title), 8000);
    }

    /** The row view showing the snap with this title (the list lays it out on the way). */
    public static View row(ListView list, String title) {
        return row(list, item -> item instanceof Snap && title.equals(((Snap) item).getTitle()));
    }

    /** The row view of the first item that matches (the list scrolls to it and lays it out). */
    public static View row(ListView list, Predicate<Object> match) {
        int i = position(list, match);
        if (i < 0) return null;
        list.setSelection(i);
        layout(list);
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    /** The list position (headers counted) of the first item that matches; -1 if none. */
    public static int position(ListView list, Predicate<Object> match) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (match.test(list.getAdapter().getItem(i))) return i;
        }
        return -1;
    }

    /** Taps the row of the first item that matches, as a person taps a list row. */
    public static void tapRow(ListView list, Predicate<Object> match) {
        int i = position(list, match);
        View row = row(list, match);
        list.performItemClick(row, i, list.getAdapter().getItemId(i));
        TestServer.idle();
    }

    public static void layout(View v) {
        TestServer.idle();
        v.getRootView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.getRootView().layout(0, 0, 480, 800);
    }

    /** Scrolls to the top, drags the list down and lets go, as a person pulls to refresh. */
    public static void pull(ListView list) {
        list.setSelection(0);
        layout(list);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 100; y <= 450; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
    }

    /** Scrolls to the last row, as a person flicks to the end of the list. */
    public static void scrollToEnd(ListView list) {
        layout(list);
        list.setSelection(list.getCount() - 1);
        layout(list);
    }

    /** The view under root showing exactly this text; null if none. */
    public static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** The first view under root of that type; null if none. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Opens a tab of the main screen (or of an event page) as a person taps it. */
    public static void tapTab(Activity activity, int index) {
        ((android.widget.TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
        TestServer.idle();
    }

    /** From the main screen's events tab, opens the event or channel of that name. */
    public static Activity openEvent(HostActivity host, String name) throws Exception {
        tapTab(host, HostActivity.CATEGORY);
        ListView list = Screens.<Fragment>tab(host, HostActivity.CATEGORY).getView().findViewById(android.R.id.list);
        TestServer.until(() -> { layout(list); return text(list, name) != null; }, 8000);
        View cell = (View) text(list, name).getParent();
        View select = cell.findViewById(R.event.leftSelect) != null ? cell.findViewById(R.event.leftSelect) : cell.findViewById(R.event.rightSelect);
        select.performClick();
        return next();
    }

    /** The dialog showing now (MainDialog, ItemDialog, ...), null if none. */
    public static AlertDialog dialogShowing() {
        TestServer.idle();
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
    }

    /** Waits until the app shows a dialog with this message (after its call came back); false if none did. */
    public static boolean untilDialog(int message) throws InterruptedException {
        String text = RuntimeEnvironment.getApplication().getString(message);
        return TestServer.until(() -> dialogShowing() != null && text.equals(String.valueOf(shadowOf(dialogShowing()).getMessage())), 8000);
    }

    /** Taps a dialog's button (AlertDialog.BUTTON_POSITIVE for "yes"/"OK"). */
    public static void answer(int button) {
        dialogShowing().getButton(button).performClick();
        TestServer.idle();
    }

    /** Taps the row of a list dialog (an ItemDialog menu). */
    public static void pick(int which) {
        AlertDialog d = dialogShowing();
        ListView list = d.getListView();
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
        TestServer.idle();
    }
}
