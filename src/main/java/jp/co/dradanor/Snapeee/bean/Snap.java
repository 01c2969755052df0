/*
 * Holds one posted snap parsed from a server JSON object: its author, visibility, push and comment
 * counts, hashtags, categories and attached item data. The factory methods parse through the
 * protected constructor and return null when parsing throws, so callers must null-check. Besides
 * the parsed data it carries paging state (a cursor and a completion listener) and a progress bar
 * reference for the view showing it; clear releases the bar and the comments. Helper methods turn
 * the visibility code and push data into drawable ids, string resource ids or display text.
 */
package jp.co.dradanor.Snapeee.bean;

import android.content.Context;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.prototype.FollowManage;
import jp.co.dradanor.Snapeee.bean.prototype.SnapManage;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.JsonUtil;
import jp.co.dradanor.Snapeee.utility.PushUtil;
import jp.co.dradanor.Snapeee.utility.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class Snap extends SnapManage implements FollowManage {
	/**
	 * Raw JSON the snap was built from; toString returns it, so it is null for snaps made with the
	 * no-argument constructor.
	 */
	private String jsonStr;

	private boolean isFollow;
	private String thumbImageUrl;
	private String title;
	private int private_kbn;
	private String elapsed_sec;
	private int push_cnt;
	private String push_user_nm;
	private int comment_cnt;
	/**
	 * The comments value is kept both as this raw string and parsed into the comments list.
	 */
	private String commentJsonStr;
	private ArrayList<Comment> comments;
	private List<String> hashtagArray;
	private Boolean jkawaii;
	private Boolean hotevent;
	private Boolean favorite;
	private int event_kbn;

	private List<Event> categories;

	private int feeling_id;
	private int pushself_feeling_id;

	public boolean showActionPopup;

	/*
	 * 商品情報
	 */
	private List<BusinessCategory> businessCategories;
	private String businessItemName;
	private String businessPrice;
	private String businessLink;
	private String businessItemseq;

	/**
	 * Item group entry from the business_categories array. It has no sequence id, so getSeq
	 * returns null and setSeq ignores its argument; newInstance returns null when the constructor
	 * throws JSONException.
	 */
	public static class BusinessCategory extends BeanManage {
		public static BusinessCategory newInstance(JSONObject jsonObj) {
			BusinessCategory retObj = null;
			try {
				retObj = new BusinessCategory(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return retObj;
		}

		private BusinessCategory(JSONObject jsonObj) throws JSONException {
			itemGroupId = getInt(jsonObj, "item_group_id");
			itemGroupName = getString(jsonObj, "item_group_nm");
		}

		private int itemGroupId;
		private String itemGroupName;

		@Override
		public String getSeq() {
			return null;
		}

		@Override
		public void setSeq(String seq) {
		}

		public int getItemGroupId() {
			return itemGroupId;
		}

		public String getItemGroupName() {
			return itemGroupName;
		}
	}

	public static Snap newInstance(String jsonObjStr) {
		Snap retObj = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonObjStr);
			retObj = newInstance(jsonObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retObj;
	}

	/**
	 * Unlike the String overload, a JSONException here is dropped without a stack trace and null
	 * is returned.
	 */
	public static Snap newInstance(JSONObject jsonObj) {
		Snap retObj = null;
		try {
			retObj = new Snap(jsonObj);
		} catch (JSONException e) {
		}
		return retObj;
	}

	public Snap() {

	}

	/**
	 * Reads every field in one pass. setUserOfficialKbn goes through the override below, so
	 * isAnalytics is settled during parsing. Elapsed time is stored already formatted by
	 * Tool.formatElapsedsec. Hashtags go through setHashtags, which leaves the list null when the
	 * value is null or empty.
	 */
	protected Snap(JSONObject jsonObj) throws JSONException {
		jsonStr = jsonObj.toString();
		setUserSeq(getString(jsonObj, "userseq"));
		setUserImageUrl(getString(jsonObj, "user_image_url"));
		setUserName(getString(jsonObj, "user_nm"));
		setUserOfficialKbn(getInt(jsonObj, "user_official_kbn"));
		setBusinessUser(getBoolean(jsonObj, "is_business_user"));
		setBusinessTest(getBoolean(jsonObj, "is_business_test"));
		setWakabaUser(getBoolean(jsonObj, "is_wakaba_user"));
		isFollow = getBoolean(jsonObj, "is_follow");
		setSnapSeq(getString(jsonObj, "snapseq"));
		setSnapImageUrl(getString(jsonObj, "snap_url"));
		thumbImageUrl = getString(jsonObj, "snap_thum_url");
		setSizeKbn(getInt(jsonObj, "size_kbn"));
		title = getString(jsonObj, "title");
		private_kbn = getInt(jsonObj, "private_kbn");
		elapsed_sec = Tool.formatElapsedsec(getString(jsonObj, "elapsed_sec"));
		push_cnt = getInt(jsonObj, "push_cnt");
		push_user_nm = getString(jsonObj, "push_user_nm");
		comment_cnt = getInt(jsonObj, "comment_cnt");
		commentJsonStr = getString(jsonObj, "comments");

		comments = JsonUtil.jsonStr2list(getString(jsonObj, "comments"),
				new JsonUtil.ConvertJson<Comment>() {
					@Override
					public Comment json2Bean(JSONObject jsonObj) {
						return Comment.newInstance(jsonObj);
					}
				});

		setHashtags(getString(jsonObj, "hashtags"));

		feeling_id = getInt(jsonObj, "feeling_id");
		pushself_feeling_id = getInt(jsonObj, "pushself_feeling_id");
		favorite = getBoolean(jsonObj, "is_favorite");
		
		categories = JsonUtil.jsonStr2list(getString(jsonObj, "categories"), 
				new JsonUtil.ConvertJson<Event>() {
			@Override
			public Event json2Bean(JSONObject jsonObj) {
				return Event.newInstance(jsonObj);
			}
		});

		businessItemName = getString(jsonObj, "item_nm");
		businessPrice = getString(jsonObj, "price");
		businessLink = getString(jsonObj, "link_url");
		businessItemseq = getString(jsonObj, "business_itemseq");
		businessCategories = JsonUtil.jsonStr2list(getString(jsonObj,
				"business_categories"), new JsonUtil.ConvertJson<BusinessCategory>() {
			@Override
			public BusinessCategory json2Bean(JSONObject jsonObj) {
				return BusinessCategory.newInstance(jsonObj);
			}
		});
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String toString() {
		return jsonStr;
	}

	@Override
	public String getSeq() {
		return getSnapSeq();
	}

	@Override
	public void setSeq(String seq) {
		setSnapSeq(seq);
	}

	/**
	 * True only for official codes 1 and 2; recomputed each time setUserOfficialKbn runs.
	 */
	public boolean isAnalytics = false;

	@Override
	protected void setUserOfficialKbn(int userOfficialKbn) {
		super.setUserOfficialKbn(userOfficialKbn);
		// 解析対象かどうか
		setAnalyticsFlg();
	}

	private void setAnalyticsFlg() {
		switch (getUserOfficialKbn()) {
		case 1:
		case 2:
			isAnalytics = true;
			break;
		default:
			isAnalytics = false;
		}
	}

	public String getThumbImageUrl() {
		return thumbImageUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getElapsed_sec() {
		return elapsed_sec;
	}

	/**
	 * Stores the raw value formatted, the same way the constructor does.
	 */
	public void setElapsed_sec(String elapsed_sec) {
		this.elapsed_sec = Tool.formatElapsedsec(elapsed_sec);
	}

	/**
	 * Maps feeling_id to a drawable through PushUtil; pushself_feeling_id is not used here.
	 */
	public int getFeelingIcon() {
		int retId = PushUtil.getFeelingIcon(feeling_id);
		return retId;
	}

	public int getPushself_feeling_id() {
		return pushself_feeling_id;
	}

	public void setPushself_feeling_id(int pushself_feeling_id) {
		this.pushself_feeling_id = pushself_feeling_id;
	}

	public int getPush_cnt() {
		return push_cnt;
	}

	public String getPush_user_nm() {
		return push_user_nm;
	}

	public int getCommentCnt() {
		return comment_cnt;
	}

	public String getCommentJsonStr() {
		return commentJsonStr;
	}

	public ArrayList<Comment> getComments() {
		return comments;
	}

	public List<String> getHashtags() {
		return hashtagArray;
	}

	/**
	 * Removes every space and then splits on commas, so "a, b ,c" becomes [a, b, c]. A trailing
	 * comma adds no empty last tag, because String.split drops trailing empty strings.
	 * Arrays.asList returns a fixed-size list, so callers cannot add or remove tags. Null or empty
	 * input leaves the previous list in place.
	 */
	public void setHashtags(String hashTags) {
		if (hashTags == null) {
			return;
		}
		if (hashTags.length() == 0) {
			return;
		}
		hashTags = hashTags.replaceAll(" ", "");
		hashtagArray = Arrays.asList(hashTags.split(","));
	}

	public Boolean isJkawaii() {
		return jkawaii;
	}

	public Boolean isHotevent() {
		return hotevent;
	}

	public Boolean isFavorite() {
		return favorite;
	}

	public void setFavorite(Boolean favorite) {
		this.favorite = favorite;
	}

	public void setPrivate_kbn(int private_kbn) {
		this.private_kbn = private_kbn;
	}

	public int getPrivate_kbn() {
		return private_kbn;
	}

	public int getEvent_kbn() {
		return event_kbn;
	}

	public List<Event> getCategories() {
		return categories;
	}

	public String getBusinessItemName() {
		return businessItemName;
	}

	public String getBusinessPrice() {
		return businessPrice;
	}

	public String getBusinessLink() {
		return businessLink;
	}

	public String getBusinessItemseq() {
		return businessItemseq;
	}

	public List<BusinessCategory> getBusinessCategories() {
		return businessCategories;
	}

	/**
	 * Paging cursor for loading snaps after this one; finishLoadBetween resets it to null.
	 */
	private String cursor;
	private OnFinishLoadBetween loadBetweenListener;

	public void setCursor(String cursor) {
		this.cursor = cursor;
	}

	public String getCursor() {
		return cursor;
	}

	public static interface OnFinishLoadBetween {
		public void onFinish();
	}

	public void setOnFinishLoadBetweenListener(OnFinishLoadBetween listener) {
		loadBetweenListener = listener;
	}

	/**
	 * The cursor is cleared before the listener runs, so the listener already sees no pending
	 * cursor.
	 */
	public void finishLoadBetween() {
		setCursor(null);
		if (loadBetweenListener != null) {
			loadBetweenListener.onFinish();
		}
	}

	private ProgressBar progressBar;
	private int progressMax = 0;
	private int progressIndex = 0;

	/**
	 * progressBar must not be null. The stored index and maximum are applied to the bar at once.
	 */
	public void setProgressBar(ProgressBar progressBar) {
		this.progressBar = progressBar;
		this.progressBar.setProgress(progressIndex);
		this.progressBar.setMax(progressMax);
	}

	/**
	 * Each comment clears itself before the list is emptied, and then the base class clears its
	 * own state.
	 */
	@Override
	public void clear() {
		progressBar = null;
		if (comments != null) {
			for (int i = 0; i < comments.size(); i++) {
				comments.get(i).clear();
			}
			comments.clear();
		}
		super.clear();
	}

	/**
	 * Visibility code 0 to 3 selects the public, follower, friend or private icon; any other code
	 * returns 0.
	 */
	public int getPrivateIcon() {
		int retId = 0;
		switch (this.private_kbn) {
		case 0:
			retId = R.drawable.post_icon_public;
			break;
		case 1:
			retId = R.drawable.tl_icon_follower;
			break;
		case 2:
			retId = R.drawable.tl_icon_friend;
			break;
		case 3:
			retId = R.drawable.tl_icon_private;
			break;
		default:
			retId = 0;
		}

		return retId;
	}

	/**
	 * Same code-to-resource mapping as getPrivateIcon, but for the label string.
	 */
	public int getPrivateText() {
		int retId = 0;
		switch (this.private_kbn) {
		case 0:
			retId = R.string.camera_post_privatesetting_publish;
			break;
		case 1:
			retId = R.string.camera_post_privatesetting_follower;
			break;
		case 2:
			retId = R.string.camera_post_privatesetting_follow;
			break;
		case 3:
			retId = R.string.camera_post_privatesetting_private;
			break;
		default:
			retId = 0;
		}

		return retId;
	}

	/**
	 * Returns null when push_cnt is 0 or less. A nonzero pushself_feeling_id means the host user
	 * pushed, so HostUser.USER_NM is named; otherwise push_user_nm is used. With a name and
	 * push_cnt 3, the user_cnt template gets that name and the count 2 for the other pushers. With
	 * push_cnt 1, only the name is filled in. Without a usable name, the cnt template shows the
	 * full count.
	 */
	public String getPushText(Context context) {
		String retStr = null;
		if (this.push_cnt > 0) {
			String pushedUser = null;
			if (this.pushself_feeling_id != 0) {
				pushedUser = HostUser.USER_NM;
			} else {
				pushedUser = getPush_user_nm();
			}
			if ((pushedUser != null) && (pushedUser.length() != 0)) {
				if (this.push_cnt != 1) {
					retStr = context
							.getString(R.string.tl_pushedtext_user_cnt);
					retStr = retStr.replace("{{pushedUser}}", pushedUser);
					retStr = retStr.replace("{{pushedCnt}}",
							String.valueOf(this.push_cnt - 1));
				} else {
					retStr = context.getString(R.string.tl_pushedtext_user);
					retStr = retStr.replace("{{pushedUser}}", pushedUser);
				}
			} else {
				retStr = context.getString(R.string.tl_pushedtext_cnt);
				retStr = retStr.replace("{{pushedCnt}}",
						String.valueOf(this.push_cnt));
			}
		}

		return retStr;
	}

	@Override
	public void setFollow(boolean is_follow) {
		isFollow = is_follow;
	}

	@Override
	public boolean isFollow() {
		return isFollow;
	}
}
