/*
 * Holds a titled list of Event objects parsed from one JSONObject. The DataList parent constructor
 * runs first, with createInstance turning each element into an Event through Event.newInstance;
 * then this class reads the title key. newInstance prints the stack trace and returns null when
 * construction throws JSONException.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.DataList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * タイトル付きのイベントの一覧を保持するクラスです。
 */
public class Party extends DataList<Event> {

    private String title;

    /**
     * JSONObjectから変換して本クラスのコンストラクタ呼び出します。JSONException などの例外が発生した場合はnullを返します。
     *
     * @param jsonObj 変換・格納元のJSONObject
     * @return 例外発生時はnull
     */
    public static Party newInstance(JSONObject jsonObj) {
        Party inst = null;
        try {
            inst = new Party(jsonObj);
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
    protected Party(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
        // Read after the parent constructor, so a failure there means no title is read.
        title = getString(jsonObj, "title");
    }

    /**
     * @{inheritDoc}
     */
    @Override
    protected Event createInstance(JSONObject jsonObj) {
        return Event.newInstance(jsonObj);
    }

    /**
     * Title
     *
     * @return タイトル
     */
    public String getTitle() {
        return title;
    }
}
