/*
 * Opens the palette edit screen after storing the given fragment in the inherited static field
 * inithalizeFragment, for the activity to use once started.
 */
package jp.co.dradanor.Snapeee.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class PaletteEditHostActivity extends StandardActivity {

	public static void open(Context context, Fragment fragment) {

		inithalizeFragment = fragment;
		Intent intent = new Intent(context, PaletteEditHostActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
