/*
 * Wraps the auth action's SNS calls and exposes raw URL helpers for token exchange. Named-method
 * calls go through the inherited get or post; createSns and loginSns first mark the caller's
 * Params with is_used=true. The token helpers bypass the action/method pair and hit a
 * caller-supplied URL. Two of them, getAccessToken(String) and postToken, run without a
 * RequestQueue.
 */
package jp.co.dradanor.Snapeee.api;

import com.android.volley.RequestQueue;

import java.util.ArrayList;

import jp.co.dradanor.Snapeee.utility.AppException;

import org.apache.http.NameValuePair;

/**
 * snsのapiアクセスクラス
 */
public class SnsApi extends Api {

    private static final String ACTION_NAME = "auth";

    private static final String METHODNAME_READ_SNSLINK_URL = "sns/read_uri";

    private static final String METHODNAME_LOGIN_SNS_CREATE = "sns/create";

    private static final String METHODNAME_LOGIN_SNS_LOGIN = "sns/login";

    private static final String METHODNAME_READ_CONSUMER_KEY = "sns/read_consumer_key";

    public static final String OAUTH_VERIFIER = "oauth_verifier";

    public static final String OAUTH_TOKEN = "oauth_token";

    public static final String REFRESH_TOKEN = "refresh_token";

    public static final String OAUTH_TOKEN_SECRET = "oauth_token_secret";

    public static final String UID = "uid";

    public static final String TOKEN_URI = "token_uri";

    public static final String ACCESS_TOKEN = "access_token";

    public static final String GREE_URL = "https://open.gree.jp/oauth/authorize";

    public static final int GREE_RETRY_MAX = 15;

    public void readConsumerKey(RequestQueue queue, int snsId, ServerReturn listener) {
        // Builds its own Params holding only sns_id as a decimal string, so snsId 3 is sent as
        // "3".
        jp.co.dradanor.Snapeee.api.params.Params param = new jp.co.dradanor.Snapeee.api.params.Params();
        param.put("sns_id", String.valueOf(snsId));
        super.get(queue, SnsApi.ACTION_NAME, SnsApi.METHODNAME_READ_CONSUMER_KEY, param, listener);
    }

    public void readSnslinkUri(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, SnsApi.ACTION_NAME, SnsApi.METHODNAME_READ_SNSLINK_URL, params, listener);
    }

    public void createSns(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        // The flag is put into the caller's Params object itself, so it remains set if that object
        // is reused; loginSns does the same.
        params.put("is_used", "true");
        super.post(queue, SnsApi.ACTION_NAME, SnsApi.METHODNAME_LOGIN_SNS_CREATE, params, listener);
    }

    public void loginSns(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        params.put("is_used", "true");
        super.post(queue, SnsApi.ACTION_NAME, SnsApi.METHODNAME_LOGIN_SNS_LOGIN, params, listener);
    }

    public void getToken(RequestQueue queue, String url, ServerReturn listener) {
        super.getMethod(queue, url, listener);
    }

    /**
     * Returns getSSlMethod's String result directly instead of using a listener, and passes on its
     * AppException.
     */
    public String getAccessToken(String url) throws AppException {
        return getSSlMethod(url);
    }

    public void getAccessToken(RequestQueue queue, String url, jp.co.dradanor.Snapeee.api.params.Params params,
            ServerReturn listener) {
        // Passes a full URL instead of action and method names, so a different inherited get
        // overload is used.
        super.get(queue, url, params, listener);
    }

    public void postToken(String url, ArrayList<NameValuePair> params, ServerReturn listener) {
        super.postSSlMethod(url, params, listener);
    }

}
