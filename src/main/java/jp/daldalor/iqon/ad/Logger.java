/*
 * Sends SDK debug output to android.util.Log under one tag, gated by a static switch.
 */
package jp.daldalor.iqon.ad;

import android.util.Log;

/**
 * SDK内LOG出力をコントロールするクラス.<br>
 * <br>
 * 
 */
class Logger {

	public static final String LOG_LABEL = "iQON_AD";

	/**
	 * Config.setLoggingFlag only ever sets this false.
	 */
	public static boolean isEnable = true;

	/**
	 * LOG出力.<br>
	 * 
	 * @param category
	 * @param message
	 */
	public static void output(String category, String message) {
		if (isEnable) {
			Log.d(LOG_LABEL, category + ":" + message);
		}
	}
}
