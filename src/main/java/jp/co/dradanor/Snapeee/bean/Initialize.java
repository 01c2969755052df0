/*
 * Reads the app's startup response into fields and persists part of it to preferences through
 * save. The constructor copies the user JSON, account validity flags, update, item and event data,
 * follow count, review request and example hashtags. It then scans the "points" array for the
 * snap-post privilege. save runs on a constructed bean: it stores the hashtags, raises a new-item
 * badge flag when the latest item changes, and records the snap-post point. newInstance returns
 * null on JSONException.
 */
package jp.co.dradanor.Snapeee.bean;

import android.content.Context;

import java.util.ArrayList;

import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.utility.JsonUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Initialize extends BeanManage {

    /**
     * Being public, this key can be read elsewhere; save only ever sets the flag to true and never
     * clears it.
     */
    public static final String PRE_ITEM_BATCH = "pre_initialize_newItem_show";
    /**
     * Stores the last seen new_item JSON string, which save compares against to detect a change.
     */
    private static final String PRE_NEW_ITEM = "pre_initialize_newItem_itemseq";
    public static final String PRE_POINT_SNAPPOST = "pre_initialize_point_snapPost";

    private String user; // ユーザ情報(JSON)
    private Boolean user_is_invalid; // ログインユーザが削除されていたか
    private Boolean user_is_invalid_force; // ログインユーザが強制退会させられていたか
    private String new_app; // 新バージョンアップデータ(JSON)
    private String new_item; // 新アイテムデータ(JSON)
    private String new_event; // イベントデータ(JSON)
    private int follow_cnt; // フォロー数
    private boolean is_request_review; // アプリレビュー依頼をするか否か
    private String pop_hashtags; // 例文ハッシュタグ

    // ----------------------------
    // アプリパラメータ(ユーザ)関連
    // ----------------------------
    private String j_kawaiis; // J川ユーザ情報(JSON)
    private String s_events; // シークレットイベント

    // ----------------------------
    // ユーザ権限関連
    // ----------------------------
    private String postEvents; // 現在参加中のイベント

    // ----------
    // ユーザ権限
    // ----------
    private int mPrivilegePoint_snapPost; // スナップ投稿

    /**
     * JsonObjectをもとにインスタンス生成
     *
     * @param jsonObj JsonObject
     * @return インスタンス
     */
    public static Initialize newInstance(JSONObject jsonObj) {
        Initialize obj = null;
        try {
            obj = new Initialize(jsonObj);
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
    private Initialize(JSONObject jsonObj) throws JSONException {
        user = getString(jsonObj, "user");
        user_is_invalid = getBoolean(jsonObj, "user_is_invalid");
        user_is_invalid_force = getBoolean(jsonObj, "user_is_invalid_force");
        new_app = getString(jsonObj, "new_app");
        new_item = getString(jsonObj, "new_item");
        new_event = getString(jsonObj, "new_event");
        follow_cnt = getInt(jsonObj, "follow_cnt");
        is_request_review = getBoolean(jsonObj, "is_request_review");
        pop_hashtags = getString(jsonObj, "pop_hashtags");

        // ----------------------------
        // ユーザ権限関連
        // ----------------------------
        ArrayList<PrivilegePoint> points = JsonUtil.jsonStr2list(getString(jsonObj, "points"), new JsonUtil.ConvertJson<PrivilegePoint>() {
            @Override
            public PrivilegePoint json2Bean(JSONObject jsonObj) {
                return PrivilegePoint.newInstance(jsonObj);
            }
        });
        // Only the entry with id 40 is kept and all others are ignored; if several share that id
        // the last one wins. With none the field stays 0, and save skips writing a zero, leaving
        // any earlier stored point in place.
        if (points != null) {
            for (PrivilegePoint point : points) {
                switch (point.getId()) {
                    case 40:
                        // スナップ投稿
                        this.mPrivilegePoint_snapPost = point.getPoint();
                        break;
                }
            }
        }
    }

    /**
     * 設定値の取得・保存
     *
     * @param context Context
     */
    public void save(Context context) {
        // ----------------------------
        // ポップアップハッシュタグを保存
        // ----------------------------
        PreferenceUtil.write(context, "pop_hashtags", pop_hashtags);

        // ----------------------------
        // アイテム新着バッチ
        // ----------------------------
        if (Utils.isNotEmpty(new_item)) {
            // The previous value must be read before it is overwritten below, or the comparison
            // would always see the new item.
            String old_newItem = PreferenceUtil.read(context, PRE_NEW_ITEM);
            // Example: stored "A" and new "B" set the badge flag and then store "B". With nothing
            // stored yet, "A" is only stored, so the first fetch never raises the badge. Receiving
            // the same value again changes nothing.
            if (Utils.isNotEmpty(old_newItem) && !new_item.equals(old_newItem)) {
                // 一度取得済みにも関わらず、別のアイテムが取得された場合はバッチ表示。
                PreferenceUtil.write(context, PRE_ITEM_BATCH, true);
            }

            // 最新アイテムを保持
            PreferenceUtil.write(context, PRE_NEW_ITEM, new_item);
        }

        // ----------------------------
        // Snapeeeパラメータをもとにユーザ権限情報を更新
        // ----------------------------
        // ----------
        // スナップ投稿
        // ----------
        if (mPrivilegePoint_snapPost != 0)
            PreferenceUtil.write(context, PRE_POINT_SNAPPOST, mPrivilegePoint_snapPost);
    }

    /**
     * Returns null because this startup bean has no sequence identity, and setSeq ignores its
     * argument.
     */
    @Override
    public String getSeq() {
        return null;
    }

    @Override
    public void setSeq(String seq) {
    }

    /**
     * Raw user JSON string, left for the caller to parse.
     */
    public String getUser() {
        return user;
    }

    public Boolean getUserIsInvalid() {
        return user_is_invalid;
    }

    public Boolean getUserIsInvalidForce() {
        return user_is_invalid_force;
    }

    public String getNewApp() {
        return new_app;
    }

    public String getNewItem() {
        return new_item;
    }

    public String getNewEvent() {
        return new_event;
    }

    public int getFollowCnt() {
        return follow_cnt;
    }

    public boolean isRequestReview() {
        return is_request_review;
    }
}
