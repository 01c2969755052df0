/*
 * Shows a form for setting the login ID and password, with the ID prefilled from HostUser.USER_ID.
 * Tapping a row's layout focuses its field and shows the keyboard, and focusing the password field
 * reveals the confirmation row. The header "next" action checks, in order, that no field is empty,
 * that the ID and password pass TextCheck.isAlphaNumeric, and that the password equals its
 * confirmation. Only then does it post through Auth.setLoginInfo. On success, HostUser.loginByJson
 * applies the response, an analytics event is sent and the activity finishes. The Volley queue
 * follows the same create, start, stop and cancel lifecycle as the other settings screens.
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Auth;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.TextCheck;

import org.json.JSONObject;

/***
 * ログインＩＤ・パスワードの変更画面
 *
 */
public class SettingLoginInfoFragment extends AppFragment implements View.OnClickListener {

	private EditText loginIdText;
	private LinearLayout loginIdLayout;
	private EditText passwordText;
	private LinearLayout passwordLayout;
	private EditText recheckText;
	private LinearLayout recheckLayout;

	/**
	 * Created in onCreate and used only by loginInfoTask. onStop dereferences it without a null
	 * check.
	 */
	private RequestQueue mRequestQueue;
	
	@Override
	protected String getScreenName() {
		return "ログインID・パスワード設定画面（未登録時のみ）";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRequestQueue = Volley.newRequestQueue(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.setting_login_info, container, false);
		view.setBackgroundResource(R.color.tl_bg);
		
		// ログインID
		loginIdLayout = (LinearLayout) view.findViewById(R.setting.loginInfoLoginIdLayout);
		loginIdText = (EditText) view.findViewById(R.setting.loginInfoLoginId);
		// The ID field starts with the current user ID, so the user edits it instead of typing it
		// again.
		loginIdText.setText(HostUser.USER_ID);
		
		loginIdLayout.setOnClickListener(this);
		
		// パスワード
		passwordLayout = (LinearLayout) view.findViewById(R.setting.loginInfoPasswordLayout);
		passwordText = (EditText) view.findViewById(R.setting.loginInfoPassword);
		
		passwordLayout.setOnClickListener(this);
		// The confirmation row is only shown on gaining focus and is never hidden here.
		// recheckLayout is assigned below, but focus events arrive only after onCreateView
		// returns.
		passwordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 確認パスワードを表示にする
				if (hasFocus) recheckLayout.setVisibility(View.VISIBLE);
			}
		});
		
		// 確認用パスワード
		recheckLayout = (LinearLayout) view.findViewById(R.setting.loginInfoPasswordRecheckLayout);
		recheckLayout.setOnClickListener(this);
		recheckText = (EditText) view.findViewById(R.setting.loginInfoPasswordRecheck);
		
		return view;
	}
	
	@Override
	public void onClick(View v) {
		// Each branch requests focus before calling showSoftInput, so the keyboard opens for that
		// field rather than whichever view was focused before.
		if (v == loginIdLayout) {
			loginIdText.requestFocus();
			InputMethodManager inputMethodManager =
					(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(loginIdText, 0);
		} else
		if (v == passwordLayout) {
			passwordText.requestFocus();
			InputMethodManager inputMethodManager =
			(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(passwordText, 0);
		} else 
		if (v == recheckLayout) {
			recheckText.requestFocus();
			InputMethodManager inputMethodManager =
					(InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(recheckText, 0);
		}
	}

	@Override
	public void onClickHeaderNext() {
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// All three fields share one window, so the password field's token hides the keyboard
		// whichever field was being edited.
		imm.hideSoftInputFromWindow(passwordText.getWindowToken(), 0);
		
		/*
		 * ログインID・パスワードを変更する
		 */
		
		// 入力チェック
		String loginId = loginIdText.getText().toString();
		String password = passwordText.getText().toString();
		String recheck = recheckText.getText().toString();
		// Checks run from cheapest to strictest, and each failure shows one toast and returns. For
		// example, ID "abc", password "a1" and an empty confirmation stop here with error_blank.
		if (loginId.length() == 0 || password.length() == 0 || recheck.length() == 0) {
			// 未入力の場合
			AppToast.makeText(getContext(), R.string.error_blank).show();
			return;
		}
		if (!TextCheck.isAlphaNumeric(loginId) || !TextCheck.isAlphaNumeric(loginId)) {
			// ログインIDが半角英数字ではない場合
			AppToast.makeText(getContext(), R.string.error_user_id_format).show();
			return;
		}
		if (!TextCheck.isAlphaNumeric(password) || !TextCheck.isAlphaNumeric(password)) {
			// パスワードが半角英数字ではない場合
			AppToast.makeText(getContext(), R.string.error_password_format).show();
			return;
		}
		// Runs only after both format checks pass, so "abc1" against "abc2" reaches this check and
		// gets error_password_not_equals.
		if (!password.equals(recheck)) {
			// パスワードが一致しない場合
			AppToast.makeText(getContext(), R.string.error_password_not_equals).show();
			return;
		}
		
		// ログインID・パスワードを変更
		loginInfoTask(getContext(), loginId, password);
	}
	
	@Override
	protected void setTitle() {
		super.setTitle(R.string.set_account_logininfo);
	}
	
	@Override
	protected void setMenu() {
		super.setMenu(R.drawable.header_btn_check);
	}
	
	/***
	 * ログインID・パスワードを変更する
	 * 
	 * @param context
	 * @param loginId ログインID
	 * @param password パスワード
	 */
	private void loginInfoTask(final Context context, String loginId, String password) {
		// Shown before the request is queued and dismissed first in the callback, on success or
		// failure.
		final ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_setting);

		
		/***
		 * Post:ログインID・パスワード変更
		 * 
		 * PARAMETER
		 * userseq: ユーザSEQ
		 * user_id: ログインID
		 * password: パスワード
		 */
		
		// パラメータの取得
		Params apiParams = new Params();
		// These three keys are the request parameters listed in the comment above.
		apiParams.put("userseq", HostUser.USERSEQ); 
		apiParams.put("user_id", loginId); 
		apiParams.put("password", password);
		
		// APIコール
		new Auth().setLoginInfo(mRequestQueue, apiParams, new Api.ServerReturn() {
			@Override
			public void result(final int resultCode, JSONObject jsonObj, int errorCode) {
				pd.dismiss();
				
				if (resultCode == 0) {
					// APIアクセス成功時

					// 取得したJSONをセット
					if (HostUser.loginByJson(context, jsonObj)) {
						GoogleAnalyticsUtil.sendEvent("Setting", "LoginInfo", "SettingLoginInfoFragment", 0L);

						// 設定完了
						//  → OKトーストを出して画面を閉じる
						AppToast.makeText(context, R.string.save_success).show();
						// The callback can run after the fragment has been detached, when
						// getActivity returns null, so finish is called only while an activity is
						// present.
						if (getActivity()!= null) 
							getActivity().finish();
					} else {
						// JSONの反映に失敗した
						//  → ErrorToastを出す
						AppToast.error(context).show();
					}
				} else {
					// APIアクセス失敗時
					//  → ErrorToastを出す
					AppToast.error(context, errorCode).show();
	      		}
			}
		});
	}
	
	@Override
	public void onResume() {
		// リクエストキューの再開
		super.onResume();
		// Restarts the queue that onPause stopped, and skips this if onCreate did not create it.
		if(mRequestQueue != null) mRequestQueue.start();
	}

	@Override
	public void onPause() {
		// リクエストキューを停止
		if (mRequestQueue != null)
			mRequestQueue.stop();
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels requests tagged with this fragment so no pending callback runs after the screen
		// stops.
		mRequestQueue.cancelAll(this);
	}

	@Override
	public void onDestroyView() {
		// ViewをNULLに
		loginIdText = null;
		passwordText = null;
		recheckText = null;

		loginIdLayout.setOnClickListener(null);
		loginIdLayout.setTag(null);
		loginIdLayout = null;

		passwordLayout.setOnClickListener(null);
		passwordLayout.setTag(null);
		passwordLayout = null;

		recheckLayout.setOnClickListener(null);
		recheckLayout.setTag(null);
		recheckLayout = null;

		super.onDestroyView();
	}
}
