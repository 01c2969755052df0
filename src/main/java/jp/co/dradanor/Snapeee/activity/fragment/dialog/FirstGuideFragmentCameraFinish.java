/*
 * Shows a full-window guide dialog after a first photo post. Building its view clears the
 * "pre_CameraActivity_showGuide" preference flag so the guide is shown once. The dialog cannot be
 * cancelled, so the OK button is the way out shown here: it dismisses the dialog and returns to
 * HostActivity.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

/**
 * 初回の写真投稿後に表示するガイド
 */
public class FirstGuideFragmentCameraFinish extends AppDialogFragment implements View.OnClickListener{
	private Button mOkBtn;


	@Override
    protected String getScreenName() {
        return "(ダイアログ)初回の写真投稿後の説明";
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setDialogStyle(R.style.PreviewDialog);
	    // Height and width come from the window size kept in App, so the dialog covers the whole
	    // window.
	    this.setDialogHeight(App.WINDOW_HEIGTH);
	    this.setDialogWidth(App.WINDOW_WIDTH);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.first_guide_camerafinish, container, false);
        // Bottom padding equal to the status bar height keeps the layout's lower edge clear of the
        // area the window extends into.
        view.setPadding(0, 0, 0, App.STATUSBAR_HEIGHT);
        // 次回からこの画面を表示しないようにプリファレンスに書き込み
        PreferenceUtil.write(this.getContext(), "pre_CameraActivity_showGuide", false);
        this.setCancelable(false); // キャンセル不可にする
        mOkBtn = (Button)view.findViewById(R.popup.okBtn);
        mOkBtn.setOnClickListener(this);
        return view;
    }

	@Override
	public void onClick(View v) {
		if(v == mOkBtn){
			dismiss();
			final Intent topIntent = new Intent(this.getContext(),HostActivity.class);
			// CLEAR_TOP together with SINGLE_TOP finishes any activities above an existing
			// HostActivity and delivers the intent to that instance rather than creating a new
			// one.
			topIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			topIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(topIntent);
		}
	}

    @Override
    public void onDestroyView() {
        // Listener and reference are released before the base class tears down the view, so the
        // fragment holds no view after destruction.
        mOkBtn.setOnClickListener(null);
        mOkBtn = null;
        super.onDestroyView();
    }

}
