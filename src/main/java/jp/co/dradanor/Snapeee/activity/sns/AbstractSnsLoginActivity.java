/*
 * Base for the SNS login activities: it owns a Volley request queue for the activity's lifetime
 * and offers helpers that build URL query strings. Subclasses issue requests on mRequestQueue
 * after super.onCreate. They end a flow through loginSuccessed, loginFailed or loginCancel, each
 * of which sets a distinct result code and finishes the activity.
 */
package jp.co.dradanor.Snapeee.activity.sns;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.SortedMap;

import jp.co.dradanor.Snapeee.activity.AppActivity;
import jp.co.dradanor.Snapeee.utility.AppException;
import jp.co.dradanor.Snapeee.utility.AppToast;

/**
 * SNS登録抽象クラス
 */
public abstract class AbstractSnsLoginActivity extends AppActivity {

	/**
	 * Created in onCreate, so it is null before that; it is started on resume and stopped on
	 * pause.
	 */
	protected RequestQueue mRequestQueue;
	public static final String PARAM_PERMISSION = "permission_kbn";

	/**
	 * onCreateの設定
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// RequestQueueの作成
		mRequestQueue = Volley.newRequestQueue(this);
	}

	/**
	 * onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mRequestQueue != null) {
			mRequestQueue.start();
		}
	}

	/**
	 * onPause
	 */
	@Override
	public void onPause() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}

		super.onPause();
	}

	/**
	 * onStop
	 */
	@Override
	public void onStop() {
		super.onStop();
		// Volley cancels only those queued requests whose tag is this activity.
		mRequestQueue.cancelAll(this);
	}

	/**
	 * These default hooks do nothing; a subclass overrides the variant it uses, as
	 * GreeLoginActivity does with the int form.
	 */
	protected void oauthTask() throws AppException {

	}

	protected void oauthTask(int snsId) throws AppException {

	}

	/**
	 * パラメータ作成
	 * 
	 * @param params
	 * @return パラメータ文字列
	 */
	protected static String getUrlParam(SortedMap<String, String> params) {
		return getUrlParam(params, false);
	}

	protected static String getUrlParam(SortedMap<String, String> params,
			boolean encoded) {
		// Entries come out in key order because params is sorted. For example, {scope=x,
		// client_id=k} builds "&client_id=k&scope=x", and substring(1) drops the leading "&" to
		// give "client_id=k&scope=x". Callers pass at least one entry, since an empty map leaves
		// res empty and substring(1) would then throw.
		String res = "";
		for (Map.Entry<String, String> p : params.entrySet()) {
			String val = encoded ? urlEncode(p.getValue()) : p.getValue();
			res += "&" + p.getKey() + "=" + val;
		}
		return res.substring(1);
	}

	/**
	 * エンコード
	 * 
	 * @param str
	 * @return エンコードされた文字列
	 */
	protected static String urlEncode(String str) {
		try {
			// UTF-8 is always available in Java, so the catch only satisfies the checked
			// exception; URLEncoder turns spaces into "+".
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 認証成功
	 * 
	 * @param data
	 */
	protected void loginSuccessed(Intent data) {
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 認証失敗
	 */
	protected void loginFailed(int errorMessageResId) {
		AppToast.makeText(getApplicationContext(), errorMessageResId).show();
		// 1 equals RESULT_FIRST_USER, so a caller can tell failure apart from RESULT_OK (-1) and
		// RESULT_CANCELED (0).
		setResult(1);
		finish();
	}

	/**
	 * 認証キャンセル
	 */
	protected void loginCancel() {
		setResult(RESULT_CANCELED);
		finish();
	}

}
