/*
 * One hashtag entry with its display name and count, parsed from JSON; newInstance returns null on
 * JSONException.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Tag extends BeanManage{
	private String hashTag;
	private String name;
	private int cnt;	
	
	public Tag() {
	}
	
	public static Tag newInstance(JSONObject jsonObj) {
		Tag retObj = null;
		try {
			retObj = new Tag(jsonObj);
		} catch (JSONException e) {
		}
		return retObj;
	}
	
	private Tag(JSONObject jsonObj) throws JSONException {
		hashTag = getString(jsonObj, "hashtag");
		name = getString(jsonObj, "name");
		cnt = getInt(jsonObj, "cnt");
	}
	
	public String getHashTag() {
		return hashTag;
	}
	
	/**
	 * Strips every space before storing; when Utils.isNotEmpty rejects the input, the previous
	 * value is kept. The constructor stores the hashtag as read, without stripping.
	 */
	public void setHashTag(String hashTag) {
		if (Utils.isNotEmpty(hashTag)) {
			hashTag = hashTag.replaceAll(" ", "");
			this.hashTag = hashTag;
		}
	}
	
	public String getName() {
		return name;
	}

	public int getCnt() {
		return cnt;
	}

	@Override
	public String getSeq() {
		return null;
	}

	@Override
	public void setSeq(String seq) {
	}
}
