/*
 * Runs the Ameba OAuth 2.0 authorization-code login in a WebView. onCreate asks the server for the
 * consumer key and secret of SNS id 80, builds the authorize URL from them and loads it. When the
 * WebView reaches CALL_BACK, the code from its query is stored in mVerifier, and accessTokenTask
 * posts it with the key pair to ACCSESS_TOKEN_URL. The tokens go back to the caller as result
 * extras; a server or network error ends the activity through loginFailed, and a refusal ends it
 * through loginCancel.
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
 * アメーバ認証
 */
public class AmebaLoginActivity extends AbstractSnsLoginActivity {
	private static final String URL_REQUEST_TOKEN = "https://oauth.ameba.jp/authorize";
	private static final String ACCSESS_TOKEN_URL = "https://oauth.ameba.jp/token";
	private static final String CALL_BACK = "https://oauth.ameba.jp/static/connect_authorize_success.html?";

	/**
	 * Filled in order: the consumer-key callback sets mKey and mKeySecret, the callback page sets
	 * mVerifier, and accessTokenTask then reads all three.
	 */
	private String mVerifier = "";
	private String mKey = "";
	private String mKeySecret = "";

	/**
	 * onCreateの設定
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_login);
		reauestTokenTask(80);
	}

	/**
	 * コンシューマーキー取得
	 * 
	 * @param snsId
	 */
	public void reauestTokenTask(int snsId) {

		final ProgressDialog pd = AppProgressDialog.show(this);

		SnsApi api = new SnsApi();
		// The SNS id is fixed at 80 here, and the snsId argument is not read.
		api.readConsumerKey(mRequestQueue, 80,
				new Api.ServerReturn() {
					@Override
					public void result(int resultCode, JSONObject jsonObj,
							int errCode) {
						pd.dismiss();

						if (resultCode == 0) {
							// コンシューマーキー取得成功
							ConsumerKey keyObj = ConsumerKey
									.newInstance(jsonObj);
							mKey = keyObj.getKey();
							mKeySecret = keyObj.getSecretKey();

							// AmebaログインWebページURL作成
							SortedMap<String, String> params = new TreeMap<String, String>();
							// The TreeMap orders the keys, so the query becomes
							// "?client_id=k&display=smartphone&response_type=code&scope=w_ameba".
							params.put("response_type", "code");
							params.put("client_id", mKey);
							params.put("scope", "w_ameba");
							params.put("display", "smartphone");

							// リクエストトークン取得用のURL
							final String requestTokenUri = URL_REQUEST_TOKEN
									+ "?" + getUrlParam(params);

							WebView webview = (WebView) findViewById(R.id.snsWebView);
							webview.getSettings().setJavaScriptEnabled(true);
							webview.setWebViewClient(new WebViewClient() {

								@Override
								public void onPageFinished(WebView view,
										String url) {
									super.onPageFinished(view, url);

									if (url != null) {
										// アプリへURLが返却される
										if (url.startsWith(CALL_BACK)) {

											// CALL_BACK ends with "?", so any matching URL has a
											// part at index 1. The -1 limit keeps an empty query,
											// so "...html?" gives [""] after the split on "=",
											// which has length 1 and counts as refusal.
											// "...html?code=abc" gives ["code", "abc"].
											String[] urlParameter = url.split(
													"\\?", -1)[1].split("=");

											if (urlParameter.length == 1) {
												// 「アプリ連携を許可しない」が選択されたとき
												loginCancel();
											} else {
												mVerifier = urlParameter[1];
												try {
													// アクセストークン取得
													accessTokenTask();
												} catch (AppException e) {
													e.printStackTrace();
												}
											}
										}
									}
								}
							});

							webview.loadUrl(requestTokenUri);
						} else {
							// A non-zero errCode maps to a message resource of its own; zero means
							// no server error code arrived, and the failure is shown as a network
							// error.
							if (errCode != 0) {
								loginFailed(AppException
										.getErrorResId(errCode));
							} else {
								loginFailed(R.string.error_network_invailable);
							}
						}

					}
				});

	}

	/**
	 * アクセストークン取得
	 * 
	 * @throws AppException
	 */
	protected void accessTokenTask() throws AppException {

		final ProgressDialog pd = AppProgressDialog.show(this);

		// アクセストークン取得
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("grant_type", "authorization_code"));
		params.add(new BasicNameValuePair("client_id", mKey));
		params.add(new BasicNameValuePair("client_secret", mKeySecret));
		params.add(new BasicNameValuePair("code", mVerifier));

		SnsApi api = new SnsApi();
		api.postToken(ACCSESS_TOKEN_URL, params, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errCode) {
				pd.dismiss();

				if (resultCode == 0) {
					// アクセストークン取得成功
					Token tokenObj = Token.newInstance(jsonObj);

					Intent data = new Intent();
					// The refresh token travels under the "oauth_token_secret" extra, matching the
					// extra keys that the other login activities in this package set.
					data.putExtra("sns_id", 80);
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
