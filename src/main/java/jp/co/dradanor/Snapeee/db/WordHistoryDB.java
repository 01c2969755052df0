/*
 * Keeps a most-recently-used history of word fonts in one SQLite table, capped at maxrec rows.
 * engrave is the entry point: if the font path is already stored it only refreshes that row's used
 * date, otherwise it inserts a new row and then deletes the oldest rows beyond the cap. Each
 * public method throws DBException when the inherited database is not open, and the query methods
 * store their cursor in the shared mCursor field, so each query replaces the previous cursor. One
 * instance is created eagerly for the word table and newInstance returns it.
 */
package jp.co.dradanor.Snapeee.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import jp.co.dradanor.Snapeee.db.helper.DBHelper;

public class WordHistoryDB extends AbstractDbManager {
	/**
	 * Mirrors one history row; the -1 and empty defaults stay when nothing is read, e.g.
	 * getData(fontpath) returns id -1 when no row matched.
	 */
	public class Record {
		public int id = -1;
		public String fontpath = "";
		public int lang = -1;
		public String thumbpath = "";
		public long useddate = -1;
	}
	
	private static WordHistoryDB instance	= new WordHistoryDB(DBHelper.HISTORY_WORD_TBL);
	private String 	tablename		= "";
	/**
	 * Row cap enforced by removeExcess after each insert made through engrave.
	 */
	protected int 	maxrec			= 4;
	
	protected WordHistoryDB(String tablename) {
		super();
		this.tablename = tablename;
		this.maxrec = 4;
	}
	
	public static WordHistoryDB newInstance() {
		return instance;
	}

	@Override
	public <T> void insert(T val) throws DBException {

		if (!isOpen()) {
			throw new DBException("DB is not open error");
		}
		// Callers must pass a Record, otherwise the cast throws ClassCastException.
		Record rec = (Record)val;
		
		ContentValues values = new ContentValues();
		
		// _id is left out so the table's AUTOINCREMENT assigns it.
		values.put(DBHelper.HISTORY_FONTPATH_TBL_COL, String.valueOf(rec.fontpath));
		values.put(DBHelper.HISTORY_LANG_TBL_COL, String.valueOf(rec.lang));
		values.put(DBHelper.HISTORY_THUMB_PATH_TBL_COL, String.valueOf(rec.thumbpath));
		values.put(DBHelper.HISTORY_USED_DATE_TBL_COL, String.valueOf(rec.useddate));
		
		mDb.insert(tablename, null, values);
	}

	@Override
	public <T> void delete(T val) throws DBException {

		if (!isOpen()) {
			throw new DBException("DB is not open error");
		}
		Record rec = (Record)val;
		
		// Removes every row with this font path, not just one.
		String sql = DBHelper.HISTORY_FONTPATH_TBL_COL  + "= ?";
		
		mDb.delete(tablename, sql, new String[] { String.valueOf(rec.fontpath) });
	}

	public void deleteAll() throws DBException {

		if (!isOpen()) {
			throw new DBException("DB is not open error");
		}
		
		mDb.delete(tablename, null, null);
	}

	/** 全履歴の取得 */
	public List<Record> getData() throws DBException {

		if (!isOpen()) {
			throw new DBException("DB is not open error");
		}
		
		List<Record> idList = new ArrayList<Record>();
	
        // useddate holds epoch milliseconds, so descending order lists the most recent use first.
        String str_sql = "select * from " + tablename + " order by " + DBHelper.HISTORY_USED_DATE_TBL_COL + " desc"; // オーダー大きい順．
        mCursor = mDb.rawQuery(str_sql, null);

        while (mCursor.moveToNext()) {
        	Record rec = new Record();

			// Column indexes follow the order in DBHelper.CREATE_TBL_HISTORY_WORD: _id, fontpath,
			// lang, thumbpath, useddate.
			rec.id			= mCursor.getInt(0);
			rec.fontpath	= mCursor.getString(1);
			rec.lang 		= mCursor.getInt(2);
			rec.thumbpath	= mCursor.getString(3);
			rec.useddate	= mCursor.getLong(4);
			
			idList.add(rec);
        }
 
		return idList;
	}

	public Record getData(String fontpath) throws DBException {

		if (!isOpen()) {
			throw new DBException("DB is not open error");
		}
		
        String str_sql = "select * from " + tablename + " where " + DBHelper.HISTORY_FONTPATH_TBL_COL + " = ?";
        mCursor = mDb.rawQuery(str_sql, new String[] { String.valueOf(fontpath) });

    	Record rec = new Record();

        // Only the first match is read; with no match the default Record is returned rather than
        // null.
        if (mCursor.getCount() > 0 && mCursor.moveToNext()) {
            rec.id			= mCursor.getInt(0);
            rec.fontpath	= mCursor.getString(1);
            rec.lang 		= mCursor.getInt(2);
            rec.thumbpath	= mCursor.getString(3);
            rec.useddate	= mCursor.getLong(4);
        }
        
		return rec;
	}

	public boolean isExist(String fontpath) throws DBException {

		if (!isOpen()) {
			throw new DBException("DB is not open error");
		}
		
        String str_sql = "select * from " + tablename + " where " + DBHelper.HISTORY_FONTPATH_TBL_COL + " = ?";
        mCursor = mDb.rawQuery(str_sql, new String[] { String.valueOf(fontpath) });
        // Only the row count is checked; the cursor stays in mCursor, which engrave closes.
        if (mCursor.getCount() == 0) {
            return false;
        }
        return true;
	}
	public void updateUseedDate(long id, long newdatenum) throws DBException {
		if (!isOpen()) {
			throw new DBException("DB is not open error");
		}
		
		String str_sql = "_id = " + String.valueOf(id);
		
		ContentValues cv = new ContentValues();
		cv.put(DBHelper.HISTORY_USED_DATE_TBL_COL, newdatenum);
		
		mDb.update(tablename, cv, str_sql, null);		
	}

	public void engrave(String fontpath, int lang, String thumbpath) throws DBException {
		
		if (isExist(fontpath)) {
			// Closes the cursor left by isExist before getData replaces mCursor.
			mCursor.close();
			Record rec = (Record)getData(fontpath);
			// The existing row keeps its stored lang and thumbpath; the values passed in are used
			// only for new rows.
			updateUseedDate(rec.id, new Date().getTime());
		} else {
			Record rec = new Record();
			rec.fontpath = fontpath;
			rec.lang = lang;
			rec.thumbpath = thumbpath; 
			rec.useddate = new Date().getTime(); 
			insert(rec);
			// Trimming follows inserts only, since an update never changes the row count.
			removeExcess();
		}
		
	}
	
	/**
	 * Does no isOpen check itself and relies on the caller having checked.
	 */
	protected void removeExcess() {
		
		// レコード数を調べる
		String sql = "select count(*) from " + tablename;
		mCursor = mDb.rawQuery(sql, null);
		mCursor.moveToFirst();
    	int count = mCursor.getInt(0);

		// あふれているなら増えすぎた分だけ古い順に消す
		if (maxrec < count) {
			// Example: 6 rows with maxrec 4 gives delnum 2, so the two rows with the oldest
			// useddate are deleted.
			int delnum = count - maxrec;
			String sql_id = "select _id from " + tablename + " order by " + DBHelper.HISTORY_USED_DATE_TBL_COL + " asc";
			mCursor.close();
	        mCursor = mDb.rawQuery(sql_id, null);
	        // Stops at the end of the cursor or once delnum reaches 0.
	        while (true) {
	            if (!mCursor.moveToNext()) break;
	            if (delnum <= 0) break;
	    		String sql_del = "_id=" + String.valueOf(mCursor.getInt(0));
	    		mDb.delete(tablename, sql_del, null);
	    		delnum--;
	        
	        }
		}
	}
	
}
