/*
 * Exercises the notification settings screen against the server used by the shared Steps helpers.
 * Each test signs up and opens the screen through Settings, then toggles rows by tapping. The
 * first test checks what leaving with a confirmation saves in three places: the server's notify
 * map, the HostUser statics and the stop preference. It then checks that a push received
 * afterwards posts no notification. The second test checks that the screen starts from saved
 * values and that undoing every change lets Back close it without a prompt.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import static jp.co.dradanor.Snapeee.activity.fragment.main.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.GCMUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import stubserver.User;

/** Notification settings, and the local stop flag the push path reads. */
@RunWith(RobolectricTestRunner.class)
public class SettingNotificationFragmentTest {

    /**
     * The Steps rule runs around each test, so the helpers below can rely on it.
     */
    @Rule
    public final TestRule settings = rule();

    /**
     * Taps the notification row in Settings and takes the screen that tap started. It fails early
     * unless that screen hosts SettingNotificationFragment.
     */
    private static StandardActivity openNotification() {
        StandardActivity settings = openSettings();
        tap(settings, R.setting.notification);
        StandardActivity screen = next();
        assertTrue(fragment(screen) instanceof SettingNotificationFragment);
        return screen;
    }

    private static boolean checked(StandardActivity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    /**
     * Reads the flag from the "preference_application" store, the same store and key that the
     * second test writes directly.
     */
    private static boolean stopFlag() {
        return PreferenceUtil.readBoolean(RuntimeEnvironment.getApplication(), "preference_application",
                GCMUtil.PRE_SERVER_NOTIFICATION_STOP);
    }

    /**
     * Only a key-down is sent. When edits are pending, the screen answers it with a prompt instead
     * of finishing.
     */
    private static void back(StandardActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void notificationSettings() throws Exception {
        User u = signUp("aoi");
        StandardActivity screen = openNotification();
        // A fresh account starts with followed-news notifications on.
        assertTrue(checked(screen, R.setting.notificationNewsFollowedCheckbox));
        tap(screen, R.setting.notificationNewsFollowedLayout);
        tap(screen, R.setting.notificationPushCommentedLayout);
        // Turning the common push switch off hides the per-kind Snapeee push layout.
        tap(screen, R.setting.notificationPushCommon);
        assertEquals(View.GONE, screen.findViewById(R.setting.notificationPushSnapeeeLayout).getVisibility());
        back(screen);
        // Pending edits keep Back from finishing, and saving waits for the "yes" to the prompt.
        assertFalse(screen.isFinishing());
        yes();
        until(screen::isFinishing);
        assertFalse(u.notify.get("is_news_follower"));
        assertFalse(u.notify.get("is_push_comment"));
        // is_news_comment was never tapped, so it is saved unchanged as true.
        assertTrue(u.notify.get("is_news_comment"));
        assertFalse(HostUser.IS_NEWS_FOLLOWER);
        // The common switch was turned off, so the local stop flag is now set.
        assertTrue(stopFlag());

        Context app = RuntimeEnvironment.getApplication();
        // With the stop flag set, this push with action_id 0 must not reach the
        // NotificationManager.
        GCMUtil.settingNotification(app, "{\"action_id\":0,\"message\":\"hello\"}");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void theScreenShowsWhatWasSavedAndLeavesUnchangedWithoutAsking() throws Exception {
        User u = signUp("sena");
        // The server state is read by another thread, so it is changed under its lock. relogin
        // then makes the app load the new value.
        synchronized (server().state) {
            u.notify.put("is_push_recommend", false);
        }
        relogin(u);
        PreferenceUtil.write(RuntimeEnvironment.getApplication(), "preference_application",
                GCMUtil.PRE_SERVER_NOTIFICATION_STOP, true);
        StandardActivity screen = openNotification();
        assertFalse(checked(screen, R.setting.notificationPushReccomendedCheckbox));
        assertTrue(checked(screen, R.setting.notificationPushFollowedCheckbox));
        // The stop flag is set, so the followed-push row starts hidden.
        assertEquals(View.GONE, screen.findViewById(R.setting.notificationPushFollowedLayout).getVisibility());
        tap(screen, R.setting.notificationPushCommon);
        assertEquals(View.VISIBLE, screen.findViewById(R.setting.notificationPushFollowedLayout).getVisibility());
        tap(screen, R.setting.notificationPushCommon);
        // Tapping the common switch twice restores the saved state, so nothing is pending and Back
        // finishes at once.
        back(screen);
        assertTrue(screen.isFinishing());
    }
}
