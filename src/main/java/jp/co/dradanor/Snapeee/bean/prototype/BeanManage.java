package jp.co.dradanor.Snapeee.bean.prototype;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for beans identified by a seq string. The static helpers return defaults for a null object
 * or absent key instead of throwing.
 */
public abstract class BeanManage {

	/**
	 * UIDを取得
	 * @return
	 */
	public abstract String getSeq();

	/**
	 * UIDを設定
	 * @param seq
	 */
	public abstract void setSeq(String seq);

	/**
	 * クリア
	 */
	public void clear(){

	}

	/**
	 * 指定したJsonObjectからintをとりだす
	 * データがまったく無い場合は基本値でnullから引数のnullであっても0を返す
	 * @param obj JsonObejct
	 * @param key 取り出す値のKEY
	 * @return int値
	 * @throws JSONException 値をintに変換できない場合に
	 */
	public static int getInt(JSONObject obj, String key) throws JSONException{
		// A null object or absent key gives 0, so a stored 0 cannot be told apart from a missing
		// value.
		int value = 0;
		if(obj != null && obj.has(key)){
			value = obj.getInt(key);
		}
		return value;
	}

	/**
	 * 指定したJsonObjectからStringをとりだす
	 * データがまったく無い場合は基本値でnull
	 * @param obj JsonObejct
	 * @param key 取り出す値のKEY
	 * @return String値
	 * @throws JSONException 値を取り出せない場合に
	 */
	public static String getString(JSONObject obj, String key) throws JSONException{
		// Gives null, not "", when the object is null or the key is absent.
		String value = null;
		if(obj != null && obj.has(key)){
			value = obj.getString(key);
		}
		return value;
	}

	/**
	 * 指定したJsonObjectからbooleanをとりだす
	 * データがまったく無い場合は基本値でfalse
	 * @param obj JsonObejct
	 * @param key 取り出す値のKEY
	 * @return boolean値
	 * @throws JSONException 値をbooleanに変換できない場合に
	 */
	public static boolean getBoolean(JSONObject obj, String key) throws JSONException{
		boolean value = false;
		if(obj != null && obj.has(key)){
			value = obj.getBoolean(key);
		}
		return value;
	}

	/**
	 * 指定したJsonObjectから新しいJsonObjectをとりだす
	 * データがまったく無い場合はnullを返す
	 * @param obj JsonObejct
	 * @param key 取り出す値のKEY
	 * @return JsonObject
	 * @throws JSONException 値を取り出せない場合に
	 */
	public static JSONObject getJsonObj(JSONObject obj, String key) throws JSONException{
		JSONObject nobj = null;
		if(obj != null && obj.has(key)){
			// The value is read as text and parsed again. Empty or unparsable text yields null
			// instead of throwing.
			String str = obj.getString(key);
			if(str != null && str.length() != 0){
				try {
					nobj = new JSONObject(str);
				} catch (JSONException e) {
					nobj = null;
					e.printStackTrace();
				}
			}
		}
		return nobj;
	}
}
