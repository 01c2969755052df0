/*
 * Holds one page of list data as read from JSON: the cursor for the next page and the page limit.
 * The entities array is kept as a raw JSON string for the caller to convert. newInstance returns
 * null on JSONException, and the bean has no sequence identity.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * カーソルを内包したみのリスト
 */
public class ListData extends BeanManage {

    private String cursor; // カーソル
    private int limit; // 1ページ上限数
    private String entities; // エンティティリスト(JSON)

    /**
     * JsonObjectをもとにインスタンス生成
     *
     * @param jsonObj JsonObject
     * @return インスタンス
     */
    public static ListData newInstance(JSONObject jsonObj) {
        ListData obj = null;
        try {
            obj = new ListData(jsonObj);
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
    private ListData(JSONObject jsonObj) throws JSONException {
        cursor = getString(jsonObj, "cursor");
        // Read as-is; nothing here checks it against the number of entities.
        limit = getInt(jsonObj, "limit");
        entities = getString(jsonObj, "entities");
    }

    /**
     * Always null, and setSeq ignores its value.
     */
    @Override
    public String getSeq() {
        return null;
    }

    @Override
    public void setSeq(String seq) {
    }

    /**
     * カーソル取得
     *
     * @return カーソル
     */
    public final String getCursor() {
        return cursor;
    }

    /**
     * 1ページ上限数取得
     *
     * @return 1ページ上限数
     */
    public final int getLimit() {
        return limit;
    }

    /**
     * エンティティリスト取得
     *
     * @return エンティティリスト(JSON)
     */
    public final String getEntities() {
        return entities;
    }
}
