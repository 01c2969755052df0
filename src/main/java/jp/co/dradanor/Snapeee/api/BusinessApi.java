/*
 * Issues three read requests under the business action. Each passes the caller's queue, Params and
 * listener straight to the inherited get, changing only the method name. Nothing is parsed or
 * stored here, so results reach the caller only through the ServerReturn listener.
 */
package jp.co.dradanor.Snapeee.api;

import com.android.volley.RequestQueue;

/**
 * Businessのapiアクセスクラス
 */
public class BusinessApi extends Api {

    /**
     * Shared action segment for every request in this class; each method pairs it with one of the
     * method-name constants below.
     */
    public static final String actionName = "business";

    public static final String METHODNAME_READ_PROFILE = "read_profile";

    public static final String METHODNAME_READ_LIST = "read_list";

    public static final String METHODNAME_READ_CATEGORY = "read_category";

    public void readProfile(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, BusinessApi.actionName, BusinessApi.METHODNAME_READ_PROFILE, params, listener);
    }

    public void readList(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, BusinessApi.actionName, BusinessApi.METHODNAME_READ_LIST, params, listener);
    }

    public void readCategory(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, BusinessApi.actionName, BusinessApi.METHODNAME_READ_CATEGORY, params, listener);
    }
}
