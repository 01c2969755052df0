/*
 * Per-SNS posting settings read from JSON: whether links and summaries are enabled, the SNS id and
 * name, and the post target id. newInstance returns null when parsing throws.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;

import org.json.JSONException;
import org.json.JSONObject;

public class SnsSettings extends BeanManage {

	/**
	 * These defaults hold only until the constructor overwrites every field from JSON.
	 */
	private boolean isEnableLink = false;
	private boolean isEnableSummary = false;
	private String  snsId = "";
	private String  snsNm = "";
	private String postTargetId = "";

	/**
	 * SNS用インスタンス生成メソッド
	 * @param jsonObj
	 * @return SnsSettings
	 */
	public static SnsSettings newInstance(JSONObject jsonObj) {
		SnsSettings retObj = null;
		try {
			retObj = new SnsSettings(jsonObj);
		} catch (JSONException e) {
		}
		return retObj;
	}

	/**
	 * コンストラクタ
	 * @param jsonObj
	 * @throws JSONException
	 */
	private SnsSettings(JSONObject jsonObj) throws JSONException {
		  isEnableLink = getBoolean(jsonObj, "is_enable_link");
	      isEnableSummary = getBoolean(jsonObj, "is_enable_summary");
	      snsId = getString(jsonObj, "sns_id");
	      snsNm = getString(jsonObj, "sns_nm");
	      postTargetId = getString(jsonObj, "post_target_id");
	}	
		
	public boolean isEnableLink() {
		return isEnableLink;
	}

	public boolean isEnableSummary() {
		return isEnableSummary;
	}

	public String getSnsId() {
		return snsId;
	}

	public String getSnsNm() {
		return snsNm;
	}

	public String getPostTargetId() {
		return postTargetId;
	}

	/**
	 * These settings have no sequence id: getSeq returns null and setSeq ignores its argument.
	 */
	@Override
	public String getSeq() {
		return null;
	}

	@Override
	public void setSeq(String seq) {
	}
}
