/*
 * Shows a placeholder timeline screen behind the registration and login fragments. If it is
 * started with isLogin set to true, it goes straight to HostActivity and closes. Otherwise, after
 * a one-second delay, it adds either an introduction fragment or a reopening fragment to
 * registContent, and later fragments are swapped in through replaceFragment. The back key is
 * swallowed the whole time. finishCreate ends registration: it writes the guide flags, may
 * schedule an alarm, then starts HostActivity and CameraActivity.
 */
package jp.co.dradanor.Snapeee.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.AppIntroductionFragment;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.ReopeningFragment;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.context.theme.Lang;
import jp.co.dradanor.Snapeee.receiver.AlarmPackIncentiveReceiver;
import jp.co.dradanor.Snapeee.utility.AppAsyncTask;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.NotificationObserver;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.Utils;

public class DummyTimelineActivity extends AppActivity {
	
	/**
	 * Intent extra key. When it is true, onCreate forwards to HostActivity at once. finishCreate
	 * puts the same "isLogin" literal on the HostActivity intent it builds.
	 */
	public static final String SAVE_ISLOGIN = "isLogin";
	private static final String APP_AUTHORIZATION = "app_authorization";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.timeline_dummy);
		findViewById(R.actionbar.home).setClickable(false);
		getSupportActionBar().setLogo();
		getSupportActionBar().setMenu(R.drawable.header_btn_camera, true);
		findViewById(R.actionbar.menu1).setClickable(false);
		
		TextView snapTime = (TextView) findViewById(R.timeline.snapTimeText);
		// The label shows a fixed value, since this timeline is not backed by real data.
		snapTime.setText(Tool.formatElapsedsec("100"));

		// スナップ画像サイズセット　※正方形
		ImageView snapImage = (ImageView) findViewById(R.dummy.snapImage);
		// Width and height both take App.WINDOW_WIDTH, so a 720 px wide window gives a 720x720
		// image.
		ViewGroup.LayoutParams snapImageLP = snapImage.getLayoutParams();
		snapImageLP.width = App.WINDOW_WIDTH;
		snapImageLP.height = App.WINDOW_WIDTH;
		snapImage.setLayoutParams(snapImageLP);
		
		// 登録済みアカウントでログイン成功後はHostActivityへ遷移
		if (getIntent().getBooleanExtra(SAVE_ISLOGIN, false)) {
			
			// CLEAR_TOP plus SINGLE_TOP reuses an existing HostActivity in the stack instead of
			// stacking a new one. finish() keeps this screen from being returned to.
			Intent intent = new Intent(this, HostActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("isFirstLogin", true);
			startActivity(intent);
			finish();
		} else {
			
			FragmentManager fm = getSupportFragmentManager();
			// An empty back stack means no fragment has been pushed yet. When the support library
			// restores a back stack on recreation, the introduction is not added a second time.
			if (fm.getBackStackEntryCount() == 0) {
				showIntroductionDialog();
			}
		}
	
	}

	/**
	 * イントロダクションを表示します。
	 */
	private void showIntroductionDialog() {
		
		new AppAsyncTask<Integer, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Integer... params) {

				// 1秒待ってからフラグメントを追加する
				try {
					// The delay lets the dummy timeline appear before the first fragment slides
					// in.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return true;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// The activity may already be closing when the delay ends, and a fragment must not
				// be added then.
				if (!isFinishing()) {
					AppFragment f = null;
					// ログアウトフラグ（設定画面で判断）
					if (!PreferenceUtil.readBoolean(getApplicationContext(), "preference_application", "pre_settingLogout")) {

						f = new AppIntroductionFragment();
					} else {

						f = new ReopeningFragment();
					}
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.add(R.id.registContent, f);
					ft.addToBackStack(null);
					// This runs after a delay, possibly after the state has been saved, where a
					// plain commit() would throw IllegalStateException.
					ft.commitAllowingStateLoss();
				}
			}
		}.run();
	}
	
	/**
	 * アカウント登録時の処理
	 */
	public void finishCreate() {
		
		// GA
		GoogleAnalyticsUtil.sendEvent("会員登録初日の行動", "会員登録完了", "", 0L);
		
		// Each flag is set to true so that every listed screen shows its guide to the newly
		// registered user.
		PreferenceUtil.write(this, "pre_HostActivity_showGuide", true);
		PreferenceUtil.write(this, "pre_SnapFragment_showGuide", true);
		PreferenceUtil.write(this, "pre_SnapTrimmingFragment_showGuide", true);
		PreferenceUtil.write(this, "pre_SnapArrangeFragment_showGuide", true);
		PreferenceUtil.write(this, "pre_SnapPostFragment_showGuide", true);
		PreferenceUtil.write(this, "pre_CameraActivity_showGuide", true);
		PreferenceUtil.write(this, "pre_MainTimelineFragment_showGuide", true);
		// The first-profile-image flag is written only when the host user has no image URL.
		if (Utils.isEmpty(HostUser.USER_IMAGE_URL)) {
			PreferenceUtil.write(this, "pre_first_setting_profileImage", true);
		}
		
		// 言語IDが2の場合のみパックインセンティブアラーム設定
		if(Lang.getLanguageId() == 2) {
			setPackIncentiveAlert();
		}
		
		// HostActivity is started first with isLogin. CameraActivity is launched after it, so the
		// camera is the later launch.
		Intent intent = new Intent(this, HostActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isLogin", true);
		startActivity(intent);

		Intent i = new Intent(this, CameraActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}

	/**
	 * パックインセンティブアラームを設定します。
	 */
	private void setPackIncentiveAlert() {
		
		// Builds 19:30:00.000 for today. At 18:00 this sets an alarm for 20:00 today. At 19:45 it
		// sets nothing.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		cal.set(Calendar.HOUR_OF_DAY, 19);
		cal.set(Calendar.MINUTE, 30);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		// 経過時間が19時30分を過ぎていた場合はアラームを発行しない
		if(System.currentTimeMillis() < cal.getTimeInMillis()) {
		
			// AlarmManager取得
			AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);

			// Intentの準備
			Intent intent = new Intent(this, AlarmPackIncentiveReceiver.class);
			// Request code 0 with flags 0 gives the same PendingIntent on every call, so a new
			// set() replaces any earlier alarm for this receiver.
			PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
			
			// アラーム指定時刻をセット
			cal.setTimeInMillis(System.currentTimeMillis());
			cal.set(Calendar.HOUR_OF_DAY, 20);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			// アラームをセットする
			alarmManager.set(AlarmManager.RTC, cal.getTimeInMillis(), sender);
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		NotificationObserver.getInstance().notifyDialog();
		GoogleAnalyticsUtil.sendView(this, "なし");
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalyticsUtil.closePage(this);
	}
	
	/**
	 * フラグメントを置き換えます。
	 * @param fragment 次のフラグメント
	 */
	public void replaceFragment(Fragment fragment) {

		// Ignores calls made while closing or with no fragment, so no transaction starts on a
		// finishing activity.
		if (isFinishing() || fragment == null) {
			return;
		}

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The open and close animations run on the entering and leaving fragments.
		ft.setCustomAnimations(R.anim.regist_fragment_replace_open, R.anim.regist_fragment_replace_close);
		ft.replace(R.id.registContent, fragment);
		ft.addToBackStack(null);
		// State-loss commit keeps this safe to call after onSaveInstanceState.
		ft.commitAllowingStateLoss();
	}
	
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {

		switch (event.getKeyCode()) {
		// Both the down and up events for back are consumed. Neither the fragment back stack nor
		// the activity can be left with the back key.
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			return super.dispatchKeyEvent(event);
		}
	}
	
}
