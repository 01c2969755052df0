/*
 * Defines the app database's name, version, table and column names and the SQL to create and drop
 * each table, and builds the schema through SQLiteOpenHelper. The user and PREIN_ITEM tables are
 * created only when absent, so their rows survive; the four history tables are dropped and
 * recreated each time onCreate runs, which clears all history. onUpgrade always ends by calling
 * onCreate.
 */
package jp.co.dradanor.Snapeee.db.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FilePermission;

public class DBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME		= "snapeee.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored and new versions.
	 */
	public static final int DB_VERSION = 2;
	public static final String USER_TBL = "user_tbl";
	public static final String USER_TBL_COL = "data";
	public static final String CREATE_USER_TBL =
			"create table if not exists "
			+ USER_TBL
			+ " ( "
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ USER_TBL_COL + " TEXT"
			+ ");";
	public static final String DROP_USER_TBL =
			"drop table if exists "
			+ USER_TBL;



	public static final String PREIN_ITEM_TBL = "preinitem_info_tbl";
	public static final String PREIN_ITEM_TBL_COL = "resource_id";
	public static final String CREATE_TBL_PREIN_ITEM =
			"create table if not exists "
					+ PREIN_ITEM_TBL
					+ " ( "
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ PREIN_ITEM_TBL_COL + " INTEGER"
					+ ");";
	public static final String DROP_PREIN_ITEM_TBL =
			"drop table if exists "
					+ PREIN_ITEM_TBL;



	/*** History ***********************************/

	public static final String HISTORY_ID_TBL_COL = "resource_id";
	/**
	 * The history CREATE statements below spell these column names literally, so renaming a
	 * constant here must be matched there.
	 */
	public static final String HISTORY_PATH_TBL_COL = "path";
	public static final String HISTORY_FONTPATH_TBL_COL = "fontpath";
	public static final String HISTORY_THUMB_PATH_TBL_COL = "thumbpath";
	public static final String HISTORY_LANG_TBL_COL = "lang";
	public static final String HISTORY_SIZE_TYPE_TBL_COL = "sizetype";
	public static final String HISTORY_USED_DATE_TBL_COL = "useddate";
	
	public static final String HISTORY_BRUSH_TBL 		= "history_brush_tbl";
	public static final String HISTORY_STAMP_TBL 		= "history_stamp_tbl";
	public static final String HISTORY_FRAME_TBL 		= "history_frame_tbl";
	public static final String HISTORY_WORD_TBL 		= "history_word_tbl";
	
	/**
	 * Brush and stamp history share this layout; the frame table adds sizetype and the word table
	 * has its own columns.
	 */
	public static final String CREATE_TBL_HISTORY_BRUSH =
				"create table if not exists "+HISTORY_BRUSH_TBL+" ("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " resource_id INTEGER,"
					+ " path TEXT,"
					+ " useddate INTEGER);"
			;
	public static final String DROP_TBL_HISTORY_BRUSH =
			"drop table if exists " + HISTORY_BRUSH_TBL ;

	public static final String CREATE_TBL_HISTORY_STAMP =
				"create table if not exists "+HISTORY_STAMP_TBL+" ("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " resource_id INTEGER,"
					+ " path TEXT,"
					+ " useddate INTEGER);"
			;
	public static final String DROP_TBL_HISTORY_STAMP =
			"drop table if exists " + HISTORY_STAMP_TBL;
	
	public static final String CREATE_TBL_HISTORY_FRAME =
				"create table if not exists "+HISTORY_FRAME_TBL+" ("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " resource_id INTEGER,"
					+ " path TEXT,"
					+ " sizetype INTEGER,"
					+ " useddate INTEGER);"
			;
	public static final String DROP_TBL_HISTORY_FRAME =
			"drop table if exists " + HISTORY_FRAME_TBL;

	public static final String CREATE_TBL_HISTORY_WORD =
				"create table if not exists "+HISTORY_WORD_TBL+" ("
					+ " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " fontpath TEXT,"
					+ " lang INTEGER,"
					+ " thumbpath TEXT,"
					+ " useddate INTEGER);"
			;
	public static final String DROP_TBL_HISTORY_WORD =
			"drop table if exists " + HISTORY_WORD_TBL;

	
	public DBHelper(Context ctx) {
		super(ctx, DB_NAME, null, DB_VERSION);
		File currentDBfile = ctx.getDatabasePath(DB_NAME);
		
		FilePermission filePermission = new FilePermission(ctx.getFilesDir()+"/"+"*", "write");
		// DBファイルのパーミッション
		filePermission = new FilePermission(currentDBfile.getAbsolutePath()+"/"+"", "write");

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_USER_TBL);
		db.execSQL(CREATE_TBL_PREIN_ITEM);

		// Dropping first makes the history tables take the current layout even when an older table
		// already exists.
		db.execSQL(DROP_TBL_HISTORY_STAMP);
		db.execSQL(DROP_TBL_HISTORY_BRUSH);
		db.execSQL(DROP_TBL_HISTORY_FRAME);
		db.execSQL(DROP_TBL_HISTORY_WORD);
		
		db.execSQL(CREATE_TBL_HISTORY_STAMP);
		db.execSQL(CREATE_TBL_HISTORY_BRUSH);
		db.execSQL(CREATE_TBL_HISTORY_FRAME);
		db.execSQL(CREATE_TBL_HISTORY_WORD);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// For 1 to 2 the history tables are rebuilt here and again by onCreate; other version
		// pairs go straight to onCreate.
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL(DROP_TBL_HISTORY_STAMP);
			db.execSQL(DROP_TBL_HISTORY_BRUSH);
			db.execSQL(DROP_TBL_HISTORY_FRAME);
			db.execSQL(DROP_TBL_HISTORY_WORD);
			
			db.execSQL(CREATE_TBL_HISTORY_STAMP);
			db.execSQL(CREATE_TBL_HISTORY_BRUSH);
			db.execSQL(CREATE_TBL_HISTORY_FRAME);
			db.execSQL(CREATE_TBL_HISTORY_WORD);
		}
		// The if-not-exists creates in onCreate keep existing user and PREIN_ITEM data across
		// upgrades.
		onCreate(db);
	}

}
