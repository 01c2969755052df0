/*
 * Asks the user to set a login ID and password in a non-cancellable popup, checks the three fields
 * locally, and sends the ID and password with HostUser.USERSEQ through Auth.setLoginInfo. The
 * isActivityFinish flag is stored in the arguments by newInstance and read back in getPopupView.
 * It decides where the user goes next: on success the hosting activity is finished, and on the
 * later button HostActivity is brought to the front. Focus and tap handlers lift the popup to a
 * 45dp top margin while fields are edited, and clearLayout puts it back at 100dp. A Volley queue
 * made in onCreate is started, stopped and cancelled with the fragment lifecycle.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Auth;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.TextCheck;
import jp.co.dradanor.Snapeee.utility.Tool;

import org.json.JSONObject;

/*********************

 ログイン設定ダイアログ

 *********************/
public class SettingIdPassPopup extends NotificationPopup implements View.OnClickListener {

    private EditText loginIdText;
    private EditText passwordText;
    private EditText recheckText;
    private LinearLayout loginLayout;
    private LinearLayout passLayout;
    private LinearLayout recheckLayout;
    private Button settingBtn, laterBtn;
    /**
     * Copied from the arguments in getPopupView. When true, success calls getActivity().finish()
     * and the later button opens HostActivity.
     */
    private boolean isActivityFinish;

    /**
     * Argument key shared by newInstance and getPopupView; if the two disagree, the flag reads
     * back as its default false.
     */
    private static final String SAVE_IS_ACTIVITY_FINISH = "save_isActivityFinish";
    /**
     * Built in onCreate and passed to the Auth call in onClick; onResume, onPause and onStop
     * start, stop and cancel it.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected String getScreenName() {
        return "(ダイアログ)写真投稿後＞ログインID・パスワード設定";
    }

    /**
     * The flag goes into the arguments rather than a field, so it survives the fragment being
     * recreated by the system.
     */
    public static SettingIdPassPopup newInstance(boolean isActivityFinish) {
        SettingIdPassPopup fragment = new SettingIdPassPopup();
        Bundle saveData = new Bundle();
        saveData.putBoolean(SAVE_IS_ACTIVITY_FINISH, isActivityFinish);
        fragment.setArguments(saveData);
        return fragment;
    }

    /**
     * The queue is built here so it exists before any lifecycle callback below touches it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //ボリーリクエスト
        this.mRequestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public View getPopupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_dialog_idpass, container, false);
        isActivityFinish = getArguments().getBoolean(SAVE_IS_ACTIVITY_FINISH, false);
        // With cancel disabled, back and outside taps do nothing, so the shown code closes the
        // popup only through laterBtn or a successful setting request.
        setCancelable(false);

        loginLayout = (LinearLayout) view.findViewById(R.popup.loginIdLayout);
        loginLayout.setOnClickListener(this);
        loginIdText = (EditText) view.findViewById(R.popup.loginId);

        passLayout = (LinearLayout) view.findViewById(R.popup.passLayout);
        passLayout.setOnClickListener(this);
        passwordText = (EditText) view.findViewById(R.popup.password);
        // Focusing the password field reveals the re-entry row and lifts the popup to the 45dp
        // editing position. recheckLayout is assigned a few lines below, which works because this
        // listener runs only on a later focus change.
        passwordText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    recheckLayout.setVisibility(View.VISIBLE);
                    setGravity(Gravity.TOP);
                    setLayoutMargin(0, Tool.dp2px(getContext(), 45), 0, 0);
                }
            }
        });

        recheckLayout = (LinearLayout) view.findViewById(R.popup.passwordRecheckLayout);
        recheckLayout.setOnClickListener(this);
        recheckText = (EditText) view.findViewById(R.popup.passwordRecheck);
        // Keeps the popup in the lifted editing position while the re-entry field is edited;
        // unlike the password listener, it does not change any visibility.
        recheckText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setLayoutMargin(0, Tool.dp2px(getContext(), 45), 0, 0);
                    setGravity(Gravity.TOP);
                }
            }
        });
        // On the keyboard's Done key the popup drops back to its 100dp position, the keyboard is
        // hidden, and focus is cleared. Any other action returns false, so the default handling
        // still runs.
        recheckText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    //レイアウトを初期位置に戻す
                    clearLayout();
                    //キーボードを消す
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recheckText.getWindowToken(), 0);
                    // Turning focusable off takes focus away from the field; turning it and
                    // touch-mode focus back on lets the user tap into it again.
                    recheckText.setFocusable(false);
                    recheckText.setFocusable(true);
                    recheckText.setFocusableInTouchMode(true);

                    handled = true;
                }
                return handled;
            }
        });

        settingBtn = (Button) view.findViewById(R.popup.settingBtn);
        settingBtn.setOnClickListener(this);

        laterBtn = (Button) view.findViewById(R.popup.laterBtn);
        laterBtn.setOnClickListener(this);

        return view;
    }

    /**
     * Puts the popup in its resting 100dp position once the activity exists, before any field has
     * taken focus.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        clearLayout();
    }

    @Override
    public void onClick(View v) {
        // Tapping a row's surrounding layout forwards focus to its field and opens the keyboard.
        // Only the login row lifts the popup here; the password and re-entry rows rely on their
        // focus listeners for that.
        if (v == loginLayout) {
            loginIdText.requestFocus();
            // キーボードを出す
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(loginIdText, 0);

            setLayoutMargin(0, Tool.dp2px(getContext(), 45), 0, 0);
            setGravity(Gravity.TOP);

        } else if (v == passLayout) {
            passwordText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(passwordText, 0);

        } else if (v == recheckLayout) {
            recheckText.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(recheckText, 0);

        } else if (v == laterBtn) {
            GoogleAnalyticsUtil.sendEvent("onClick", "SettingIdPassPopup",
                    "laterBtn", 0L);
            dismiss();
            // The popup is dismissed first. With CLEAR_TOP and SINGLE_TOP, an existing
            // HostActivity in the task is brought forward and the activities above it are closed,
            // instead of a new copy being started.
            if (isActivityFinish) {
                final Intent topIntent = new Intent(getContext(), HostActivity.class);
                topIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                topIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(topIntent);
            }
        } else if (v == settingBtn) {
            // ソフトキーボードを閉じる
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // All three fields sit in the same popup window, so recheckText's window token hides
            // the keyboard whichever field had focus.
            imm.hideSoftInputFromWindow(recheckText.getWindowToken(), 0);
            //バリデーション
            String loginId = loginIdText.getText().toString();//ログインID
            final String password = passwordText.getText().toString();//パスワード
            final String recheck = recheckText.getText().toString();//再入力

            // The checks run in this order and only the first failure is shown: any empty field,
            // then a login ID failing TextCheck.isAlphaNumeric, then such a password, then a
            // mismatched re-entry. For example, ID abc1 with an empty password shows error_blank
            // no matter what the other fields hold.
            if (loginId.length() == 0 || password.length() == 0 || recheck.length() == 0) {
                AppToast.makeText(getContext(), R.string.error_blank).show();

            } else if (!TextCheck.isAlphaNumeric(loginId)) {
                AppToast.makeText(getContext(), R.string.error_user_id_format).show();
            } else if (!TextCheck.isAlphaNumeric(password)) {
                AppToast.makeText(getContext(), R.string.error_password_format).show();
            } else if (!password.equals(recheck)) {
                AppToast.makeText(getContext(), R.string.error_password_not_equals).show();
            } else {
                // Only the ID and password are sent; the re-entry value serves solely the local
                // match check. The progress dialog is closed first in the callback, whatever the
                // outcome.
                final ProgressDialog pd = AppProgressDialog.show(getActivity());
                final Params apiParams = new Params();
                apiParams.put("userseq", HostUser.USERSEQ);
                apiParams.put("user_id", loginId);
                apiParams.put("password", password);

                Auth api = new Auth();
                api.setLoginInfo(this.mRequestQueue, apiParams, new Api.ServerReturn() {
                    @Override
                    public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                        pd.dismiss();
                        // Zero is treated as success, and the returned JSON is handed to
                        // HostUser.loginByJson. Any other code shows a toast for errorCode and
                        // leaves the popup open for another try; a false loginByJson result shows
                        // a generic error toast.
                        if (resultCode == 0) {
                            //返却されたJSONでログイン状態を更新
                            boolean result = HostUser.loginByJson(getContext(), jsonObj);

                            if (result) {
                                // The analytics label records which flow opened the popup. True
                                // closes the popup and then finishes the hosting activity; false
                                // only closes the popup.
                                if (isActivityFinish) {
                                    GoogleAnalyticsUtil.sendEvent(
                                            "Setting",
                                            "LoginInfo", "SettingIdPassPopup_CameraActivity",
                                            0L);
                                    dismiss();
                                    getActivity().finish();
                                } else {
                                    GoogleAnalyticsUtil.sendEvent(
                                            "Setting",
                                            "LoginInfo", "SettingIdPassPopup_ProfileListFragment", 0L);
                                    dismiss();
                                }
                            } else {
                                AppToast.error(getContext()).show();
                            }
                        } else {
                            AppToast.error(getContext(), errorCode).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Resting position of 100dp from the top, against the 45dp used while a field is being edited.
     */
    @Override
    protected void clearLayout() {
        //レイアウトを初期位置に戻す
        setLayoutMargin(0, Tool.dp2px(getContext(), 100), 0, 0);
        setGravity(Gravity.TOP);
    }

    /**
     * Restarts the queue stopped in onPause, so requests held meanwhile continue.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mRequestQueue != null) {
            this.mRequestQueue.start();
        }
    }

    /**
     * Stopping the queue holds queued requests without cancelling them.
     */
    @Override
    public void onPause() {
        if (mRequestQueue != null) {
            this.mRequestQueue.stop();
        }
        super.onPause();
    }

    /**
     * cancelAll(this) drops queued requests whose tag is this fragment; requests with any other
     * tag are left alone.
     */
    @Override
    public void onStop() {
        super.onStop();
        //通信中のキャンセル
        this.mRequestQueue.cancelAll(this);
    }

    /**
     * Detaches every listener and clears the view references, so the anonymous listeners, which
     * hold this fragment, no longer tie the views and the fragment together after destruction.
     */
    @Override
    public void onDestroy() {
        loginIdText = null;
        passwordText.setOnFocusChangeListener(null);
        passwordText = null;
        recheckText.setOnFocusChangeListener(null);
        recheckText.setOnEditorActionListener(null);
        recheckText = null;
        loginLayout.setOnClickListener(null);
        loginLayout = null;
        passLayout.setOnClickListener(null);
        passLayout = null;
        recheckLayout.setOnClickListener(null);
        recheckLayout = null;
        settingBtn.setOnClickListener(null);
        settingBtn = null;
        laterBtn.setOnClickListener(null);
        laterBtn = null;
        super.onDestroy();
    }
}
