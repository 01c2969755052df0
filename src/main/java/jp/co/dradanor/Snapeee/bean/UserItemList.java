/*
 * Parses a paged list of UserItem beans: DataList reads cursor, limit and the entities array,
 * calling createInstance once per element.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.DataList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserItemList extends DataList<UserItem> {

	public static UserItemList newInstance(JSONObject jsonObj){
		UserItemList self = null;
		try {
			self = new UserItemList(jsonObj);
		} catch (JSONException e) {
		}
		return self;
	}

	private UserItemList(JSONObject jsonObj) throws JSONException {
		super(jsonObj);
	}

	@Override
	protected UserItem createInstance(JSONObject item) {
		// A null from UserItem.newInstance makes DataList skip that element.
		return UserItem.newInstance(item);
	}

}
