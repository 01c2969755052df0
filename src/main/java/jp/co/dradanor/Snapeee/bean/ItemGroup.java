/*
 * Describes one item group read from JSON: its id and name, web header and footer URLs with their
 * heights, and the group's items. The items are parsed from "entities" into ItemGroupDetail beans.
 * The public no-argument constructor leaves the field defaults (empty strings, zeros, a null
 * detail list). newInstance fills the fields and returns null if a JSONException is thrown.
 */
package jp.co.dradanor.Snapeee.bean;

import java.util.ArrayList;

import jp.co.dradanor.Snapeee.bean.prototype.ItemManage;
import jp.co.dradanor.Snapeee.utility.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アイテムグループ
 */
public class ItemGroup extends ItemManage {

    /**
     * These defaults apply only to the no-argument constructor; the JSON constructor replaces each
     * one with what getInt or getString returns.
     */
    private int itemGroupId = 0; // グループID
    private String itemGroupNm = ""; // グループ名
    private String webHeaderUrl = ""; // ウェブヘッダURL
    private int webHeaderHeight = 0; // ウェブヘッダ高さ
    private String webFooterUrl = ""; // ウェブフッダURL
    private int webFooterHeight = 0; // ウェブフッタ高さ
    /**
     * Null until the JSON constructor runs, so getDetailList on a bean built with the no-argument
     * constructor returns null.
     */
    private ArrayList<ItemGroupDetail> detailList; // グループ詳細リスト

    /**
     * コンストラクタ
     */
    public ItemGroup() {
    }

    /**
     * コンストラクタ
     *
     * @param jsonObj JsonObject
     */
    private ItemGroup(JSONObject jsonObj) throws JSONException {
        this.itemGroupId = getInt(jsonObj, "item_group_id");
        this.itemGroupNm = getString(jsonObj, "item_group_nm");
        this.webHeaderUrl = getString(jsonObj, "web_header_url");
        this.webHeaderHeight = getInt(jsonObj, "web_header_height");
        this.webFooterUrl = getString(jsonObj, "web_footer_url");
        this.webFooterHeight = getInt(jsonObj, "web_footer_height");

        //配下配列配置
        this.detailList = JsonUtil.jsonStr2list(getString(jsonObj, "entities"), new JsonUtil.ConvertJson<ItemGroupDetail>() {
            @Override
            public ItemGroupDetail json2Bean(JSONObject jsonObj) {
                return ItemGroupDetail.newInstance(jsonObj);
            }
        });
    }

    /**
     * JsonObjectをもとにインスタンス生成
     *
     * @param jsonObj JsonObject
     * @return インスタンス
     */
    public static ItemGroup newInstance(JSONObject jsonObj) {
        ItemGroup obj = null;
        try {
            obj = new ItemGroup(jsonObj);
        } catch (JSONException ignored) {
        }
        return obj;
    }

    /**
     * グループID取得
     *
     * @return グループID
     */
    public int getItemGroupId() {
        return itemGroupId;
    }

    /**
     * グループ名取得
     *
     * @return グループ名
     */
    public String getItemGroupNm() {
        return itemGroupNm;
    }

    /**
     * ウェブヘッダURL取得
     *
     * @return ヘッダURL
     */
    public String getWebHeaderUrl() {
        return webHeaderUrl;
    }

    /**
     * ウェブヘッダ高さ取得
     *
     * @return ヘッダ高さ
     */
    public int getWebHeaderHeight() {
        return webHeaderHeight;
    }

    /**
     * ウェブフッダURL取得
     *
     * @return フッダURL
     */
    public String getWebFooterUrl() {
        return webFooterUrl;
    }

    /**
     * ウェブフッタ高さ取得
     *
     * @return フッタ高さ
     */
    public int getWebFooterHeight() {
        return webFooterHeight;
    }

    /**
     * グループ詳細リスト取得
     */
    public ArrayList<ItemGroupDetail> getDetailList() {
        return detailList;
    }

    /**
     * Always returns null and setSeq does nothing, so a group cannot be identified by seq.
     */
    @Override
    public String getSeq() {
        return null;
    }

    @Override
    public void setSeq(String seq) {
    }
}
