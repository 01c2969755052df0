/*
 * Represents an event tag parsed from JSON: its name, post text and URL, tagseq, two kbn numbers,
 * banner and cover URLs, share texts and link fields. It can be built from a raw JSON string or
 * from an already parsed JSONObject; the string form parses first and then delegates. tagseq
 * doubles as the sequence id through getSeq and setSeq.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Event extends BeanManage {
	
	/**
	 * Public int codes numbered 0 to 5 for callers to compare against; each value is distinct.
	 */
	public static final int GENRE = 0;
	public static final int SNAPEEE_CHANNEL = 1;
	public static final int JAPAN_KAWAII = 2;
	public static final int NEW_SNAP = 3;
	public static final int USER_PUSH = 4;
	public static final int OFFICAL_USER = 5;

	private String name;
	private String postText;
	private String postUrl;
	private String tagseq;
	private int eventKbn;
	private int officialKbn;
	private String bannerUrl;
	private String coverWevUrl;
	private String tw_text;
	private String fb_text;
	private String linkName;
	private String linkUrl;
	private String userUrl;
	
	/**
	 * Only a malformed string reaches this catch and prints a stack trace. A JSONException while
	 * reading fields is swallowed inside the JSONObject overload, which returns null without
	 * logging. Either way the caller gets null.
	 */
	public static Event newInstance(String jsonStr) {
		Event model = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			model = newInstance(jsonObj);
		} catch (JSONException e) {
			model = null;
			e.printStackTrace();
		}
		return model;
	}
	
	public static Event newInstance(JSONObject jsonObj) {
		Event model = null;
		try {
			model = new Event(jsonObj);
		} catch (JSONException e) {
			model = null;
		}
		return model;
	}

	private Event (JSONObject jsonObj) throws JSONException {
		name = getString(jsonObj, "name");
		postText = getString(jsonObj, "post_text");
		postUrl = getString(jsonObj, "post_url");
		tagseq = getString(jsonObj, "tagseq");
		eventKbn = getInt(jsonObj, "event_kbn");
		officialKbn = getInt(jsonObj, "official_kbn");
		bannerUrl = getString(jsonObj, "bnr_url");
		coverWevUrl = getString(jsonObj, "tmln_web_url");
		tw_text = getString(jsonObj, "tw_text");
		fb_text = getString(jsonObj, "fb_text");
		linkName = getString(jsonObj, "link_nm");
		linkUrl = getString(jsonObj, "link_url");
		userUrl = getString(jsonObj, "user_url");
		
		// Trimming runs only on a name that Utils.isNotEmpty accepts; for example, " Summer "
		// becomes "Summer".
		if (Utils.isNotEmpty(name)) {
			name = name.trim();
		}
	}

	@Override
	public String getSeq() {
		return tagseq;
	}
	
	@Override
	public void setSeq(String seq) {
		tagseq = seq;
	}
	
	public String getName() {
		return name;
	}

	public String getPostText() {
		return postText;
	}

	public String getPostUrl() {
		return postUrl;
	}

	public String getTagseq() {
		return tagseq;
	}

	public int getEventKbn() {
		return eventKbn;
	}
	
	public int getOfficialKbn() {
		return officialKbn;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	/**
	 * The getter is spelled Web while the field is coverWevUrl; both refer to the tmln_web_url
	 * value.
	 */
	public String getCoverWebUrl() {
		return coverWevUrl;
	}

	public String getShareTextTw() {
		return tw_text;
	}

	public String getShareTextFb() {
		return fb_text;
	}

	public String getLinkName() {
		return linkName;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public String getUserUrl() {
		return userUrl;
	}
	
}
