/*
 * Keeps resource ids in a single table. insert adds an id, delete removes the rows with that id,
 * and isExist reports whether any row has it. open and close only delegate to the base class.
 */
package jp.co.dradanor.Snapeee.db;

import android.content.ContentValues;
import android.content.Context;

/**
 * 有料テンプレDB
 */
public class PreinItemManager extends AbstractDbManager {
    
    private static PreinItemManager instance = new PreinItemManager();
    
    public static PreinItemManager newInstance() {
        return instance;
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
        // String.valueOf accepts any value, so the caller must pass the resource id itself rather
        // than a wrapper object.
        values.put("resource_id", String.valueOf(val));
        mDb.insert("preinitem_info_tbl", null, values);
    }

    @Override
    public <T> void delete(final T val) throws DBException {
        String resourceId = String.valueOf(val);
        mDb.delete("preinitem_info_tbl", "resource_id= ?",new String[] {
                resourceId });
    }

    public boolean isExist(int resourceId) throws DBException {
		String id = String.valueOf(resourceId);		
		// The int id is concatenated into the selection. The cursor is kept in mCursor for close()
		// to release.
		String selection = "resource_id = " + id;
	    mCursor = mDb.query("preinitem_info_tbl", new String[] { "resource_id" }, selection, null,
	            null, null, null);	    
	    return (mCursor.getCount() != 0) ? true : false;
	}
}
