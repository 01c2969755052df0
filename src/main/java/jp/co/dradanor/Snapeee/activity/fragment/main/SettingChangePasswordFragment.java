/*
 * Lets the signed-in user change the account password. onCreateView inflates the form and wires
 * each row to onClick, which focuses that row's EditText and shows the keyboard, or opens the
 * forgotten-password page in WebActivity. When the header confirm button calls onClickHeaderNext,
 * the three fields are checked locally, and only if all checks pass does changePasswordTask send
 * the old and new password through Auth.passwordUpdate. Requests go through the fragment's own
 * Volley queue, which is created in onCreate, started and stopped in onResume and onPause, and has
 * requests tagged with this fragment cancelled in onStop.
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
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Auth;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Result;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppException;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.TextCheck;

import org.json.JSONObject;

public class SettingChangePasswordFragment extends AppFragment implements View.OnClickListener{

	@Override
	protected String getScreenName() {
		return "パスワード変更画面";
	}

	/**
	 * Per-fragment Volley queue that the server call here goes through; stopping it in onPause
	 * halts dispatch while the screen is not in the foreground.
	 */
	private RequestQueue mRequestQueue;

	private RelativeLayout oldLayout, newLayout;
	private LinearLayout recheckLayout, forgetBtn;
	private EditText oldText, newText, recheckText;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRequestQueue = Volley.newRequestQueue(getActivity());

	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.setting_password, container, false);
		view.setBackgroundResource(R.color.tl_bg);

		oldLayout = (RelativeLayout) view.findViewById(R.setting.changePassOldLayout);
		oldText = (EditText) view.findViewById(R.setting.changePassOld);
		oldLayout.setOnClickListener(this);

		newLayout = (RelativeLayout) view.findViewById(R.setting.changePassNewLayout);
		newText = (EditText) view.findViewById(R.setting.changePassNew);
		newLayout.setOnClickListener(this);
		// Sets the confirmation row to VISIBLE whenever the new-password field gains focus;
		// nothing in this class hides it again.
		newText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					recheckLayout.setVisibility(View.VISIBLE);
				}
			}
		});

		recheckLayout = (LinearLayout) view.findViewById(R.setting.changePassRecheckLayout);
		recheckLayout.setOnClickListener(this);
		recheckText = (EditText) view.findViewById(R.setting.changePassRecheck);

		forgetBtn = (LinearLayout)view.findViewById(R.setting.changePassForget);
		forgetBtn.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onClick(View v) {

		// Rows are matched by identity against the stored fields, so tapping anywhere on a row
		// moves focus into its EditText and asks the input method to show the keyboard for it.
		if(v == oldLayout){
			oldText.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(oldText, 0);
		}
		else if(v == newLayout){
			newText.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(newText, 0);
		}
		else if(v == recheckLayout){
			recheckText.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(recheckText, 0);
		}
		else if( v == forgetBtn){
			// The forgotten-password address comes from a string resource and is shown inside the
			// app by WebActivity.
			String url = getActivity().getString(R.string.reg_popup_forget_password_url);
			WebActivity.open(getActivity(),url);
		}

	}


	@Override
	public void onClickHeaderNext() {
		// The keyboard is hidden before validation; newText's window token serves because the
		// token belongs to the whole window, not to one field.
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(newText.getWindowToken(), 0);

		String oldPassword = oldText.getText().toString();
		String newPassword = newText.getText().toString();
		String recheck = recheckText.getText().toString();



		//何れも指定しているか
		if(oldPassword.length() == 0
				|| newPassword.length() == 0
				|| recheckText.length() == 0){
			// Checks run in the order blank, format, match, and each failure shows one toast and
			// returns, so only the first problem is reported: an empty old password with
			// mismatched new ones yields only error_blank.
			AppToast.makeText(getContext(),R.string.error_blank).show();
			return;
		}

		//新しいパスワードの入力チェック
		if(!TextCheck.isAlphaNumeric(oldPassword)
				|| !TextCheck.isAlphaNumeric(newPassword)){
			// The format rule is TextCheck.isAlphaNumeric on the old and new values; the
			// confirmation copy is not tested here because it must equal newPassword to pass the
			// next step.
			AppToast.makeText(getContext(),R.string.error_password_format).show();
			return;
		}

		//新しいパスワードと確認のパスワードの入力チェック
		if(!newPassword.equals(recheck)){
			AppToast.makeText(getContext(),R.string.error_password_not_equals).show();
			return;
		}

		changePasswordTask(getContext(),oldPassword,newPassword);
	}
	@Override
	protected void setTitle() {
		super.setTitle(R.string.set_account_pass_change);
	}
	@Override
	protected void setMenu() {
		super.setMenu(R.drawable.header_btn_check);
	}

	/**
	 * Sends userseq with the old and new password. In the callback, resultCode 0 with a true
	 * Result value toasts success and finishes the host activity, and resultCode 0 with a false
	 * value shows a generic error. Otherwise a non-zero errorCode is mapped to a message through
	 * AppException.getErrorResId.
	 */
	private void changePasswordTask(final Context context, String oldPassword, String newPassword){

		final ProgressDialog pd = AppProgressDialog.show(getActivity());

		Params apiParams = new Params();
		apiParams.put("userseq", HostUser.USERSEQ);
		apiParams.put("password",oldPassword);
		apiParams.put("new_password",newPassword);

		new Auth().passwordUpdate(mRequestQueue, apiParams, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {

				// Dismissed before any branch, so the dialog closes on success and on every
				// failure path alike.
				pd.dismiss();

				if(resultCode == 0){
					if(Result.newInstance(jsonObj).value){
						AppToast.makeText(context,R.string.set_password_save_ok).show();
						getActivity().finish();
					}
					else{
						AppToast.error(context).show();
					}
				}
				else if(errorCode != 0){
					AppToast.makeText(context,AppException.getErrorResId(errorCode)).show();
				}
				else{
					AppToast.error(context,errorCode).show();
				}
			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();
		if(mRequestQueue != null) {
			// Restarts dispatch that onPause stopped, so requests added meanwhile are sent once
			// the screen is back.
			mRequestQueue.start();
		}
	}
	@Override
	public void onPause() {
		if(mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
		// cancelAll(this) drops only those requests whose tag is this fragment instance.
		mRequestQueue.cancelAll(this);
	}

	@Override
	public void onDestroyView() {

		// Drops the view references once the hierarchy is torn down. Listeners and tags are
		// cleared before the fields are nulled, so the detached views no longer point back at this
		// fragment.
		oldText = null;
		newText = null;
		recheckText = null;

		oldLayout.setOnClickListener(null);
		oldLayout.setTag(null);
		oldLayout = null;
		newLayout.setOnClickListener(null);
		newLayout.setTag(null);
		newLayout = null;
		recheckLayout.setOnClickListener(null);
		recheckLayout.setTag(null);
		recheckLayout = null;
		forgetBtn.setOnClickListener(null);
		forgetBtn.setTag(null);
		forgetBtn = null;



		super.onDestroyView();
	}

}
