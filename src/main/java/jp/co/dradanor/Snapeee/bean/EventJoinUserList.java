/*
 * Builds the list of users who have taken part in a snap event from a JSON response. The DataList
 * base receives the JSON first. When isFirst is true, the constructor also keeps one pickup image
 * and merges the "stars" and "entities" arrays into a single FollowUser list. In that list stars
 * are flagged, and the first user of each section carries a title resource. createInstance
 * supplies plain FollowUser beans to the base, and newInstance returns null if a JSONException is
 * thrown.
 */
package jp.co.dradanor.Snapeee.bean;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.utility.JsonUtil;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * スナップイベント参加経験者 一覧
 */
public class EventJoinUserList extends DataList<FollowUser> {

    /**
     * Holds only the first entry of the "pickups" array. It stays null when isFirst is false, when
     * the key is empty, or when the array yields no items.
     */
    private Recommend pickups; // ピックアップ画像

    /**
     * JsonObjectをもとにインスタンス生成
     *
     * @param jsonObj JsonObject
     * @param isFirst カーソルが不要な場合はtrueを設定
     * @return インスタンス
     */
    public static EventJoinUserList newInstance(JSONObject jsonObj, boolean isFirst) {
        EventJoinUserList obj = null;
        try {
            obj = new EventJoinUserList(jsonObj, isFirst);
        } catch (JSONException ignored) {
        }
        return obj;
    }

    /**
     * コンストラクタ
     *
     * @param jsonObj JsonObject
     * @param isFrist カーソルが不要な場合はtrueを設定
     * @throws JSONException
     */
    private EventJoinUserList(JSONObject jsonObj, boolean isFrist) throws JSONException {
        super(jsonObj);

        // With isFrist false nothing runs beyond the base constructor, so pickups stays null and
        // the data list is whatever the base built.
        if (isFrist) {
            // ピックアップ画像がある場合は取得
            String pickupsStr = getString(jsonObj, "pickups");
            if (Utils.isNotEmpty(pickupsStr)) {
                List<Recommend> pickupList = JsonUtil.jsonStr2list(pickupsStr, new JsonUtil.ConvertJson<Recommend>() {
                    @Override
                    public Recommend json2Bean(JSONObject jsonObj) {
                        return Recommend.newInstance(jsonObj);
                    }
                });
                // Any pickup entries after the first are discarded.
                if (pickupList != null && pickupList.size() > 0) {
                    pickups = pickupList.get(0);
                }
            }

            // スターユーザ一覧取得
            String starListStr = getString(jsonObj, "stars");
            List<FollowUser> starList = null;
            if (Utils.isNotEmpty(starListStr)) {
                starList = JsonUtil.jsonStr2list(starListStr, new JsonUtil.ConvertJson<FollowUser>() {
                    @Override
                    public FollowUser json2Bean(JSONObject jsonObj) {
                        FollowUser user = FollowUser.newInstance(jsonObj);
                        // Flagging here is the only thing that sets a star apart from an ordinary
                        // participant, whose isStar stays false.
                        user.setStar(true);
                        return user;
                    }
                });
            }

            // イベント参加ユーザ一覧取得
            String userListStr = getString(jsonObj, "entities");
            List<FollowUser> userList = null;
            if (Utils.isNotEmpty(userListStr)) {
                userList = JsonUtil.jsonStr2list(userListStr, new JsonUtil.ConvertJson<FollowUser>() {
                    @Override
                    public FollowUser json2Bean(JSONObject jsonObj) {
                        return FollowUser.newInstance(jsonObj);
                    }
                });
            }

            // Order matters: stars come first, then participants. Example: stars S1, S2 and users
            // U1, U2, U3 give [S1, S2, U1, U2, U3], with the star title only on S1 and the
            // participant title only on U1; the rest keep title 0.
            List<FollowUser> list = new ArrayList<>();

            // スターユーザ一覧設定
            if (starList != null && starList.size() > 0) {
                starList.get(0).setTitle(R.string.event_user_star); // タイトル設定
                list.addAll(starList);
                // addAll has already copied the references into list, so clearing the temporary
                // list leaves the combined one intact.
                starList.clear();
            }

            // イベント参加ユーザ一覧設定
            if (userList != null && userList.size() > 0) {
                userList.get(0).setTitle(R.string.event_join_user); // タイトル設定
                list.addAll(userList);
                userList.clear();
            }

            // データを保持
            setDataList(list);
        }
    }

    /**
     * Json文字列をBeanへ変換
     *
     * @param jsonObj JsonObject
     * @return Bean
     */
    @Override
    protected FollowUser createInstance(JSONObject jsonObj) {
        return FollowUser.newInstance(jsonObj);
    }

    /**
     * ピックアップ画像取得
     *
     * @return ピックアップ画像
     */
    public Recommend getPickups() {
        return pickups;
    }
}
