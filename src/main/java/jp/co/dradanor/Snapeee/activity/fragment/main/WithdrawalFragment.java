/*
 * Withdrawal form: shows the logged-in user's id, takes an email address (prefilled from
 * HostUser.EMAIL when one is stored) and, after local checks, sends a withdrawal request through a
 * Volley queue owned by this fragment. The fragment itself is the click listener for the email row
 * and the submit button, and the text watcher for the email field. Submit hides the keyboard,
 * rejects an empty or badly formed address with a toast, and otherwise calls the withdraw API.
 * When the response's value is true, a dialog asks the user to check their mail, and its button
 * numbered 100 finishes the activity.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Auth;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Result;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.TextCheck;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.json.JSONObject;

public class WithdrawalFragment extends AppFragment implements View.OnClickListener, TextWatcher{

    @Override
    protected String getScreenName() {
    	return "退会フォーム入力画面";
    }

	private EditText mailText;
	private TextView submit;
	private LinearLayout mailLayout;

	private RequestQueue mRequestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The queue is created once per fragment instance; onResume starts it and onPause stops
		// it.
		mRequestQueue= Volley.newRequestQueue(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.withdrawal, container, false);
		view.setBackgroundResource(R.color.tl_bg);

		TextView userId = (TextView)view.findViewById(R.withdrawal.userId);
		userId.setText(getString(R.string.user_id) + " : " + HostUser.USER_ID);

		mailLayout = (LinearLayout) view.findViewById(R.withdrawal.mailLayout);
		// A tap anywhere on the email row is handled in onClick, which focuses the field and opens
		// the keyboard.
		mailLayout.setOnClickListener(WithdrawalFragment.this);

		mailText = (EditText) view.findViewById(R.withdrawal.email);
		// The fragment watches the field so afterTextChanged can switch the submit button's
		// background.
		mailText.addTextChangedListener(WithdrawalFragment.this);

		submit = (TextView) view.findViewById(R.withdrawal.submit);
		submit.setOnClickListener(this);

		// The prefill happens after the watcher is added, so afterTextChanged runs and sets the
		// submit background for the stored address.
		if (HostUser.EMAIL != null && HostUser.EMAIL.length() != 0) {
			mailText.setText(HostUser.EMAIL);
		}

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public void onClick(View v) {
		// Views are matched by identity against the fields set in onCreateView.
		if(v == mailLayout) {
			mailText.requestFocus();
			//キーボード表示
			InputMethodManager inputMethodManager =(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(mailText, 0);

		} else if (v == submit) {
			//キーボード非表示
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mailText.getWindowToken(), 0);

			String mail = mailText.getText().toString();
			// Checks run in order: an empty string gets the blank-address message before
			// TextCheck.isEmail is tried, and only an address passing both reaches the server.
			if (mail.length() == 0) {
				AppToast.makeText(getContext(), R.string.error_email_blank).show();

			} else if (!TextCheck.isEmail(mail)) {
				AppToast.makeText(getContext(), R.string.error_email_format).show();

			} else {
				sendMailForWithdrawal(getContext(), mail);
			}
		}
	}

	@Override
	protected void setTitle() {
		super.setTitle(R.string.withdrawal);
	}

	private void sendMailForWithdrawal(final Context context, String mailAddress) {
		// The dialog is dismissed first thing in the callback, whatever the result code.
		final ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_setting);

		Params apiParams = new Params();
		apiParams.put("userseq", HostUser.USERSEQ);
		apiParams.put("email", mailAddress);
		new Auth().withdraw(mRequestQueue, apiParams, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				pd.dismiss();
				// A resultCode of 0 means the request went through; any other code shows an error
				// toast built from errorCode.
				if (resultCode == 0) {
					Result result = Result.newInstance(jsonObj);
					// The boolean value parsed from the response decides the outcome; false shows
					// a generic error toast instead of the dialog.
					if (result.value) {
						MainDialog dialog = MainDialog.create(context, R.string.check_now, R.string.withdrawal_send_mail);
						dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
							@Override
							public void onClickDialogBtn(int buttonNum) {
								// Only button number 100 finishes the activity; any other button
								// number does nothing here.
								if (buttonNum == 100) {
									// The activity may already be gone by the time the button is
									// pressed, so it is checked before finishing.
									if (getActivity() != null) {
										getActivity().finish();
									}
								}
							}
						});
						// The child fragment manager ties the dialog to this fragment.
						dialog.show(getChildFragmentManager(), null);

					} else {
						AppToast.error(context).show();
					}
				} else {
					AppToast.error(context, errorCode).show();
				}
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Reads the field rather than s: any non-empty text gives the off background and an empty
		// field the noenabled one. This only changes the look, since the submit listener stays set
		// and onClick rejects an empty address itself.
		String mail = mailText.getText().toString();
		int res = R.drawable.registlogin_submit_bg_noenabled;
		if (Utils.isNotEmpty(mail)) {
			res = R.drawable.registlogin_submit_bg_off;
		}
		submit.setBackgroundResource(res);
	}

	@Override
	public void onResume() {
		super.onResume();
		if(mRequestQueue != null){
			mRequestQueue.start();
		}
	}

	@Override
	public void onPause() {
		if(mRequestQueue != null){
			mRequestQueue.stop();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels pending requests tagged with this fragment so their callbacks do not run after
		// the screen stops.
		mRequestQueue.cancelAll(this);
	}

	@Override
	public void onDestroyView() {
		mailText = null;
		// Listeners and tags are cleared and the view fields nulled so the fragment no longer
		// holds these views once they are destroyed.
		mailLayout.setOnClickListener(null);
		mailLayout.setTag(null);
		mailLayout = null;
		submit.setOnClickListener(null);
		submit.setTag(null);
		submit = null;
		super.onDestroyView();
	}
}
