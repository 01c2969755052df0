/*
 * Nickname entry screen that starts sign-up, with links to an info page, login, and SNS sign-in
 * set up through BaseRegistFragment. The TextWatcher enables and restyles the register button only
 * while the field is non-empty, and a tap passes the nickname to UserCreateFlowFragment; an SNS
 * result goes there instead through snsResponse. While the field has focus, the form's bottom
 * margin is raised, and the keyboard's Done action restores it. Info, login and the SNS panel are
 * hidden at creation and animated in after one second.
 */
package jp.co.dradanor.Snapeee.activity.fragment.registlogin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.DummyTimelineActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.Utils;

public class RegistInputNicknameFragment extends BaseRegistFragment implements TextWatcher {
	protected ImageView mInfoBtn;
	protected TextView mRegistBtn;
	protected EditText mNickname;
	protected LinearLayout mLogin;
	protected FrameLayout mSnsLayout;
	protected LinearLayout mRegistloginLayout;

	@Override
	protected String getScreenName() {
		return "\u4f1a\u54e1\u767b\u9332\u306e\u30cb\u30c3\u30af\u30cd\u30fc\u30e0\u5165\u529b\u753b\u9762";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.regist_input_nickname, container, false);
		mRegistloginLayout = (LinearLayout) v.findViewById(R.popup.registloginLayout);
		mInfoBtn = (ImageView) v.findViewById(R.popup.infoBtn);
		mInfoBtn.setOnClickListener(this);
		mRegistBtn = (TextView) v.findViewById(R.popup.regist);
		mRegistBtn.setOnClickListener(this);
		mNickname = (EditText) v.findViewById(R.popup.nickname);
		mNickname.addTextChangedListener(this);
		// Raises the form 150 dp above the bottom while editing; only gaining focus is handled, so
		// clearLayout is the only way back to 60 dp.
		mNickname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					setLayoutMargin(0, 0, 0, Tool.dp2px(getContext(), 150));
				}
			}
		});
		mNickname.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					clearLayout();
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mNickname.getWindowToken(), 0);
					// Turning focusable off and on again drops focus from the field after the
					// keyboard closes, while still allowing it to be tapped again.
					mNickname.setFocusable(false);
					mNickname.setFocusable(true);
					mNickname.setFocusableInTouchMode(true);
					handled = true;
				}
				return handled;
			}
		});
		mLogin = (LinearLayout) v.findViewById(R.popup.login);
		mLogin.setOnClickListener(this);
		mSnsLayout = (FrameLayout) v.findViewById(R.popup.sns);
		// The base class builds the SNS controls inside the view, and their results come back
		// through snsResponse.
		setSnsView(v);

		v.findViewById(R.dev.api_group).setVisibility(View.GONE);

		AnimatorSet animatorSet = new AnimatorSet();

		// The SNS panel starts at the screen bottom (window height minus status bar) and rises 80
		// dp, while info and login fade in over 300 ms after a 1000 ms delay.
		int fromY = App.WINDOW_HEIGTH - App.STATUSBAR_HEIGHT;
		ObjectAnimator.ofFloat(mInfoBtn, "alpha", 0f).setDuration(0).start();
		ObjectAnimator.ofFloat(mLogin, "alpha", 0f).setDuration(0).start();
		ObjectAnimator.ofFloat(mSnsLayout, "y",fromY).setDuration(0).start();

		ObjectAnimator show1 = ObjectAnimator.ofFloat(mInfoBtn, "alpha", 0f, 1f).setDuration(300);
		ObjectAnimator show2 = ObjectAnimator.ofFloat(mLogin, "alpha", 0f, 1f).setDuration(300);
		ObjectAnimator show3 = ObjectAnimator.ofFloat(mSnsLayout, "y", fromY,fromY-Tool.dp2px(getContext(), 80)).setDuration(300);

		animatorSet.playTogether(show1, show2,show3);
		animatorSet.setStartDelay(1000);
		animatorSet.start();
		return v;
	}

	private void setLayoutMargin(int left, int top, int rright, int bottom) {
		// The cast requires this layout's parent to be a RelativeLayout.
		RelativeLayout.LayoutParams parentLP = (RelativeLayout.LayoutParams) mRegistloginLayout.getLayoutParams();
		parentLP.setMargins(left, top, rright, bottom);
		mRegistloginLayout.setLayoutParams(parentLP);
	}

	protected void clearLayout() {
		setLayoutMargin(0, 0, 0, Tool.dp2px(getContext(), 60));
	}

	@Override
	public void onClick(View view) {
		// The base class sees each click first, so its own handling runs before the nickname
		// checks.
		super.onClick(view);
		if (view == mInfoBtn) {
			String url = getString(R.string.reg_popup_infomation_url);
			WebActivity.open(getContext(), url);
		} else if (view == mLogin) {
			StandardActivity.open(getContext(), new LoginFragment());
		} else if (view == mRegistBtn) {
			String nickname = mNickname.getText().toString();
			// An empty nickname does nothing here, which guards clicks that arrive before
			// afterTextChanged has disabled the button.
			if (Utils.isNotEmpty(nickname)) {
				Utils.hideSoftkeybord(getContext(), mNickname);
				((DummyTimelineActivity) getActivity()).replaceFragment(UserCreateFlowFragment.newInstance(nickname));
			}
		}
	}

	@Override
	protected void snsResponse(Intent data) {
		((DummyTimelineActivity) getActivity()).replaceFragment(UserCreateFlowFragment.newInstance(data));
	}

	@Override
	public void afterTextChanged(Editable s) {
		String nickname = mNickname.getText().toString();
		int res = R.drawable.registlogin_submit_bg_noenabled;
		if (Utils.isNotEmpty(nickname)) {
			res = R.drawable.registlogin_submit_bg;
			mRegistBtn.setClickable(true);
		} else {
			mRegistBtn.setClickable(false);
		}
		mRegistBtn.setBackgroundResource(res);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void onDestroyView() {
		// Cleared so the destroyed view's layout isn't kept by this fragment.
		mRegistloginLayout=null;
		super.onDestroyView();
	}
}
