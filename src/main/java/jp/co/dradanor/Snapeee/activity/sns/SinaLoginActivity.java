/*
 * Signs a user in to one SNS in an embedded WebView with an authorization code, then posts that
 * code for a token. onCreate calls oauthTask, which fetches the app key and secret from the app's
 * server and loads the authorize page. Once a page finishes at the callback URL, an error_uri
 * marker or a missing code ends the login with loginCancel; otherwise the code is stored in
 * mVerifier and accessTokenTask posts it. The returned token, refresh token and user ID are put
 * into an Intent for loginSuccessed. mKey, mKeySecret and mVerifier are set in the first step and
 * read in the second.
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
 * 新浪ログイン画面
 */
public class SinaLoginActivity extends AbstractSnsLoginActivity {

	private static final String URL_REQUEST_TOKEN = "https://api.weibo.com/oauth2/authorize";
	private static final String ACCSESS_TOKEN_URL = "https://api.weibo.com/oauth2/access_token";
	/**
	 * Used as redirect_uri in both requests and as the prefix that ends the WebView login, so both
	 * uses must match.
	 */
	private static final String CALL_BACK = "http://callback.example/login_success.html";

	private String mKey = "";
	private String mKeySecret = "";
	private String mVerifier = "";


	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_login);

        // 100 is the SNS ID used for the key lookup and returned as sns_id.
        oauthTask(100);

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
		snsApi.readConsumerKey(mRequestQueue, 100, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				// Dismissed first so the dialog closes on success and failure alike.
				pd.dismiss();
				if (resultCode == 0) {
					ConsumerKey keyObj = ConsumerKey.newInstance(jsonObj);

					mKey = keyObj.getKey();
					mKeySecret = keyObj.getSecretKey();

					// No scope is sent; keys reach getUrlParam sorted as client_id, display,
					// redirect_uri, response_type.
					SortedMap<String, String> params = new TreeMap<String, String>();
                    params.put("client_id", mKey);
                    params.put("redirect_uri", CALL_BACK);
                    params.put("response_type", "code");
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

								// A callback URL containing error_uri anywhere counts as a refused
								// or failed login and cancels before any parsing.
								if(url.indexOf("error_uri")>-1){

									loginCancel();
								}else{
								   /*
				                    # 認可コードの取得・確認
				                    */

									//endpoint : CALL_BACK?code=XXXXXXXXXXXXX...
									String params[] = url.split("\\?");
									// For "CALL_BACK?code=abc" this gives ["code", "abc"] and
									// mVerifier becomes "abc"; a missing query or a different
									// first key cancels.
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
	 * アクセストークン取得処理
	 */
	protected void accessTokenTask() {

		// プログレスダイアログの生成と表示
		final ProgressDialog pd = AppProgressDialog.show(this);

		// POSTくぱらめーた
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		// Sent as the POST body in this order; code is the value captured by the WebView, and
		// redirect_uri repeats CALL_BACK.
		params.add(new BasicNameValuePair("client_id", mKey));
		params.add(new BasicNameValuePair("client_secret", mKeySecret));
		params.add(new BasicNameValuePair("grant_type", "authorization_code"));
		params.add(new BasicNameValuePair("code",mVerifier));
		params.add(new BasicNameValuePair("redirect_uri",CALL_BACK));


		SnsApi snsApi = new SnsApi();
		snsApi.postToken(ACCSESS_TOKEN_URL, params, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				// Closed before branching so it goes away on both outcomes.
				pd.dismiss();
				if (resultCode == 0) {
					Token tokenObj = Token.newInstance(jsonObj);

					Intent data = new Intent();
					data.putExtra("sns_id", 100);
					data.putExtra("oauth_token", tokenObj.getAccessToken());
					data.putExtra("oauth_token_secret", tokenObj.getRefreshToken());
					// Besides the two tokens, the user ID from the response is returned under uid.
					data.putExtra("uid", tokenObj.getUId());

					loginSuccessed(data);
				} else {
					// A non-zero errorCode is mapped to its message resource; zero means no server
					// error code, so the network message is used.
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
