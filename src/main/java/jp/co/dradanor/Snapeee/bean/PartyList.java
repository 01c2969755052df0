/*
 * Holds a list of Party objects and can be built from a raw JSON string or from a JSONObject. The
 * string overload parses the text and forwards to the JSONObject overload, which runs the
 * constructor; each element comes from createInstance through Party.newInstance. Both overloads
 * print the stack trace and return null on JSONException.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.DataList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *　一覧表示
 */
public class PartyList extends DataList<Party> {

    private String jsonStr;

    /**
     * JSONObjectから変換して本クラスのコンストラクタ呼び出します。JSONException などの例外が発生した場合はnullを返します。
     *
     * @param jsonObjStr 変換・格納元のJSON文字列
     * @return 例外発生時はnull
     */
    public static PartyList newInstance(String jsonObjStr) {
        PartyList inst = null;
        try {
            // A malformed string throws in new JSONObject before any list is built; the inner
            // overload catches its own exceptions, so only the string parsing reaches this catch.
            inst = newInstance(new JSONObject(jsonObjStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inst;
    }

    /**
     * JSONObjectから変換して本クラスのコンストラクタ呼び出します。JSONException などの例外が発生した場合はnullを返します。
     *
     * @param jsonObj 変換・格納元のJSONObject
     * @return 例外発生時はnull
     */
    public static PartyList newInstance(JSONObject jsonObj) {
        PartyList inst = null;
        try {
            inst = new PartyList(jsonObj);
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
    protected PartyList(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
        // Keeps the JSON text of the whole object, serialized after the parent has parsed the
        // list.
        jsonStr = jsonObj.toString();
    }

    /**
     * @{inheritDoc}
     */
    @Override
    protected Party createInstance(JSONObject jsonObj) {
        return Party.newInstance(jsonObj);
    }


}
