/*
 * Screen for changing the user's login id and password. Tapping a row focuses its field and opens
 * the keyboard. The header check button set in setMenu calls onClickHeaderNext, which validates
 * both fields and sends them with HostUser.USERSEQ through Auth.updateLoginInfo. On success the
 * stored login is refreshed from the response and the host activity finishes. The Volley queue
 * created in onCreate is started in onResume and stopped in onPause, and its requests tagged with
 * this fragment are cancelled in onStop.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.AppActivity;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Auth;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.TextCheck;

import org.json.JSONObject;

/**
 * Snapeeeユーザーログインの変更フラグメント
 */
public class SettingChangeLoginIdFragment extends AppFragment
				implements View.OnClickListener {
	private RelativeLayout passwordLayout;
	private EditText loginIdText, passwordText;
	private LinearLayout loginIdLayout, forgetBtn;
	/** HTTP通信キューイング */
	private RequestQueue mRequestQueue;
	
	@Override
	protected String getScreenName() {
		return "ログインID変更画面";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The queue belongs to the fragment, not the view, so it survives view recreation.
		mRequestQueue = Volley.newRequestQueue(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.setting_loginid, container, false);
		view.setBackgroundResource(R.color.tl_bg);

		loginIdLayout = (LinearLayout) view.findViewById(R.setting.changeIdLoginIdLayout);
		loginIdText = (EditText) view.findViewById(R.setting.changeIdLoginId);
		// The field is prefilled with the current login id so the user edits it rather than
		// retyping it.
		loginIdText.setText(HostUser.USER_ID);
		loginIdLayout.setOnClickListener(this);

		passwordLayout = (RelativeLayout) view.findViewById(R.setting.changeIdPasswordLayout);
		passwordText = (EditText) view.findViewById(R.setting.changeIdPassword);
		passwordLayout.setOnClickListener(this);

		forgetBtn = (LinearLayout) view.findViewById(R.setting.changeIdForgetPass);
		forgetBtn.setOnClickListener(this);

		return view;
	}
	
	@Override
	public void onClick(View v) {
		// Tapping anywhere on a row moves focus into its field and opens the keyboard.
		if(v == loginIdLayout) {
			loginIdText.requestFocus();
			InputMethodManager inputMethodManager =(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(loginIdText, 0);

		}else if(v == passwordLayout) {
			passwordText.requestFocus();
			InputMethodManager inputMethodManager =(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(passwordText, 0);

		}else if(v == forgetBtn) {
			String url = getActivity().getString(R.string.reg_popup_forget_password_url);
			WebActivity.open(getActivity(), url);
		}
	}

	@Override
	public void onClickHeaderNext() {
		
		// The password field's window token hides the keyboard for the whole window, whichever
		// field has focus.
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(AppActivity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
		
		String loginId = loginIdText.getText().toString();
		String password = passwordText.getText().toString();
		// Checks run in order. Empty input reports only the blank error, and the login id is
		// checked before the password. Only input that passes all three checks reaches the server.
		if (loginId.length() == 0 || password.length() == 0) {
			AppToast.makeText(getContext(), R.string.error_blank).show();
		} else if (!TextCheck.isAlphaNumeric(loginId)) {
			AppToast.makeText(getContext(), R.string.error_user_id_format).show();
		} else if (!TextCheck.isAlphaNumeric(password)) {
			AppToast.makeText(getContext(), R.string.error_password_format).show();
		} else {
			loginidChangeTask((AppActivity) getActivity(), loginId, password);
		}
	}

	@Override
	protected void setTitle() {
		super.setTitle(R.string.set_account_id_change);
	}
	
	@Override
	protected void setMenu() {
		super.setMenu(R.drawable.header_btn_check);
	}

	/**
	 * アカウントのログインID・パスワードを変更ＡＰＩ。<br>
	 *
	 * 通信に成功した場合ログイン情報を更新してToastを表示
	 *
	 * @param context
	 * @param loginId
	 * @param password
	 */
	private void loginidChangeTask(final Context context, String loginId, String password) {
		// The callback dismisses the dialog on both success and failure.
		final ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_setting);
		Params apiParams = new Params();
		apiParams.put("userseq",		HostUser.USERSEQ);
		apiParams.put("user_id",		loginId);
		apiParams.put("password",		password);

		new Auth().updateLoginInfo(mRequestQueue, apiParams, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				pd.dismiss();
				// A resultCode of 0 means the request succeeded. HostUser.loginByJson must still
				// accept the response before the change is confirmed; otherwise a generic error
				// toast appears.
				if (resultCode == 0) {
					// 通信OK
					// ログイン情報の更新
					if(HostUser.loginByJson(context, jsonObj)) {						
						// 成功メッセージ
						AppToast.makeText(context, R.string.set_loginid_save_ok).show();
						getActivity().finish();
					}else {
						AppToast.error(context).show();
					}
				} else {
					// 通信NG
					AppToast.error(context, errorCode).show();
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mRequestQueue != null) {
			// Paired with onPause: the queue stops dispatching while the fragment is paused and
			// restarts here.
			mRequestQueue.start();
		}
	}

	@Override
	public void onPause() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels only requests tagged with this fragment. Other requests in the queue are left
		// alone.
		mRequestQueue.cancelAll(this);
	}

	@Override
	public void onDestroyView() {
		// The text fields have no listeners to clear, so only their references are dropped.
		loginIdText = null;
		passwordText = null;

		loginIdLayout.setOnClickListener(null);
		loginIdLayout.setTag(null);
		loginIdLayout = null;

		passwordLayout.setOnClickListener(null);
		passwordLayout.setTag(null);
		passwordLayout = null;

		forgetBtn.setOnClickListener(null);
		forgetBtn.setTag(null);
		forgetBtn = null;

		super.onDestroyView();
	}
	
}
