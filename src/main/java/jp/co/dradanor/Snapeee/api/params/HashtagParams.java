package jp.co.dradanor.Snapeee.api.params;

/**
 * HashTag Entity(スナップに対してつけるハッシュタグ用)用パラメータ定数
 * 
 */
public class HashtagParams{
    /**パラメータ hashtag mst_hashtag.hashtag */
    public static final String HASHTAG = "hashtag";
    /**パラメータ hashtag_nm mst_hashtag.hashtag_nm */
    public static final String HASHTAG_NM = "hashtag_nm";
    /**パラメータ snap_cnt グループ内のスナップカウント数*/
    public static final String SNAP_CNT = "snap_cnt";
    /**パラメータ name */
    public static final String NAME = "name";
    /**パラメータ cnt */
    public static final String CNT = "cnt";
    /**
     * NAME is the same "name" string as in EventParams and ItemParams. CNT is a separate key from
     * SNAP_CNT.
     */
    private static final long serialVersionUID = 1L;
}
