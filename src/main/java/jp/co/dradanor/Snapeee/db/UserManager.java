/*
 * Stores user data as JSON text in a single table, through one shared instance behind a private
 * constructor. insert writes the string form of its argument, delete clears the whole table,
 * getData parses the first row back into a JSONObject, and getUserCount counts the rows. Each data
 * method throws DBException unless open has succeeded.
 */
package jp.co.dradanor.Snapeee.db;

import android.content.ContentValues;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザー情報管理DB
 *
 */
public class UserManager extends AbstractDbManager {
    
    protected static final String TAG = "UserDBManager";
    
    private static UserManager mInstance = new UserManager();
    
    private UserManager() {
        
    }
    
    public static UserManager getInstance() {
        return mInstance;
    }
    
    @Override
    public void open(final Context ctx) throws DBException {
        super.open(ctx);
    }
    
    @Override
    public void close() {
        super.close();
    }

    @Override
    public <T> void insert(final T val) throws DBException {
        if (!isOpen()) {
            throw new DBException("DB is not open error");            
        }
        
        ContentValues values = new ContentValues();
        // String.valueOf stores a JSONObject as its JSON text. Each call adds a row rather than
        // replacing an existing one.
        values.put("data", String.valueOf(val));
        mDb.insert("user_tbl", null, values);
    }

    @Override
    public <T> void delete(final T val) throws DBException {
        if (!isOpen()) {
            throw new DBException("DB is not open error");            
        }
        
        // The argument is ignored; the null where clause removes every row.
        mDb.delete("user_tbl", null,null);
    }
    
    public JSONObject getData() throws DBException {
        if (!isOpen()) {
            throw new DBException("DB is not open error");            
        }
        
        JSONObject json = null;
        
        // Closes any cursor left by a previous query before replacing it.
        if (mCursor != null) {
            mCursor.close();
        }
        mCursor = mDb.query("user_tbl", new String[] { "data" }, null, null, null, null, null);
        
        // Returns null for an empty table, for a null data value, or for text that is not valid
        // JSON (after printing the stack trace). Only the first row is read.
        if (mCursor.getCount() == 0) {
            return json;
        }
        
        mCursor.moveToNext();
        String data = mCursor.getString(0);
        
        if (data != null) {
            try {
                json = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            } 
        }
        
        return json;
    }
    
    public int getUserCount() throws DBException {
        if (!isOpen()) {
            throw new DBException("getUserCount Error");            
        }

        String table = "user_tbl";
        String[] columns = null;
        String where = null;
        String[] whereArgs = null;
        String groupBy = null;
        String having = null;
        String orderBy = null;
        
        if (mCursor != null) {
            mCursor.close();
        }
        // All-null arguments select every column of every row, and only the row count is used. The
        // cursor stays in mCursor.
        mCursor = mDb.query(table, columns, where, whereArgs, groupBy, having, orderBy);
        
        int count = mCursor.getCount();
        return count;
    }

}
