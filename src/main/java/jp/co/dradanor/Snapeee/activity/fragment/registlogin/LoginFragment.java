/*
 * Login screen with user id and password fields plus the SNS buttons from the base class. Submit
 * rejects blank fields and a user id that fails the alphanumeric check, then sends the credentials
 * through Auth. SNS results go through loginSnsTask instead. On resultCode 0 both paths pass the
 * JSON to HostUser.loginByJson; when that returns true, login() opens DummyTimelineActivity. A
 * TextWatcher on both fields switches the submit button's background.
 */
package jp.co.dradanor.Snapeee.activity.fragment.registlogin;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.DummyTimelineActivity;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Auth;
import jp.co.dradanor.Snapeee.api.SnsApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.SnsUtil;
import jp.co.dradanor.Snapeee.utility.TextCheck;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.json.JSONObject;

public class LoginFragment extends BaseRegistFragment implements TextWatcher {
    protected static final String TAG = "Login";

    private EditText mUsername;
    private EditText mPassword;
    private ViewGroup mForgetPasswordBtn;
    private Button mSubmit;

    @Override
    protected String getScreenName() {
        return "ログイン画面";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.login, container, false);
        view.setBackgroundResource(R.color.tl_bg);

        // username
        mUsername = (EditText) view.findViewById(R.login.username);
        // The same watcher is on both fields, so each edit rechecks both of them in
        // afterTextChanged.
        mUsername.addTextChangedListener(this);

        // password
        mPassword = (EditText) view.findViewById(R.login.password);
        mPassword.addTextChangedListener(this);

        // forget password
        mForgetPasswordBtn = (ViewGroup) view.findViewById(R.login.pwforgetBtn);
        mForgetPasswordBtn.setOnClickListener(this);

        // submit
        mSubmit = (Button) view.findViewById(R.login.submit);
        mSubmit.setOnClickListener(this);

        // Required before onDestroyView, which clears the SNS buttons in the base class.
        setSnsView(view);
        TextView snsText = (TextView)view.findViewById(R.registlogin.snsText);
        snsText.setText(R.string.reg_notes_login_sns_account);

        return view;
    }

    @Override
    public void onClickHome() {
        // The home action closes the whole hosting activity rather than going back to a previous
        // fragment.
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        // The base class handles the SNS buttons first; the branches below handle only this
        // screen's own views.
        super.onClick(v);
        if (v == mForgetPasswordBtn) {
            String url = getContext().getString(R.string.reg_popup_forget_password_url);
            WebActivity.open(getContext(), url);

        } else if (v == mSubmit) {
            // Values are trimmed, so input made only of spaces counts as blank and gets the
            // error_login_blank dialog.
            String userName = mUsername.getText().toString().trim();
            String password = mPassword.getText().toString().trim();

            if (Utils.isEmpty(userName) || Utils.isEmpty(password)) {
                MainDialog.error(getContext(), R.string.error_login_blank).show(getFragmentManager(), null);

            } else {
                if (!TextCheck.isAlphaNumeric(userName)) {
                    MainDialog.error(getContext(), R.string.error_user_id_format).show(getFragmentManager(), null);
                } else {
                    loginTask(getActivity(), userName, password);
                }
            }
        }
    }

    private void loginTask(final Context context, final String userName, final String password) {
        final ProgressDialog pd = AppProgressDialog.show(getActivity());
        // The dialog cannot be cancelled by the user and is closed only in the server callback.
        pd.setCancelable(false);

        Params params = new Params();
        params.put("user_id", userName);
        params.put("password", password);

        Api.ServerReturn listener = new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                pd.dismiss();
                // Code 0 is the success branch; the login goes ahead only if loginByJson also
                // accepts the JSON.
                if (resultCode == 0) {
                    if (HostUser.loginByJson(context, jsonObj)) {
                        login();
                    } else {
                        AppToast.error(context).show();
                    }
                } else {
                    // The server errorCode picks the toast message.
                    AppToast.error(context, errorCode).show();
                }
            }
        };

        if (params.containsKey("sns_id")) {
            new SnsApi().loginSns(mRequestQueue, params, listener);
        } else {
            new Auth().login(mRequestQueue, params, listener);
        }
    }

    @Override
    protected void snsResponse(Intent data) {
        loginSnsTask(getContext(), data);
    }

    private void loginSnsTask(final Context context, Intent intent) {
        final ProgressDialog pd = AppProgressDialog.show(getActivity());

        // Request parameters come from the Intent returned by the SNS activity, through
        // SnsUtil.getParam.
        new SnsApi().loginSns(mRequestQueue, SnsUtil.getParam(intent), new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                pd.dismiss();
                if (resultCode == 0) {
                    if (HostUser.loginByJson(context, jsonObj)) {
                        login();
                    } else {
                        AppToast.error(getContext()).show();
                    }
                } else {
                    // Error code 110 is the only one shown with the error_sns_notcreate message;
                    // every other code uses the code-based toast.
                    if (errorCode == 110) {
                        AppToast.makeText(context, R.string.error_sns_notcreate).show();
                    } else {
                        AppToast.error(context, errorCode).show();
                    }
                }
            }
        });
    }

    /**
     * ログイン処理の実行
     */
    public void login() {
        // CLEAR_TOP and NEW_TASK open the timeline and clear the activities above it. The isLogin
        // extra tells the receiving activity that a login just happened.
        Intent intent = new Intent(getContext(), DummyTimelineActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isLogin", true);
        startActivity(intent);
    }


    @Override
    public void afterTextChanged(Editable s) {
        String userName =  mUsername.getText().toString();
        String password = mPassword.getText().toString();
        // Only the background changes, and the button stays clickable. The text is not trimmed
        // here, so "  " in both fields shows the enabled look, yet onClick still reports it as
        // blank.
        int res = R.drawable.registlogin_submit_bg_noenabled;
        if (Utils.isNotEmpty(userName) && Utils.isNotEmpty(password)) {
            res = R.drawable.registlogin_submit_bg;
        }
        mSubmit.setBackgroundResource(res);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) { }

    @Override
    public void onDestroyView() {
        // Watchers are removed before the fields are nulled, so no callback runs against a null
        // field.
        mUsername.removeTextChangedListener(this);
        mUsername = null;

        mPassword.removeTextChangedListener(this);
        mPassword = null;

        mForgetPasswordBtn.setOnClickListener(null);
        mForgetPasswordBtn.setTag(null);
        mForgetPasswordBtn = null;

        mSubmit.setOnClickListener(null);
        mSubmit.setTag(null);
        mSubmit = null;

        // The base class runs last; it clears the SNS buttons set up by setSnsView.
        super.onDestroyView();
    }
}
