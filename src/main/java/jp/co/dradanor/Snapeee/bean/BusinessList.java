/*
 * Turns a JSON object into a list of BusinessItemGroup objects. The DataList base class drives the
 * parsing and calls createInstance once per group, which delegates to
 * BusinessItemGroup.newInstance and may return null when an element fails to parse.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.DataList;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessList extends DataList<BusinessItemGroup> {

	public static BusinessList newInstance(JSONObject jsonObj) {
		BusinessList model = null;
		try {
			model = new BusinessList(jsonObj);
		} catch (JSONException e) {
			model = null;
		}
		return model;
	}

	private BusinessList (JSONObject jsonObj) throws JSONException {
		super(jsonObj);
	}

	@Override
	protected BusinessItemGroup createInstance(JSONObject jsonObj) {
		BusinessItemGroup data = null;
		data = BusinessItemGroup.newInstance(jsonObj);
		return data;
	}
	
}
