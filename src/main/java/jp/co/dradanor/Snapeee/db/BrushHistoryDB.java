/*
 * Runs the stamp history logic on its own table, with the row limit lowered from 10 to 6 after the
 * parent constructor sets it.
 */
package jp.co.dradanor.Snapeee.db;

/**
 * ブラシ用履歴管理DB
 */
public class BrushHistoryDB extends StampHistoryDB{
	private static BrushHistoryDB instance = new BrushHistoryDB("history_brush_tbl");
	
	private BrushHistoryDB(String tablename){
		super(tablename);
		maxrec = 6;		//履歴数は6個まで
	}

	public static BrushHistoryDB newInstance(){
		return instance;
	}
	
}
