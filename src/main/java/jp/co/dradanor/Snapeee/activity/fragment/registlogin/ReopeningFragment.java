/*
 * Shows the screen for reopening an account, with two buttons: one opens the login flow in a
 * separate StandardActivity, the other swaps in the nickname registration step inside the hosting
 * activity. onCreateView sets the button fields, onClick uses them to tell the buttons apart, and
 * onDestroyView clears them.
 */
package jp.co.dradanor.Snapeee.activity.fragment.registlogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.DummyTimelineActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment;

/**
 * アカウント再開
 */
public class ReopeningFragment extends AppFragment implements
		View.OnClickListener {

	private TextView mLoginBtn;
	private TextView mRegistBtn;

	@Override
	protected String getScreenName() {
		return "ログアウト＞再開画面";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.reopening, container, false);

		mLoginBtn = (TextView) view.findViewById(R.popup.restart);
		mLoginBtn.setOnClickListener(this);

		mRegistBtn = (TextView) view.findViewById(R.popup.regist);
		mRegistBtn.setOnClickListener(this);

		return view;
	}

	@Override
	public void onClick(View v) {
		// Buttons are told apart by reference, so this only matches while the fields hold the
		// views made by the current onCreateView.
		if (v == mLoginBtn) {
			// Login opens in a new activity, while registration replaces this fragment in place,
			// which needs the host to be a DummyTimelineActivity for the cast to succeed.
			StandardActivity.open(getContext(), new LoginFragment());
		} else if (v == mRegistBtn) {
			((DummyTimelineActivity) getActivity())
					.replaceFragment(new RegistInputNicknameFragment());
		}
	}

	@Override
	public void onDestroyView() {
		// Dropping the references lets the destroyed view hierarchy be reclaimed; onCreateView
		// sets them again if the view is rebuilt.
		mLoginBtn = null;
		mRegistBtn = null;

		super.onDestroyView();
	}
}
