/*
 * Receives GCM push messages for GCM_PROJECT_ID and turns their text into a notification through
 * GCMUtil. Error, registration and unregistration callbacks do nothing.
 */
package jp.co.dradanor.Snapeee;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import jp.co.dradanor.Snapeee.utility.AppLog;
import jp.co.dradanor.Snapeee.utility.GCMUtil;

/**
 * GCMのプッシュ通知を受信するサービス
 */
public class GCMIntentService extends GCMBaseIntentService {
	/**GCM Project Id*/
	public static final String GCM_PROJECT_ID = "YOUR_GCM_PROJECT_ID";
	/**
	 * コンストラクタ
	 */
	public GCMIntentService(){
		super(GCM_PROJECT_ID);
	}

	@Override
	protected void onError(Context context, String errorId) {
	}

	@Override
	protected void onMessage(Context context, Intent data) {
		String message = data.getStringExtra("data.message");
		// Text is taken from the "data.message" extra, falling back to "default"; if both are
		// missing or empty, only an error line is logged and no notification is made.
		if(message == null)message = data.getStringExtra("default");
		if(message == null || message.length() == 0){
			AppLog.i("GCM", "プッシュ通知エラー");
			return;
		}
		AppLog.i("GCM", message);
		GCMUtil.settingNotification(context, message);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}
}
