/*
 * Parses a JSON object into a list of User entries through DataList, which turns each element into
 * a User with User.newInstance. If construction raises JSONException, newInstance returns null.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.DataList;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockList extends DataList<User> {

	public static BlockList newInstance(JSONObject jsonObj) {
		BlockList model = null;
		try {
			model = new BlockList(jsonObj);
		} catch (JSONException e) {
			model = null;
		}
		return model;
	}

	private BlockList(JSONObject jsonObj) throws JSONException {
		super(jsonObj);
	}

	@Override
	protected User createInstance(JSONObject jsonObj) {
		User data = null;
		data = User.newInstance(jsonObj);
		return data;
	}
	
}
