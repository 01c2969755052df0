/*
 * Represents a titled group of business items. It is built either from direct values or from JSON,
 * whose "entities" field JsonUtil turns into BusinessItem objects. It also carries a display flag,
 * isTitle, which callers can change after construction.
 */
package jp.co.dradanor.Snapeee.bean;

import java.util.ArrayList;

import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.utility.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessItemGroup extends BeanManage {

	private int itemGroupId;
	private String title;
	private int snapCnt;
	private ArrayList<BusinessItem> entities;
	
	//区切り線判定フラグ
	private boolean isTitle = true;

	
	/**
	 * Stores the caller's list as given and leaves isTitle at its default of true.
	 */
	public BusinessItemGroup(int groupId, String title, int cnt, ArrayList<BusinessItem> entities) {
		this.itemGroupId = groupId;
		this.title = title;
		this.snapCnt = cnt;
		this.entities = entities;
	}

	public static BusinessItemGroup newInstance(JSONObject jsonObj) {
		BusinessItemGroup model = null;
		try {
			model = new BusinessItemGroup(jsonObj);
		} catch (JSONException e) {
			model = null;
		}
		return model;
	}

	private BusinessItemGroup (JSONObject jsonObj) throws JSONException {
		itemGroupId = getInt(jsonObj, "item_group_id");
		title = getString(jsonObj, "item_group_nm");
		snapCnt = getInt(jsonObj, "snap_cnt");
		// "entities" is read as a string and passed to JsonUtil.jsonStr2list with a converter that
		// calls BusinessItem.newInstance; that call returns null for any element it cannot parse.
		entities = JsonUtil.jsonStr2list(getString(jsonObj, "entities"), new JsonUtil.ConvertJson<BusinessItem>() {
			@Override
			public BusinessItem json2Bean(JSONObject jsonObj) {
				return BusinessItem.newInstance(jsonObj);
			}
		});
	}

	/**
	 * A group has no sequence id, so getSeq returns null and setSeq does nothing.
	 */
	@Override
	public String getSeq() {
		return null;
	}
	
	@Override
	public void setSeq(String seq) {
	}
	
	public int getItemGroupId() {
		return itemGroupId;
	}

	public String getTitle() {
		return title;
	}

	public int getSnapCnt() {
		return snapCnt;
	}

	public ArrayList<BusinessItem> getEntities() {
		return entities;
	}
	
	public boolean isTitle() {
		return isTitle;
	}

	/**
	 * Despite its name, this sets the isTitle flag, not the title text, which has no setter.
	 */
	public void setTitle(boolean b) {
		isTitle = b;
	}
}
