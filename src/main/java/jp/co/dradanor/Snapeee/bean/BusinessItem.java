/*
 * Extends Snap with three business-item fields, item_group_id, itemseq and link_url, which are
 * read after Snap's own constructor has parsed the shared fields.
 */
package jp.co.dradanor.Snapeee.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessItem extends Snap {

	private String linkUrl;
	private String itemseq;
	private int itemGroupId;
	
	public static BusinessItem newInstance(JSONObject jsonObj) {
		BusinessItem model = null;
		try {
			model = new BusinessItem(jsonObj);
		} catch (JSONException e) {
			model = null;
		}
		return model;
	}

	private BusinessItem (JSONObject jsonObj) throws JSONException {
		// super must run first so the Snap part is filled before these three reads; a
		// JSONException at any point aborts construction, and newInstance then returns null.
		super(jsonObj);
		itemGroupId = getInt(jsonObj, "item_group_id");
		itemseq = getString(jsonObj, "itemseq");
		linkUrl = getString(jsonObj, "link_url");
	}
	
	/**
	 * Reports itemseq as the sequence id, replacing whatever Snap's own getSeq returns.
	 */
	@Override
	public String getSeq() {
		return getItemseq();
	}
	
	public int getItemGroupId() {
		return itemGroupId;
	}

	public String getItemseq() {
		return itemseq;
	}

	public String getLinkUrl() {
		return linkUrl;
	}
	
}
