/*
 * Invite list of SNS friends who have not yet joined, read from the entities array inside
 * no_joined_friends. Each parsed user is marked not joined and given the top-level invite_cd. The
 * first user carries the invite heading subtitle, so the list shows a single header row.
 */
package jp.co.dradanor.Snapeee.bean;

import java.util.ArrayList;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.utility.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsUnjoinedUserList extends DataList<InviteUser> {
	
	/**
	 * SnsUnjoinedUserList用インスタンス生成メソッド
	 * @param jsonObj
	 * @return SnsUnjoinedUserList
	 */
	public static SnsUnjoinedUserList newInstance(JSONObject jsonObj) {
		SnsUnjoinedUserList retObj = null;
		try {
			retObj = new SnsUnjoinedUserList(jsonObj);
		}catch (JSONException e) {
		}			
		return retObj;
	}
	
	/**
	 * コンストラクタ
	 * @param jsonObj
	 * @throws JSONException
	 */
	private SnsUnjoinedUserList(JSONObject jsonObj) throws JSONException {
		super(jsonObj);
		// sns に参加していないユーザ取得
		String inviteCd = getString(jsonObj, "invite_cd");
		// The invite code is read once at the top level and then copied onto every entry.
		String noJoinedFriends = getString(jsonObj, "no_joined_friends");
		if (noJoinedFriends != null) {
			JSONObject noJoinedFriendsObj = new JSONObject(noJoinedFriends);
			// 各ユーザ情報を格納
			String entities = getString(noJoinedFriendsObj, "entities");
			ArrayList<InviteUser> unjoinData = JsonUtil.jsonStr2list(entities,
					new JsonUtil.ConvertJson<InviteUser>() {
						@Override
						public InviteUser json2Bean(JSONObject jsonObj) {
							return InviteUser.newInstance(jsonObj);
						}
					});
			
			// A null or empty list skips the marking, so no heading is set, and setDataList
			// receives the list as it is.
			if ( unjoinData != null && unjoinData.size() > 0) {
				for (InviteUser data : unjoinData) {
					data.setJoined(false);
					data.setInviteCd(inviteCd);
				}
				// 先頭の項目に「SNSフレンド招待」表示用文字列指定
				unjoinData.get(0).setSubtitleResId(R.string.sns_invite_user);
			}
			
			setDataList(unjoinData);
		}		
	}

	@Override
	protected InviteUser createInstance(JSONObject jsonObj) {
		return InviteUser.newInstance(jsonObj);
	}

}
