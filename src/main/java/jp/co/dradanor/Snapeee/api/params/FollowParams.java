package jp.co.dradanor.Snapeee.api.params;

/**
 * FOLLOW情報のAPI用パラメータ定数
 */
public class FollowParams{
    /** ユーザーSEQ。 */
    public static final String USERSEQ    = "userseq";
    /** フォロー対象ユーザーSEQ。 */
    public static final String TARGET_USERSEQ    = "target_userseq";
    /** SNSのID */
    public static final String SNS_ID = "sns_id";
    /** フォロー対象ユーザーSEQのリスト。 */
    public static final String USERSEQ_LIST    = "userseq_list";
    /** おすすめユーザーフォローフラグ */
    public static final String IS_RECOMMEND_FOLLOW = "is_recommend_follow";
    /** ユーザーIDリスト */
    public static final String IDLIST = "idlist";
    /** 対象ユーザーのタイプ(全員＝all、フォローバックのみ＝follow_back、フォロワー以外＝no_follow) */
    public static final String TARGET_TYPE = "target_type";
}
