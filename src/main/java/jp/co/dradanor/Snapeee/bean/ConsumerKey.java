/*
 * Holds an app id and a key pair read from the JSON fields app_id, key and secret_key, and exposes
 * them through getters. It has no sequence id: getSeq returns null and setSeq does nothing.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.UserManage;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerKey extends UserManage {

	private String appId = "";
	private String consumerKey = "";
	private String secretConsumerKey = "";
	
	public static ConsumerKey newInstance(JSONObject jsonObj) {
		ConsumerKey model = null;
		try {
			model = new ConsumerKey(jsonObj);
		} catch (JSONException e) {
			model = null;
		}
		return model;
	}

	/**
	 * A JSONException from any of the three reads aborts construction, and newInstance then
	 * returns null rather than a partly filled object.
	 */
	private ConsumerKey(JSONObject jsonObj) throws JSONException {
		appId = getString(jsonObj, "app_id");
		consumerKey = getString(jsonObj, "key");
		secretConsumerKey = getString(jsonObj, "secret_key");
	}

	public String getAppId() {
		return appId;
	}

	public String getKey() {
		return consumerKey;
	}

	public String getSecretKey() {
		return secretConsumerKey;
	}

	@Override
	public String getSeq() {
		return null;
	}
	
	@Override
	public void setSeq(String seq) {
	}

}
