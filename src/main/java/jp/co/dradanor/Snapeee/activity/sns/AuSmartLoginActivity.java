/*
 * Runs the au Smart Pass OAuth 2.0 authorization-code login in a WebView, for SNS id 70. The
 * consumer key pair fetched from the server builds the authorize URL. When the WebView lands on
 * CALL_BACK, the code is kept in mVerifier, and accessTokenTask exchanges it at ACCSESS_TOKEN_URL.
 * The outcome reaches the caller through loginSuccessed, loginFailed or loginCancel from the base
 * class.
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
 * auスマパス認証
 */
public class AuSmartLoginActivity extends AbstractSnsLoginActivity {
	/**
	 * Both endpoint URLs already carry an ID query parameter, so further parameters are appended
	 * with "&" rather than "?".
	 */
	private static final String URL_REQUEST_TOKEN = "https://oa.connect.auone.jp/net/opi/hny_oauth_rt_net/cca?ID=OpenAPIAcpt";
	private static final String ACCSESS_TOKEN_URL = "https://oa.connect.auone.jp/net/opi/hny_oauth_rt_net/cca?ID=OpenAPITokenCodeReq";
	private static final String CALL_BACK = "https://callback.example/login_success.html";

	/**
	 * The consumer-key callback sets mKey and mKeySecret before the WebView loads; the callback
	 * page sets mVerifier just before accessTokenTask reads all three.
	 */
	private String mKey = "";
	private String mKeySecret = "";
	private String mVerifier = "";

	/**
	 * onCreateの設定
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_login);
		reauestTokenTask(70);
	}

	/**
	 * コンシューマーキー取得
	 * 
	 * @param snsId
	 */
	public void reauestTokenTask(int snsId) {
		final ProgressDialog pd = AppProgressDialog.show(this);

		SnsApi api = new SnsApi();
		// The SNS id is fixed at 70, and the snsId argument is not read.
		api.readConsumerKey(mRequestQueue, 70,
				new Api.ServerReturn() {
					@Override
					public void result(int resultCode, JSONObject jsonObj,
							int errCode) {
						pd.dismiss();
						if (resultCode == 0) {
							// コンシューマーキー取得
							ConsumerKey keyObj = ConsumerKey.newInstance(jsonObj);
							mKey = keyObj.getKey();
							mKeySecret = keyObj.getSecretKey();

							// auスマートパスログインWebページURL作成
							SortedMap<String, String> params = new TreeMap<String, String>();
							params.put("response_type", "code");
							params.put("client_id", mKey);
							// The same CALL_BACK is sent again as redirect_uri in accessTokenTask,
							// since OAuth 2.0 requires the token request to repeat the redirect
							// URI given at authorization.
							params.put("redirect_uri", CALL_BACK);
							params.put("scope", "user_data_photo_reference user_data_photo_update user_data_photo_upload");
							
							// The sorted keys give
							// "...cca?ID=OpenAPIAcpt&client_id=k&redirect_uri=...&response_type=code&scope=...".
							final String requestTokenUri = URL_REQUEST_TOKEN + "&"
									+ getUrlParam(params);
	
							WebView webview = (WebView) findViewById(R.id.snsWebView);
							webview.getSettings().setJavaScriptEnabled(true);
							webview.setWebViewClient(new WebViewClient() {
	
								@Override
								public void onPageFinished(WebView view, String url) {
									super.onPageFinished(view, url);
									// アプリへURLが返却される
									if (url != null
											&& url.startsWith(CALL_BACK)) {
										// The first "?" splits off the query. "code=abc" yields
										// ["code", "abc"]. A missing query, a query without "=",
										// an empty value like "code=", or a first parameter other
										// than "code" (such as "error=") is handled as refusal.
										String[] urlParts = url.split("\\?");
										// new String[1] has length 1, so a URL with no query takes
										// the refusal branch instead of reading index 1.
										String[] urlParameter = urlParts.length > 1
												? urlParts[1].split("=") : new String[1];
										if (urlParameter.length == 1
												|| !"code".equals(urlParameter[0])) {
											// 「アプリ連携を許可しない」が選択されたとき
											loginCancel();
										} else {
											mVerifier = urlParameter[1];
											// アクセストークン取得
											accessTokenTask();
										}
									}
								}
							});
							webview.loadUrl(requestTokenUri);
						} else {
							if (errCode != 0) {
								loginFailed(AppException.getErrorResId(errCode));
							} else {
								loginFailed(R.string.error_network_invailable);
							}
						}
					}
				});

	}

	/**
	 * アクセストークン取得
	 */
	protected void accessTokenTask() {
		final ProgressDialog pd = AppProgressDialog.show(this);

		// アクセストークン取得
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("grant_type", "authorization_code"));
		params.add(new BasicNameValuePair("client_id", mKey));
		params.add(new BasicNameValuePair("client_secret", mKeySecret));
		params.add(new BasicNameValuePair("code", mVerifier));
		params.add(new BasicNameValuePair("redirect_uri", CALL_BACK));

		SnsApi api = new SnsApi();
		api.postToken(ACCSESS_TOKEN_URL, params, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errCode) {
				pd.dismiss();
				if (resultCode == 0) {
					// アクセストークン取得結果
					Token tokenObj = Token.newInstance(jsonObj);

					Intent data = new Intent();
					// The result mirrors the Ameba flow: sns_id 70, the access token, and the
					// refresh token under "oauth_token_secret".
					data.putExtra("sns_id", 70);
					data.putExtra("oauth_token", tokenObj.getAccessToken());
					data.putExtra("oauth_token_secret",
							tokenObj.getRefreshToken());
					loginSuccessed(data);

				} else {
					if (errCode != 0) {
						loginFailed(AppException.getErrorResId(errCode));
					} else {
						loginFailed(R.string.error_network_invailable);
					}
				}
			}
		});
	}
}
