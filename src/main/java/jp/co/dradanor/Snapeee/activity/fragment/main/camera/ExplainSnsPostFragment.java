/*
 * Full-window dialog explaining SNS posting; showing it stores "pre_showSnsExplain" as true in
 * preferences, and a tap on its root view dismisses it.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.AppDialogFragment;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

public class ExplainSnsPostFragment extends AppDialogFragment  implements View.OnClickListener {

	@Override
	protected String getScreenName() {
		return "(ダイアログ)SNS投稿の説明";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//スタイルやサイズの設定
		setDialogStyle(R.style.PreviewDialog);
		setDialogHeight(App.WINDOW_HEIGTH);
		setDialogWidth(App.WINDOW_WIDTH);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.camera_post_explain_sns, container, false);

		// The listener is on the whole root view, so any tap that reaches it closes the dialog.
		view.setOnClickListener(this);

		// The flag is written when the view is created, not on dismissal, so it is already set
		// even if the dialog closes without a tap.
		PreferenceUtil.write(getContext(), "pre_showSnsExplain",  true);

		return view;
	}

	@Override
	public void onClick(View paramView) {
			dismiss();
	}
}
