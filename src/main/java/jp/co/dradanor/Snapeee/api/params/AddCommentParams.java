package jp.co.dradanor.Snapeee.api.params;

/**
 * コメント投稿、スナップ投稿工程のAPI用パラメータ定数
 * 
 */
public class AddCommentParams {
    /** ユーザーSEQ。 */
    public static final String USERSEQ    = "userseq";
    /** スナップSEQ。 */
    public static final String SNAPSEQ   = "snapseq";
    /** コメントSEQ。返信の場合は必須。 */
    public static final String REPLY_COMMENTSEQ    = "reply_commentseq";
    /** コメント */
    public static final String COMMENT    = "comment";
    /** フォーム。 */
    public static final String SNAPFORM    = "snapform";
}
