/*
 * Signs a user in to one SNS with an authorization code from a WebView login, exchanges the code
 * for an access token, and then looks up the user's ID before returning both. oauthTask fetches
 * the app key and secret from the app's server and loads the authorize page; on reaching the
 * callback it stores the code in mVerifier and calls accessTokenTask. accessTokenTask makes two
 * requests in sequence inside a ProgressAsyncTask: the token request, whose text body is split
 * into key=value pairs, and the ID request that uses that token. mKey, mKeySecret and mVerifier
 * carry values from the first step into the second.
 */
package jp.co.dradanor.Snapeee.activity.sns;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.SortedMap;
import java.util.TreeMap;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.SnsApi;
import jp.co.dradanor.Snapeee.bean.ConsumerKey;
import jp.co.dradanor.Snapeee.bean.Token;
import jp.co.dradanor.Snapeee.utility.AppException;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.ProgressAsyncTask;

import org.json.JSONObject;

/**
 * QZoneログイン画面
 */

public class QzoneLoginActivity extends AbstractSnsLoginActivity {

	private static final String URL_REQUEST_TOKEN = "https://graph.qq.com/oauth2.0/authorize";
	private static final String ACCSESS_TOKEN_URL = "https://graph.qq.com/oauth2.0/token";
	private static final String GET_MY_ID_URL = "https://graph.z.qq.com/moc2/me";
	/**
	 * CALL_BACK is the prefix matched in the WebView, while CALL_BACK2, the same address without
	 * its scheme, is what both requests send as redirect_uri.
	 */
	private static final String CALL_BACK = "http://callback.example/login_success.html";
	  private static final String CALL_BACK2 = "callback.example/login_success.html";

	private static final String scope = "get_user_info,add_share";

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

        // 110 is the SNS ID used for the key lookup and returned as sns_id.
        oauthTask(110);

	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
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
		snsApi.readConsumerKey(mRequestQueue, 110, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				// Closed before branching so the dialog closes on both outcomes.
				pd.dismiss();
				if (resultCode == 0) {
					ConsumerKey keyObj = ConsumerKey.newInstance(jsonObj);

					mKey = keyObj.getKey();
					mKeySecret = keyObj.getSecretKey();

					// Sorted keys reach getUrlParam as client_id, display, redirect_uri,
					// response_type, scope.
					SortedMap<String, String> params = new TreeMap<String, String>();
					params.put("client_id", mKey);
					params.put("redirect_uri", CALL_BACK2);
					params.put("response_type", "code");
					params.put("scope", scope);
					params.put("display", "mobile");

					String requestTokenUri = URL_REQUEST_TOKEN + "?" + getUrlParam(params);


					//ここにWebビュー
					WebView webview = (WebView) findViewById(R.id.snsWebView);
					webview.getSettings().setJavaScriptEnabled(true);
					webview.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);

							if (url != null && url.startsWith(CALL_BACK)) {

								   /*
				                    # 認可コードの取得・確認
				                    */

									//endpoint : CALL_BACK?code=XXXXXXXXXXXXX...
									String params[] = url.split("\\?");
									// A callback with no query, or without a "code" key followed
									// by a value, counts as a cancel; "CALL_BACK?code=abc" passes
									// and sets mVerifier to "abc", while "CALL_BACK?error=x"
									// cancels.
									String codeval[] = params.length > 1 ? params[1].split("=") : new String[0];
									if (codeval.length < 2 || !"code".equals(codeval[0])) {
										loginCancel();
										return;
									}
									mVerifier = codeval[1];
									// アクセストークン取得
									accessTokenTask();

							}
						}
					});

					webview.loadUrl(requestTokenUri);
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


	/**
	 * アクセストークン取得処理(スレッド,非同期処理)
	 */
	protected void accessTokenTask() {
		new ProgressAsyncTask<Token>(this) {

			// Stays R.string.error unless an AppException supplies its own resource, so a
			// malformed response that throws ArrayIndexOutOfBoundsException reports the generic
			// error.
			private int errorMsgId = R.string.error;

			@Override
			protected Token doInBackgroundTask() {
				Token token = null;
				try {

					   // The code exchange goes as a query string on the token URL; redirect_uri
					   // must equal the one sent to the authorize page.
					   SortedMap<String, String> params = new TreeMap<String, String>();
                       params.put("grant_type", "authorization_code");
                       params.put("client_id", mKey);
                       params.put("client_secret", mKeySecret);
                       params.put("redirect_uri", CALL_BACK2);
                       params.put("code", mVerifier);
                       String requestTokenUri = ACCSESS_TOKEN_URL + "?" + getUrlParam(params);

                       String AccessToken = new SnsApi().getAccessToken(requestTokenUri);

                        // The body is read as key=value pairs joined by "&", and the token is the
                        // value of the first pair: for "k1=T&k2=3600", token1 is ["k1", "T"], so
                        // the token is "T".
                        String[] tokenarray = AccessToken.split("&");
                		String[] token1 = tokenarray[0].split("=");


                		/*
                	                    # ユーザーIDの取得
	                    */
                        params = new TreeMap<String, String>();
                		params.put("access_token", token1[1]);
                		requestTokenUri = GET_MY_ID_URL + "?" + getUrlParam(params);

                		// This request needs the token from the first one, so the two must run in
                		// this order.
                		String responce1 = new SnsApi().getAccessToken(requestTokenUri);

                		// The user ID is the value of the second pair: for "k1=A&k2=U", responce2
                		// is ["k2", "U"], so "U" is taken.
                		String[] responcearray = responce1.split("&");
                		String[] responce2 = responcearray[1].split("=");

                		 // The middle argument is null because no refresh token is read here.
                		 token = new Token(token1[1], null, responce2[1]);

				} catch (AppException e) {
					errorMsgId = e.getErrorResId();
					e.printStackTrace();
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				// Null here, left by either caught exception, makes onTaskResult report a failure.
				return token;
			}

			@Override
			protected void onTaskResult(Token result) {
				if (result == null) {
					loginFailed(errorMsgId);
				} else {
					Intent data = new Intent();
					data.putExtra("sns_id", 110);
					data.putExtra("oauth_token", result.getAccessToken());
					// No oauth_token_secret is set; the user ID read above is sent with the token
					// as uid instead.
					data.putExtra("uid", result.getUId());

					loginSuccessed(data);
				}
			}

			// Cancelling the task calls neither loginFailed nor loginSuccessed.
			@Override
			protected void onCancelTaskResult(Token result) {
			}
		}.run(new Void[0]);
	}
}
