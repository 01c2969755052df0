/*
 * Launch screen that runs once per start. It schedules the daily notification alarm, sends
 * logged-in users to HostActivity and everyone else to DummyTimelineActivity, copies the "opened
 * from push" and "opened from alarm" flags onto that intent, and then finishes.
 */
package jp.co.dradanor.Snapeee.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import java.util.Calendar;

import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.receiver.AlarmReceiver;
import jp.co.dradanor.Snapeee.utility.GCMUtil;

/**
 * 起動画面
 * <p>
 * ログイン済みならHostActivity、未ログインならDummyTimelineActivityへ振り分けます。
 * </p>
 */
public class SplashActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// App.init and HostUser.loginByDatabase run in AppActivity.onCreate.
		super.onCreate(savedInstanceState);

		// 毎日通知のアラームを設定
		setDailyAlarm();

		Intent intent;
		if (HostUser.isLogin()) {
			intent = new Intent(this, HostActivity.class);
		} else {
			intent = new Intent(this, DummyTimelineActivity.class);
		}

		// 通知から起動された場合はフラグを引き継ぐ
		Intent parentIntent = getIntent();
		// Only a true flag is copied; when the extra is false or missing, the next activity gets
		// no extra at all.
		if (parentIntent.getBooleanExtra(GCMUtil.SAVE_OPNE_BYGCM, false)) {
			intent.putExtra(GCMUtil.SAVE_OPNE_BYGCM, true);
		}
		if (parentIntent.getBooleanExtra(AlarmReceiver.SAVE_OPEN_BYALARM, false)) {
			intent.putExtra(AlarmReceiver.SAVE_OPEN_BYALARM, true);
		}

		startActivity(intent);
		// Finishing here keeps this screen off the back stack, so Back from the next screen does
		// not return to it.
		finish();
	}

	/**
	 * 毎日通知（AlarmReceiver）のアラームを設定します。
	 */
	private void setDailyAlarm() {

		// AlarmManager取得
		AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);

		// Request code 0 and the same intent give the same PendingIntent, so each start replaces
		// the earlier alarm instead of adding one.
		Intent intent = new Intent(this, AlarmReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);

		// 次の20時に初回通知、以後1日ごと
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.set(Calendar.HOUR_OF_DAY, 20);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		// Worked example: started at 19:30, the first alarm fires at 20:00 today; started at
		// exactly 20:00 or later, the <= check moves it to 20:00 tomorrow. The RTC type below does
		// not wake a sleeping device.
		if (cal.getTimeInMillis() <= System.currentTimeMillis()) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}

		// アラームをセットする
		alarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
	}
}
