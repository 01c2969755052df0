/*
 * Posts or saves a snap from intent extras. Parallel key and value arrays become request params,
 * and the mode extra picks between an image upload (MODE_POST) and a storage save (MODE_SAVE). In
 * post mode it broadcasts a start event, then compresses either the static subImage or the bitmap
 * at imagePath to JPEG and sends it. Every reply goes through one listener into success or failed.
 * Success broadcasts the result JSON in post mode, shows a point notification, and sends any
 * stored arrange log tied to the new snap. A post failure shows a notification and a repost dialog
 * that carry the original extras, then broadcasts failure.
 */
package jp.co.dradanor.Snapeee.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.LogApi;
import jp.co.dradanor.Snapeee.api.SnapApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Snap;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.service.dialogActivity.SnapRepostDialogActivity;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.LocalImageManager;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.json.JSONObject;

public class SnapPostService extends IntentService {

	public static final String SAVE_MODE = "save_mode";
	public static final String SAVE_PARAMS_KEY = "save_params_key";
	public static final String SAVE_PARAMS_VALUE = "save_params_value";
	public static final String SAVE_IMAGEPATH = "save_imagePath";
	public static final String PRE_ARRANGE_LOG = "pre_arrangeLog";
	public static final String BROADCAST_ACTION = "SnapPostService_snapPost";
	public static final String BROADCAST_PARAM = "Bcas_SnapPostService_param";
	public static final String BROADCAST_RESULT = "Bcas_SnapPostService_result";
	public static final int MODE_POST = 0;
	public static final int MODE_SAVE = 1;
	public static final int PARAM_START = 0;
	public static final int PARAM_SUCCESS = 1;
	public static final int PARAM_FAILD = 2;
	/**
	 * These four fields are written by the reply listener, not by onHandleIntent, and are read by
	 * success() and failed().
	 */
	private int mode;
	private String[] keys;
	private String[] values;
	private String imagePath;
	private RequestQueue mRequestQueue;
	/**
	 * When this is non-null as a post runs, it is sent instead of the image at imagePath, then
	 * recycled and set to null so it is used only once.
	 */
	public static Bitmap subImage = null;
	/**
	 * Each failure uses this one ID, so a new failure notification replaces the previous one.
	 */
	public static final int NOTIFICATION_ID = 999;

	public SnapPostService() {
		super("SnapPostService");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mRequestQueue = Volley.newRequestQueue(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The reply callback copies these values into the fields that success() and failed() read
		// when the reply arrives.
		final int mode = intent.getIntExtra(SAVE_MODE, MODE_POST);
		final String[] keys = intent.getStringArrayExtra(SAVE_PARAMS_KEY);
		final String[] values = intent.getStringArrayExtra(SAVE_PARAMS_VALUE);
		final String imagePath = intent.getStringExtra(SAVE_IMAGEPATH);
		
		Params params = new Params();
		// The keys extra must be present, and values must have at least as many entries as keys,
		// or this loop throws before any request is made.
		for(int i = 0; i < keys.length; i++){
			params.put(keys[i], values[i]);
		}
		Api.ServerReturn listener = new Api.ServerReturn() {
			@Override
			public void result(int result, JSONObject jsonObj, int errorCode) {
				// Locking on the service keeps two replies from overwriting the shared fields
				// while success() or failed() is still reading them.
				synchronized(SnapPostService.this){
					SnapPostService.this.mode = mode;
					SnapPostService.this.keys = keys;
					SnapPostService.this.values = values;
					SnapPostService.this.imagePath = imagePath;
					if(result == 0){
						success(jsonObj);
					}else{
						failed(errorCode);
					}
				}
			}
		};
		switch(mode){
		case MODE_POST:
			Intent startIntent = new Intent(BROADCAST_ACTION);
			startIntent.putExtra(BROADCAST_PARAM, PARAM_START);
			sendBroadcast(startIntent);
			try{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				if(subImage != null){
					// Quality 100 gives the highest JPEG quality, so the posted image loses as
					// little detail as the format allows.
					subImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					new SnapApi().create(params, baos.toByteArray(), listener, getApplicationContext());
					subImage.recycle();
					subImage = null;
				}else{
					Bitmap image = LocalImageManager.get(getApplicationContext(), imagePath);
					image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					new SnapApi().create(params, baos.toByteArray(), listener, getApplicationContext());
					image.recycle();
				}
				baos.close();
			}catch(IOException e){
				e.printStackTrace();
			}catch(NullPointerException e) {
				e.printStackTrace();
				GoogleAnalyticsUtil.sendEvent("Error", 
						"SnapPostService", "onHandleIntent", 0L);
				Intent failIntent = new Intent(BROADCAST_ACTION);
				failIntent.putExtra(BROADCAST_PARAM, PARAM_FAILD);
				sendBroadcast(failIntent);
			}
			break;
		case MODE_SAVE:
			// Save mode sends no start broadcast and uses this service's Volley queue, while post
			// mode calls create with the context instead.
			new SnapApi().saveToStrage(mRequestQueue, params, listener, getApplicationContext());
			break;
		}
	}
	
	private void success(JSONObject jsonObj){
		final int mode = this.mode;
		if(mode == MODE_POST){
			//送信完了通知
			Intent broadIntent = new Intent(BROADCAST_ACTION);
			broadIntent.putExtra(BROADCAST_PARAM, PARAM_SUCCESS);
			broadIntent.putExtra(BROADCAST_RESULT, jsonObj.toString());
			sendBroadcast(broadIntent);
		}
			// The point notification is shown in both modes, not only after a post.
			NotificationViewService.actionPoint(getApplicationContext(), 
					30.0F, 
					70.0F, 
					"写真を投稿した");
	    Snap postSnap = Snap.newInstance(jsonObj);
	    String log = PreferenceUtil.read(getApplicationContext(), PRE_ARRANGE_LOG);
	    // The stored arrange log is sent once with the new snap's seq and then deleted, so it is
	    // not attached to the next snap as well.
	    if(Utils.isNotEmpty(log)){
	    	Params params = new Params();
	    	params.put("userseq", HostUser.USERSEQ);
	    	params.put("snapseq", postSnap.getSnapSeq());
	    	params.put("items", log);
	    	// With a null listener, the reply to the arrange log is ignored.
	    	new LogApi().arrange(mRequestQueue, params, null);
	    	PreferenceUtil.delete(getApplicationContext(), PRE_ARRANGE_LOG);
	    }
	}
	
	//エラー時
	private void failed(final int errorCode){
		// Failures in save mode produce no notification, dialog or broadcast.
		if(mode == MODE_POST){
			Intent repostIntent = new Intent(SnapPostService.this, SnapRepostDialogActivity.class);
			// The original extras are put back so the dialog can post again with the same params.
			// subImage is not passed on, so a repost works from imagePath.
			repostIntent.putExtra(SnapPostService.SAVE_PARAMS_KEY, keys);
			repostIntent.putExtra(SnapPostService.SAVE_PARAMS_VALUE, values);
			repostIntent.putExtra(SnapPostService.SAVE_IMAGEPATH, imagePath);
			//送信失敗通知のためにあえてこの場でNotification実装
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notif = new Notification(R.drawable.notification_icon, getString(R.string.camera_post_failed), System.currentTimeMillis());
			// FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so tapping the
			// notification opens the latest failed post.
			PendingIntent pcIntent = PendingIntent.getActivity(
					SnapPostService.this, 
					0, 
					repostIntent, 
					PendingIntent.FLAG_UPDATE_CURRENT
				);
			notif.setLatestEventInfo(
					getApplicationContext(), 
					getString(R.string.app_name), 
					getString(R.string.camera_post_failed), 
					pcIntent
				);
			nm.notify(NOTIFICATION_ID, notif);

			repostIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// NEW_TASK is needed to start an activity from a service.
			repostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(repostIntent);

			Intent broadIntent = new Intent(BROADCAST_ACTION);
			broadIntent.putExtra(BROADCAST_PARAM, PARAM_FAILD);
			sendBroadcast(broadIntent);
		}
	}
}
