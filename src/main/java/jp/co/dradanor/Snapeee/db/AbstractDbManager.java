/*
 * Base class for the table managers. open builds a DBHelper and obtains a writable database, and
 * close releases the current cursor and the database. Subclasses share mDb and mCursor across all
 * their queries and call isOpen before each one.
 */
package jp.co.dradanor.Snapeee.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import jp.co.dradanor.Snapeee.db.helper.DBHelper;

/**
 * DB操作抽象クラス
 *
 */
public abstract class AbstractDbManager implements IDbManager {
    
    protected DBHelper mHelper = null;
    protected SQLiteDatabase mDb = null;
    protected Cursor mCursor = null;
    
    /**
     * DBを開く
     */
    @Override
    public void open(final Context ctx) throws DBException {
    	
    	// The file path is looked up first so the file can be deleted if the first open yields
    	// null. The open is then retried once, and DBException is thrown only if it still yields
    	// null.
    	File dbpath = ctx.getDatabasePath("snapeee.db");
    	
        mHelper = new DBHelper(ctx);
        mDb = mHelper.getWritableDatabase();
        if(mDb == null) {
        	//開けなかったらDBをリセットしてもう一度だけトライ
        	
        	//ファイルが存在したら削除してもう一回オープン
        	if(dbpath.exists() == true) {
        		dbpath.delete();
        		mDb = mHelper.getWritableDatabase();
        		//それでも開けなかったらエラー
        		if(mDb == null) {
        	        throw new DBException("open Error");
        		}
        	}
        } 
    }
    
    /**
     * DBを閉じる
     */
    @Override
    public void close() {
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        if (mDb != null && mDb.isOpen()) {
            mDb.close();
        }
        // Nulling mDb is what makes isOpen return false afterwards; mHelper is kept.
        mCursor = null;
        mDb = null;
    }
    
    /**
     * DBの状態を取得する
     * @return DBを開いていればtrue
     */
    protected boolean isOpen() {
        return mDb != null ? true : false;
    }    
}
