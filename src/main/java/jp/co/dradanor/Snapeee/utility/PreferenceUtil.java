/*
 * Wraps SharedPreferences with static methods: each write opens an editor, puts one value and
 * commits it, and each read returns a fixed default when the key is absent. Methods without a file
 * name use the default preferences. The overloads with one use that named private file, which
 * delete and allDelete never touch.
 */
package jp.co.dradanor.Snapeee.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferencesの読み書きクラス
 *
 * ファイル名を取らないメソッドはデフォルトのファイル（ログアウト時にallDeleteで消える）、
 * ファイル名を取るメソッドはその名前のファイル（"preference_application"など、ログアウト後も残る）を使う。
 */
public class PreferenceUtil {

	private static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private static SharedPreferences getPreferences(Context context, String prefsName) {
		// MODE_PRIVATE makes the named file readable only by this app.
		return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	/**
	 * 文字列を保存
	 */
	public static void write(Context context, String key, String value) {
		// commit() writes synchronously and returns whether it succeeded; each writer here ignores
		// that result.
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * booleanを保存
	 */
	public static void write(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	/**
	 * intを保存
	 */
	public static void write(Context context, String key, int value) {
		getPreferences(context).edit().putInt(key, value).commit();
	}

	/**
	 * longを保存
	 */
	public static void write(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}

	/**
	 * 指定ファイルにbooleanを保存
	 */
	public static void write(Context context, String prefsName, String key, boolean value) {
		getPreferences(context, prefsName).edit().putBoolean(key, value).commit();
	}

	/**
	 * 文字列を取得（未保存はnull）
	 */
	public static String read(Context context, String key) {
		// Null rather than an empty string, so callers can tell an unsaved key from a saved empty
		// value.
		return getPreferences(context).getString(key, null);
	}

	/**
	 * booleanを取得（未保存はfalse）
	 */
	public static boolean readBoolean(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}

	/**
	 * 指定ファイルからbooleanを取得（未保存はfalse）
	 */
	public static boolean readBoolean(Context context, String prefsName, String key) {
		return getPreferences(context, prefsName).getBoolean(key, false);
	}

	/**
	 * intを取得（未保存は0）
	 */
	public static int readInt(Context context, String key) {
		// A saved 0 and a missing key both read as 0.
		return getPreferences(context).getInt(key, 0);
	}

	/**
	 * longを取得（未保存は0）
	 */
	public static long readLong(Context context, String key) {
		return getPreferences(context).getLong(key, 0L);
	}

	/**
	 * 指定キーを削除
	 */
	public static void delete(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}

	/**
	 * デフォルトファイルの内容を全て削除
	 */
	public static void allDelete(Context context) {
		// clear() empties only the default file; a file named in write(context, prefsName, key,
		// value) keeps its values.
		getPreferences(context).edit().clear().commit();
	}
}
