/*
 * Shows a DescriptionUpdatePopup over this dialog-style activity, choosing the popup's flag from
 * the integer intent extra SAVE_APPNOMBER.
 */
package jp.co.dradanor.Snapeee.service.dialogActivity;

import android.os.Bundle;

import jp.co.dradanor.Snapeee.activity.fragment.dialog.DescriptionUpdatePopup;

public class NotificationUpdateDialogActivity extends AppServiceDialogActivity {

	public static final String SAVE_APPNOMBER = "save_appNomber";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		int type = 0;
		type = getIntent().getIntExtra(SAVE_APPNOMBER, 0);

		// Only the exact value 999 passes true; any other value, including the default 0 when the
		// extra is missing, passes false.
		if(type == 999){
			DescriptionUpdatePopup fragment = DescriptionUpdatePopup.newInstance(true);
			fragment.show(getSupportFragmentManager(), null);
		}else{
			DescriptionUpdatePopup fragment = DescriptionUpdatePopup.newInstance(false);
			fragment.show(getSupportFragmentManager(), null);
		}

	}
}
