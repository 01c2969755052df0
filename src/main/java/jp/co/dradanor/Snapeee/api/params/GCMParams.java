/*
 * Names the string keys used in the content of a push notification. They cover who it concerns
 * (user, target user, business user flag, user ruby), what it points to (snap, tag, item, group,
 * link URL, object) and what it shows (title, content, message, icon, points). The class has no
 * behavior, so each constant is only the literal key it holds, and editing a value changes which
 * payload field it refers to.
 */
package jp.co.dradanor.Snapeee.api.params;

/**
 * PUSH通知の内容へのパラメータ定数
 * 
 */
public class GCMParams {
    private static final long serialVersionUID = 1L;

	/** ユーザーSEQ。 */
	public static final String USERSEQ = "userseq";
	/** アクションID。 */
	public static final String ACTION_ID = "action_id";
	/** メッセージ。 */
	public static final String MESSAGE = "message";
	/** グループID。 */
	public static final String GROUP_ID = "group_id";
	/** タグSEQ。 */
	public static final String TAGSEQ = "tagseq";
	/** スナップSEQ。 */
	public static final String SNAPSEQ = "snapseq";
	/** タイトル。 */
	public static final String TITLE = "title";
	/** 内容。 */
	public static final String CONTENT = "content";
	/** LINK_URL。 */
	public static final String LINK_URL = "link_url";
	/** アイコンURL。 */
	public static final String ICON_URL = "icon_url";
	/** スタンドアローンalertを出す（イベントスタンドなど）。 */
	public static final String IS_STAND = "is_stand";
	/** VB。 */
	public static final String VB = "vb";
	/** リンク先（?）。 */
	public static final String OBJECT = "object";
	/** ポイント。 */
	public static final String BP = "bp";
	/** ビジネスユーザーか否か。 */
	public static final String BUSINESS_USER = "business_user";
	/** アイテムSEQ。 */
	public static final String ITEMSEQ = "itemseq";
	/** 対象ユーザーSEQ。 */
	public static final String TARGET_USERSEQ = "target_userseq";
	/** ユーザールビ */
	public static final String USER_RUBY = "user_ruby";
}
