/*
 * Holds a privilege point as an id and a point value read from a JSONObject. newInstance returns
 * null when the constructor throws JSONException, but the constructor is public, so callers can
 * also use it directly and handle the exception themselves. No sequence is kept, so getSeq returns
 * null.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 特権ポイントを保持するクラスです。
 */
public class PrivilegePoint extends BeanManage {

    /**
     * 特権ポイントのIDです。
     */
    private int id;

    /**
     * ポイントです。
     */
    private int point;

    /**
     * JSONObjectから変換して本クラスのコンストラクタ呼び出します。JSONException などの例外が発生した場合はnullを返します。
     *
     * @param jsonObj 変換・格納元のJSONObject
     * @return 例外発生時はnull
     */
    public static PrivilegePoint newInstance(JSONObject jsonObj) {
        PrivilegePoint inst = null;
        try {
            inst = new PrivilegePoint(jsonObj);
        } catch (JSONException ex) {
            // ignor
        }
        return inst;
    }

    /**
     * JSONObjectからの変換・格納時の例外を発生させるコンストラクタです。 なるべく呼び出しから例外補足までの間隔は小さいほうが良い。
     *
     * @param jsonObj 変換・格納元のJSONObject
     * @throws JSONException
     */
    public PrivilegePoint(JSONObject jsonObj) throws JSONException {
        // Both keys are read as ints, id first; if reading id throws, point is never read.
        id = getInt(jsonObj, "id");
        point = getInt(jsonObj, "point");
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public String getSeq() {
        return null;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public void setSeq(String seq) {
    }

    /**
     * @return id
     */
    public int getId() {
        return id;
    }

    /**
     * @return point
     */
    public int getPoint() {
        return point;
    }
}
