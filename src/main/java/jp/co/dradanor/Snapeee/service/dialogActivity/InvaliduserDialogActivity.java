/*
 * Shows a modal dialog saying the account is invalid. Its only exit is the OK button, which
 * deletes local images, logs the user out, reopens HostActivity in logout mode and closes this
 * activity.
 */
package jp.co.dradanor.Snapeee.service.dialogActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.LocalImageManager;

/**
 * アカウント無効化ダイアログ
 * <p>
 * 無効になったアカウントを通知し、強制的にログアウトさせます。
 * </p>
 */
public class InvaliduserDialogActivity extends AppServiceDialogActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent onCreate runs App.init and the database login first, so HostUser holds its
		// stored state before logout runs.
		super.onCreate(savedInstanceState);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.check);
		builder.setMessage(R.string.error_logout_invalidaccount)
				.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// ログアウト
						LocalImageManager.deleteAll(getApplicationContext());
						HostUser.logout(getApplicationContext());

						// HostActivity with isLogout clears the screens above it and goes on to
						// DummyTimelineActivity, as the settings logout does.
						Intent intent = new Intent(getApplicationContext(), HostActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra(HostActivity.SAVE_ISLOGOUT, true);
						startActivity(intent);

						// cancel() closes the dialog, and finish() then removes this activity so
						// it does not stay behind HostActivity.
						dialog.cancel();
						finish();
					}
				});
		AlertDialog alert = builder.create();
		// ボタン以外では閉じられない
		alert.setCanceledOnTouchOutside(false);
		alert.setCancelable(false);
		alert.show();
	}
}
