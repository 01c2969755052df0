/*
 * Creates and immediately shows a loading ProgressDialog for an Activity, and returns it so the
 * caller can dismiss it later.
 */
package jp.co.dradanor.Snapeee.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;

import jp.co.dradanor.Snapeee.R;

public class AppProgressDialog extends ProgressDialog {

	public AppProgressDialog(Context context) {
		super(context);
	}

	/**
	 * On Ice Cream Sandwich and later the dialog uses the Holo light dialog theme with a fully
	 * transparent window background (color 0). Older versions get the default style. A plain
	 * ProgressDialog is returned, not this subclass.
	 */
	public static ProgressDialog show(Activity context) {
		ProgressDialog dialog;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			dialog = new ProgressDialog(context, android.R.style.Theme_Holo_Light_Dialog);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		} else {
			dialog = new ProgressDialog(context);
		}
		dialog.setMessage(context.getString(R.string.loading));
		dialog.show();
		return dialog;
	}

	/**
	 * Same as the other overload, except the message comes from messageId instead of
	 * R.string.loading.
	 */
	public static ProgressDialog show(Activity context, int messageId) {
		ProgressDialog dialog;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			dialog = new ProgressDialog(context, android.R.style.Theme_Holo_Light_Dialog);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		} else {
			dialog = new ProgressDialog(context);
		}
		dialog.setMessage(context.getString(messageId));
		dialog.show();
		return dialog;
	}
}
