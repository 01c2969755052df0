/*
 * Models one comment on top of the SnapManage user and image fields, either parsed from JSON or
 * built directly from snap data as a heading row. Both paths decide whether a reply is possible by
 * comparing the author's userseq with HostUser.USERSEQ. Only the direct constructor marks the
 * object as a snap title.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.SnapManage;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends SnapManage {

	/**
	 * Public, mutable fields that other code reads and writes directly; isDelete starts false and
	 * nothing in this class changes it.
	 */
	public boolean isDelete = false;
	public String comment_snap_url;

	private String commentseq;
	private String comment;
	private String elapsed_sec;
	private String reply_commentseq;
	private String reply_userseq;
	private String reply_user_nm;
	
	private boolean isPossibleReply = false;
	private boolean isSnapTitle = false;
	
	
	/**
	 * Builds the heading row for the snap itself. elapsedSaec is stored as given and is not passed
	 * through Tool.formatElapsedsec. No commentseq is assigned, so getSeq returns null until
	 * setSeq is called.
	 */
	public Comment(String userSeq, String userNm, String userUrl, String snapUrl, String snapThumUrl, int sizeKbn, String comment, String elapsedSaec) {
		setUserSeq(userSeq);
		setUserName(userNm);
		setUserImageUrl(userUrl);
		comment_snap_url = snapUrl;
		setSnapImageUrl(snapThumUrl);
		setSizeKbn(sizeKbn);
		this.comment = comment;
		this.elapsed_sec = elapsedSaec;
		// 自分以外が投稿したSnapの場合はコメント返信可能
		if (!getUserSeq().equals(HostUser.USERSEQ)) isPossibleReply = true;
		// Only this constructor sets the flag; comments built from JSON keep isSnapTitle false.
		isSnapTitle = true;
	}
	
	public static Comment newInstance(JSONObject jsonObj) {
		Comment model = null;
		try {
			model = new Comment(jsonObj);
		} catch (JSONException e) {
			model = null;
		}
		return model;
	}
	
	private Comment (JSONObject jsonObj) throws JSONException {
		commentseq = getString(jsonObj, "commentseq");
		comment = getString(jsonObj, "comment");
		// The JSON value is formatted once here with Tool.formatElapsedsec, so getElapsed_sec
		// returns the formatted text, not the raw field.
		elapsed_sec = Tool.formatElapsedsec(getString(jsonObj, "elapsed_sec"));
		setSizeKbn(getInt(jsonObj, "size_kbn"));
		setUserSeq(getString(jsonObj, "userseq"));
		setUserImageUrl(getString(jsonObj, "user_image_url"));
		setUserName(getString(jsonObj, "user_nm"));
		setUserOfficialKbn(getInt(jsonObj, "user_official_kbn"));
		setBusinessUser(getBoolean(jsonObj, "is_business_user"));
		setBusinessTest(getBoolean(jsonObj, "is_business_test"));
		// The three reply_ fields are stored exactly as read, with no check that they agree with
		// one another.
		reply_commentseq = getString(jsonObj, "reply_commentseq");
		reply_userseq = getString(jsonObj, "reply_userseq");
		reply_user_nm = getString(jsonObj, "reply_user_nm");
		// comment_snap_url goes into the public field while the thumbnail URL goes through
		// setSnapImageUrl, so a comment carries both image URLs.
		comment_snap_url = getString(jsonObj, "comment_snap_url");
		setSnapImageUrl(getString(jsonObj, "comment_snap_thum_url"));
		// 自分以外が投稿したSnapの場合はコメント返信可能
		if (!getUserSeq().equals(HostUser.USERSEQ)) isPossibleReply = true;
	}
	
	/**
	 * The sequence id is commentseq, so getSeq and getCommentseq return the same value.
	 */
	@Override
	public String getSeq() {
		return commentseq;
	}
	
	@Override
	public void setSeq(String seq) {
		commentseq = seq;
	}
	
	public String getComment() {
		return comment;
	}

	public String getElapsed_sec() {
		return elapsed_sec;
	}

	public String getReply_commentseq() {
		return reply_commentseq;
	}

	public String getReply_user_nm() {
		return reply_user_nm;
	}

	public String getReply_userseq() {
		return reply_userseq;
	}

	public String getCommentseq() {
		return commentseq;
	}

	public String getComment_snap_url() {
		return comment_snap_url;
	}

	public boolean isPossibleReply() {
		return isPossibleReply;
	}
	
	public boolean isSnapTitle() {
		return isSnapTitle;
	}
	
}
