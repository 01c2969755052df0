/*
 * Holds a list whose elements are Recommend objects and adds nothing to the DataList parent.
 * createInstance supplies Recommend.newInstance as the element factory, and newInstance prints the
 * stack trace and returns null when construction throws JSONException.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.DataList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * オフィシャルユーザーの一覧を保持するクラスです。
 */
public class OfficailUserList extends DataList<Recommend> {

    /**
     * JSONObjectから変換して本クラスのコンストラクタ呼び出します。JSONException などの例外が発生した場合はnullを返します。
     *
     * @param jsonObj 変換・格納元のJSONObject
     * @return 例外発生時はnull
     */
    public static OfficailUserList newInstance(JSONObject jsonObj) {
        OfficailUserList inst = null;
        try {
            inst = new OfficailUserList(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inst;
    }

    /**
     * JSONObjectからの変換・格納時の例外を発生させるコンストラクタです。 なるべく呼び出しから例外補足までの間隔は小さいほうが良い。
     *
     * @param jsonObj 変換・格納元のJSONObject
     * @throws JSONException
     */
    private OfficailUserList(JSONObject jsonObj) throws JSONException {
        // All parsing happens in the DataList parent constructor; this class declares no fields of
        // its own.
        super(jsonObj);
    }

    /**
     * JSONObjectから変換したRecommendを返却します。
     */
    @Override
    protected Recommend createInstance(JSONObject jsonObj) {
        return Recommend.newInstance(jsonObj);
    }

}
