/*
 * Holds the SDK-wide settings that requests need: an access token read from the app manifest's
 * meta-data, a device identifier from Settings.Secure.ANDROID_ID that an advertising ID can
 * replace, and a User-Agent string built from Build fields. getInstance creates one instance
 * lazily, and Controller and Unit then share it.
 */
package jp.daldalor.iqon.ad;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class Config {

	protected static final String VERSION = "1.0.0";

	protected static final String AD_SERVER = "ad.iqon.jp";

	protected static final String USER_AGENT_PREFIX = "iQON AD from Android Mobile iQON AD/" + VERSION + " ";
	protected static final String USER_AGENT_SUFFIX = "OS %s;  SDK %d; BRAND %s; MODEL %s)";

	protected static final String UUID_EMPTRY = "can_not_get_uuid";

	private static Config instance;

	private static final String ACCESS_TOKEN_KEY = "iqon_ad_access_token";

	private String accessToken;
	private String uuId;

	/**
	 * The first caller's context builds the instance; any context passed on a later call is
	 * ignored.
	 */
	public static Config getInstance(Context context) {
		if (instance == null) {
			instance = new Config(context);
		}
		return instance;
	}

	protected String getUserAgent() {
		return USER_AGENT_PREFIX + String.format(USER_AGENT_SUFFIX, Build.VERSION.RELEASE, Build.VERSION.SDK_INT, Build.BRAND, Build.BOARD);
	}

	/**
	 * Replaces the ANDROID_ID value, so later loads send this as the uuid parameter.
	 */
	public void setAdvertisingId(String avertisingId) {
		this.setUuId(avertisingId);
	}

	/**
	 * Only turns logging off; passing true leaves Logger.isEnable as it is.
	 */
	public void setLoggingFlag(boolean isLoggable) {
		if (isLoggable == false) {
			Logger.isEnable = false;
		}
	}

	private void setUuId(String uuId) {
		this.uuId = uuId;
	}

	protected String getAccessToken() {
		return this.accessToken;
	}

	protected String getUuId() {
		return uuId;
	}

	private Config(Context context) {
		try {
			ApplicationInfo appliInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			this.accessToken = appliInfo.metaData != null ? appliInfo.metaData.getString(ACCESS_TOKEN_KEY) : null;
			// If the package lookup throws, this is skipped, so both the token and the uuid stay
			// null.
			updateUuId(context);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}


	private void updateUuId(Context context) {
		try {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (androidId == null) {
				this.uuId = UUID_EMPTRY;
			}else{
				this.uuId = androidId;
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.uuId = UUID_EMPTRY;
		}
	}
}
