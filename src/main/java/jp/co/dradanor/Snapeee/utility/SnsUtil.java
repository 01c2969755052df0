/*
 * Maps the numeric SNS IDs declared here to display resources, login activities, invite URLs and
 * API parameters. An instance builds a map of SnsResource records in its constructor, while the
 * static switch methods and static icon maps answer the same kinds of questions without an
 * instance. The Pictline IDs share the Facebook, Twitter and GREE records in the instance map, but
 * the static lookups know only the base IDs. getParam turns the result Intent of a login activity
 * into Params, choosing token fields by its sns_id extra.
 */
package jp.co.dradanor.Snapeee.utility;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.sns.AbstractSnsLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.AmebaLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.FacebookLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.GreeLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.MixiLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.QzoneLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.RenRenLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.SinaLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.TwitterLoginActivity;
import jp.co.dradanor.Snapeee.api.params.Params;

/**
 * SNSの各種定数クラス
 *
 */
public class SnsUtil {
	public static final String SINA_CONSUMER_KEY	= "";

	/**
	 * The IDs are plain int codes used as switch labels and map keys, so each must stay unique;
	 * the Pictline variants are the base ID plus 90 or 100 (30 to 120, 10 to 130, 50 to 150).
	 */
	public static final int SNS_ID_TWITTER = 10; 					// Twitter
	public static final int SNS_ID_MIXI = 20; 						// Mixi
	public static final int SNS_ID_FACEBOOK = 30; 					// Facebook
	public static final int SNS_ID_AU_SMART = 70;
	public static final int SNS_ID_GREE = 50; 						// GREE
	public static final int SNS_ID_PICTLINE = 60; 					// Pictline

	public static final int SNS_ID_PICTLINE_FACEBOOK = 120; 		// Pictline
	public static final int SNS_ID_PICTLINE_TWITTER = 130; 			// Pictline
	public static final int SNS_ID_PICTLINE_GREE = 150; 			// Pictline

	public static final int SNS_ID_AMEBA = 80; 						// アメーバ
	public static final int SNS_ID_RENREN = 90; 					// 人人
	public static final int SNS_ID_SINA = 100; 						// 新浪微客
	public static final int SNS_ID_QZONE = 110; 					// QQ空間

	// SNSごとのリソース
	private HashMap<Integer, SnsResource> snsResource;

	/**
	 * コンストラクタ
	 */
	public SnsUtil() {
		// A new map is built per SnsUtil instance, so instances do not share their records.
		snsResource = new HashMap<Integer, SnsResource>();
		final SnsResource facebook
			= new SnsResource(SNS_ID_FACEBOOK, R.string.sns_facebook, R.drawable.sns_icon_facebook_on, R.drawable.sns_icon_facebook_off, R.drawable.sns_icon_facebook_key, FacebookLoginActivity.class);
		snsResource.put(SNS_ID_FACEBOOK, facebook);
		// The Pictline Facebook key reuses the same record, so a lookup with 120 returns a
		// resource whose snsId is 30, not 120.
		snsResource.put(SNS_ID_PICTLINE_FACEBOOK, facebook);

		final SnsResource twitter
			= new SnsResource(SNS_ID_TWITTER, R.string.sns_twitter, R.drawable.sns_icon_twitter_on, R.drawable.sns_icon_twitter_off, R.drawable.sns_icon_twitter_key, TwitterLoginActivity.class);
		snsResource.put(SNS_ID_TWITTER, twitter);
		// The same sharing applies here: key 130 yields the Twitter record with snsId 10.
		snsResource.put(SNS_ID_PICTLINE_TWITTER, twitter);

		final SnsResource gree
			= new SnsResource(SNS_ID_GREE, R.string.sns_gree, R.drawable.sns_icon_gree_on, R.drawable.sns_icon_gree_off, R.drawable.sns_icon_gree_key, GreeLoginActivity.class);
		snsResource.put(SNS_ID_GREE, gree);
		// Key 150 yields the GREE record with snsId 50.
		snsResource.put(SNS_ID_PICTLINE_GREE, gree);


		final SnsResource mixi
			= new SnsResource(SNS_ID_MIXI, R.string.sns_mixi, R.drawable.sns_icon_mixi_on, R.drawable.sns_icon_mixi_off, R.drawable.sns_icon_mixi_key, MixiLoginActivity.class);
		// Mixi, Ameba and the Chinese services have no Pictline alias, so only their base ID is a
		// key.
		snsResource.put(SNS_ID_MIXI, mixi);

		final SnsResource ameba
			= new SnsResource(SNS_ID_AMEBA, R.string.sns_ameba, R.drawable.sns_icon_ameba_on, R.drawable.sns_icon_ameba_off, R.drawable.sns_icon_ameba_key, AmebaLoginActivity.class);
		snsResource.put(SNS_ID_AMEBA, ameba);

		// 中国：RENREN(人人)
		final SnsResource renren
			= new SnsResource(SNS_ID_RENREN, R.string.sns_renren, R.drawable.sns_icon_renren_on, R.drawable.sns_icon_renren_off, R.drawable.sns_icon_renren_key, RenRenLoginActivity.class);
		snsResource.put(SNS_ID_RENREN, renren);

		// 中国：SINA(新浪微博)
		final SnsResource sina
			= new SnsResource(SNS_ID_SINA, R.string.sns_sina, R.drawable.sns_icon_weibo_on, R.drawable.sns_icon_weibo_off, R.drawable.sns_icon_weibo_key, SinaLoginActivity.class);
		snsResource.put(SNS_ID_SINA, sina);

		// 中国：QZONE(QQ空間)
		final SnsResource qzone
			= new SnsResource(SNS_ID_QZONE, R.string.sns_qzone, R.drawable.sns_icon_qzone_on, R.drawable.sns_icon_qzone_off, R.drawable.sns_icon_qzone_key, QzoneLoginActivity.class);
		snsResource.put(SNS_ID_QZONE, qzone);

	}

	/**
	 * snsResource一覧を返却
	 *
	 * @return
	 */
	public HashMap<Integer, SnsResource> getSnsResource() {
		// Returns the field itself, so changes a caller makes to this map are seen by every later
		// caller of the same instance.
		return snsResource;
	}

	/**
	 * Non-static inner class with a private constructor, so records are created only inside
	 * SnsUtil; each one bundles the name string ID, the on, off and key icon drawables and the
	 * login activity class for one SNS.
	 */
	public class SnsResource {
		public int snsId;
		public int nameId;
		public int iconOn;
		public int iconOff;
		public int iconKey;
		public Class<?> loginActivity;

		private SnsResource(int snsId, int nameId, int iconOn, int iconOff, int iconKey, Class<?> loginActivity) {
			this.snsId = snsId;
			this.nameId = nameId;
			this.iconOn = iconOn;
			this.iconOff = iconOff;
			this.iconKey = iconKey;
			this.loginActivity = loginActivity;
		}
	}


	/**
	 * Returns the string resource ID for a base SNS ID, or 0 when no case matches, for example for
	 * the Pictline IDs or SNS_ID_AU_SMART (70).
	 */
	public static int getSnsNameId(int snsId) {
		int id = 0;
		switch (snsId) {
		case SnsUtil.SNS_ID_TWITTER:
			id = R.string.sns_twitter;
			break;
		case SnsUtil.SNS_ID_MIXI:
			id = R.string.sns_mixi;
			break;
		case SnsUtil.SNS_ID_FACEBOOK:
			id = R.string.sns_facebook;
			break;
		case SnsUtil.SNS_ID_GREE:
			id = R.string.sns_gree;
			break;

		case SnsUtil.SNS_ID_AMEBA:
			id = R.string.sns_ameba;
			break;

		case SnsUtil.SNS_ID_RENREN:
			id = R.string.sns_renren;
			break;
		case SnsUtil.SNS_ID_SINA:
			id = R.string.sns_sina;
			break;
		case SnsUtil.SNS_ID_QZONE:
			id = R.string.sns_qzone;
			break;
		}
		return id;
	}


	/**
	 * The raw Class local lets each concrete login class be assigned without casts; the
	 * suppression covers that unchecked return.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public static Class<? extends AbstractSnsLoginActivity> getLoginClass(int snsId) {
		// Stays null when no case matches, so callers get null for IDs such as 120 or 70.
		Class c = null;

		switch (snsId) {
		case SnsUtil.SNS_ID_TWITTER:
			c = TwitterLoginActivity.class;
			break;
		case SnsUtil.SNS_ID_MIXI:
			c = MixiLoginActivity.class;
			break;
		case SnsUtil.SNS_ID_FACEBOOK:
			c = FacebookLoginActivity.class;
			break;
		case SnsUtil.SNS_ID_GREE:
			c = GreeLoginActivity.class;
			break;

		case SnsUtil.SNS_ID_AMEBA:
			c = AmebaLoginActivity.class;
			break;

		case SnsUtil.SNS_ID_RENREN:
			c = RenRenLoginActivity.class;
			break;
		case SnsUtil.SNS_ID_SINA:
			c = SinaLoginActivity.class;
			break;
		case SnsUtil.SNS_ID_QZONE:
			c = QzoneLoginActivity.class;
			break;
		}
		return c;
	}


	/**
	 * Every ID without its own case, including Twitter, Ameba, Sina and QZone, falls through to
	 * the Twitter invite URL.
	 */
	public static String getInviteUrl(Context context, int snsId) {
		String url;

		switch (snsId) {
		case SnsUtil.SNS_ID_MIXI:
			url = context.getString(R.string.url_invite_mixi);
			break;
		case SnsUtil.SNS_ID_FACEBOOK:
			url = context.getString(R.string.url_invite_facebook);
			break;
		case SnsUtil.SNS_ID_GREE:
			url = context.getString(R.string.url_invite_gree);
			break;

		case SnsUtil.SNS_ID_RENREN:
			url = context.getString(R.string.url_invite_renren);
			break;

		default:
			url = context.getString(R.string.url_invite_twitter);
		}
		return url;
	}


	/**
	 * Builds the request parameters from a login result Intent; sns_id is always added, and the
	 * other keys depend on which case the ID selects.
	 */
	public static Params getParam(Intent data) {
		Params params = new Params();
		// A missing extra reads as 0, which matches no case, so the result then holds only sns_id
		// "0".
		int snsId = data.getIntExtra("sns_id", 0);
		params.put("sns_id", String.valueOf(snsId));
		String screenName;

		switch (snsId) {
		case SnsUtil.SNS_ID_TWITTER:
			// Only Twitter sends a screen name, read from the user_nm extra and stored under the
			// same key.
			screenName = data.getStringExtra("user_nm");
			params.put("token", data.getStringExtra("oauth_token"));
			params.put("token_secret", data.getStringExtra("oauth_token_secret"));
			params.put("user_nm", screenName);
			break;
		case SnsUtil.SNS_ID_MIXI:
			params.put("token", data.getStringExtra("oauth_token"));
			params.put("token_secret", data.getStringExtra("oauth_token_secret"));
			break;
		case SnsUtil.SNS_ID_FACEBOOK:
			// Facebook sends a fixed permission_kbn of "10" and a token without a secret.
			params.put("permission_kbn", "10");
			params.put("token", data.getStringExtra("oauth_token"));
			break;

		case SnsUtil.SNS_ID_AU_SMART:
			params.put("token", data.getStringExtra("oauth_token"));
			params.put("token_secret", data.getStringExtra("oauth_token_secret"));
			break;

		case SnsUtil.SNS_ID_GREE:
			params.put("token", data.getStringExtra("oauth_token"));
			params.put("token_secret", data.getStringExtra("oauth_token_secret"));
			break;

		case SnsUtil.SNS_ID_AMEBA:
			params.put("token", data.getStringExtra("oauth_token"));
			params.put("token_secret", data.getStringExtra("oauth_token_secret"));
			break;

		case SnsUtil.SNS_ID_RENREN:
			params.put("token", data.getStringExtra("oauth_token"));
			params.put("token_secret", data.getStringExtra("oauth_token_secret"));
			break;
		case SnsUtil.SNS_ID_SINA:
			// Sina and QZone send a user_id taken from the uid extra instead of a token secret.
			params.put("token", data.getStringExtra("oauth_token"));
			params.put("user_id", data.getStringExtra("uid"));
			break;
		case SnsUtil.SNS_ID_QZONE:
			params.put("token", data.getStringExtra("oauth_token"));
			params.put("user_id", data.getStringExtra("uid"));
			break;

		}
		return params;
	}

	/**
	 * Double-brace initialization makes each of these three maps an anonymous HashMap subclass
	 * filled once at class load; they hold only the eight base IDs, so get() returns null for
	 * Pictline or AU_SMART IDs.
	 */
	public static final HashMap<Integer, Integer> SNS_ICON_OFF = new HashMap<Integer, Integer>() {
		{
			put(SNS_ID_TWITTER, R.drawable.sns_icon_twitter_off);
			put(SNS_ID_MIXI, R.drawable.sns_icon_mixi_off);
			put(SNS_ID_FACEBOOK, R.drawable.sns_icon_facebook_off);
			put(SNS_ID_GREE, R.drawable.sns_icon_gree_off);
			put(SNS_ID_AMEBA, R.drawable.sns_icon_ameba_off);
			put(SNS_ID_RENREN, R.drawable.sns_icon_renren_off);
			// Sina is drawn with the weibo icons, as in the instance map.
			put(SNS_ID_SINA, R.drawable.sns_icon_weibo_off);
			put(SNS_ID_QZONE, R.drawable.sns_icon_qzone_off);
		}
	};

	public static final HashMap<Integer, Integer> SNS_ICON_ON = new HashMap<Integer, Integer>() {
		{
			put(SNS_ID_TWITTER, R.drawable.sns_icon_twitter_on);
			put(SNS_ID_MIXI, R.drawable.sns_icon_mixi_on);
			put(SNS_ID_FACEBOOK, R.drawable.sns_icon_facebook_on);
			put(SNS_ID_GREE, R.drawable.sns_icon_gree_on);
			put(SNS_ID_AMEBA, R.drawable.sns_icon_ameba_on);
			put(SNS_ID_RENREN, R.drawable.sns_icon_renren_on);
			put(SNS_ID_SINA, R.drawable.sns_icon_weibo_on);
			put(SNS_ID_QZONE, R.drawable.sns_icon_qzone_on);
		}
	};

	public static final HashMap<Integer, Integer> SNS_ICON_KEY = new HashMap<Integer, Integer>() {
		{
			put(SNS_ID_TWITTER, R.drawable.sns_icon_twitter_key);
			put(SNS_ID_MIXI, R.drawable.sns_icon_mixi_key);
			put(SNS_ID_FACEBOOK, R.drawable.sns_icon_facebook_key);
			put(SNS_ID_GREE, R.drawable.sns_icon_gree_key);
			put(SNS_ID_AMEBA, R.drawable.sns_icon_ameba_key);
			put(SNS_ID_RENREN, R.drawable.sns_icon_renren_key);
			put(SNS_ID_SINA, R.drawable.sns_icon_weibo_key);
			put(SNS_ID_QZONE, R.drawable.sns_icon_qzone_key);
		}
	};

}
