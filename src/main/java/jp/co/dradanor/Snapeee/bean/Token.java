/*
 * Holds an access token, refresh token and uid, either passed in directly or read from the
 * "access_token", "refresh_token" and "uid" keys of a JSON object through the BeanManage getString
 * helper. That helper yields null for absent keys, replacing the empty-string defaults.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.UserManage;

import org.json.JSONException;
import org.json.JSONObject;

public class Token extends UserManage{

	private String accessToken = "";
	private String refreshToken = "";
	private String uId 			= "";

	public Token(String accessToken, String refreshToken, String uId) {
		this.accessToken 	= accessToken;
		this.refreshToken 	= refreshToken;
		this.uId 	= uId;
	}

	private Token(JSONObject jsonObj) throws JSONException {
		this.accessToken 	= getString(jsonObj, "access_token");
		this.refreshToken 	= getString(jsonObj, "refresh_token");
		this.uId 	= getString(jsonObj, "uid");
	}

	/**
	 * Swallows any JSONException from the constructor, so callers must check for a null result.
	 */
	public static Token newInstance(JSONObject jsonObj){
		Token self = null;
		try {
			self = new Token(jsonObj);
		} catch (JSONException e) {
		}
		return self;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public String getUId() {
		return uId;
	}

	@Override
	public String getSeq() {
		return null;
	}

	@Override
	public void setSeq(String seq) {
	}

}
