/*
 * Wraps one advertising banner read from JSON: its banner and site URLs, an ad_kbn number and a
 * key. It also holds a save name, which a caller sets afterwards and which is never read from
 * JSON.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;

import org.json.JSONException;
import org.json.JSONObject;

public class AdBanner extends BeanManage {

	private String bannerUrl;
	private String siteUrl;
	private int adKbn;
	private String key;
	private String imageSaveName;
	
	/**
	 * Returns null instead of throwing if any read raises JSONException, so callers must check for
	 * null.
	 */
	public static AdBanner newInstance(JSONObject jsonObj) {
		AdBanner model = null;
		try {
			model = new AdBanner(jsonObj);
		} catch (JSONException e) {
			model = null;
		}
		return model;
	}

	private AdBanner (JSONObject jsonObj) throws JSONException {
		bannerUrl = getString(jsonObj, "banner_url");
		adKbn = getInt(jsonObj, "ad_kbn");
		key = getString(jsonObj, "key");
		siteUrl = getString(jsonObj, "site_url");
	}

	/**
	 * Banners have no sequence id: getSeq always returns null and setSeq discards its argument.
	 */
	@Override
	public String getSeq() {
		return null;
	}
	
	@Override
	public void setSeq(String seq) {
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public int getAdKbn() {
		return adKbn;
	}

	public String getKey() {
		return key;
	}
	
	/**
	 * This is the only way imageSaveName gets a value; until it is called, getImageSaveName
	 * returns null.
	 */
	public void setSaveName(String name) {
		imageSaveName = name;
	}

	public String getImageSaveName() {
		return imageSaveName;
	}

	public String getSiteUrl() {
		return siteUrl;
	}
	
}
