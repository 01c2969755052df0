package jp.co.dradanor.Snapeee.api.params;

/**
 * アクティブサマリーAPIパラメータ
 * 
 */
public class ActiveSummaryParams{
    /** ユーザーSEQ */
    public static String USERSEQ    = "userseq";
    /** アクション区分（1：カートに入れる、2：購入、3：いいね！ 4:まとめに追加、5:欲しい！、6:スナップ投稿、7：アイテム登録(店舗)、8：商品登録(店舗)） */
    public static String LINK_KBN      = "link_kbn";
    /** 対象ユーザーSEQ */
    public static String TARGET_USERSEQ    = "target_userseq";
    /** スナップSEQ。 */
    public static String SNAPSEQ    = "snapseq";
    /** アイテムSEQ。 */
    public static String ITEMSEQ    = "itemseq";
    /** SNSのID */
    public static String SNS_ID = "sns_id";
    /** URL */
    public static String URL = "url";
    /** いいね！以外のアクション区分。1：タイムライン、2：ユーザーページ */
    public static String ACT_KBN    = "act_kbn";
    /** タイムライン区分（1：パブリックタイムライン　2：フォロータイムライン　3:ユーザーページ 4:お気に入りページ） */
    public static String TMLN_KBN    = "tmln_kbn";
    /** タグSEQ。 */
    public static String TAGSEQ    = "tagseq";
    /** コメントSEQ。 */
    public static String COMMENTSEQ    = "commentseq";
}
