/*
 * Names the keys for a push action on a snap: the acting user, the snap, its tag, the timeline
 * kind, the feeling_id business kind and the pushed state.
 */
package jp.co.dradanor.Snapeee.api.params;

/**
 * Push API用パラメータ定数
 * 
 */
public class PushParams{
    /** ユーザーSEQ。 */
    public static final String USERSEQ = "userseq";
    /** スナップSEQ。 */
    public static final String SNAPSEQ = "snapseq";
    /** タグSEQ。 */
    public static final String TAGSEQ = "tagseq";
    /** タイムライン区分。 */
    public static final String TMLN_KBN = "tmln_kbn";
    /** pushされたオブジェクトの種別ID。業務種別 */
    public static final String FEELING_ID = "feeling_id";
    public static final String IS_PUSHED = "is_pushed";
}
