/*
 * Signs a user in to one SNS through an authorization-code login in an embedded WebView and hands
 * the result to the base class. onCreate starts oauthTask, which fetches the app key and secret
 * from the app's own server, builds the authorize URL and loads it. When the WebView finishes
 * loading the callback URL, the code is stored in mVerifier and accessTokenTask posts key, secret
 * and code to the token endpoint. mKey, mKeySecret and mVerifier carry values from the first step
 * into the second, so accessTokenTask must run only after both are set. Results reach the base
 * class through loginSuccessed, loginFailed or loginCancel.
 */
package jp.co.dradanor.Snapeee.activity.sns;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.SortedMap;
import java.util.TreeMap;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.SnsApi;
import jp.co.dradanor.Snapeee.bean.ConsumerKey;
import jp.co.dradanor.Snapeee.bean.Token;
import jp.co.dradanor.Snapeee.utility.AppException;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * MIXIログイン画面
 */
public class MixiLoginActivity extends AbstractSnsLoginActivity {


	/**
	 * Sent as redirect_uri in both requests and also used as the prefix that marks the end of the
	 * WebView login, so these uses must stay equal.
	 */
	private static final String CALL_BACK = "http://callback.example/login_success.html";

	// リクエストPOST URL
	private static final String URL_REQUEST_TOKEN = "https://mixi.jp/connect_authorize.pl";
	// アクセストークンGET
	private static final String URL_AUTH = "https://secure.mixi-platform.com/2/token";
	// 権限
	private static final String PERMISSIONS = "r_profile r_profile_about_me r_voice w_voice r_photo w_photo r_message w_message";

	
	// アプリキー
	private String mKey = "";
	// アプリシークレットキー
	private String mKeySecret = "";
	// GETしたCODE
	private String mVerifier = "";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_login);

        // 20 is the SNS ID; the same literal is passed to readConsumerKey and returned as sns_id,
        // so all three must change together.
        oauthTask(20);

	}

	/**
	 * 認証処理
	 *
	 * @param snsId SNS ID
	 */
	@Override
	protected void oauthTask(final int snsId) {

		// プログレスダイアログの生成と表示
		final ProgressDialog pd = AppProgressDialog.show(this);

		// アプリキーとシークレットキーの取得
		SnsApi snsApi = new SnsApi();
		snsApi.readConsumerKey(mRequestQueue, 20, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				pd.dismiss();
				// resultCode 0 means the key request succeeded; any other value goes to the
				// failure branch below.
				if (resultCode == 0) {
					ConsumerKey keyObj = ConsumerKey.newInstance(jsonObj);

					mKey = keyObj.getKey();
					mKeySecret = keyObj.getSecretKey();

					// A TreeMap keeps keys sorted, so getUrlParam sees client_id, redirect_uri,
					// response_type, scope in that order, whatever the put order.
					SortedMap<String, String> params = new TreeMap<String, String>();
					params.put("client_id", mKey);
					params.put("redirect_uri", CALL_BACK);
					params.put("response_type", "code");
					params.put("scope", PERMISSIONS);

					String requestTokenUri = URL_REQUEST_TOKEN + "?" + getUrlParam(params);


					WebView webview = (WebView) findViewById(R.id.snsWebView);
					webview.getSettings().setJavaScriptEnabled(true);
					webview.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
								//Success処理 (アプリ認証後のコールバックURLで判定とる)
							if (url != null && url.startsWith(CALL_BACK)) {
									//endpoint : CALL_BACK?code=XXXXXXXXXXXXX...
									String params[] = url.split("\\?");
									// For a url of "CALL_BACK?code=abc", splitting on "?" gives
									// [CALL_BACK, "code=abc"], then splitting on "=" gives
									// ["code", "abc"], so mVerifier becomes "abc"; a first key of
									// "error" ends the login as cancelled.
									String codeval[] = params[1].split("=");

									if(codeval[0].equals("error")){

										loginCancel();
									}else{
										mVerifier = codeval[1];
										// アクセストークン取得
										accessTokenTask();

									}

							}
						}
					});

					webview.loadUrl(requestTokenUri);
				} else {
					// A non-zero errorCode is mapped to its message resource; zero means the
					// server gave no error code, so the network message is shown.
					if (errorCode != 0) {
						loginFailed(AppException.getErrorResId(errorCode));
					} else {
						loginFailed(R.string.error_network_invailable);
					}
				}
			}
		});
	}

	/**
	 * アクセストークン取得処理
	 */
	protected void accessTokenTask() {

		// プログレスダイアログの生成と表示
		final ProgressDialog pd = AppProgressDialog.show(this);

		// POSTくぱらめーた
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// These five pairs form the POST body; redirect_uri has to match the one sent with the
		// authorize request that produced the code.
		params.add(new BasicNameValuePair("client_id", mKey));
		params.add(new BasicNameValuePair("client_secret", mKeySecret));
		params.add(new BasicNameValuePair("grant_type", "authorization_code"));
		params.add(new BasicNameValuePair("code",mVerifier));
		params.add(new BasicNameValuePair("redirect_uri",CALL_BACK));



		SnsApi snsApi = new SnsApi();
		snsApi.postToken(URL_AUTH, params, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				// Closed before branching so the dialog goes away on success and failure alike.
				pd.dismiss();
				if (resultCode == 0) {
					Token tokenObj = Token.newInstance(jsonObj);

					Intent data = new Intent();
					data.putExtra("sns_id", 20);
					data.putExtra("oauth_token", tokenObj.getAccessToken());
					// The refresh token is passed under the oauth_token_secret key, and receivers
					// read it by that key.
					data.putExtra("oauth_token_secret", tokenObj.getRefreshToken());

					loginSuccessed(data);
				} else {
					if (errorCode != 0) {
						loginFailed(AppException.getErrorResId(errorCode));
					} else {
						loginFailed(R.string.error_network_invailable);
					}
				}
			}
		});
	}
}
