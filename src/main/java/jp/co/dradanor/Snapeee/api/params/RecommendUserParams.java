package jp.co.dradanor.Snapeee.api.params;

/**
 * Recommend Userパラメータ
 *
 */
public class RecommendUserParams{
    /**
     * OFFICIAL_KBN and USER_OFFICIAL_KBN are two separate keys, "official_kbn" and
     * "user_official_kbn". A value put under one is not found under the other. USERID maps to
     * "user_id", the same string that other classes name USER_ID.
     */
    private static final long serialVersionUID = 1L;

    /** USERSEQ C_リレーション*/
    public static final String USERSEQ = "userseq";
    /** USERID C_リレーション*/
    public static final String USERID = "user_id";
    /** USERNM C_リレーション*/
    public static final String USER_NM = "user_nm";
    /** USERIMAGEURL C_リレーション*/
    public static final String USER_IMAGE_URL = "user_image_url";
    /** SNAPSEQ C_Recommend*/
    public static final String SNAPSEQ = "snapseq";
    /** SNAPTHUMBURL C_Snap*/
    public static final String SNAP_THUM_URL = "snap_thum_url";
    
    /** POPS C_Recommend*/
    public static final String POPS = "pops";
    /** TALENTS C_Recommend*/
    public static final String TALENTS = "talents";
    /** ENTERPRICES C_Recommend*/
    public static final String ENTERPRICES = "enterprices";
    
    /** パラメータ ビジネステストユーザーフラッグ。true=ビジネステストユーザー*/
    public static final String IS_BUSINESS_TEST = "is_business_test";
    /** パラメータ ビジネスユーザーフラッグ */
    public static final String IS_BUSINESS_USER = "is_business_user";
    /** パラメータ is_follow フォロー中かどうか */
    public static final String IS_FOLLOW = "is_follow";
    /** パラメータ official_kbn ユーザーの公認区分 */
    public static final String OFFICIAL_KBN = "official_kbn";
    /** パラメータ size_kbn スナップサイズ区分 */
    public static final String SIZE_KBN = "size_kbn";
    /** ユーザーの公認区分。 */
    public static final String USER_OFFICIAL_KBN="user_official_kbn";
}
