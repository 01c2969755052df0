/*
 * Shows a full-window guide after sign-up that invites the user to post a photo. Building the view
 * writes two preference flags so the guide is not offered again. Tapping the camera area opens
 * CameraActivity and then dismisses the dialog. Tapping the skip area only dismisses it. Each of
 * these taps, and the device back key, first sends an analytics event tagged with this screen's
 * name.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

/**
 * 会員登録後に表示する写真投稿誘導のガイド
 */
public class FirstGuideFragmentCameraStart extends AppDialogFragment implements View.OnClickListener{
    private FrameLayout mCameraBtn;
    private LinearLayout mSkipTutorial;

	@Override
    protected String getScreenName() {
        return "(ダイアログ)会員登録後の写真投稿誘導";
    }

    @Override
 	public void onCreate(Bundle savedInstanceState) {
 		super.onCreate(savedInstanceState);
 		this.setDialogStyle(R.style.PreviewDialog);
 	    this.setDialogHeight(App.WINDOW_HEIGTH);
 	    this.setDialogWidth(App.WINDOW_WIDTH);

 	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.first_guide_camerastart, container, false);
        view.setPadding(0, 0, 0, App.STATUSBAR_HEIGHT);
        // Both tappable areas come from R.guide ids and share this fragment as listener; onClick
        // tells them apart by comparing the view with these fields.
        mCameraBtn = (FrameLayout) view.findViewById(R.guide.cameraBtn);
        mCameraBtn.setOnClickListener(this);
        mSkipTutorial = (LinearLayout)view.findViewById(R.guide.skipTutorial);
        mSkipTutorial.setOnClickListener(this);
        // 次回からこの画面を表示しないようにプリファレンスに書き込み
        PreferenceUtil.write(this.getContext(), "pre_HostActivity_showGuide", false);
        // This write names the preference file "preference_application" and sets an update-guide
        // flag to true, while the write above uses the three-argument form without a file name.
        PreferenceUtil.write(this.getContext(), "preference_application", "pre_HostActivity_showUpdateGuide_ver2.5.0", true);
        return view;
    }

	@Override
	public void onClick(View v) {
		// Branches compare object identity with the stored fields, so a click from any other view
		// does nothing.
		if(v == mCameraBtn){
	        GoogleAnalyticsUtil.sendEvent("onClick", getScreenName(), "カメラボタン", 0L);
		    Intent camera = new Intent(this.getContext(), CameraActivity.class);
	        // NEW_TASK is set on the camera intent, and the activity is started before dismiss()
	        // while the fragment still has its context.
	        camera.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        startActivity(camera);
	        dismiss();
		}else if(v == mSkipTutorial){
	        GoogleAnalyticsUtil.sendEvent("onClick", getScreenName(), "スキップ", 0L);
		    dismiss();
		}
	}

	@Override
	public void onBackPressed() {
        // The event is sent before super.onBackPressed() so it is recorded before the dialog
        // reacts to the key.
        GoogleAnalyticsUtil.sendEvent("onClick", getScreenName(), "端末のバックボタン", 0L);
		super.onBackPressed();
	}

	@Override
    public void onDestroyView() {
        // The skip area's listener and reference are released before the base class destroys the
        // view.
        mSkipTutorial.setOnClickListener(null);
        mSkipTutorial = null;
        super.onDestroyView();
    }

}
