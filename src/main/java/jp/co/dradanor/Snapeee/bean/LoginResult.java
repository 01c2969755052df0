/*
 * Holds the user fields of a login response, read out of a JSONObject. Callers go through
 * newInstance, which runs the private constructor and turns any JSONException into a null result,
 * so every caller must check for null. The constructor fills the user id, nickname, MoA ID, memo,
 * email and site-point URL fields itself, and hands the official flag and the two business flags
 * to setters inherited from UserManage. Once built, the object is only read through getters, and
 * no sequence is kept.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.UserManage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログイン認証のレスポンス結果を保持するクラスです。
 */
public class LoginResult extends UserManage {

    /**
     * ユーザーのユニークIDを保持します。
     */
    private String userid = "";
    /**
     * ユーザーのニックネームを保持します。
     */
    private String userNm = "";
    /**
     * MoA IDを保持します。
     */
    private String snsId = "";
    /**
     * ユーザーのプロフィール文章を保持します。
     */
    private String memo = "";
    /**
     * ユーザーのウェブサイトのURLを保持します。
     */
    private String webUrl = "";
    /**
     * ユーザーのメールアドレスを保持します。
     */
    private String email = "";
    /**
     * ユーザーのMoA IDの連携アプリ情報です。
     */
    private String snsSettings = "";
    /**
     * ユーザーのサイトポイントのURLを保持します。
     */
    private String snsUrl = "";

    /**
     * JSONObjectから変換して本クラスのコンストラクタ呼び出します。JSONException などの例外が発生した場合はnullを返します。
     *
     * @param jsonObj 変換・格納元のJSONObject
     * @return 例外発生時はnull
     */
    public static LoginResult newInstance(JSONObject jsonObj) {
        // Starts as null, so a failed parse falls through to the return with nothing built.
        LoginResult inst = null;
        try {
            // The assignment happens only after the constructor finishes, so a partly filled
            // instance is never returned; a JSONException skips it and leaves inst null.
            inst = new LoginResult(jsonObj);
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
    private LoginResult(JSONObject jsonObj) throws JSONException {
        // If any of these reads throws JSONException, construction stops at that key and
        // newInstance returns null for the whole response.
        userid = getString(jsonObj, "user_id");
        userNm = getString(jsonObj, "user_nm");
        // The official flag and both business flags are kept in the UserManage parent and set
        // through its setters, not in fields of this class.
        setUserOfficialKbn(getInt(jsonObj, "is_official"));
        setBusinessUser(getBoolean(jsonObj, "is_business_user"));
        setBusinessTest(getBoolean(jsonObj, "is_business_test"));
        snsId = getString(jsonObj, "sns_id");
        memo = getString(jsonObj, "memo");
        email = getString(jsonObj, "email");
        snsUrl = getString(jsonObj, "sns_url");
    }

    /**
     * ユーザーのユニークIDを返却します。
     *
     * @return ユーザーのユニークID
     */
    public String getUserid() {
        return userid;
    }

    /**
     * ユーザーのニックネームを返却します。
     *
     * @return ユーザーのニックネーム
     */
    public String getUserNm() {
        return userNm;
    }

    /**
     * MoA IDを返却します。
     *
     * @return MoA ID
     */
    public String getSnsId() {
        return snsId;
    }

    /**
     * ユーザーのプロフィール文章を返却します。
     *
     * @return ユーザーのプロフィール文章
     */
    public String getMemo() {
        return memo;
    }

    /**
     * ユーザーのウェブサイトのURLを返却します。
     *
     * @return ユーザーのウェブサイトのURL
     */
    public String getWebUrl() {
        return webUrl;
    }

    /**
     * ユーザーのメールアドレスを返却します。
     *
     * @return ユーザーのメールアドレス
     */
    public String getEmail() {
        return email;
    }

    /**
     * ユーザーのMoA IDの連携アプリ情報です。
     *
     * @return ユーザーのMoA IDの連携アプリ情報
     */
    public String getSnsSettings() {
        return snsSettings;
    }

    /**
     * ユーザーのサイトポイントのURLを返却します。
     *
     * @return ユーザーのサイトポイントのURL
     */
    public String getSnsUrl() {
        return snsUrl;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public String getSeq() {
        // A login result carries no sequence value, so this always returns null and setSeq below
        // discards whatever it is given.
        return null;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public void setSeq(String seq) {
    }

}
