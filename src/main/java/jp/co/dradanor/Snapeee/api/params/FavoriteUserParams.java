package jp.co.dradanor.Snapeee.api.params;

/**
 *  Follow Entity(フォローしているユーザ情報)用パラメータ定数
 * 
 */
public class FavoriteUserParams extends Params {
    /**
     * Fixed ID for this serializable map. The user keys below, from USERSEQ to USER_OFFICIAL_KBN,
     * have the same strings as in CommentParams, so either class's constant names the same entry.
     */
    private static final long serialVersionUID = 1L;
    
    /**パラメータ userseq　mst_user.userseq */
    public static final String USERSEQ = "userseq";
    /**パラメータ user_nm　mst_user.user_nm */
    public static final String USER_NM = "user_nm";
    /**パラメータ user_id mst_user.user_id */
    public static final String USER_ID = "user_id";
    /**パラメータ デフォルトユーザーイメージURL */
    public static final String USER_IMAGE_URL = "user_image_url";
    /** パラメータ is_business_user ビジネスユーザーフラッグ。true=ビジネスユーザー */
    public static final String IS_BUSINESS_USER = "is_business_user";
    /** パラメータ is_business_test ビジネステストユーザーフラッグ。true=ビジネステストユーザー */
    public static final String IS_BUSINESS_TEST = "is_business_test";
    /** パラメータ user_official_kbn ユーザーの公認区分。mst_user.official_kbn */
    public static final String USER_OFFICIAL_KBN = "user_official_kbn";
}
