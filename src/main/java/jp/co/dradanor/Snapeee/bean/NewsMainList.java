/*
 * Holds a list of news entries built from one JSONObject, plus the cursor read from
 * news_cnt_cursor. createInstance supplies NewsMain.newInstance as the element factory for the
 * DataList parent, whose constructor runs first. newInstance returns null when construction throws
 * JSONException.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.DataList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ニュースの一覧を保持するクラスです。
 */
public class NewsMainList extends DataList<NewsMain> {

    /**
     * 次を示すカーソル
     */
    public String newsCntCursor;

    /**
     * JSONObjectから変換して本クラスのコンストラクタ呼び出します。JSONException などの例外が発生した場合はnullを返します。
     *
     * @param jsonObj 変換・格納元のJSONObject
     * @return 例外発生時はnull
     */
    public static NewsMainList newInstance(JSONObject jsonObj) {
        NewsMainList inst = null;
        try {
            inst = new NewsMainList(jsonObj);
        } catch (JSONException e) {
            // On a parse failure the stack trace is printed and null is returned.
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
    private NewsMainList(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
        // Read only after super(jsonObj) returns, so it is set only when the parent's parsing has
        // succeeded.
        newsCntCursor = getString(jsonObj, "news_cnt_cursor");
    }

    /**
     * @{inheritDoc}
     */
    @Override
    protected NewsMain createInstance(JSONObject jsonObj) {
        return NewsMain.newInstance(jsonObj);
    }

}
