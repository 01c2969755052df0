/*
 * Holds string keys, a user-name key and an is-shared flag key for each of five sharing services,
 * on top of those inherited from UserParams.
 */
package jp.co.dradanor.Snapeee.db.param;

import jp.co.dradanor.Snapeee.api.params.UserParams;

public class DBParams extends UserParams {
	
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
	
	// AU
	public static final String AU_USER_NAME = "au_user_name";
	public static final String IS_AU_SHARED = "is_au_shared";
	
}
