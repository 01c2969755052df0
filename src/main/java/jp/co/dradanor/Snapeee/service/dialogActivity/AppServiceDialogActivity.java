package jp.co.dradanor.Snapeee.service.dialogActivity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;

/**
 * サービス・通知から起動するダイアログ用アクティビティの親クラス
 */
public abstract class AppServiceDialogActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Started from a service or a notification, possibly before any AppActivity has run, so
		// the app state and the logged-in user are restored here as AppActivity does.
		if (!App.IS_INITED) App.init(this);
		if (HostUser.USERSEQ == "") HostUser.loginByDatabase(this);
	}
}
