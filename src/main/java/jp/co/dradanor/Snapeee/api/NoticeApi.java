/*
 * Sends one request, daily_notice under the notice action, through the inherited get; the response
 * goes only to the supplied listener.
 */
package jp.co.dradanor.Snapeee.api;

import com.android.volley.RequestQueue;

/**
 * noticeのapiアクセスクラス
 */
public class NoticeApi extends Api {

    public static final String actionName = "notice";

    public static final String METHODNAME_DAILY_NOTICE = "daily_notice";

    public void dailyNotice(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, NoticeApi.actionName, NoticeApi.METHODNAME_DAILY_NOTICE, params, listener);
    }
}
