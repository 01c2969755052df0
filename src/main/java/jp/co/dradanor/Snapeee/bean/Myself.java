package jp.co.dradanor.Snapeee.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログイン認証のレスポンス結果を保持（場合により最新の内容に更新）するクラスです。
 */
public class Myself extends User {

    /**
     * pointを保持します。
     */
    private int point;

    /**
     * JSONObjectから変換して本クラスのコンストラクタ呼び出します。JSONException などの例外が発生した場合はnullを返します。
     *
     * @param jsonObj 変換・格納元のJSONObject
     * @return 例外発生時はnull
     */
    public static Myself newInstance(JSONObject jsonObj) {
        Myself inst = null;
        try {
            // Returns null on a JSONException from either the User constructor or the point read
            // below, since both run inside the same constructor call.
            inst = new Myself(jsonObj);
        } catch (JSONException ex) {

        }
        return inst;
    }

    /**
     * JSONObjectからの変換・格納時の例外を発生させるコンストラクタです。 なるべく呼び出しから例外補足までの間隔は小さいほうが良い。
     *
     * @param jsonObj 変換・格納元のJSONObject
     * @throws JSONException
     */
    private Myself(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
        // Read only after every User field has been parsed; a failure here still discards the
        // whole object.
        point = getInt(jsonObj, "user_point");
    }

    /**
     * ポイントを取得します。
     * @return int
     */
    public int getPoint() {
        return point;
    }

}
