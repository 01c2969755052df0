/*
 * Holds a key whose value equals DBHelper.PREIN_ITEM_TBL_COL.
 */
package jp.co.dradanor.Snapeee.db.param;

public class PreinItemTblParams  {
	
	// RESOURCE_ID
	public static final String RESOURCE_ID = "resource_id";
}
