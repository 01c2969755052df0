/*
 * Repeats six of the SnapParams keys under the same names and with identical strings, giving
 * thumbnail code a smaller set; if a shared key changes, both classes must change together.
 */
package jp.co.dradanor.Snapeee.api.params;

public class ThumbnailParams {
	
	private static final long serialVersionUID = 1L;
	
	public static final String USERSEQ = "userseq";
	public static final String SNAP_THUM_URL = "snap_thum_url";
	public static final String COMMENT_CNT = "comment_cnt";
	public static final String PUSH_CNT = "push_cnt";
	public static final String SNAPSEQ = "snapseq";
	public static final String SIZE_KBN = "size_kbn";

}
