package jp.co.dradanor.Snapeee.api.params;

/**
 * Product Entity(商品情報)用パラメータ定数
 */
public class ProductParams{
    /**パラメータ itemseq　アイテムSEQ */
    public static final String ITEMSEQ = "itemseq";
    /**パラメータ snapseq　メインのSnapID */
    public static final String SNAPSEQ = "snapseq";
    /**パラメータ is_favorite　スターflg、0 = false, 1 = true */
    public static final String IS_FAVORITE = "is_favorite";
    /**パラメータ total　全体の数 */
    public static final String TOTAL = "total";
    /**パラメータ price　商品の価格 */
    public static final String PRICE = "price";
    /**パラメータ title スナップのタイトル(=商品名) */
    public static final String TITLE = "title";
    /**パラメータ link_url　商品URL */
    public static final String LINK_URL = "link_url";
    /**パラメータ direction_kbn　1つ手前のスナップに遷移用の処理 */
    public static final String DIRECTION_KBN = "direction_kbn";
    /**パラメータ item_group_id カラー用グループID */
    public static final String ITEM_GROUP_ID = "item_group_id";
    /** パラメータ  item_group_nm カラー用グループ名 */
    public static final String ITEM_GROUP_NM = ItemParams.ITEM_GROUP_NM;
    /**パラメータ business_itemseq ビジネス用アイテムSEQ */
    public static final String BUSINESS_ITEMSEQ = "business_itemseq";
    /** パラメータ business_user_nm ビジネスユーザー名 */
    public static final String BUSINESS_USER_NM = "business_user_nm";
    /** パラメータ center画像中心座標区分 */
    public static final String CENTER = "center";
    /** パラメータ is_complete */
    public static final String IS_COMPLETE = "is_complete";
    /**パラメータ item_nm mst_item.item_nm */
    public static final String ITEM_NM = "item_nm";
    /** パラメータ  size_kbn画像サイズ区分(1.オリジナル） */
    public static final String SIZE_KBN = "size_kbn";
    /**パラメータ snap_thum_url*/
    public static final String SNAP_THUMB_URL = "snap_thum_url";
    /**パラメータ snap_cnt　スナップの総数 */
    public static final String SNAP_CNT = "snap_cnt";
    /**パラメータ view_date　*/
    public static final String VIEW_DATE = "view_date";
    /**パラメータ push_cnt プッシュ数  */
    public static final String PUSH_CNT = "push_cnt";
    /**パラメータ push_user_nmプッシュユーザーネーム*/
    public static final String PUSH_USER_NM = "push_user_nm";
    /**パラメータ share_cnt シェア数*/
    public static final String SHARE_CNT = "share_cnt";
    /**パラメータ share_text シェアテキスト*/
    public static final String SHARE_TEXT = "share_text";
    /**パラメータ comment_cnt  コメントリストの数*/
    public static final String COMMENT_CNT = "comment_cnt";
    /**パラメータ pushself_feeling_id  ログインユーザーのfeeling_id*/
    public static final String PUSHSELF_FEELING_ID = "pushself_feeling_id";
    /**パラメータ feeling_id*/
    public static final String FEELING_ID = "feeling_id";
    /** パラメータ snap_url*/
    public static final String SNAP_URL = "snap_url";
}
