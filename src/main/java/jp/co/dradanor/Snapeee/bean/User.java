/*
 * Builds a user from a JSON object, putting userseq, the official kind, the three flags and the
 * image URL into the UserManage fields and keeping user_id and user_nm in its own fields. getSeq
 * and setSeq map to the inherited userSeq. The OFFICIALKBN constants are the kind values that
 * UserManage's icon and cover checks switch on.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.UserManage;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends UserManage {

	//公式区分
	public static final int OFFICIALKBN_COMPANY = 1;			//企業ユーザ
	public static final int OFFICIALKBN_TALENTUSER = 2;			//タレント
	public static final int OFFICIALKBN_POPULARUSER = 3;		//人気ユーザ
	public static final int OFFICIALKBN_ARTIST = 4;				//アーティスト

	private String snapseq;

	private String user_id;
	private String user_nm;

	public static User newInstance(JSONObject jsonObj){
		User self = null;
		try {
			self = new User(jsonObj);
		} catch (JSONException e) {
		}
		return self;
	}

	/**
	 * Absent keys yield null, 0 or false; user_nm is not copied into UserManage's userName, so it
	 * is not written to a Parcel.
	 */
	protected User(JSONObject item) throws JSONException{
		setUserSeq(getString(item, "userseq"));
		this.user_id = getString(item, "user_id");
		this.user_nm = getString(item, "user_nm");
		setUserOfficialKbn(getInt(item, "user_official_kbn"));
		setBusinessUser(getBoolean(item, "is_business_user"));
		setBusinessTest(getBoolean(item, "is_business_test"));
		setWakabaUser(getBoolean(item, "is_wakaba_user"));
		setUserImageUrl(getString(item, "user_image_url"));
	}

	@Override
	public String getSeq() {
		return getUserSeq();
	}

	@Override
	public void setSeq(String seq) {
		setUserSeq(seq);
	}

	public String getSnapseq(){
		return snapseq;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_nm() {
		return user_nm;
	}

	public void setUser_nm(String user_nm) {
		this.user_nm = user_nm;
	}


}
