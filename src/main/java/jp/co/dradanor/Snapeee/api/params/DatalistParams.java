/*
 * Holds the JSON key names for a cursor-paged list: the page size, the cursor to resume from, and
 * the returned entries.
 */
package jp.co.dradanor.Snapeee.api.params;

/**
 * カーソル機能用のリスト（datalist）パラメータ定数
 */
public class DatalistParams {
    private static final long serialVersionUID = 1L;
    
    /** パラメータ limit */
    public static final String LIMIT = "limit";
    /** パラメータ cursor */
    public static final String CURSOR = "cursor";
    /** パラメータ entities */
    public static final String ENTITIES = "entities";
}
