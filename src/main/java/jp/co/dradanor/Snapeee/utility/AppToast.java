/*
 * Wraps Toast.makeText with a short default duration and maps error codes to messages through
 * AppException.getErrorResId. Every method returns the Toast without showing it, so callers must
 * call show().
 */
package jp.co.dradanor.Snapeee.utility;

import android.content.Context;
import android.widget.Toast;

import jp.co.dradanor.Snapeee.R;

public class AppToast {

	public static Toast error(Context context) {
		return makeText(context, R.string.error);
	}

	/**
	 * An unknown errorCode still yields a toast, using the network-unavailable fallback message.
	 */
	public static Toast error(Context context, int errorCode) {
		return makeText(context, AppException.getErrorResId(errorCode));
	}

	public static Toast makeText(Context context, int resId) {
		return makeText(context, resId, Toast.LENGTH_SHORT);
	}

	public static Toast makeText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}

	public static Toast makeText(Context context, String text) {
		return makeText(context, text, Toast.LENGTH_SHORT);
	}

	public static Toast makeText(Context context, String text, int duration) {
		return Toast.makeText(context, text, duration);
	}
}
