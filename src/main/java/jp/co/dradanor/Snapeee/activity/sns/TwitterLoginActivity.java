/*
 * Runs an OAuth sign-in in an embedded WebView and hands the resulting access token to
 * loginSuccessed. onCreate builds the shared TwitterKey holder and starts oauthTask, which fetches
 * the consumer key from the app server. getToaken then gets a request token off the main thread,
 * and executeOauth loads the authorization page. The WebViewClient pulls the verifier out of the
 * callback URL, and getTokenTask exchanges the request token and verifier for an access token.
 * Each step stores its output on mTwitter for the next, so the steps must run in this order.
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
import jp.co.dradanor.Snapeee.bean.ConsumerKey;
import jp.co.dradanor.Snapeee.bean.TwitterKey;
import jp.co.dradanor.Snapeee.utility.AppAsyncTask;
import jp.co.dradanor.Snapeee.utility.AppException;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;

import org.json.JSONObject;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationContext;

public class TwitterLoginActivity extends AbstractSnsLoginActivity {

	/**
	 * URL sent with the request-token call; onPageFinished treats any finished page whose URL
	 * starts with it as the end of authorization and reads the verifier from its query string.
	 */
	private static final String CALL_BACK_URL = "http://app.example/login_success.html";

	/**
	 * Carries the OAuth object, request token and verifier across the async steps; it is set in
	 * onCreate and nulled in onDestroy, which the null check in getToaken's onPostExecute relies
	 * on.
	 */
	private TwitterKey mTwitter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sns_login);

		// The OAuthAuthorization starts from the library's default configuration; the consumer key
		// and secret are only set later, once the server has returned them.
		Configuration conf = ConfigurationContext.getInstance();
		mTwitter = new TwitterKey(new OAuthAuthorization(conf), 10);

		oauthTask();
	}

	/**
	 * Asks the server for the consumer key for mTwitter's SNS id, showing a progress dialog that
	 * is dismissed on every reply before branching.
	 */
	@Override
	protected void oauthTask() {
		final ProgressDialog pd = AppProgressDialog.show(this);
		new SnsApi().readConsumerKey(mRequestQueue, mTwitter.getSnsId(),
				new Api.ServerReturn() {
					@Override
					public void result(int resultCode, JSONObject jsonObj,
							int errorCode) {
						pd.dismiss();
						// resultCode 0 means success; otherwise a non-zero errorCode is mapped to
						// a message through AppException, and errorCode 0 is reported as a network
						// failure.
						if (resultCode == 0) {
							getToaken(jsonObj);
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

	private void getToaken(final JSONObject jsonObj) {

		// The network calls run in doInBackground; a TwitterException there becomes a null result,
		// which onPostExecute reports as a generic error.
		new AppAsyncTask<Integer, Void, RequestToken>() {
			@Override
			protected RequestToken doInBackground(Integer... params) {
				try {
					OAuthAuthorization oauth = mTwitter.getOauth();
					final ConsumerKey keyObj = ConsumerKey
							.newInstance(jsonObj);
					oauth.setOAuthConsumer(keyObj.getKey(),
							keyObj.getSecretKey());
					return oauth.getOAuthRequestToken(CALL_BACK_URL);
				} catch (TwitterException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(RequestToken result) {
				// mTwitter is null once the activity has been destroyed, so a late result is
				// dropped instead of touching the WebView.
				if (mTwitter == null) {
					return;
				}
				if (result != null) {
					try {
						// The request token is stored first because getTokenTask later reads it
						// back from mTwitter to exchange it together with the verifier.
						mTwitter.setReq(result);
						executeOauth(mTwitter.getReq().getAuthenticationURL());
					} catch (TwitterException e) {
						e.printStackTrace();
						loginFailed(R.string.error);
					}
				} else {
					loginFailed(R.string.error);
				}
			}
		}.run();
	}

	private void executeOauth(String uri) throws TwitterException {
		WebView webview = (WebView) findViewById(R.id.snsWebView);

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// A URL containing "denied" is treated as the user cancelling; this is checked
				// before the callback prefix.
				if (url.indexOf("denied") > -1) {
					// 認証キャンセル
					loginCancel();
				} else {
					try {
						if (url != null) {
							if (url.startsWith(CALL_BACK_URL)) {
								// Reads the verifier from the first or second query parameter. For
								// example, the query oauth_token=abc&oauth_verifier=xyz splits
								// into two parts; the first does not match and the second yields
								// xyz.
								String urlParTemp = url.split("\\?")[1];
								String[] urlPar = urlParTemp.split("&");

								if (urlPar[0].startsWith("oauth_verifier=")) {
									mTwitter.setVerifer(urlPar[0].split("=")[1]);
								} else if (urlPar[1]
										.startsWith("oauth_verifier=")) {
									mTwitter.setVerifer(urlPar[1].split("=")[1]);
								}
								// The exchange starts on any callback URL and uses whatever
								// verifier mTwitter holds at that point.
								getTokenTask();
							}
						}
					} catch (AppException e) {
						e.printStackTrace();
						loginFailed(e.getErrorResId());
					}
				}
			}
		});

		webview.loadUrl(uri);
	}

	/**
	 * Exchanges the request token and verifier in the background, receiving the TwitterKey as the
	 * task parameter, then packs token, secret and screen name into an Intent for loginSuccessed.
	 */
	private void getTokenTask() throws AppException {
		new AppAsyncTask<TwitterKey, Void, AccessToken>() {
			private int errorMsgId = R.string.error;

			@Override
			protected AccessToken doInBackground(TwitterKey... twitter) {
				try {
					OAuthAuthorization oauth = twitter[0].getOauth();
					return oauth.getOAuthAccessToken(twitter[0].getReq(), twitter[0].getVerifer());
				} catch (TwitterException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(AccessToken token) {
				super.onPostExecute(token);

				String tokenStr = "";
				String tokenSecretStr = "";
				String screenNmStr = "";

				// A null token reports errorMsgId, which is always the generic error string, and
				// returns before any Intent is built.
				if (token == null) {
					loginFailed(errorMsgId);
					return;
				} else {
					tokenStr = token.getToken();
					tokenSecretStr = token.getTokenSecret();
					screenNmStr = token.getScreenName();
				}

				Intent i = new Intent();
				// sns_id carries the same value 10 that onCreate passes to the TwitterKey
				// constructor.
				i.putExtra("sns_id", 10);
				i.putExtra("oauth_token", tokenStr);
				i.putExtra("oauth_token_secret",
						tokenSecretStr);
				i.putExtra("user_nm", screenNmStr);
				loginSuccessed(i);
			}
		}.run(mTwitter);
	}

	@Override
	protected void onDestroy() {
		// mTwitter is cleared before super.onDestroy so that a pending request-token task sees the
		// null and stops.
		mTwitter = null;
		super.onDestroy();
	}

}
