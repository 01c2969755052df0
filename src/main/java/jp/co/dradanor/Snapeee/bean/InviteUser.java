package jp.co.dradanor.Snapeee.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 友達一覧の友達
 */
public class InviteUser extends User {
    /**
     * Never read from JSON. Only setJoined changes it, and it defaults to false.
     */
    private boolean isJoined; // Snapeee利用者

    /**
     * Zero hides the subtitle. Any other value is used as a string resource id.
     */
    private int subtitleResId = 0; // サブタイトル(0の場合は非表示)

    private boolean isInvite = false; // 招待したか否か
    /**
     * Set only through setInviteCd. It is null until then.
     */
    private String inviteCd;          // 招待コード

    // ---------------
    // メールアドレス
    // ---------------
    private String mailAddress;

    // ----------------------------
    // ソーシャル連携情報
    // ----------------------------
    private String userSnsNm; // ソーシャル連携ユーザ名

    /**
     * コンストラクタ
     *
     * @param userName    ユーザ名
     * @param mailAddress メールアドレス
     * @throws JSONException
     */
    public InviteUser(String userName, String mailAddress) throws JSONException {
        // Passes null to the User constructor. Only the name and mail address are filled here, and
        // userSnsNm stays null.
        super(null);

        setUser_nm(userName);
        this.mailAddress = mailAddress;
    }

    /**
     * コンストラクタ
     *
     * @param jsonObj JsonObject
     * @throws JSONException
     */
    private InviteUser(JSONObject jsonObj) throws JSONException {
        // userSnsNm is read only on this path. Instances built from a name and mail address have
        // no mail-free SNS name.
        super(jsonObj);

        // ----------------------------
        // ソーシャル連携情報
        // ----------------------------
        userSnsNm = getString(jsonObj, "user_sns_nm");
        isInvite = getBoolean(jsonObj, "is_invite");
    }

    /**
     * ユーザをもとにインスタンス生成
     *
     * @param userName    ユーザ名
     * @param mailAddress メールアドレス
     * @return 友達
     */
    public static InviteUser newInstance(String userName, String mailAddress) {
        // Returns null if the constructor throws JSONException.
        InviteUser user = null;
        try {
            user = new InviteUser(userName, mailAddress);
        } catch (JSONException ignored) {
        }
        return user;
    }

    /**
     * JsonObjectをもとにインスタンス生成
     *
     * @param jsonObj JsonObject
     * @return 友達
     */
    public static InviteUser newInstance(JSONObject jsonObj) {
        InviteUser obj = null;
        try {
            obj = new InviteUser(jsonObj);
        } catch (JSONException ignored) {
        }
        return obj;
    }

    /**
     * The sequence is stored in user_id rather than in its own field, so setSeq overwrites the
     * user id, and getSeq returns it.
     */
    @Override
    public void setSeq(String seq) {
        super.setUser_id(seq);
    }

    @Override
    public String getSeq() {
        return super.getUser_id();
    }

    /**
     * Snapeee利用者か
     *
     * @return フラグ
     */
    public boolean isJoined() {
        return isJoined;
    }

    /**
     * Snapeee利用者設定
     */
    public void setJoined(boolean isJoined) {
        this.isJoined = isJoined;
    }

    /**
     * サブタイトルリソースID取得
     *
     * @return リソースID
     */
    public int getSubtitleResId() {
        return subtitleResId;
    }

    /**
     * サブタイトルリソースID設定
     */
    public void setSubtitleResId(int subtitleResId) {
        this.subtitleResId = subtitleResId;
    }

    /**
     * 招待済みか否か
     *
     * @return boolean true:招待済み false:未招待
     */
    public boolean isInvite() {
        return isInvite;
    }

    /**
     * 招待状態設定
     *
     * @param isInvite boolean true:招待済み false:未招待
     */
    public void setInvite(boolean isInvite) {
        this.isInvite = isInvite;
    }

    /**
     * 招待コードを取得
     *
     * @return 招待コード
     */
    public String getInviteCd() {
        return inviteCd;
    }

    /**
     * 招待コードを設定
     *
     * @param inviteCd 招待コード
     */
    public void setInviteCd(String inviteCd) {
        this.inviteCd = inviteCd;
    }

    /**
     * メールアドレス取得
     *
     * @return メールアドレス
     */
    public String getMailAddress() {
        return mailAddress;
    }

    /**
     * ソーシャル連携ユーザ名取得
     *
     * @return ユーザ名
     */
    public String getUserSnsNm() {
        return userSnsNm;
    }
}
