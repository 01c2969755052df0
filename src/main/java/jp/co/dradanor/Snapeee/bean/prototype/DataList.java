/*
 * Base for paged JSON lists: the constructor reads "cursor", "limit" and the "entities" array
 * string, and each array element is turned into a T by the subclass's createInstance. getDataList
 * returns the list itself, not a copy.
 */
package jp.co.dradanor.Snapeee.bean.prototype;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DataList<T> extends BeanManage{

	//レスポンスカーソル
	private String cursor;
	//リミット
	private int limit;
	//データリスト
	private List<T> datas;

	public DataList(JSONObject jsonObj) throws JSONException{
		setCursor(getString(jsonObj, "cursor"));
		setLimit(getInt(jsonObj, "limit"));
		setDataList(getString(jsonObj, "entities"));
	}

	/*
	 * JSON配列文字列からbeanを生成
	 */
	private void setDataList(String str){
		// No entities key or an empty string leaves the list null rather than empty.
		if(str == null || str.length() == 0){
			datas = null;
			return;
		}
		// This local shadows the field until it is assigned at the end, so the field is set even
		// after a parse failure.
		List<T> datas = new ArrayList<T>();
		// Any failure ends the loop but keeps the items built so far; for example, if the second
		// of three elements is not an object, the list holds only the first.
		try {
			JSONObject jsonObj = new JSONObject();
			JSONArray contentArray = new JSONArray(str);
			int contentcount = contentArray.length();
			for(int i = 0; i < contentcount; ++i){
				jsonObj = contentArray.getJSONObject(i);
				T data = createInstance(jsonObj);
				if(data != null){
					datas.add(data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.datas = datas;
	}

	/**
	 * 指定したListからデータListを生成
	 * @param datas
	 */
	protected void setDataList(List<T> datas){
		//今のリストをクリア
		if(this.datas != null){
			// Clearing empties the old list in place, which also affects anyone still holding it
			// from getDataList.
			this.datas.clear();
		}
		this.datas = datas;
	}

	public DataList(List<T> datas){
		this.datas = datas;
	}

	/*
	 *	データ生成FUNCTION
	 */
	protected abstract T createInstance(JSONObject jsorn);

	public final String getCursor() {
		return cursor;
	}

	protected final void setCursor(String cursor) {
		this.cursor = cursor;
	}

	public final int getLimit() {
		return limit;
	}

	protected final void setLimit(int limit) {
		this.limit = limit;
	}

	public final List<T> getDataList() {
		return datas;
	}

	@Override
	public String getSeq() {
		return null;
	}

	@Override
	public void setSeq(String seq) {
	}

	@Override
	public void clear() {
	}

}
