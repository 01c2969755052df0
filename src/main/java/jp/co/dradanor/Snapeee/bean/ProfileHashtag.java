/*
 * Parses one hashtag entry for the profile screen. The SnapList base reads its fields from the
 * same JSON first, then the tag, its name and its snap count are added. newInstance returns null
 * if parsing throws JSONException.
 */
package jp.co.dradanor.Snapeee.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * プロフィール画面のハッシュタグ
 */
public class ProfileHashtag extends SnapList {
	private String hashtag;
    private String hashtag_nm;
    private int snap_cnt;

    public static ProfileHashtag newInstance(JSONObject jsonObj) {
    	ProfileHashtag hashtag = null;
		try {
			hashtag = new ProfileHashtag(jsonObj);
		} catch (JSONException e) {}
		return hashtag;
	}

    private ProfileHashtag(JSONObject jsonObj) throws JSONException {
		super(jsonObj);
		hashtag = getString(jsonObj, "hashtag");
		hashtag_nm = getString(jsonObj, "hashtag_nm");
		snap_cnt = getInt(jsonObj, "snap_cnt");
	}

    public String getHashtag() {
		return hashtag;
	}

	public String getHashtag_nm() {
		return hashtag_nm;
	}

	public int getSnap_cnt() {
		return snap_cnt;
	}

}
