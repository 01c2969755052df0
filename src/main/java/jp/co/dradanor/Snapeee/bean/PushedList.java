/*
 * Holds a DataList of PushedUser entries parsed from JSON. Unlike the sibling factories,
 * newInstance prints the JSONException stack trace before returning null.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.DataList;

import org.json.JSONException;
import org.json.JSONObject;

/** ユーザContextリスト */
public class PushedList extends DataList<PushedUser> {
	/**
	 * インスタンス生成
	 */
	public static PushedList newInstance(JSONObject jsonObj){
		PushedList list = null;
		try {
			list = new PushedList(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private PushedList(JSONObject jsonObj) throws JSONException {
		super(jsonObj);
	}

	/**
	 * Per-element conversion for the DataList base. An entry that fails to parse comes back as
	 * whatever PushedUser.newInstance returns, which is null on JSONException.
	 */
	@Override
	protected PushedUser createInstance(JSONObject jsonObj) {
		return PushedUser.newInstance(jsonObj);
	}

}
