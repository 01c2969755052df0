/*
 * List of tags, built either from an existing list or from JSON, where createInstance builds each
 * Tag through Tag.newInstance; newInstance returns null on JSONException.
 */
package jp.co.dradanor.Snapeee.bean;

import java.util.List;

import jp.co.dradanor.Snapeee.bean.prototype.DataList;

import org.json.JSONException;
import org.json.JSONObject;

public class TagList extends DataList<Tag> {
	
	public TagList(List<Tag> dataList) {
		super(dataList);
	}

	public static TagList newInstance(JSONObject jsonObj) {
		TagList retObj = null;
		try {
			retObj = new TagList(jsonObj);
		} catch (JSONException e) {
		}
		return retObj;
	}
	
	private TagList(JSONObject jsonObj) throws JSONException {
		super(jsonObj);
	}

	@Override
	protected Tag createInstance(JSONObject jsonObj) {
		return Tag.newInstance(jsonObj);
	}
}
