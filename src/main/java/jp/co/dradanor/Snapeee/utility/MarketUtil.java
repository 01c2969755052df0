/*
 * Maps a store type code to a store name, a store URI and a review flag. Every method switches on
 * the constant APP_ANDROID, whose value is 20, so the Google play branch is the one taken.
 */
package jp.co.dradanor.Snapeee.utility;

import android.net.Uri;

/**
 * 種別によるマーケット
 */
public class MarketUtil {

	public static final int APP_ANDROID = 20;
	public static final int APP_ANDROID_AU = 120;
	public static final int APP_ANDROID_QIIP = 320;
	public static final int APP_ANDROID_TSTORE = 420;

	public static String getMarketName(){
		String name = null;

		switch (APP_ANDROID) {

		case APP_ANDROID:
			name = "Google play";
			break;

		case APP_ANDROID_AU:
			name = "au Market";
			break;

		case APP_ANDROID_QIIP:
			name = "qiip";
			break;

			case APP_ANDROID_TSTORE:
			name = "t-store";
			break;
		}

		return name;

	}

	public static Uri getMarketUri(){

		Uri uri = null;

		// The Google play and au Market codes share one market URI, while the qiip and t-store
		// codes leave the result null.
		switch (APP_ANDROID) {
		case APP_ANDROID:
		case APP_ANDROID_AU:
			uri = Uri.parse("market://details?id=jp.co.dradanor.Snapeee");
			break;

		case APP_ANDROID_QIIP:
			break;

			case APP_ANDROID_TSTORE:
				break;

		}
		return uri;
	}

	public static boolean isReview() {
		boolean isReview = false;
		switch (APP_ANDROID) {
		case APP_ANDROID:
			isReview = true;
			break;
		}
		return isReview;
	}

}
