/*
 * Lets the user pick a new profile icon after posting and upload it. Tapping the icon opens
 * CameraActivity with request code 100. On RESULT_OK the chosen bitmap is taken from BitmapManager
 * and shown, and the bouncing hint stops. The setting button uploads that bitmap as JPEG with the
 * host user's sequence number, logs in again from the reply JSON on success, and returns to
 * HostActivity; cancel returns there directly. The bitmap field links picking to uploading and is
 * recycled in onDestroy.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import java.io.IOException;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.BitmapUtil;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapManager;

import org.json.JSONObject;

public class SettingIconPopup extends AppDialogFragment implements View.OnClickListener{

	private Button settingBtn;
	private ImageView cancelBtn;
	private ImageView pickup ;
	private ImageView userIcon;

	/**
	 * Null until a pick succeeds; settingBtn shows a toast instead of uploading while it is null.
	 */
	private Bitmap image;

	@Override
	protected String getScreenName() {
		return "(ダイアログ)写真投稿後＞アイコン設定";
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setDialogStyle(R.style.PreviewDialog);
		setDialogHeight(App.WINDOW_HEIGTH);
		setDialogWidth(App.WINDOW_WIDTH);

		GoogleAnalyticsUtil.sendEvent("アイコン設定ダイアログの行動", "ダイアログを表示した", "", 0L);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.setting_dialog_icon, container, false);

		// Blocks back and outside-touch dismissal, so the dialog ends only through cancel or a
		// successful upload.
		setCancelable(false);

		cancelBtn = (ImageView)view.findViewById(R.popup.cancelBtn);
		cancelBtn.setOnClickListener(this);

		pickup = (ImageView)view.findViewById(R.popup.tap);
		// Moves the hint from y offset 10 to -10 in 300 ms; REVERSE with INFINITE repeat makes it
		// bounce 20 pixels until a picture is chosen.
		TranslateAnimation anime = new TranslateAnimation(0, 0, 10, -10);

		anime.setDuration(300);
		anime.setRepeatMode(Animation.REVERSE);
		anime.setRepeatCount(Animation.INFINITE);
		pickup.startAnimation(anime);

		userIcon = (ImageView)view.findViewById(R.popup.userIcon);
		userIcon.setOnClickListener(this);

		settingBtn = (Button)view.findViewById(R.popup.settingBtn);
		settingBtn.setOnClickListener(this);

		return view;
	}


	@Override
	public void onClick(View v) {

		if(v == userIcon){
			Intent intent = new Intent(getContext(), CameraActivity.class);
			intent.putExtra("start", 11);
			intent.putExtra("post", 1);
			intent.putExtra("trimming", 20);
			intent.putExtra("arrange", 30);
			intent.putExtra("returnSize", 40);
			// Request code 100 must match the check in onActivityResult.
			startActivityForResult(intent, 100);

		}else if(v == cancelBtn){
			GoogleAnalyticsUtil.sendEvent("onClick", "SettingIconPopup", "cancelBtn", 0L);
			dismiss();
			Intent topIntent = new Intent(getContext(), HostActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing HostActivity forward and removes
			// activities above it instead of stacking a new copy.
			topIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			topIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(topIntent);
		}else if(v == settingBtn){

			if(image!= null){
				GoogleAnalyticsUtil.sendEvent("アイコン設定ダイアログの行動", "設定処理開始", "", 0L);
				userIconUploadTask(image);
			}else{

				AppToast.makeText(getContext(), R.string.setting_icon_not_select).show();
			}
		}

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if( requestCode == 100 && resultCode ==  Activity.RESULT_OK ){

			// The image comes from BitmapManager, not the result Intent; a null leaves the
			// previous choice and the hint unchanged.
			image = BitmapManager.getSettingImage();
			if( image != null ){
				userIcon.setImageBitmap(image);
				pickup.setVisibility(View.INVISIBLE);
				pickup.clearAnimation();
			}

		}
	}

	private void userIconUploadTask(Bitmap image){

		final ProgressDialog pd = AppProgressDialog.show(getActivity());

		//アイコン更新
		Params param = new Params();
		param.put("userseq", HostUser.USERSEQ );
		byte[] bitmapBytes = null;
		try {
			// If compression fails, bitmapBytes stays null and the error toast below is shown.
			bitmapBytes = BitmapUtil.getByteArray(image, Bitmap.CompressFormat.JPEG);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if( bitmapBytes!=null ){

			new UserApi().imageUpdate(getContext(), param ,bitmapBytes, getScreenName(),
					new Api.ServerReturn() {

				@Override
				public void result(int resultCode, JSONObject jsonObj,
						int errorCode) {
					pd.dismiss();
					// Any code other than 0 shows an error toast built from errorCode and leaves
					// the dialog open.
					if (resultCode == 0) {

						//ログイン
						boolean result = HostUser.loginByJson(getContext(), jsonObj);
						if (result) {

							GoogleAnalyticsUtil.sendEvent("アイコン設定ダイアログの行動", "設定完了", "", 0L);

							dismiss();
							Intent topIntent = new Intent(getContext(), HostActivity.class);
							topIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							topIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(topIntent);

						} else {
							//ログイン失敗
							AppToast.error(getContext()).show();
						}
					} else {
						// API通信失敗
						AppToast.error(getContext(), errorCode).show();
					}

				}

			});

		}else{
			//画像変換失敗
			AppToast.error(getContext()).show();
		}
	}


	@Override
	public void onDestroy() {

		userIcon.setImageDrawable(null);
		userIcon.setOnClickListener(null);
		userIcon = null;
		if(image != null){
			// recycle frees the pixel memory, so the ImageView is cleared first and the bitmap
			// must not be drawn again.
			image.recycle();
			image=null;
		}

		settingBtn.setOnClickListener(null);
		settingBtn=null;
		cancelBtn.setOnClickListener(null);
		cancelBtn=null;

		super.onDestroy();
	}

}//end class
