/*
 * Serves as the base for popups that share one framed layout. onCreate applies the PreviewDialog
 * style and sizes the window to App.WINDOW_WIDTH by App.WINDOW_HEIGTH. onCreateView inflates
 * notification_dialog and places the subclass view from getPopupView into its content FrameLayout.
 * The protected helpers change the title, gravity and padding of that layout, so they work only
 * after onCreateView has run.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.context.App;

public abstract class NotificationPopup extends AppDialogFragment {

	private FragmentManager mFragmentManager;
	/**
	 * Assigned in onCreateView. setGravity, setLayoutMargin and clearLayout throw
	 * NullPointerException if called before then.
	 */
	private LinearLayout mParentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDialogStyle(R.style.PreviewDialog);
		setDialogHeight(App.WINDOW_HEIGTH);
		setDialogWidth(App.WINDOW_WIDTH);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.notification_dialog, container,
				false);

		mParentView = (LinearLayout) view.findViewById(R.popup.parentView);
		FrameLayout content = (FrameLayout) view.findViewById(R.popup.content);
		// The subclass view is built with the same inflater and container, then added to fill the
		// content frame.
		View child = getPopupView(inflater, container, savedInstanceState);
		content.addView(child, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		return view;
	}

	public abstract View getPopupView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	protected void setTitle(int resTitleId) {
		// getView is non-null only after onCreateView has returned, so setTitle must be called
		// after that point.
		TextView title = (TextView) getView().findViewById(R.popup.title);
		title.setVisibility(View.VISIBLE);
		title.setText(resTitleId);
	}

	protected void setGravity(int gravity) {
		mParentView.setGravity(gravity);
	}

	protected void setLayoutMargin(int left, int top, int right, int bottom) {
		// Despite the name, the values are applied as padding on the parent layout.
		mParentView.setPadding(left, top, right, bottom);
	}

	protected void clearLayout() {
		// Restores centred gravity and zero padding.
		setGravity(Gravity.CENTER);
		setLayoutMargin(0, 0, 0, 0);
	}
}
