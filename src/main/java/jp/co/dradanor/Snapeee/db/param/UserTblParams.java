/*
 * Holds string keys for the user table, a user-name key and an is-shared flag key for each of
 * eight sharing services, on top of those inherited from UserParams. The values are literal
 * strings, so changing one changes which stored key is read or written.
 */
package jp.co.dradanor.Snapeee.db.param;

import jp.co.dradanor.Snapeee.api.params.UserParams;

public class UserTblParams extends UserParams {
	
	// TWITTER
	public static final String TWITTER_USER_NAME = "twitter_user_name";
	public static final String IS_TWITTWR_SHARED = "is_twittwr_shared";

	// FACEBOOK
	public static final String FACEBOOK_USER_NAME = "facebook_user_name";
	public static final String IS_FACEBOOK_SHARED = "is_facebook_shared";

	// MIXI
	public static final String MIXI_USER_NAME = "mixi_user_name";
	public static final String IS_MIXI_SHARED = "is_mixi_shared";

	// GREE
	public static final String GREE_USER_NAME = "gree_user_name";
	public static final String IS_GREE_SHARED = "is_gree_shared";
	
	// AMEBA 
	public static final String AMEBA_USER_NAME = "ameba_user_name";
	public static final String IS_AMEBA_SHARED = "is_ameba_shared";

	// SINA 
	public static final String SINA_USER_NAME = "sina_user_name";
	public static final String IS_SINA_SHARED = "is_sina_shared";

	// QZONE 
	public static final String QZONE_USER_NAME = "sina_user_name";
	public static final String IS_QZONE_SHARED = "is_qzone_shared";

	// REN REN
	public static final String RENREN_USER_NAME = "renren_user_name";
	public static final String IS_RENREN_SHARED = "is_renren_shared";

	/**
	 * Stands alone rather than in a per-service pair.
	 */
	public static final String AUTH_KEY = "auth_key";
	
}
