/*
 * Shows a notification dialog, started through open() with a title, message, action id, object
 * string and open-button flag as extras. The window appears over the lock screen, and a wake lock
 * taken in onCreate turns the screen on until onPause releases it. The open button reloads the
 * login state: a logged-out user goes to SplashActivity, and a logged-in user goes to HostActivity
 * with the action id and content. Cancel just closes the dialog.
 */
package jp.co.dradanor.Snapeee.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.service.dialogActivity.AppServiceDialogActivity;

/**
 * お知らせダイアログ画面を表示します。
 *
 */
public class GcmPopupActivity extends AppServiceDialogActivity implements View.OnClickListener{
	
	private static final String SAVE_TITLE = "save_title";
	
	private static final String SAVE_MESSAGE = "save_message";
	
	private static final String SAVE_ACTIONID = "save_actionId";
	
	private static final String SAVE_OBJECT = "save_object";

	private static final String SAVE_ISOPEN = "save_isOpen";

	private Button mOpenBtn;

	private Button mCancelBtn;

	private PowerManager.WakeLock wakelock;
	
	public static void open(Context context, String title, String message, int actionId, String object, boolean isOpen) {

		Intent intent = new Intent(context, GcmPopupActivity.class);
		// NEW_TASK is needed because callers may pass a non-activity context.
		intent.addFlags(Intent.FLAG_FROM_BACKGROUND);
		// MULTIPLE_TASK lets each popup open in its own task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK); 
		intent.putExtra(SAVE_TITLE, title);
		intent.putExtra(SAVE_MESSAGE, message);
		intent.putExtra(SAVE_ACTIONID, actionId);
		intent.putExtra(SAVE_OBJECT, object);
		intent.putExtra(SAVE_ISOPEN, isOpen);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_gcm_dialog);
		
		// タイトル
		String title = getIntent().getStringExtra(SAVE_TITLE);
		TextView titleView = (TextView) findViewById(R.popup.title);
		// A null or empty title hides the title view, leaving only the message.
		if (title != null && title.length() != 0) {
			titleView.setText(title);
		} else {
			titleView.setVisibility(View.GONE);
		}

		// メッセージ
		String message = getIntent().getStringExtra(SAVE_MESSAGE);
		TextView messageView = (TextView) findViewById(R.popup.message);
		messageView.setText(message);
		
		// ボタン
		mCancelBtn = (Button) findViewById(R.popup.cancelBtn);
		mCancelBtn.setOnClickListener(this);
		mOpenBtn = (Button) findViewById(R.popup.okBtn);
		mOpenBtn.setOnClickListener(this);
		
		// 開くボタン非表示
		if(!getIntent().getBooleanExtra(SAVE_ISOPEN, true)) {
			mOpenBtn.setVisibility(View.GONE);
		}
		
		// スクリーンロック対応
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD); 
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. ON_AFTER_RELEASE
		// keeps the screen on for a short while after release.
		wakelock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "disableLock");
		wakelock.acquire();
	}

	@Override
	protected void onPause() {
		// Releasing a wake lock that is no longer held throws, so release is guarded by isHeld().
		if (wakelock.isHeld()) {
			wakelock.release();
		}
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		
		if(v == mOpenBtn){
			
			// アカウントのログイン確認
			int actionId = getIntent().getIntExtra(SAVE_ACTIONID, 0);
			String object = getIntent().getStringExtra(SAVE_OBJECT);
			Intent intent;
			// Login state is loaded from the database before isLogin() is checked, so the check
			// does not depend on an earlier in-memory state.
			HostUser.loginByDatabase(getApplicationContext());
			if (!HostUser.isLogin()) {
				intent = new Intent(getApplicationContext(), SplashActivity.class);
				intent.putExtra("save_openByGCM", true);
			} else {
				// Only the logged-in path carries action_id and content, for HostActivity to act
				// on.
				intent = new Intent(getApplicationContext(), HostActivity.class);
				intent.putExtra("save_openByGCM", true);
				intent.putExtra("action_id", actionId);
				intent.putExtra("content", object);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			
			finish();
			
		} else if(v == mCancelBtn){
			
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Clears the listeners and button references when the dialog is destroyed.
		mCancelBtn.setOnClickListener(null);
		mCancelBtn = null;
		mOpenBtn.setOnClickListener(null);
		mOpenBtn = null;
		super.onDestroy();
	}
	
}
