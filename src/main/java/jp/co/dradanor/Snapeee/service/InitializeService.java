/*
 * Runs the start-up sync: it registers for GCM, then sends three requests on a Volley queue for
 * the user's items, the coordination list and the initialization data. The first two only store
 * their list entities in preferences when they succeed. A successful initialize reply logs the
 * user in from the returned user JSON and saves the Initialize bean. It then records the update
 * date and resets the retry counter, and it may open an invalid-account dialog or, if none is
 * needed, an update dialog. A failed initialize with an error code of zero or below restarts the
 * service, up to five times in a row.
 */
package jp.co.dradanor.Snapeee.service;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Auth;
import jp.co.dradanor.Snapeee.api.ItemApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Initialize;
import jp.co.dradanor.Snapeee.bean.ListData;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.context.theme.Lang;
import jp.co.dradanor.Snapeee.service.dialogActivity.InvaliduserDialogActivity;
import jp.co.dradanor.Snapeee.service.dialogActivity.NotificationUpdateDialogActivity;
import jp.co.dradanor.Snapeee.utility.GCMUtil;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class InitializeService extends IntentService {

	/**
	 * A new queue is made for each service instance in onCreate.
	 */
	private RequestQueue mRequestQueue;
	private static final String PRE_ERROR_COUNT = "InitializeService_errorCount";
	/**
	 * Holds a "MONTH/DAY" string; for example, if App.MONTH is 4 and App.DAY is 9, it stores
	 * "4/9".
	 */
	public static final String PRE_LASTDETE = "InitializeService_lastDete";

	public InitializeService() {
		super("InitializeService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mRequestQueue = Volley.newRequestQueue(this);
	}
	
	@Override
	protected void onHandleIntent(Intent arg0) {
		//GCM登録
		String regId = GCMUtil.getRegistrationId(this);
        GCMUtil.regist(this);
		
        //ユーザアイテム取得
        Params param = new Params();
		// This same Params object goes to all three requests. It gains app_id and registration_id
		// only after the first two calls have been issued.
		param.put("userseq", HostUser.USERSEQ);
        new ItemApi().readUserAllItems(mRequestQueue, param, new Api.ServerReturn() {
			@Override
			public void result(int result, JSONObject jsonObj, int errorCode) {
				// A failed item request is dropped without a retry, and any items stored earlier
				// stay in place.
				if(result != 0) return;
				ListData listData = ListData.newInstance(jsonObj);
				if(listData != null){
					String entities = listData.getEntities();
					PreferenceUtil.write(getApplicationContext(), "items", entities);
				}
			}
		});
        
		//コーディネート一覧取得
		new ItemApi().readCoordinationList(mRequestQueue, param, new Api.ServerReturn() {
			@Override
			public void result(int result, JSONObject jsonObj, int errorCode) {
				if(result != 0) return;
				ListData items = ListData.newInstance(jsonObj);
				if(items != null){
					PreferenceUtil.write(getApplicationContext(), "pre_initialize_photocode", items.getEntities());
				}
			}
		});
		
		//初期情報取得
		param.put("app_id", String.valueOf(20));
		param.put("registration_id", regId);
		new Auth().initializePart(mRequestQueue, param, new Api.ServerReturn() {
			@Override
			public void result(int result, JSONObject jsonObj, int mErrorCode) {
				if(result == 0){
					Initialize initialize = Initialize.newInstance(jsonObj);
					if(initialize != null){
						//ユーザ情報を保存
						JSONObject userObj;
						// If the user string is not valid JSON, only the login is skipped; the
						// bean is still saved and the steps below still run.
						try {
							userObj = new JSONObject(initialize.getUser());
							HostUser.loginByJson(getApplicationContext(), userObj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						initialize.save(getApplicationContext());
						//最終更新日を保存
						String date = App.MONTH + "/" + App.DAY;
						PreferenceUtil.write(getApplicationContext(), PRE_LASTDETE, date);
						
						//エラーカウント初期化
						PreferenceUtil.write(getApplicationContext(), PRE_ERROR_COUNT, 0);
						
						//アクセス時間記録
						GoogleAnalyticsUtil.sendEvent(
								"アクセス時間_callInitialize", 
								Lang.getAnalyticsLanguages(), 
								String.valueOf(GoogleAnalyticsUtil.getHour()), 0L);
						
						//アカウント無効化モーダル起動
						if(initialize.getUserIsInvalidForce() || initialize.getUserIsInvalid()){
							Intent iiIntent = new Intent(getApplicationContext(), InvaliduserDialogActivity.class);
							iiIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// NEW_TASK is needed because the activity is started from a service
							// rather than from an activity.
							iiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(iiIntent);
						}else if(initialize.getNewApp() != null){
							//アップデート確認
							try{
								//最新バージョンと自身のを比較
								int appNomber = Integer.parseInt(initialize.getNewApp());
								if (App.VERSION_CODE < appNomber) {
									//ダイアログ起動
									Intent udInten = new Intent(getApplicationContext(), NotificationUpdateDialogActivity.class);
									udInten.putExtra("save_appNomber", appNomber);
									udInten.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									udInten.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(udInten);
								}
							}catch(NumberFormatException exception){
								exception.printStackTrace();
							}
						}
						
					}
				}else{
					//リトライ
					if(mErrorCode <= 0){
						int errorCnt = PreferenceUtil.readInt(getApplicationContext(), PRE_ERROR_COUNT);
						if(errorCnt < 5){
							PreferenceUtil.write(getApplicationContext(), PRE_ERROR_COUNT, errorCnt + 1);
							Intent rsIntent = new Intent(getApplicationContext(), InitializeService.class);
							getApplicationContext().startService(rsIntent);
						}else{
							PreferenceUtil.write(getApplicationContext(), PRE_ERROR_COUNT, 0);
						}
					}
				}
			}
		});
	}
}
