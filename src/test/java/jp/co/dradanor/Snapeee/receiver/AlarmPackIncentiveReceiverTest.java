/*
 * Finishes a sign-up under a Japanese locale and reads the next alarm that the shadow AlarmManager
 * holds. The device's local hour is chosen by swapping the JVM's default time zone, which tearDown
 * puts back. Firing the alarm reuses AlarmReceiverTest.fire to check the notification and the
 * screen its tap opens.
 */
package jp.co.dradanor.Snapeee.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.TestUsers;
import jp.co.dradanor.Snapeee.activity.DummyTimelineActivity;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.SplashActivity;

/** The reminder is set for Japanese only, and only before 19:30 on the sign-up day. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class AlarmPackIncentiveReceiverTest {
    private Application app;
    /**
     * localHourNow changes the process-wide default zone; tearDown restores this saved one so
     * later tests keep the real zone.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
        zone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** The device's clock shows this hour now (its time zone is picked for it). */
    private static void localHourNow(int hour) {
        // Example: at 03 UTC, hour 10 gives offset +7 and the zone "GMT+07:00". At 22 UTC, hour 21
        // gives -1 and "GMT-01:00".
        int offset = hour - ZonedDateTime.now(ZoneOffset.UTC).getHour();
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /** Sign-up ends as the flow ends it; the main screen opens and its first calls come back. Returns the alarm set, if any. */
    private ShadowAlarmManager.ScheduledAlarm finishSignUp() throws Exception {
        TestUsers.signIn("hana");
        DummyTimelineActivity dummy = Robolectric.buildActivity(DummyTimelineActivity.class).setup().get();
        // finishCreate starts HostActivity; its intent is taken and built so the main screen's
        // startup calls reach the stub server.
        dummy.finishCreate();
        Intent host = shadowOf(dummy).getNextStartedActivity();
        Robolectric.buildActivity(HostActivity.class, host).setup();
        // Gives those calls 1500 ms to come back before the alarm is read.
        TestServer.settle(1500);
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    @Test
    public void packReminderOnSignUpDay() throws Exception {
        localHourNow(10);
        ShadowAlarmManager.ScheduledAlarm alarm = finishSignUp();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Signed up at 10 local time, the reminder is set for 20:00 that day.
        assertEquals(20, at.get(Calendar.HOUR_OF_DAY));

        Notification n = AlarmReceiverTest.fire(alarm);
        assertEquals(app.getString(jp.co.dradanor.Snapeee.R.string.alert_packincentive_title), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void noReminderAfterHalfPastSeven() throws Exception {
        localHourNow(21);
        // Signed up at 21, past 19:30, so no alarm is scheduled.
        assertNull(finishSignUp());
    }
}
