/*
 * Builds a user profile from a server JSON object. Account identity and flags go into the
 * UserManage base, and counts, links and relationship flags go into this class's own fields.
 * Creation goes through newInstance, which returns null when parsing throws JSONException, so
 * callers must check for null. The constructor also parses embedded recommended items for official
 * accounts and derives the default-home flag from the home URL. After construction, only memo,
 * follow, block, seq and the default-home flag can change.
 */
package jp.co.dradanor.Snapeee.bean;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.dradanor.Snapeee.bean.prototype.FollowManage;
import jp.co.dradanor.Snapeee.bean.prototype.UserManage;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends UserManage implements FollowManage {
	private String user_id;
	/** ユーザホームURL */
	private String user_home_url;
	/** ユーザオリジナルURL */
	private String user_full_url;
	/** フォロー数 */
	private int follow_cnt;
	/** フォロワー数 */
	private int follower_cnt;
	/** スナップ数 */
	private int snap_cnt;
	/** 自己紹介 */
	private String memo;
	/** 招待コード */
	private String invite_cd;
	/** 外部リンクURL */
	private String web_url1;
	/** 外部リンクURL */
	private String web_url2;
	/** FacebookID */
	private String ext_fb_id;
	/** 外部リンクURL */
	private String ext_fb_url;
	/** 外部リンクURL */
	private String ext_tw_url;
	/** 外部リンクURL */
	private String ext_mx_url;
	/** 外部リンクURL */
	private String ext_gr_url;
	/** 外部リンクURL */
	private String ext_rr_url;
	/** 外部リンクURL */
	private String ext_sw_url;
	/** 外部リンクURL */
	private String ext_am_url;
	/** フォロー関係 */
	private boolean is_follow;
	/** フォロワー関係 */
	private boolean is_follow_me;
	/** 非公開 */
	private boolean is_private;
	/** ブロック関係 */
	private boolean is_block;
	/** デフォルトホーム */
	private boolean isDefaultHome = false;
	/** お勧め商品 */
	private BusinessList recommendItems;

	/**
	 * Swallows JSONException, so a malformed recommend_items string yields null here rather than a
	 * partly filled Profile.
	 */
	public static Profile newInstance(JSONObject jsonObj){
		Profile profile = null;
		try {
			profile = new Profile(jsonObj);
		} catch (JSONException e) {}
		return profile;
	}

	private Profile(JSONObject jsonObj) throws JSONException{
		super();
		setUserSeq(getString(jsonObj, "userseq"));
		setUserImageUrl(getString(jsonObj, "user_image_url"));
		user_id = getString(jsonObj, "user_id");
		setUserName(getString(jsonObj, "user_nm"));
		setBusinessTest(getBoolean(jsonObj, "is_business_test"));
		setBusinessUser(getBoolean(jsonObj, "is_business_user"));
		setWakabaUser(getBoolean(jsonObj, "is_wakaba_user"));
		setUserOfficialKbn(getInt(jsonObj, "user_official_kbn"));
		memo = getString(jsonObj, "memo");
		invite_cd = getString(jsonObj, "invite_cd");
		user_home_url = getString(jsonObj, "user_home_url");
		user_full_url = getString(jsonObj, "user_full_url");
		follow_cnt = getInt(jsonObj, "follow_cnt");
		follower_cnt = getInt(jsonObj, "follower_cnt");
		snap_cnt = getInt(jsonObj, "snap_cnt");
		web_url1 = getString(jsonObj, "web_url1");
		web_url2 = getString(jsonObj, "web_url2");
		ext_fb_id = getString(jsonObj, "ext_fb_id");
		ext_fb_url = getString(jsonObj, "ext_fb_url");
		ext_tw_url = getString(jsonObj, "ext_tw_url");
		ext_mx_url = getString(jsonObj, "ext_mx_url");
		ext_gr_url = getString(jsonObj, "ext_gr_url");
		ext_rr_url = getString(jsonObj, "ext_rr_url");
		ext_sw_url = getString(jsonObj, "ext_sw_url");
		ext_am_url = getString(jsonObj, "ext_am_url");
		is_follow = getBoolean(jsonObj, "is_follow");
		is_follow_me = getBoolean(jsonObj, "is_follow_me");
		is_private = getBoolean(jsonObj, "is_private");
		is_block = getBoolean(jsonObj, "is_block");
		// Recommended items are read only when user_official_kbn is 1. For any other value
		// recommendItems stays null, as it also does when the string is empty. The string is
		// parsed as a nested JSON object, so invalid JSON here aborts the whole constructor.
		if (getUserOfficialKbn() == 1) {
			String recommendItemsStr = getString(jsonObj, "recommend_items");
			if (Utils.isNotEmpty(recommendItemsStr)) {
				JSONObject recommendItemsJson = new JSONObject(recommendItemsStr);
				recommendItems = BusinessList.newInstance(recommendItemsJson);
			}
		}

		// デフォルトホームの判定
		if (Utils.isNotEmpty(user_home_url)) {
			// The pattern holds no regex metacharacters, so find() is a plain substring test. A
			// home URL such as .../DEFAULT_USER_HOME.png sets the flag, and any other URL leaves
			// it false.
			String defaultHome = "DEFAULT_USER_HOME";
			Pattern p = Pattern.compile(defaultHome);
			Matcher m = p.matcher(user_home_url);
			if (m.find()) {
				isDefaultHome = true;
			}
		}
	}

	/**
	 * The generic seq is the user sequence itself, and setSeq writes that same value.
	 */
	@Override
	public String getSeq() {
		return getUserSeq();
	}
	@Override
	public void setSeq(String seq) {
		setUserSeq(seq);
	}

	public String getUserId() {
		return user_id;
	}
	public String getUserHomeUrl() {
		return user_home_url;
	}
	public String getUserFullUrl() {
		// Falls back to the user image URL when no full-size URL was sent, so the result is null
		// or empty only if both are missing.
		if (user_full_url==null || user_full_url.length()==0) {
			return getUserImageUrl();
		}
		return user_full_url;
	}
	public int getFollowCnt() {
		return follow_cnt;
	}
	public int getFollowerCnt() {
		return follower_cnt;
	}
	public int getSnapCnt() {
		return snap_cnt;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getInvite_cd() {
		return invite_cd;
	}
	public String getWebUrl1() {
		return web_url1;
	}
	public String getWebUrl2() {
		return web_url2;
	}

	public String getFacebookId() {
		return ext_fb_id;
	}
	public String getExtFacebookUrl() {
		return ext_fb_url;
	}
	public String getExtTwitterUrl() {
		return ext_tw_url;
	}
	public String getExtMixiUrl() {
		return ext_mx_url;
	}
	public String getExtGreeUrl() {
		return ext_gr_url;
	}
	public String getExtRenrenUrl() {
		return ext_rr_url;
	}
	public String getExtSinaUrl() {
		return ext_sw_url;
	}
	public String getExtAmebaUrl() {
		return ext_am_url;
	}

	/**
	 * Facebook, Twitter等ソーシャルの URLリスト取得
	 * 存在する場合のみ取得対象となる
	 */
	public HashMap<Integer, String> getUrlList() {
		// Each non-empty social URL goes in under a fixed integer key, for example the Facebook
		// URL under 30 and the Twitter URL under 10. HashMap does not keep insertion order, so
		// callers that need an order must sort by key.
		HashMap<Integer, String> urlList = new HashMap<Integer, String>();
		if (ext_fb_url!=null && ext_fb_url.length()!=0) urlList.put(30, ext_fb_url);
		if (ext_tw_url!=null && ext_tw_url.length()!=0) urlList.put(10, ext_tw_url);
		if (ext_mx_url!=null && ext_mx_url.length()!=0) urlList.put(20, ext_mx_url);
		if (ext_gr_url!=null && ext_gr_url.length()!=0) urlList.put(50, ext_gr_url);
		if (ext_rr_url!=null && ext_rr_url.length()!=0) urlList.put(90, ext_rr_url);
		if (ext_sw_url!=null && ext_sw_url.length()!=0) urlList.put(100, ext_sw_url);
		if (ext_am_url!=null && ext_am_url.length()!=0) urlList.put(80, ext_am_url);
		// With no links at all the method returns null, not an empty map, so callers must check
		// for null before iterating.
		if (urlList.size()==0) {
			urlList.clear();
			urlList = null;
		}
		return urlList;
	}

	@Override
	public void setFollow(boolean is_follow) {
		this.is_follow = is_follow;
	}
	@Override
	public boolean isFollow() {
		return is_follow;
	}

	/**
	 * フォローされているかどうか
	 */
	public boolean isFollow_me() {
		return is_follow_me;
	}

	public boolean isPrivate() {
		return is_private;
	}
	public boolean isBlock() {
		return is_block;
	}

	public void setBlock(boolean block){
		this.is_block = block;
	}

	public BusinessList getRecommendItems() {
		return recommendItems;
	}

	/**
	 * Overrides the flag that the constructor derived from user_home_url. isDefaultCover reads the
	 * same field.
	 */
	public void setDefaultCover(boolean isDefaultHome) {
		this.isDefaultHome = isDefaultHome;
	}

	public boolean isDefaultCover() {
		return isDefaultHome;
	}

}
