/*
 * Sends one pushSample request for the current user and, when that request fails with an error
 * code of zero or below, starts itself again to retry. The number of retries is kept in a
 * preference under PRE_ERROR_COUNT, so it persists across service instances. The count is reset to
 * zero on success or once the cap is reached. Every instance uses one static Volley queue.
 */
package jp.co.dradanor.Snapeee.service;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.SnapApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppLog;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

import org.json.JSONObject;

public class FirstGuidePushService extends IntentService {

	private RequestQueue mRequestQueue;
	/**
	 * Created once from the application context and then reused by each new instance, so a
	 * restarted service does not build another queue.
	 */
	private static RequestQueue sRequestQueue;
	private static final String PRE_ERROR_COUNT = "FirstGuidePushService_errorCount";

	public FirstGuidePushService() {
		super("FirstGuidePushService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		if (sRequestQueue == null) {
			sRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		mRequestQueue = sRequestQueue;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Params param = new Params();
		param.put("userseq", HostUser.USERSEQ);
		new SnapApi().pushSample(mRequestQueue, param, new Api.ServerReturn() {
			@Override
			public void result(int mResultCode, JSONObject mJsonObj, int mErrorCode) {
				if(0 != mResultCode){
					AppLog.e("FirstGuidePushService", "ポイント付与失敗");
					// Only failures with an error code of zero or below are retried; a positive
					// code leaves the counter untouched.
					if(mErrorCode <= 0){
						//再実行
						int errorCnt = PreferenceUtil.readInt(getApplicationContext(), PRE_ERROR_COUNT);
						// Example: a stored count of 4 is written as 5 and the service restarts;
						// the next such failure reads 5, resets it to 0 and stops, giving at most
						// five retries in a row.
						if(errorCnt < 5){
							PreferenceUtil.write(getApplicationContext(), PRE_ERROR_COUNT, errorCnt + 1);
							Intent rsIntent = new Intent(getApplicationContext(), FirstGuidePushService.class);
							getApplicationContext().startService(rsIntent);
						}else{
							PreferenceUtil.write(getApplicationContext(), PRE_ERROR_COUNT, 0);
						}
					}
				}else{
					PreferenceUtil.write(getApplicationContext(), PRE_ERROR_COUNT, 0);
				}
			}
		});
	}
}
