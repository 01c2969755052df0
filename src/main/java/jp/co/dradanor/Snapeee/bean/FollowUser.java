/*
 * Extends User with a follow flag read from "is_follow", plus a star flag and a title resource id
 * that are never read from JSON. EventJoinUserList sets those two after construction to mark star
 * users and the head of each section. newInstance returns null on JSONException.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.FollowManage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザ
 */
public class FollowUser extends User implements FollowManage {

    private boolean isFollow;
    private boolean isStar; // スターユーザか否か
    /**
     * Stays 0 unless setTitle is called, which EventJoinUserList does only for the first user of
     * each section.
     */
    private int titleResId; // スターユーザの場合はタイトルリソースIDを設定

    /**
     * JsonObjectをもとにインスタンス生成
     *
     * @param jsonObj JsonObject
     * @return インスタンス
     */
    public static FollowUser newInstance(JSONObject jsonObj) {
        FollowUser obj = null;
        try {
            obj = new FollowUser(jsonObj);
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
    protected FollowUser(JSONObject jsonObj) throws JSONException {
        super(jsonObj);

        isFollow = getBoolean(jsonObj, "is_follow");
    }

    @Override
    public void setFollow(boolean bool) {
        isFollow = bool;
    }

    @Override
    public boolean isFollow() {
        return isFollow;
    }

    public void setTitle(int isTitle) {
        this.titleResId = isTitle;
    }

    public int getTitle() {
        return titleResId;
    }

    public void setStar(boolean isStar) {
        this.isStar = isStar;
    }

    public boolean isStar() {
        return isStar;
    }
}
