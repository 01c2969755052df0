/*
 * Merges SNS friends into one InviteUser list, with joined friends first and friends not yet
 * joined after them. The first entry of each group carries a heading subtitle, joined entries are
 * marked joined, and only unjoined entries get the invite code. For 2 joined and 3 unjoined
 * friends, the result has 5 entries with headings at index 0 and 2. The JSON constructor replaces
 * the base data with this merged list; the list constructor wraps the given entries unchanged.
 */
package jp.co.dradanor.Snapeee.bean;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.utility.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsUserList extends DataList<InviteUser> {
	
	/**
	 * SnsUserList用インスタンス生成メソッド
	 * @param jsonObj
	 * @return SnsUserList
	 */
	public static SnsUserList newInstance(JSONObject jsonObj) {
		SnsUserList retObj = null;
		try {
			retObj = new SnsUserList(jsonObj);
		}catch (JSONException e) {
		}			
		return retObj;
	}
	
	/**
	 * コンストラクタ
	 * @param jsonObj
	 * @throws JSONException
	 */
	private SnsUserList(JSONObject jsonObj) throws JSONException {
		super(jsonObj);
		
		ArrayList<InviteUser> unjoinData = new ArrayList<InviteUser>();
		ArrayList<InviteUser> joinData = new ArrayList<InviteUser>();		
		
		// Merged output: the two groups are appended in order, so joined friends always come
		// before unjoined ones.
		ArrayList<InviteUser> addDatas = new ArrayList<InviteUser>();
		
		// 招待コードを取得
		String inviteCd = getString(jsonObj, "invite_cd");
		
		// join状態のものを取得
		String joinedFriends = getString(jsonObj, "joined_friends");
		if (joinedFriends != null) {
			JSONObject joinedFriendsObj = new JSONObject(joinedFriends);			
			// 各ユーザ情報を格納
			String entities = getString(joinedFriendsObj, "entities");
			joinData = JsonUtil.jsonStr2list(entities,
					new JsonUtil.ConvertJson<InviteUser>() {
						@Override
						public InviteUser json2Bean(JSONObject jsonObj) {
							return InviteUser.newInstance(jsonObj);
						}
					});
			// A null or empty group adds nothing and produces no heading.
			if ( joinData != null && joinData.size() > 0) {
				boolean isFirst = true;
				for (InviteUser data : joinData) {
					if (isFirst) {
						data.setSubtitleResId(R.string.follow_find_friend);
						isFirst = false;
					}		
					data.setJoined(true);
					addDatas.add(data);
				}
			}
		}
		
		
		// join状態でないものを取得
		String noJoinedFriends = getString(jsonObj, "no_joined_friends");
		// When no_joined_friends is absent, only the joined entries remain.
		if (noJoinedFriends != null) {
			JSONObject noJoinedFriendsObj = new JSONObject(noJoinedFriends);
			// 各ユーザ情報を格納
			String entities = getString(noJoinedFriendsObj, "entities");
			unjoinData = JsonUtil.jsonStr2list(entities,
					new JsonUtil.ConvertJson<InviteUser>() {
						@Override
						public InviteUser json2Bean(JSONObject jsonObj) {
							return InviteUser.newInstance(jsonObj);
						}
					});
			
			if ( unjoinData != null && unjoinData.size() > 0) {
				boolean isFirst = true;
				for (InviteUser data : unjoinData) {
					if (isFirst) {
						data.setSubtitleResId(R.string.sns_invite_user);
						isFirst = false;
					}
					data.setJoined(false);
					data.setInviteCd(inviteCd);					
					addDatas.add(data);
				}
			}			
		}
		
		setDataList(addDatas);
	}
	
	/**
	 * コンストラクタ
	 * @param data
	 */
	public SnsUserList(List<InviteUser> data) {
		// Wraps existing entries without the marking or headings that the JSON path applies.
		super(data);
	}

	@Override
	protected InviteUser createInstance(JSONObject jsonObj) {
		return InviteUser.newInstance(jsonObj);
	}

}
