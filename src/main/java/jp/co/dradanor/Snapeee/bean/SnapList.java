/*
 * List of snaps parsed from a JSON object; createInstance builds each Snap through
 * Snap.newInstance, and newInstance prints the stack trace and returns null when parsing throws.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.DataList;

import org.json.JSONException;
import org.json.JSONObject;

public class SnapList extends DataList<Snap> {
	
	public static SnapList newInstance(JSONObject jsonObj) {
		SnapList retObj = null;
		try {
			retObj = new SnapList(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retObj;
	}

	protected SnapList(JSONObject jsonObj) throws JSONException {
		super(jsonObj);
	}

	@Override
	protected Snap createInstance(JSONObject jsonObj) {
		return Snap.newInstance(jsonObj);
	}
}
