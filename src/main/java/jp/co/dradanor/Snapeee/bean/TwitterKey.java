/*
 * Carries one Twitter OAuth exchange: the OAuthAuthorization and snsId fixed at construction, plus
 * the request token and verifier filled in later through setters.
 */
package jp.co.dradanor.Snapeee.bean;

import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;

/**
 * ユーザ情報キー保持Bean
 */
public class TwitterKey {
	/**
	 * Stays null until setReq is called; the fields are public, so they can also be set directly.
	 */
	public RequestToken req = null;
	public OAuthAuthorization oauth = null;

	//OAuth認証のverifer
	public String verifer = "";
	//snsId
	public int snsId = 0;

	public TwitterKey(OAuthAuthorization oauth, int snsId) {
		super();
		this.oauth = oauth;
		this.snsId = snsId;
	}

	public RequestToken getReq() {
		return req;
	}

	public void setReq(RequestToken req) {
		this.req = req;
	}

	public OAuthAuthorization getOauth() {
		return oauth;
	}

	public String getVerifer() {
		return verifer;
	}

	public void setVerifer(String verifer) {
		this.verifer = verifer;
	}

	public int getSnsId() {
		return snsId;
	}
}
