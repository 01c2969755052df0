/*
 * Presents a retry dialog that cannot be dismissed without a button, shown after a snap post
 * fails. Choosing repost copies three saved extras from the launching intent into a new intent for
 * SnapPostService, starts that service and shows a sending toast. Choosing cancel deletes the
 * temporary post image instead. Both buttons cancel notification 999 and then finish the activity,
 * so the dialog and its host close together.
 */
package jp.co.dradanor.Snapeee.service.dialogActivity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.service.SnapPostService;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.LocalImageManager;

public class SnapRepostDialogActivity extends AppServiceDialogActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.camera_post_failed);
        builder.setMessage(R.string.camera_post_repost)
                .setPositiveButton(R.string.btn_repost, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(999);
                        // The extras are forwarded under the same key names they arrived with; an
                        // absent extra comes back as null and is forwarded as null.
                        String[] params_key = getIntent().getStringArrayExtra("save_params_key");
                        String[] params_value = getIntent().getStringArrayExtra("save_params_value");
                        String imagePath = getIntent().getStringExtra("save_imagePath");
                		Intent intent = new Intent(getApplicationContext(), SnapPostService.class);
                		intent.putExtra("save_params_key", params_key);
                		intent.putExtra("save_params_value", params_value);
                		intent.putExtra("save_imagePath", imagePath);
                		startService(intent);

        		        AppToast.makeText(getApplicationContext(), R.string.loading_send, Toast.LENGTH_LONG).show();

                        dialog.cancel();
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(999);
                        // 投稿用の一時画像を削除
                        LocalImageManager.delete(getApplicationContext(), "post_image");

                        dialog.cancel();
                        finish();
                    }
                });
        // Create the AlertDialog object
        AlertDialog alert = builder.create();
        // setCanceledOnTouchOutside is called only from Ice Cream Sandwich on.
        // setCancelable(false) below also blocks the back key, so the dialog closes only through
        // one of the two handlers, each of which does the notification cleanup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
        	alert.setCanceledOnTouchOutside(false);
        }
		alert.setCancelable(false);
        alert.show();
	}

	/**
	 * The View click callback has an empty body; the dialog buttons use their own listeners above.
	 */
	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
	}
}
