/*
 * List of users already on the SNS, read from the entities array inside the joined_friends object.
 * After the base constructor runs, the parsed list replaces the data through setDataList whenever
 * joined_friends is present. newInstance returns null on JSONException.
 */
package jp.co.dradanor.Snapeee.bean;

import java.util.ArrayList;

import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.utility.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsJoinedUserList extends DataList<FollowUser> {
	
	/**
	 * SnsJoinedUserList用インスタンス生成メソッド
	 * @param jsonObj
	 * @return SnsJoinedUserList
	 */
	public static SnsJoinedUserList newInstance(JSONObject jsonObj) {
		SnsJoinedUserList retObj = null;
		try {
			retObj = new SnsJoinedUserList(jsonObj);
		}catch (JSONException e) {
		}			
		return retObj;
	}

	/**
	 * コンストラクタ
	 * @param jsonObj
	 * @throws JSONException
	 */
	private SnsJoinedUserList(JSONObject jsonObj) throws JSONException {		
		super(jsonObj);
		// sns に参加しているユーザ取得		
		String joinedFriends = getString(jsonObj, "joined_friends");
		// joined_friends holds nested JSON text, so it is parsed again before entities is read;
		// malformed text throws, and newInstance then returns null.
		if (joinedFriends != null) {
			JSONObject joinedFriendsObj = new JSONObject(joinedFriends);
			// 各ユーザ情報を格納
			String entities = getString(joinedFriendsObj, "entities");
			ArrayList<FollowUser> joinData = JsonUtil.jsonStr2list(entities,
					new JsonUtil.ConvertJson<FollowUser>() {
						@Override
						public FollowUser json2Bean(JSONObject jsonObj) {
							return FollowUser.newInstance(jsonObj);
						}
					});
			setDataList(joinData);
		}	
	}

	@Override
	protected FollowUser createInstance(JSONObject jsonObj) {
		FollowUser followUser = FollowUser.newInstance(jsonObj);
		return followUser;
	}
}
