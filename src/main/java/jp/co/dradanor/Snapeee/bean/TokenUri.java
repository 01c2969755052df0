/*
 * Wraps the single "token_uri" string read from a JSON object; only newInstance can create it.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.UserManage;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenUri extends UserManage{

	private String tokenUri = "";

	private TokenUri(JSONObject jsonObj) throws JSONException {
		// Reads with org.json getString directly, so an absent key throws and newInstance then
		// returns null.
		this.tokenUri 	= jsonObj.getString("token_uri");
	}

	public static TokenUri newInstance(JSONObject jsonObj){
		TokenUri self = null;
		try {
			self = new TokenUri(jsonObj);
		} catch (JSONException e) {
		}
		return self;
	}

	public String getTokenUri() {
		return tokenUri;
	}

	@Override
	public String getSeq() {
		return null;
	}

	@Override
	public void setSeq(String seq) {
	}

}
