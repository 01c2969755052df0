/*
 * Keeps a most-recently-used list of frames in one table, capped at maxrec rows. engrave is the
 * main entry point: it either stamps an existing (resource_id, path) row with the current time, or
 * inserts a new row and then trims the oldest rows by useddate. Each data method throws
 * DBException unless open has succeeded. Rows carry a sizetype in addition to the fields of the
 * stamp history.
 */
package jp.co.dradanor.Snapeee.db;

import android.content.ContentValues;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * フレーム用履歴管理DB
 */
public class FrameHistoryDB extends  AbstractDbManager {
	
	/**
	 * Single shared instance created at class load; open must still be called on it before use.
	 */
	private static FrameHistoryDB  instance = new FrameHistoryDB("history_frame_tbl");
	private String tablename = "";
	/**
	 * Row limit enforced by removeExcess. It is protected so that a subclass constructor can
	 * change it.
	 */
	protected int maxrec = 4;				//保存数は4つまで
	
	protected FrameHistoryDB (String tablename){
		super();
		this.tablename = tablename;
		maxrec = 4;
	}
	
	public static FrameHistoryDB  newInstance(){
		return instance;
	}

	@Override
	public <T> void insert(T val) throws DBException {
		if (!isOpen()) {
            throw new DBException("DB is not open error");
        }
        // The cast accepts only this class's Record and throws ClassCastException for any other
        // type. Values are stored as strings, so a null path is stored as the text "null".
        Record rec = (Record) val;
        ContentValues values = new ContentValues();
        values.put("resource_id", String.valueOf(rec.resurce_id));
        values.put("path", String.valueOf(rec.path));
        values.put("useddate", String.valueOf(rec.useddate));
        values.put("sizetype", String.valueOf(rec.sizetype));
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
	 * Reads columns by position, so it depends on the table order _id, resource_id, path,
	 * sizetype, useddate. Rows come newest first, and the cursor stays in mCursor for close() to
	 * release.
	 */
	public List<Record> getData(int sizetype) throws DBException {
		if (!isOpen()) {
            throw new DBException("DB is not open error");
        }
		
		List<Record> idList = new ArrayList<Record>();
		String str_sql;

		if(sizetype >= 0){
			str_sql = "select * from " + tablename + " order by useddate desc";
		}else{
			str_sql = "select * from " + tablename + " order by useddate desc";
		}
		
		mCursor = mDb.rawQuery(str_sql, null);		
		 while (mCursor.moveToNext()) {
			 Record rec = new Record();
			 rec.id = mCursor.getInt(0);					//ID
			 rec.resurce_id = mCursor.getInt(1);			//リソースID
			 rec.path = mCursor.getString(2);				//パス
			 rec.sizetype = mCursor.getInt(3);				//サイズタイプ
			 rec.useddate = mCursor.getLong(4);				//使用日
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

		// Returns a Record whose id stays -1 when no row matches. If several rows match, only the
		// first is read.
		Record rec = new Record();
		if (mCursor.getCount() > 0) {
			if (mCursor.moveToNext()) {
				 rec.id = mCursor.getInt(0);					//ID
				 rec.resurce_id = mCursor.getInt(1);			//リソースID
				 rec.path = mCursor.getString(2);				//パス
				 rec.sizetype = mCursor.getInt(3);				//サイズタイプ
				 rec.useddate = mCursor.getLong(4);				//使用日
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
		
		// The id is concatenated into the where clause, so an id of -1 from a not-found Record
		// updates nothing.
		String str_sql = "_id = " + String.valueOf(id);
		ContentValues cv = new ContentValues();
		cv.put("useddate", newdatenum);
		mDb.update(tablename, cv, str_sql, null);	
	}
	
	/**
	 * @desc DBに書き込む
	 */
	public void  engrave(int resourceId, String path, int sizetype) throws DBException{
		// 存在したら使用日を更新する
        if(isExist(resourceId, path)) {
        		// The row's _id gets the current epoch milliseconds as its useddate; sizetype is
        		// left unchanged for an existing row.
        		Record rec = getData(resourceId, path);
        		updateUseedDate(rec.id, new Date().getTime());		//使用日更新
        				
        } else {
            Record rec = new Record();
            rec.resurce_id = resourceId;
            rec.path = path;
            rec.sizetype = sizetype;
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
		// Counts all rows, then deletes the oldest ones one at a time. For example, maxrec 4 with
		// 6 rows gives delnum 2, so the two rows with the smallest useddate are removed. It does
		// not check isOpen itself.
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
	 * Inner non-static class, so code outside an instance method needs an enclosing FrameHistoryDB
	 * to create one. The -1 defaults mark fields that were not loaded from the database.
	 */
	public class Record {
		public int id                       = -1;
	    public long resurce_id              = -1;
	    public long useddate                = -1;
	    public String path                  = "";
	    public int sizetype                 = -1;
	}

}
