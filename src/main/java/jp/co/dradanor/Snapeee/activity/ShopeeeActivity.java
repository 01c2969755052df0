/*
 * Hosts a single fragment that is passed through the static field inithalizeFragment, because a
 * Fragment cannot go in an Intent. open() and openForResult() set the field and then start the
 * activity. onCreate adds the fragment to web_content on a fresh start, and onDestroy clears the
 * field.
 */
package jp.co.dradanor.Snapeee.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import jp.co.dradanor.Snapeee.R;

public class ShopeeeActivity extends AppActivity {

	protected static Fragment inithalizeFragment = null;

	public static void open(Context context, Fragment fragment) {

		inithalizeFragment = fragment;
		Intent intent = new Intent(context, ShopeeeActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	static public void openForResult(Fragment callFragment,Fragment newFragment ,int resultCode){

		inithalizeFragment = newFragment;
		Intent intent = new Intent(callFragment.getActivity().getApplicationContext(), ShopeeeActivity.class);
		// The result comes back to callFragment's onActivityResult, with this method's resultCode
		// argument used as the request code.
		callFragment.startActivityForResult(intent, resultCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The soft input mode is set before super.onCreate, so the keyboard stays hidden from the
		// first layout.
		getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopeee_activity);

		getSupportActionBar().setHomeClickable(true);
		// savedInstanceState is null only on first creation, so the fragment is added once and not
		// duplicated on recreation.
		if(savedInstanceState == null && inithalizeFragment != null){
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			ft.add(R.id.web_content, inithalizeFragment);
			ft.commit();
		}
		else if(savedInstanceState == null){
			// With no fragment on a fresh start the screen closes immediately; on a recreate the
			// fragment manager restores the fragment.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Dropping the static reference keeps the fragment from outliving this activity and being
		// added by a later launch.
		inithalizeFragment = null;
		super.onDestroy();
	}

	@Override
	public void onClickHome() {
		finish();
	}

}
