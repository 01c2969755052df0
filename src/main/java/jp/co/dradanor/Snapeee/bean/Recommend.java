/*
 * Models one recommended user. Identity and account flags go into the UserManage base, while the
 * follow flag and a list of Snap thumbnails are kept here. JSON creation goes through newInstance,
 * which returns null on JSONException. The public no-arg constructor leaves every field at its
 * default, so thumbList is then null. setFollow lets the follow state change after parsing.
 */
package jp.co.dradanor.Snapeee.bean;

import java.util.ArrayList;

import jp.co.dradanor.Snapeee.bean.prototype.FollowManage;
import jp.co.dradanor.Snapeee.bean.prototype.UserManage;
import jp.co.dradanor.Snapeee.utility.JsonUtil;
import jp.co.dradanor.Snapeee.view.DLImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class Recommend extends UserManage implements FollowManage {
	/** リクメンドThumbの表示数 */ 
	public static final int THUMB_NUM = 4;
	private String userId;
	private boolean isFollow;
	private ArrayList<Snap> thumbList;

	/** サムネイル<Snap>のImageView配列 */
	private DLImageView[] imgViewAry;

	public Recommend(){
		super();
	}
	
	public static Recommend newInstance(JSONObject jsonObj){
		Recommend recommend = null;
		try {
			recommend = new Recommend(jsonObj);
		} catch (JSONException e) {}
		return recommend;
	}
	
	private Recommend(JSONObject jsonObj) throws JSONException {
		super();
		setUserSeq(getString(jsonObj, "userseq"));
		userId = getString(jsonObj, "user_id");
		setUserName(getString(jsonObj, "user_nm"));
		setUserImageUrl(getString(jsonObj, "user_image_url"));
		setUserOfficialKbn(getInt(jsonObj, "user_official_kbn"));
		setBusinessUser(getBoolean(jsonObj, "is_business_user"));
		setBusinessTest(getBoolean(jsonObj, "is_business_test"));
		isFollow = getBoolean(jsonObj, "is_follow");
    	// The entities value is passed as a string to JsonUtil.jsonStr2list, which converts each
    	// element with Snap.newInstance.
    	thumbList = JsonUtil.jsonStr2list(getString(jsonObj, "entities"), 
    			new JsonUtil.ConvertJson<Snap>(){
					@Override
					public Snap json2Bean(JSONObject jsonObj) {
						return Snap.newInstance(jsonObj);
					}
				});
	}

	@Override
	public String getSeq() {
		return getUserSeq();
	}
	@Override
	public void setSeq(String seq) {
		setUserSeq(seq);
	}
	public static int getThumbNum() {
		return THUMB_NUM;
	}
	public String getUserId() {
		return userId;
	}
	@Override
	public boolean isFollow() {
		return isFollow;
	}
	@Override
	public void setFollow(boolean isFollow) {
		this.isFollow = isFollow;
	}
	/**
	 * Returns the stored list itself, so changes made by a caller affect this Recommend.
	 */
	public ArrayList<Snap> getThumList(){
		return thumbList;
	}
	public DLImageView[] getImgViewAry() {
		return imgViewAry;
	}
	
}
