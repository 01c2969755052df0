/*
 * Fetches timeline snaps from the server under the "tmln" action, with the method string choosing
 * which timeline to load. Both getSnaps overloads and getMain add a "limit" entry to the caller's
 * Params and then call the inherited get. getMain can answer its first call from a JSON string
 * cached in preferences and sends a network request only when that cache is empty or fails to
 * parse.
 */
package jp.co.dradanor.Snapeee.api;

import android.content.Context;

import com.android.volley.RequestQueue;

import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.utility.AppAsyncTask;
import jp.co.dradanor.Snapeee.utility.AppLog;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * タイムライン（main）のスナップ情報取得API
 */
public class Timeline extends Api {

    /**
     * Every request from this class is sent under this action; UserApi.getSnaps repeats the same
     * literal.
     */
    private static final String actionName = "tmln";

    /**
     * METHODNAME_MAIN and METHODNAME_FOLLOW hold the same value "follow", so the main timeline and
     * the follow timeline call the same server method.
     */
    public static final String METHODNAME_MAIN = "follow";                // メインタイムラインのスナップ
    public static final String METHODNAME_USER = "user";                  // ユーザのスナップ
    public static final String METHODNAME_SNAPEEE = "snapeee";            // 「スナップ」のスナップ
    public static final String METHODNAME_OFFICIAL = "official";          // 「公式」のスナップ
    public static final String METHODNAME_HOTEVENT = "hotevent";          // 「HOTイベント」のスナップ
    public static final String METHODNAME_JKAWAII = "jkawaii";            // 「Jカワ」のスナップ
    public static final String METHODNAME_POPULAR = "popular";            // 「人気の」のスナップ
    public static final String METHODNAME_HASHTAG = "hashtag";            // 指定したハッシュタグのスナップ
    public static final String METHODNAME_HASHTAG_BY_USER = "hashtag_by_user";  // 指定したハッシュタグ＆ユーザーのスナップ
    public static final String METHODNAME_GENRE = "genre";                // 指定したジャンルのスナップ
    public static final String METHODNAME_FAVORITE = "favorite";          // お気に入りのスナップ
    public static final String METHODNAME_FOLLOW = "follow";              // フォローユーザのスナップ
    public static final String METHODNAME_FOLLOW_PUSH = "follow_push";    // フォローユーザの新着スナップ

    /**
     * Default page size, used by the four-argument getSnaps and by both branches of getMain.
     */
    public static final int LIMIT = 21;

    /**
     * Preference key from which getMain reads the cached main timeline response.
     */
    public static final String PRE_MAINTIMELINE_RESULT = "pre_mainTimelineResult";

    /**
     * タイムラインAPIを叩く
     *
     * @param queue          リクエストキュー
     * @param method         メソッド名
     * @param params         リクエストパラメータ
     * @param serverReturn   サーバリターン
     */
    public void getSnaps(RequestQueue queue, String method, Params params, ServerReturn serverReturn) {
        getSnaps(queue, method, params, serverReturn, LIMIT);
    }

    /**
     * The limit is written into the caller's Params object, so that object still carries it after
     * the call.
     */
    public void getSnaps(RequestQueue queue, String method, Params params, ServerReturn serverReturn, int limit) {
        params.put("limit", String.valueOf(limit));
        super.get(queue, actionName, method, params, serverReturn);
    }

    /**
     * mainを開く
     * 初回はキャッシュ済みの結果があればそれを返し、なければAPIを叩く
     */
    public void getMain(final Context context, final RequestQueue queue, final Params params, final boolean isFirst, final ServerReturn serverReturn) {
        // On the first open the cached string is tried before the network; later calls always
        // request from the server.
        if (isFirst) {
            new AppAsyncTask<Integer, Void, String>() {
                @Override
                protected String doInBackground(Integer... params) {
                    // This method's own params argument hides the outer Params and is not used; it
                    // only reads the cached string.
                    return PreferenceUtil.read(context, PRE_MAINTIMELINE_RESULT);
                }

                @Override
                protected void onPostExecute(String s) {
                    super.onPostExecute(s);
                    // An empty cache, or a JSONException from parsing it, falls through to the
                    // network request below.
                    if (Utils.isNotEmpty(s)) {
                        try {
                            AppLog.i("cache", s);
                            JSONObject jsonObj = new JSONObject(s);
                            // The cached JSON is passed to the callback with 0 as the first and
                            // third arguments, and the return skips the request.
                            serverReturn.result(0, jsonObj, 0);
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    params.put("limit", String.valueOf(LIMIT));
                    // Timeline.super is needed inside the anonymous task to reach Api.get rather
                    // than a method of the task.
                    Timeline.super.get(queue, actionName, METHODNAME_MAIN, params, serverReturn);
                }
            }.run();
        } else {
            params.put("limit", String.valueOf(LIMIT));
            super.get(queue, actionName, METHODNAME_MAIN, params, serverReturn);
        }
    }

}
