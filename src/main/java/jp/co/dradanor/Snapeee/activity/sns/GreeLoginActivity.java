/*
 * Runs the GREE login, a token-and-verifier flow for SNS id 50 that goes through the app's server.
 * oauthTask asks the server for a request-token URI. getGreeTokenUrl fetches that URI, parses
 * oauth_token and oauth_token_secret from the response and shows the GREE authorize page in a
 * WebView. When the WebView reaches CALL_BACK, accessTokenTask sends the verifier and both tokens
 * to the server, and getAccessToken fetches the URI it returns to read the final token pair. The
 * fields carry the tokens between these steps.
 */
package jp.co.dradanor.Snapeee.activity.sns;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.SnsApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.TokenUri;
import jp.co.dradanor.Snapeee.utility.AppAsyncTask;
import jp.co.dradanor.Snapeee.utility.AppException;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.ProgressAsyncTask;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.json.JSONObject;

/**
 * Gree認証
 */
public class GreeLoginActivity extends AbstractSnsLoginActivity {

	private static final String OAUTH_URL = "https://open.gree.jp/oauth/authorize?oauth_token=";

	private String mVerifier = "";
	private String mOauthToken = "";
	private String mOauthTokenSecret = "";
	/**
	 * This is the callback page URL the WebView watches for; a URL containing "denied" is checked
	 * first and cancels the login.
	 */
	private String CALL_BACK = "http://callback.example/login_success.html";

	/**
	 * onCreateの設定
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_login);
		oauthTask(50);
	}

	/**
	 * リクエストトークン取得
	 */
	@Override
	protected void oauthTask(int snsId) {

		final ProgressDialog pd = AppProgressDialog.show(this);

		Params param = new Params();
		param.put("sns_id", String.valueOf(50));

		SnsApi api = new SnsApi();
		api.readSnslinkUri(mRequestQueue, param, new Api.ServerReturn() {

			@Override
			public void result(int resultCode, JSONObject jsonObj, int errCode) {
				pd.dismiss();
				if (resultCode == 0) {
					// トークン取得用URL取得成功
					String url = TokenUri.newInstance(jsonObj).getTokenUri();
					getGreeTokenUrl(url);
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

	private void getGreeTokenUrl(final String url) {
		// A URI that does not start with "http" runs nothing, which leaves the activity open with
		// the progress dialog already dismissed.
		if (url.startsWith("http")) {
			new AppAsyncTask<Integer, Void, String>() {

				@Override
				protected String doInBackground(Integer... params) {
					String result = null;
					// Logic to retry 15 times for authentication.
					for (int i = 0; i < 15; i++) {
						try {
							result = new SnsApi().getAccessToken(url);
							if (result == null) {
								continue;
							} else {
								String[] urlPatameters = result.split("&");
								if (urlPatameters.length >= 2) {
									break;
								} else {
									continue;
								}
							}
						} catch (AppException e) {
							e.printStackTrace();
							continue;
						}
					}
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					if (Utils.isNotEmpty(result)) {
						// Each key=value pair is matched by name, so order does not matter:
						// "oauth_token=t&oauth_token_secret=s&oauth_callback_confirmed=true" sets
						// mOauthToken to t and mOauthTokenSecret to s.
						String[] urlPatameters = result.split("&");
						String[] keyValue = null;
						String key = "";
						for (int i = 0; i < urlPatameters.length; i++) {
							keyValue = urlPatameters[i].split("=");
							key = keyValue[0];
							if (key.equals("oauth_token")) {
								mOauthToken = keyValue[1];
							} else if (key.equals("oauth_token_secret")) {
								mOauthTokenSecret = keyValue[1];
							}
						}

						String authUrl = OAUTH_URL + mOauthToken;
						// Without an oauth_token the authorize URL has no token, so the flow fails
						// here.
						if (Utils.isEmpty(mOauthToken)) {
							loginFailed(R.string.error);
						} else {
							final WebView mWebview = (WebView) findViewById(R.id.snsWebView);
							mWebview.getSettings().setJavaScriptEnabled(true);
							mWebview.setWebViewClient(new WebViewClient() {

								@Override
								public void onPageFinished(WebView view,
										String url) {
									super.onPageFinished(view, url);
									// アプリへURLが返却される
									if (url.indexOf("denied") > -1) {
										loginCancel();
									} else if (url != null
											&& url.startsWith(CALL_BACK)) {
										// Takes the second "&" parameter of the query by position:
										// "...?oauth_token=t&oauth_verifier=v" gives
										// "oauth_verifier=v" and then "v".
										String[] urlParameter = url
												.split("\\?");
										urlParameter = urlParameter[1]
												.split("&");
										urlParameter = urlParameter[1]
												.split("=");
										mVerifier = urlParameter[1];

										// The server receives the request token, its secret and
										// the verifier, and it returns the URI that getAccessToken
										// then fetches.
										Params param = new Params();
										param.put(
												"sns_id",
												String.valueOf(50));
										param.put("oauth_token", mOauthToken);
										param.put("oauth_token_secret",
												mOauthTokenSecret);
										param.put("oauth_verifier", mVerifier);

										// アクセストークン取得
										accessTokenTask(param);
									}
								}
							});

							mWebview.loadUrl(authUrl);
						}

					} else {
						loginFailed(R.string.error);
					}
				}

			}.run();
		}

	}

	/**
	 * アクセストークン取得
	 * 
	 * @param param
	 *            リクエストパラメータ
	 */
	protected void accessTokenTask(Params param) {
		final ProgressDialog pd = AppProgressDialog.show(this);

		SnsApi api = new SnsApi();
		api.readSnslinkUri(mRequestQueue, param, new Api.ServerReturn() {

			@Override
			public void result(int resultCode, JSONObject jsonObj, int errCode) {
				pd.dismiss();
				if (resultCode == 0) {
					// アクセストークン取得成功
					String url = TokenUri.newInstance(jsonObj).getTokenUri();
					getAccessToken(url);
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

	private void getAccessToken(final String url) {
		new ProgressAsyncTask<String>(this) {

			@Override
			protected String doInBackgroundTask() {
				String result = null;
				// Unlike the first fetch, any call that returns without throwing ends the loop,
				// even with a null or empty result; only exceptions lead to another try, up to 15
				// times.
				for (int i = 0; i < 15; i++) {
					try {
						result = new SnsApi().getAccessToken(url);
						break;
					} catch (AppException e) {
						e.printStackTrace();
						continue;
					}
				}
				return result;
			}

			@Override
			protected void onTaskResult(String result) {
				if (result == null || result.length() == 0) {
					loginFailed(R.string.error);
				} else {
					// Reads the pair by position, token first and secret second:
					// "oauth_token=a&oauth_token_secret=b" gives a and b.
					String[] urlPatameters = result.split("&");
					String[] token = urlPatameters[0].split("=");
					String[] token_secret = urlPatameters[1].split("=");

					Intent data = new Intent();
					data.putExtra("sns_id", 50);
					data.putExtra("oauth_token", token[1]);
					data.putExtra("oauth_token_secret", token_secret[1]);
					loginSuccessed(data);
				}
			}

			@Override
			protected void onCancelTaskResult(String result) {
			}
		}.run();
	}

}
