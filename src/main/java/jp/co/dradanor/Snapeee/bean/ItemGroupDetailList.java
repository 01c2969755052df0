/*
 * Wraps ItemGroupDetail beans in a DataList, either around an existing list or parsed from JSON.
 * In the JSON path the DataList base does the work and createInstance turns each element into an
 * ItemGroupDetail. newInstance returns null on JSONException.
 */
package jp.co.dradanor.Snapeee.bean;

import java.util.ArrayList;

import jp.co.dradanor.Snapeee.bean.prototype.DataList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アイテムグループ詳細一覧
 */
public class ItemGroupDetailList extends DataList<ItemGroupDetail> {

    /**
     * Takes a list already built in code, with no JSON involved.
     */
    public ItemGroupDetailList(ArrayList<ItemGroupDetail> dataList){
        super(dataList);
    }

    /**
     * JsonObjectをもとにインスタンス生成
     *
     * @param jsonObj JsonObject
     * @return インスタンス
     */
    public static ItemGroupDetailList newInstance(JSONObject jsonObj) {
        ItemGroupDetailList obj = null;
        try {
            obj = new ItemGroupDetailList(jsonObj);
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
    private ItemGroupDetailList(JSONObject jsonObj) throws JSONException {
        super(jsonObj);
    }

    /**
     * Json文字列をBeanへ変換
     *
     * @param jsonObj JsonObject
     * @return Bean
     */
    @Override
    protected ItemGroupDetail createInstance(JSONObject jsonObj) {
        return ItemGroupDetail.newInstance(jsonObj);
    }
}
