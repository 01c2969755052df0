package jp.co.dradanor.Snapeee.api.params;

/**
 * Invite Entity(友達招待数)用パラメータ定数
 */
public class InviteUserParams{
    /**パラメータ userseq mst_user.userseq */
    public static final String USERSEQ = "userseq";
    /**パラメータ user_id mst_user.user_id */
    public static final String USER_ID = "user_id";
    /**パラメータ user_nm mst_user.user_nm */
    public static final String USER_NM = "user_nm";
    /**パラメータ user_image_url ユーザーイメージURL */
    public static final String USER_IMAGE_URL = "user_image_url";
    /**パラメータ sns_id  mst_login.sns_id*/
    public static final String SNS_ID = "sns_id";
    /**パラメータ invite_cd inv_user_cl.invite_cd*/
    public static final String INVITE_CD = "invite_cd";
    /**パラメータ user_sns_nm mst_defaultuser.user_sns_nm */
    public static final String USER_SNS_NM = "user_sns_nm";
    /**パラメータ is_follow フォロー中かどうかのフラグ */
    public static final String IS_FOLLOW = "is_follow";
    /** パラメータ user_official_kbn ユーザーの公認種別。0:なし 1:brand  */
    public static final String USER_OFFICIAL_KBN="user_official_kbn";
    /**パラメータ is_favorite ブランド、投稿者（フォローしている人）かどうか（お気に入り）のフラグ */
    public static final String IS_FAVORIT = "is_favorite";
    /**パラメータ joined_friends Twitter/Facebookのフレンド連携リスト */
    public static final String JOINED_FRIENDS = "joined_friends";
    /**パラメータ no_joined_friends 連携していないフレンドリスト*/
    public static final String NO_JOINED_FRIENDS = "no_joined_friends";
    /**パラメータ idlist  ユーザーIDリスト*/
    public static final String IDLIST = "idlist";
}
