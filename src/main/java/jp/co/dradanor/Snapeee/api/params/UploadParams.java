/*
 * Collects the string keys for an upload as public static final constants, with no state or
 * behaviour; because the values are compile-time constants, callers see a changed value only after
 * they are recompiled.
 */
package jp.co.dradanor.Snapeee.api.params;

public class UploadParams {

    private static final long serialVersionUID = 1L;

    /**
     * TITLE, TAGSEQ, PRIVATE_KBN, HASHTAGS, USERSEQ, IS_PRIVATE, IS_HOTEVENT and IS_JKAWAII carry
     * the same strings as the matching SnapParams constants, so either class gives the same key.
     */
    public static final String TITLE = "title";
    public static final String TAGSEQ = "tagseq";
    public static final String PRIVATE_KBN = "private_kbn";
    public static final String PRIVATE_IDS = "private_ids";
    public static final String HASHTAGS = "hashtags";
    public static final String USERSEQ = "userseq";
    public static final String ASYNC = "async";
    public static final String COUNTRY = "country";
    /**
     * Each sns_ constant is a separate key with its own string; their order here has no meaning,
     * since each is used by name.
     */
    public static final String SNS_FACEBOOK = "sns_facebook";
    public static final String SNS_TWITTER = "sns_twitter";
    public static final String SNS_FOURSQUARE = "sns_foursquare";
    public static final String IS_PRIVATE = "is_private";
    public static final String IS_HOTEVENT = "is_hotevent";
    public static final String IS_JKAWAII = "is_jkawaii";
    public static final String SNS_AMEBA = "sns_ameba";
    public static final String SNS_GREE = "sns_gree";
    public static final String SNS_GREEDECO = "sns_greedeco";
    public static final String SNS_MIXI = "sns_mixi";
    public static final String SNS_RENREN = "sns_renren";
    public static final String SNS_WEIBO = "sns_weibo";
    public static final String SNS_TENCENT = "sns_tencent";
    public static final String SNS_AUSMARTCLOUD = "sns_ausmartcloud";
}
