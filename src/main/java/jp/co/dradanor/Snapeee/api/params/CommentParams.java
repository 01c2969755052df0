package jp.co.dradanor.Snapeee.api.params;

/**
 * Comment Entity(スナップに対して付けられるコメント)用パラメータ定数
 * 
 */
public class CommentParams extends Params{
    /**
     * Fixed because the computed default would change each time a public constant is added.
     * USERSEQ, REPLY_COMMENTSEQ and COMMENT share their strings with AddCommentParams, so either
     * class's constant names the same entry. SIZE_KBN takes 1 for the original image and 2 for the
     * sized image. NewsParams.COMMENT_SIZE_KBN uses the same codes under a different key.
     */
    private static final long serialVersionUID = 1L;

    /**パラメータ commentseq scl_snapcomment.commentseq */
    public static final String COMMENTSEQ = "commentseq";
    /**パラメータ reply_commentseq 返信したいコメントのcommentseq */
    public static final String REPLY_COMMENTSEQ = "reply_commentseq";
    /**パラメータ comment コメント文 */
    public static final String COMMENT = "comment";
    /**パラメータ elapsed_sec タイムゾーン時間と投稿時間の差 */
    public static final String ELAPSED_SEC = "elapsed_sec";
    /**パラメータ userseq mst_user.userseq */
    public static final String USERSEQ = "userseq";
    /**パラメータ user_nm mst_user.user_nm */
    public static final String USER_NM = "user_nm";
    /**パラメータ user_id mst_user.user_id */
    public static final String USER_ID = "user_id";
    /**パラメータ reply_user_nm 返信したい相手のuser_nm */
    public static final String REPLY_USER_NM = "reply_user_nm";
    /**パラメータ デフォルトユーザーイメージURL */
    public static final String USER_IMAGE_URL = "user_image_url";
    /**パラメータ reply_userseq 返信したい相手のuserseq */
    public static final String REPLY_USERSEQ = "reply_userseq";
    /**パラメータ size_kbn 1:元画像、2:指定サイズ画像 */
    public static final String SIZE_KBN = "size_kbn";
    /**パラメータ comment_snap_url コメント時のスナップ画像URL */
    public static final String COMMENT_SNAP_URL = "comment_snap_url";
    /**パラメータ comment_snap_thum_url コメント時のスナップサムネURL */
    public static final String COMMENT_SNAP_THUM_URL = "comment_snap_thum_url";
    /**パラメータ prcdate コメント編集用のコメント投稿日時 */
    public static final String PRCDATE = "prcdate";
    /**パラメータ snapseq 編集用snapseq */
    public static final String SNAPSEQ = "snapseq";
    /**パラメータ is_business_user ビジネスユーザーフラッグ。true=ビジネスユーザー */
    public static final String IS_BUSINESS_USER = "is_business_user";
    /**パラメータ is_business_test ビジネステストユーザーフラッグ。true=ビジネステストユーザー */
    public static final String IS_BUSINESS_TEST = "is_business_test";
    /**パラメータ is_all_comments 全コメント表示許可フラッグ。true=許可 */
    public static final String IS_ALL_COMMENTS = "is_all_comments";
    /**パラメータ requestuserseq ログインユーザーseq */
    public static final String REQUESTUSERSEQ = "requestuserseq";
    /**パラメータ memo arche_comment.memo コメント削除時に利用。コメントの場合は何も入ってない */
    public static final String MEMO = "memo";
    /**パラメータ user_official_kbn mst_user.official_kbn ユーザーの公認種別 */
    public static final String USER_OFFICIAL_KBN = "user_official_kbn";
}
