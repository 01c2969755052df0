package jp.co.dradanor.Snapeee.api.params;

/**
 * スナップ取得時に受け取るコレクション用 パラメータ定数
 * 
 */
public class CollectionParams extends Params {
    /**
     * Fixed ID for this serializable map. ENTITIES is the same "entities" key that DatalistParams
     * and NewsParams use.
     */
    private static final long serialVersionUID = 1L;
    
    /** パラメータ entities スナップのリスト */
    public static final String ENTITIES = "entities";
    /** パラメータ favorites(ストア用)お気に入り登録された店舗のリスト */
    public static final String FAVORITES = "favorites";
    /** パラメータ item_point_cnt 付加するポイント数 */
    public static final String ITEM_POINT_CNT = "item_point_cnt";
    /** パラメータ item_purchase_cnt 購入済みカウント数 */
    public static final String ITEM_PURCHASE_CNT = "item_purchase_cnt";
}
