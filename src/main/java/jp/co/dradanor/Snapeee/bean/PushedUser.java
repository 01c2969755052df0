/*
 * Extends FollowUser with a feeling id and an elapsed-seconds string read from the same JSON. Its
 * getters pass both values through PushUtil and Tool instead of returning the raw values.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.utility.PushUtil;
import jp.co.dradanor.Snapeee.utility.Tool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザコンテキスト
 */
public class PushedUser extends FollowUser {
	private int feeling_id;
	private String elapsed_sec;

	/**
	 * インスタンス生成
	 */
	public static PushedUser newInstance(JSONObject jsonObj){
		PushedUser user = null;
		try {
			user = new PushedUser(jsonObj);
		} catch (JSONException e) {}
		return user;
	}

	/**
	 * コンストラクタ
	 */
	protected PushedUser(JSONObject jsonObj) throws JSONException {
		super(jsonObj);
		feeling_id = getInt(jsonObj, "feeling_id");
		elapsed_sec = getString(jsonObj, "elapsed_sec");
	}

	/**
	 * Returns the int that PushUtil maps feeling_id to, not the id itself. getFeelingText works
	 * the same way.
	 */
	public int getFeelingIcon() {
		return PushUtil.getFeelingIcon(feeling_id);
	}

	public int getFeelingText() {
		return PushUtil.getFeelingText(feeling_id);
	}

	/**
	 * Returns the text formatted by Tool.formatElapsedsec, not the raw elapsed_sec string.
	 */
	public String getElapsed_sec() {
		return Tool.formatElapsedsec(elapsed_sec);
	}

}
