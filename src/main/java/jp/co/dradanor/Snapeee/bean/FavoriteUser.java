/*
 * Maps one favourite-user JSON object onto a UserManage bean. The shared user fields go through
 * the base setters, and only user_id and user_nm are kept locally. The bean's sequence identity is
 * the "userseq" value, and newInstance returns null when a JSONException is thrown.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.UserManage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * お気に入りブランド
 */
public class FavoriteUser extends UserManage {

    private String user_id; // ユーザID
    private String user_nm; // ユーザ名

    /**
     * JsonObjectをもとにインスタンス生成
     *
     * @param jsonObj JsonObject
     * @return インスタンス
     */
    public static FavoriteUser newInstance(JSONObject jsonObj) {
        FavoriteUser obj = null;
        try {
            obj = new FavoriteUser(jsonObj);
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
    private FavoriteUser(JSONObject jsonObj) throws JSONException {
        super();

        setUserSeq(getString(jsonObj, "userseq"));
        setUserImageUrl(getString(jsonObj, "user_image_url"));
        setUserOfficialKbn(getInt(jsonObj, "user_official_kbn"));
        setBusinessUser(getBoolean(jsonObj, "is_business_user"));
        setBusinessTest(getBoolean(jsonObj, "is_business_test"));
        user_id = getString(jsonObj, "user_id");
        user_nm = getString(jsonObj, "user_nm");
    }

    /**
     * getSeq and setSeq both route to the user seq, so setting one changes what the other returns.
     */
    @Override
    public String getSeq() {
        return getUserSeq();
    }

    @Override
    public void setSeq(String seq) {
        setUserSeq(seq);
    }

    /**
     * ユーザID取得
     *
     * @return ユーザID
     */
    public String getUser_id() {
        return user_id;
    }

    /**
     * ユーザ名取得
     *
     * @return ユーザ名
     */
    public String getUser_nm() {
        return user_nm;
    }
}
