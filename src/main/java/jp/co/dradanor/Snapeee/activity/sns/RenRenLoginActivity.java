/*
 * Signs a user in to one SNS through an authorization-code login in an embedded WebView. oauthTask
 * loads the app key and secret from the app's server, builds the authorize URL into the
 * requestTokenUri field and loads it. When a page finishes at the callback URL, the code goes into
 * mVerifier and accessTokenTask requests the token with a GET through mRequestQueue. The access
 * and refresh tokens go to the base class via loginSuccessed, while failures or a declined login
 * go to loginFailed or loginCancel.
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

import org.json.JSONObject;

public class RenRenLoginActivity extends AbstractSnsLoginActivity {

	// リクエストPOST URL
	private static final String URL_REQUEST_TOKEN = "https://login.meltavex.com/mlogin/auth/auth";
	// アクセストークンGET URL
	private static final String URL_ACCESS_TOKEN = "https://login.meltavex.com/mlogin/auth/token";

	// 権限
    private static final String SCOPE = "Profile.getInfo,friends.getFriends,photos.uploadbin";

	// リダイレクト URL
	private static final String CALL_BACK = "http://callback.example/login_success.html";

	// OAuthVerifier
	private String mVerifier = "";
	// アプリキー
	private String mKey = "";
	// アプリシークレットキー
	private String mKeySecret = "";
	// GET用URL
	private String requestTokenUri = "";

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sns_login);

        // 90 is the SNS ID used for the key lookup and returned as sns_id.
        oauthTask(90);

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
		snsApi.readConsumerKey(mRequestQueue, 90, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				// Closed before branching so it goes away on both outcomes.
				pd.dismiss();
				if (resultCode == 0) {
					ConsumerKey keyObj = ConsumerKey.newInstance(jsonObj);

					mKey = keyObj.getKey();
					mKeySecret = keyObj.getSecretKey();

                    // With a TreeMap, getUrlParam receives client_id, redirect_uri, response_type,
                    // scope in key order.
                    SortedMap<String, String> params = new TreeMap<String, String>();
                    params.put("client_id", mKey);
                    params.put("redirect_uri", CALL_BACK);
                    params.put("response_type", "code");
                    params.put("scope", SCOPE);

                    requestTokenUri = URL_REQUEST_TOKEN + "?" + getUrlParam(params);

					//ここにWebビュー
					WebView webview = (WebView) findViewById(R.id.snsWebView);
					webview.getSettings().setJavaScriptEnabled(true);
					webview.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);

							// Checked in onPageFinished, so the callback page has loaded before
							// the code is read; every other page of the login flow passes through
							// without action.
							if (url != null && url.startsWith(CALL_BACK)) {

								   /*
				                    # 認可コードの取得・確認
				                    */

									//endpoint : CALL_BACK?code=XXXXXXXXXXXXX...
									String params[] = url.split("\\?");
									// A url with no "?" gives an empty array and a cancel;
									// "CALL_BACK?code=abc" yields ["code", "abc"], so "abc"
									// becomes mVerifier; any other first key, such as "error",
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
	 * アクセストークン取得処理
	 */
	protected void accessTokenTask() {

		// プログレスダイアログの生成と表示
		final ProgressDialog pd = AppProgressDialog.show(this);

		// Unlike the authorize URL, this query carries no redirect_uri; the four keys go out
		// sorted as client_id, client_secret, code, grant_type.
		SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("client_id", mKey);
        params.put("client_secret", mKeySecret);
        params.put("grant_type", "authorization_code");
        params.put("code", mVerifier);

        String url = URL_ACCESS_TOKEN + "?" + getUrlParam(params);

		SnsApi snsApi = new SnsApi();
		snsApi.getToken(mRequestQueue, url, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				// Closed before branching so the dialog ends whatever the result.
				pd.dismiss();
				if (resultCode == 0) {
					Token tokenObj = Token.newInstance(jsonObj);

					Intent data = new Intent();
					data.putExtra("sns_id", 90);
					data.putExtra("oauth_token", tokenObj.getAccessToken());
					// The refresh token travels under the oauth_token_secret key.
					data.putExtra("oauth_token_secret", tokenObj.getRefreshToken());

					loginSuccessed(data);
				} else {
					// A non-zero errorCode picks its own message; zero falls back to the
					// network-unavailable text.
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
