/*
 * Holds news counts for follows, comments and pushes, plus a cursor, all parsed from one
 * JSONObject. newInstance wraps the private constructor and returns null instead of propagating a
 * JSONException, so callers must null-check. After construction the values are only read through
 * getters.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *　ニュース件数
 */

public class NewsCnt extends BeanManage {

    /**
     * 次を示すカーソルです。
     */
    private String cursor;

    /**
     * フォローされた数。
     */
    private int followCnt;

    /**
     * コメントされた数。
     */
    private int commentCnt;

    /**
     * プッシュされた数。
     */
    private int pushCnt;

    /**
     * JSONObjectから変換して本クラスのコンストラクタ呼び出します。JSONException などの例外が発生した場合はnullを返します。
     *
     * @param jsonObj 変換・格納元のJSONObject
     * @return 例外発生時はnull
     */
    public static NewsCnt newInstance(JSONObject jsonObj) {
        NewsCnt inst = null;
        try {
            // inst is assigned only if the constructor completes, so on a parse failure the method
            // returns its initial null.
            inst = new NewsCnt(jsonObj);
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
    private NewsCnt(JSONObject jsonObj) throws JSONException {
        // The cursor is stored as received and returned unchanged by getCursor.
        cursor = getString(jsonObj, "cursor");
        followCnt = getInt(jsonObj, "follow_cnt");
        commentCnt = getInt(jsonObj, "comment_cnt");
        pushCnt = getInt(jsonObj, "push_cnt");
    }

    /**
     * @｛inheritDoc}
     */
    @Override
    public String getSeq() {
        // Counts track no sequence, so this returns null and setSeq ignores its argument.
        return null;
    }

    /**
     * @｛inheritDoc}
     */
    @Override
    public void setSeq(String seq) {
    }

    /**
     * カーソルを返却します。
     * @return String
     */
    public String getCursor() {
        return cursor;
    }

    /**
     * フォローの件数を返却します。
     * @return 件数
     */
    public int getFollowCnt() {
        return followCnt;
    }

    /**
     * コメントの件数を返却します。
     * @return 件数
     */
    public int getCommentCnt() {
        return commentCnt;
    }

    /**
     * プッシュの件数を返却します。
     * @return 件数
     */
    public int getPushCnt() {
        return pushCnt;
    }
}
