/*
 * Keeps a most-recently-used list of stamps in one table, capped at maxrec rows. engrave either
 * stamps an existing (resource_id, path) row with the current time, or inserts a new row and trims
 * the oldest rows by useddate. Each data method throws DBException unless open has succeeded.
 * BrushHistoryDB reuses all of this logic on its own table with a smaller cap.
 */
package jp.co.dradanor.Snapeee.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * スタンプ用履歴管理DB
 */
public class StampHistoryDB extends AbstractDbManager {
	
	/**
	 * Shared instance on the stamp table. The protected constructor lets BrushHistoryDB run the
	 * same logic on another table.
	 */
	private static StampHistoryDB  instance = new StampHistoryDB ("history_stamp_tbl");
	/**
	 * Private, so a subclass passes its table in through the constructor. Every query and
	 * removeExcess concatenate this name into SQL.
	 */
	private String tablename = "";
	protected int maxrec = 10;				//保存数は10個まで
	
	protected StampHistoryDB (String tablename){
		super();
		this.tablename = tablename;
		// A subclass constructor runs after this line and can override the value, as
		// BrushHistoryDB does with 6.
		maxrec = 10;
	}
	
	public static StampHistoryDB  newInstance(){
		return instance;
	}

	@Override
	public <T> void insert(T val) throws DBException {
		if (!isOpen()) {
            throw new DBException("DB is not open error");
        }
        // Only this class's Record is accepted. Values are stored as strings, so a null path is
        // stored as the text "null".
        Record rec = (Record) val;
        ContentValues values = new ContentValues();
        values.put("resource_id", String.valueOf(rec.resurce_id));
        values.put("path", String.valueOf(rec.path));
        values.put("useddate", String.valueOf(rec.useddate));
        mDb.insert(tablename, null, values);
	}

	@Override
	public <T> void delete(T val) throws DBException {
		if (!isOpen()) {
            throw new DBException("DB is not open error");
        }    
        Record rec = (Record) val;
        String resourceId = String.valueOf(rec.resurce_id);
        String path = String.valueOf(rec.path);
		String sql = "resource_id= ? and path= ?";
        mDb.delete(tablename, sql, new String[] { resourceId, path });
	}
	
	public void deleteAll() throws DBException {
		if (!isOpen()) {
            throw new DBException("DB is not open error");
        }    
        mDb.delete(tablename, null, null);
	}
	
	/**
	 * Reads columns by position, assuming the table order _id, resource_id, path, useddate. The
	 * resource id is read as an int and widened into the long field.
	 */
	public List<Record> getData() throws DBException {
		if (!isOpen()) {
            throw new DBException("DB is not open error");
        }
		
		List<Record> idList = new ArrayList<Record>();
		String str_sql = "select * from " + tablename + " order by useddate desc";	//使用日の新しい順
		mCursor = mDb.rawQuery(str_sql, null);		
		 while (mCursor.moveToNext()) {
			 Record rec = new Record();
			 rec.id = mCursor.getInt(0);				//ID
			 rec.resurce_id = mCursor.getInt(1);		//リソースID
			 rec.path = mCursor.getString(2);			//パス
			 rec.useddate = mCursor.getLong(3);			//使用日
	         idList.add(rec);
		 }
		return idList;
	}	
	
	public Record getData(int resourceId, String path) throws DBException {
		if (!isOpen()) {
            throw new DBException("DB is not open error");
        }
		
		String id = String.valueOf(resourceId);
		String str_sql = "select * from " + tablename + " where resource_id = ? and path = ?";
		mCursor = mDb.rawQuery(str_sql, new String[] { id, String.valueOf(path) });	

		// The id stays -1 when no row matches. If several rows match, only the first is read.
		Record rec = new Record();
		if (mCursor.getCount() > 0) {
			if (mCursor.moveToNext()) {
				 rec.id = mCursor.getInt(0);					//ID
				 rec.resurce_id = mCursor.getInt(1);			//リソースID
				 rec.path = mCursor.getString(2);				//パス
				 rec.useddate = mCursor.getLong(3);				//使用日
			}
		}
		mCursor.close();
		return rec;
	}	

	public boolean isExist(int resourceId, String path) throws DBException {
		if (!isOpen()) {
            throw new DBException("DB is not open error");
        }
		String id = String.valueOf(resourceId);
		String str_sql = "select * from " + tablename + " where resource_id = ? and path = ?";
		mCursor = mDb.rawQuery(str_sql, new String[] { id, String.valueOf(path) });	
		
		int count = mCursor.getCount();
		mCursor.close();
		return (count != 0) ? true : false;
	}
	
    /**
     * 使用日の更新
     */
	public void updateUseedDate(long id, long newdatenum) throws DBException {
		if (!isOpen()) {
            throw new DBException("DB is not open error");
        }
		
		// An id of -1 from a not-found Record matches no row, so nothing is updated.
		String str_sql = "_id = " + String.valueOf(id);
		ContentValues cv = new ContentValues();
		cv.put("useddate", newdatenum);
		mDb.update(tablename, cv, str_sql, null);	
	}
	
	/**
	 * @desc DBに書き込む
	 */
	public void  engrave(int resourceId, String path) throws DBException{
		// 存在したら使用日を更新する
        if(isExist(resourceId, path)) {
        		// Reusing a stamp only refreshes its useddate and does not grow the table, so
        		// trimming runs only after an insert. For example, a new stamp added to 10 rows
        		// makes 11, and removeExcess then drops the oldest one.
        		Record rec = getData(resourceId, path);
        		updateUseedDate(rec.id, new Date().getTime());		//使用日更新
        				
        } else {
            Record rec = new Record();
            rec.resurce_id = resourceId;
            rec.path = path;
            rec.useddate = new Date().getTime();
              
	        //データ登録
	        insert(rec);
	        //古い履歴は削除
	        removeExcess();
        }		
	}
	
	/**
	 * 古い履歴は削除
	 */
	protected void removeExcess(){
		// For BrushHistoryDB, 7 rows with maxrec 6 gives delnum 1, so only the row with the
		// smallest useddate is deleted. It does not check isOpen itself.
		String sql = "select count(*) from " + tablename ;
		mCursor = mDb.rawQuery(sql, null);
		mCursor.moveToFirst();	
		int count = mCursor.getInt(0);
		mCursor.close();
		if(maxrec < count){
			//最大数を超えた以上を削除
			int delnum = count - maxrec;
			String sql_id = "select _id from " + tablename + " order by useddate asc";
			mCursor = mDb.rawQuery(sql_id, null);
			while (mCursor.moveToNext() ){
				if(delnum <= 0){
					break;
				}				
				String sql_del  = "_id=" +  String.valueOf(mCursor.getInt(0));
				mDb.delete(tablename, sql_del, null);
				delnum--;
			}
			mCursor.close();
		}
	}
	
	/**
	 * Inner non-static class, so outside an instance method it needs an enclosing instance to be
	 * created. The -1 defaults mark fields not loaded from the database.
	 */
	public class Record {
		public int id                       = -1;
	    public long resurce_id              = -1;
	    public long useddate                = -1;
	    public String path                  = "";
	}

}
