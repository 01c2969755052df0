/*
 * Builds a list of AdBanner objects from a JSON object; the DataList base class drives the parsing
 * and calls createInstance for each element.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.DataList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdBannerList extends DataList<AdBanner> {

	/**
	 * @param jsonObj
	 * @return AdBannerList
	 */
	public static AdBannerList newInstance(JSONObject jsonObj) {
		AdBannerList model = null;
		try {
			// If construction raises JSONException, the caller gets null rather than an exception.
			model = new AdBannerList(jsonObj);
		} catch (JSONException e) {
			model = null;
		}
		return model;
	}

	private AdBannerList (JSONObject jsonObj) throws JSONException {
		super(jsonObj);
	}

	/**
	 * @return AdBanner
	 */
	@Override
	protected AdBanner createInstance(JSONObject jsonObj) {
		// Gives null for any element that AdBanner.newInstance cannot parse.
		AdBanner data = null;
		data = AdBanner.newInstance(jsonObj);
		return data;
	}
	
}
