/*
 * Starts SplashActivity to set the daily alarm, reads that alarm from the shadow AlarmManager, and
 * fires its PendingIntent. It then reads the notification posted under id 1000, which is null when
 * nothing was posted. Between fires, the tests change stored preferences: the opened flag, the
 * last-open month/day and a stop flag. fire is static and package-visible so
 * AlarmPackIncentiveReceiverTest can reuse it.
 */
package jp.co.dradanor.Snapeee.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.TestUsers;
import jp.co.dradanor.Snapeee.activity.DummyTimelineActivity;
import jp.co.dradanor.Snapeee.activity.SplashActivity;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** The alarm the start set, as AlarmManager holds it. */
    private ShadowAlarmManager.ScheduledAlarm dailyAlarm() {
        // Building the splash screen is what schedules the alarm.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    /** The alarm going off: its broadcast reaches the receiver it names. */
    static Notification fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        alarm.operation.send();
        // send only queues the broadcast; 100 ms lets the receiver post before the lookup.
        TestServer.settle(100);
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
    }

    @Test
    public void dailyComeBackNotification() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = dailyAlarm();
        // The alarm repeats every day, first at 20:00 local time.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));

        // never opened yet: the start prompt, whose tap goes through the splash
        Notification n = fire(alarm);
        assertEquals("Get started", n.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Building the splash with the tap's own intent shows where it forwards: to
        // DummyTimelineActivity, with the opened-by-alarm flag set.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(DummyTimelineActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra(AlarmReceiver.SAVE_OPEN_BYALARM, false));
    }

    // --- the rules the job rests on

    @Test
    public void openedAppIsRemindedOnlyAfterADay() throws Exception {
        TestUsers.signIn("hana");
        // Opened, with today as the last open, so firing posts nothing.
        PreferenceUtil.write(app, "preference_application", "isOpened", true);
        Calendar today = Calendar.getInstance();
        // Stored as month/day with a 1-based month, e.g. "3/14"; Calendar.MONTH counts from 0,
        // hence the +1.
        PreferenceUtil.write(app, "InitializeService_lastDete", (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.DAY_OF_MONTH));
        ShadowAlarmManager.ScheduledAlarm alarm = dailyAlarm();
        assertNull(fire(alarm));
        // "0/0" matches no real day, so the last open counts as past and the reminder is posted.
        PreferenceUtil.write(app, "InitializeService_lastDete", "0/0");
        assertEquals("Open the app today to get your daily points.", fire(alarm).extras.getString(Notification.EXTRA_TEXT));
        // last opened a year ago tomorrow: the month/day count wraps over the year's end
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Calendar lastYear = Calendar.getInstance();
        // Example: on 3/14 this writes "3/15", which is later in the month/day order than today;
        // the reminder is still posted.
        lastYear.add(Calendar.DAY_OF_MONTH, 1);
        PreferenceUtil.write(app, "InitializeService_lastDete", (lastYear.get(Calendar.MONTH) + 1) + "/" + lastYear.get(Calendar.DAY_OF_MONTH));
        assertEquals("Open the app today to get your daily points.", fire(alarm).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void stopFlagKeepsTheAlarmQuiet() throws Exception {
        // With this flag set, firing posts nothing, even though the app was never opened.
        PreferenceUtil.write(app, "preference_application", "pre_serverNotificationStop", true);
        assertNull(fire(dailyAlarm()));
    }
}
