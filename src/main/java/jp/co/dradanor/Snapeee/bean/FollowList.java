package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.DataList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * フォロー中ユーザ一覧
 */
public class FollowList extends DataList<FollowUser> {

    /**
     * JsonObjectをもとにインスタンス生成
     *
     * @param jsonObj JsonObject
     * @return インスタンス
     */
    public static FollowList newInstance(JSONObject jsonObj) {
        // Returns null rather than throwing on JSONException. All parsing happens in the DataList
        // constructor, and createInstance below turns each element into a FollowUser.
        FollowList obj = null;
        try {
            obj = new FollowList(jsonObj);
        } catch (JSONException ignored) {
        }
        return obj;
    }

    /**
     * コンストラクタ
     *
     * @param jsonObj JsonObject
     * @throws JSONException
     */
    private FollowList(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    /**
     * Json文字列をBeanへ変換
     *
     * @param jsonObj JsonObject
     * @return Bean
     */
    @Override
    protected FollowUser createInstance(JSONObject jsonObj) {
        return FollowUser.newInstance(jsonObj);
    }
}
