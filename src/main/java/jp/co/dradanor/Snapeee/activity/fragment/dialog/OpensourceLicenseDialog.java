/*
 * Shows the bundled open-source license HTML from the app assets in a WebView inside an alert
 * dialog. The dialog is titled with the app name and has a close button whose null listener only
 * dismisses it.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.webkit.WebView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.context.App;

public class OpensourceLicenseDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= 14) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(
					getActivity(), android.R.style.Theme_Holo_Light_Dialog));
		} else {
			builder = new AlertDialog.Builder(getActivity());
		}

		builder.setTitle(R.string.app_name);
		builder.setPositiveButton(R.string.btn_close, null);

		WebView view = new WebView(getActivity());
		// Gives the scale as a percentage of a 480-pixel-wide layout. For example, a 720-pixel
		// window gives 720 / 480 × 100 = 150, so the page is drawn at 150%.
		int siewSize = (int) ((float) App.WINDOW_WIDTH / (float) 480 * 100);

		view.setInitialScale(siewSize);
		view.loadUrl("file:///android_asset/oss_license.html");
		builder.setView(view);

		return builder.create();
	}
}
