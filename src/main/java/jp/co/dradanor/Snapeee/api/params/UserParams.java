/*
 * Gathers the string keys for user profile fields, settings and notification switches as public
 * static final constants, and holds no state or methods. The values are compile-time constants
 * that get inlined into callers, so a changed value reaches other classes only when they are
 * recompiled. Most constant names are the upper-case form of their value; the two RECOMEND names
 * are the exceptions.
 */
package jp.co.dradanor.Snapeee.api.params;

public class UserParams {

	private static final long serialVersionUID = 1L;

	/**
	 * USERSEQ, TARGET_USERSEQ and HUB_USERSEQ are separate keys with separate strings, and none
	 * stands in for another.
	 */
	public static final String USERSEQ = "userseq";
	public static final String NAME = "name";
	public static final String USER_IMAGE_URL = "user_image_url";
	public static final String USER_FULL_URL = "user_full_url";
	public static final String POINT = "point";
	public static final String WEB_URL1 = "web_url1";
	public static final String WEB_URL2 = "web_url2";
	public static final String MEMO = "memo";
	public static final String USER_ID = "user_id";
	public static final String EMAIL = "email";
	/**
	 * PASSWORD, AUTHTOKEN, TOKEN and TOKEN_SECRET hold only key names, never the values sent under
	 * them.
	 */
	public static final String PASSWORD = "password";
	public static final String INVITE_CD = "invite_cd";
	public static final String TAGSEQ = "tagseq";
	public static final String VERSION = "version";
	public static final String CLIENT = "client";
	public static final String SNS_URL = "sns_url";
	public static final String AUTHTOKEN = "authtoken";
	public static final String TOKEN = "token";
	public static final String IDLIST = "idlist";
	public static final String NEWS_CNT_CURSOR = "news_cnt_cursor";
	public static final String USER_HOME_URL = "user_home_url";
	public static final String SNS_SETTINGS = "sns_settings";
	public static final String IS_USED = "is_used";
	public static final String LANGCD = "langcd";
	public static final String IS_WAKABA_USER = "is_wakaba_user";
	public static final String HUB_USERSEQ = "hub_userseq";
	public static final String IS_BUSINESS_USER = "is_business_user";
	public static final String IS_BUSINESS_TEST = "is_business_test";
	public static final String IS_SNS_CREATED = "is_sns_created";
	public static final String TOKEN_SECRET = "token_secret";
	public static final String IS_FOLLOW = "is_follow";
	public static final String USER_POINT = "user_point";
	public static final String USER_OFFICIAL_KBN = "user_official_kbn";
	public static final String RECOMMEND_KBN = "recommend_kbn";
	public static final String IS_RECOMMEND_FOLLOW = "is_recommend_follow";
	public static final String HASHTAG = "hashtag";
	public static final String SNS_ID = "sns_id";
	public static final String SNS_NM = "sns_nm";
	public static final String THEME_KBN = "theme_kbn";
	/**
	 * The four IS_PUSH_ keys form one group of switches, and the four IS_NEWS_ keys further down
	 * form a parallel group.
	 */
	public static final String IS_PUSH_SNAPEEE = "is_push_snapeee";
	public static final String IS_PUSH_COMMENT = "is_push_comment";
	public static final String IS_PUSH_FOLLOWER = "is_push_follower";
	/**
	 * The constant name is spelled RECOMEND but its key string is "is_push_recommend"; refer to it
	 * by the name as declared. IS_NEWS_RECOMEND likewise maps to "is_news_recommend".
	 */
	public static final String IS_PUSH_RECOMEND = "is_push_recommend";
	public static final String IS_FAVORITE = "is_favorite";
	public static final String IS_OFFICIAL = "is_official";
	public static final String IMAGE_KBN = "image_kbn";
	public static final String IS_EMAIL_NOTICE = "is_email_notice";
	public static final String IS_EMPTY_PASSWORD = "is_empty_password";
	public static final String TARGET_USERSEQ = "target_userseq";
	public static final String TEXT = "text";
	public static final String IS_ENABLE_SUMMARY = "is_enable_summary";
	public static final String IS_ENABLE_LINK = "is_enable_link";
	public static final String IS_NEWS_COMMENT = "is_news_comment";
	public static final String IS_NEWS_FOLLOWER = "is_news_follower";
	public static final String IS_NEWS_POINT = "is_news_point";
	public static final String IS_NEWS_RECOMEND = "is_news_recommend";

}
