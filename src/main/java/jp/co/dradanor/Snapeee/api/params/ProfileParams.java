package jp.co.dradanor.Snapeee.api.params;

/**
 * User Entity(ユーザー情報)用パラメータ定数
 * 
 */
public class ProfileParams{
    /**
     * FAVORITEES and IS_FAVORITE are different keys. "favorites" is the store-side key also found
     * in CollectionParams, and "is_favorite" is the flag. USERSEQ, USER_ID, USER_NM and
     * USER_IMAGE_URL have the same strings as in CommentParams and PushedUserParams.
     */
    private static final long serialVersionUID = 1L;

    /**パラメータ userseq mst_user.userseq */
    public static final String USERSEQ = "userseq";
    /**パラメータ user_id mst_user.user_id */
    public static final String USER_ID = "user_id";
    /**パラメータ user_nm mst_user.user_nm */
    public static final String USER_NM = "user_nm";
    /**パラメータ user_image_url mst_user.user_image_url */
    public static final String USER_IMAGE_URL = "user_image_url";
    /**パラメータ web_url1 */
    public static final String WEB_URL1 = "web_url1";
    /**パラメータ web_url2 */
    public static final String WEB_URL2 = "web_url2";
    /** user_home_url mst_user.UserPageURL */
    public static final String USER_HOME_URL = "user_home_url";
    /** パラメータ is_follow フォロー中かどうかのフラグ */
    public static final String IS_FOLLOW = "is_follow";
    /**パラメータ  Twitterアカウント mst_user.ext_tw_url */
    public static final String EXT_TW_URL = "ext_tw_url";
    /**パラメータ  Facebookアカウント mst_user.ext_fb_id */
    public static final String EXT_FB_ID = "ext_fb_id";
    /**パラメータ  Facebookアカウント mst_user.ext_fb_url */
    public static final String EXT_FB_URL = "ext_fb_url";
    /**パラメータ  外部アカウント mst_user.ext_am_url */
    public static final String EXT_AM_URL = "ext_am_url";
    /**パラメータ  外部アカウント mst_user.ext_gr_url */
    public static final String EXT_GR_URL = "ext_gr_url";
    /**パラメータ  外部アカウント mst_user.ext_mx_url */
    public static final String EXT_MX_URL = "ext_mx_url";
    /**パラメータ  外部アカウント mst_user.ext_rr_url */
    public static final String EXT_RR_URL = "ext_rr_url";
    /**パラメータ  外部アカウント mst_user.ext_sw_url */
    public static final String EXT_SW_URL = "ext_sw_url";
    /**パラメータ follow_cnt user情報 */
    public static final String FOLLOW_CNT = "follow_cnt";
    /**
     * Counterpart of FOLLOW_CNT. The two keys differ only by "er", so they are easy to confuse.
     */
    public static final String FOLLOWER_CNT = "follower_cnt";
    /**
     * A separate key from USER_IMAGE_URL and USER_HOME_URL, not a second name for either.
     */
    public static final String USER_FULL_URL = "user_full_url";
    /**パラメータ snap_cnt user情報 */
    public static final String SNAP_CNT = "snap_cnt";
    
    /** パラメータ recommend_items スナップ投稿者のおすすめアイテムリスト */
    public static final String RECOMMEND_ITEMS = "recommend_items";
    /** パラメータ favorites（ストア用）お気に入り登録されているか*/
    public static final String FAVORITEES = "favorites";
    /** パラメータ memo（ストア用）*/
    public static final String MEMO = "memo";
    /** パラメータ invite_cd（ストア用）*/
    public static final String INVITE_CD = "invite_cd";
    /** ユーザーの公認区分。 */
    public static final String USER_OFFICIAL_KBN= "user_official_kbn";
    /** ビジネスユーザーフラッグ */
    public static final String IS_BUSINESS_USER = "is_business_user";
    /** パラメータ is_favorite ブランド、投稿者（フォローしている人）かどうか（お気に入り）のフラグ */
	public static final String IS_FAVORITE = "is_favorite";
	/**
	 * Same "target_userseq" key as in FollowParams and ItemParams.
	 */
	public static final String TARGET_USERSEQ = "target_userseq";
    /** パラメータ follow_me フォローされているか */
    public static final String IS_FOLLOW_ME = "is_follow_me";
    /** パラメータ ビジネステストユーザーフラッグ。true=ビジネステストユーザー*/
    public static final String IS_BUSINESS_TEST = "is_business_test";
    /** パラメータ is_private */
    public static final String IS_PRIVATE = "is_private";
    /** パラメータ ブロックフラッグ。  */
    public static final String IS_BLOCK = "is_block";
}
