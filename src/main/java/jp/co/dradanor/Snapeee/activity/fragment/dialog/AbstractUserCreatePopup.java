/*
 * Registers a new user inside a full-screen, non-cancelable dialog, either from a typed nickname
 * or from the result of an SNS login activity, and shows a three-step loading display while it
 * works. onCreateView binds the views and sends clicks to onClick. Both the register button and a
 * successful SNS result lead to createUserTask, which posts the signup request on the shared
 * Volley queue. On success, loadingPoint and then createFinish run in order, ending in the
 * subclass hook finishCreate, while failures call createFailed. The queue starts in onResume and
 * stops in onPause, and onDestroyView nulls view fields that the later callbacks check before
 * touching the UI.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.LoginFragment;
import jp.co.dradanor.Snapeee.activity.sns.FacebookLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.GreeLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.MixiLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.QzoneLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.SinaLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.TwitterLoginActivity;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Auth;
import jp.co.dradanor.Snapeee.api.SnsApi;
import jp.co.dradanor.Snapeee.api.Timeline;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppAsyncTask;
import jp.co.dradanor.Snapeee.utility.AppLog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.GrantpointUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.SnsUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.json.JSONObject;

/**
 * ユーザ作成ポップアップ
 * 
 */
public abstract class AbstractUserCreatePopup extends AppDialogFragment implements TextWatcher, View.OnClickListener {

    /**
     * Request code for every SNS login activity; onActivityResult starts an SNS signup only when a
     * result with this code comes back as RESULT_OK.
     */
    protected static final int SNS_REQUEST_LOGIN = 99;

    /**
     * Created once per fragment in onCreate and shared by the signup, SNS signup and timeline
     * requests.
     */
    protected RequestQueue mRequestQueue;

    protected TextView mRegistBtn;
    protected ImageView mInfoBtn;
    protected LinearLayout mLogin;

    protected LinearLayout mRegistloginLayout;
    protected LinearLayout mLoadingLayout;
    protected ImageView mLoadingImage;

    protected EditText mNickname;

    /**
     * The three loading steps each pair a check image with a progress bar: a step shows its bar
     * while running and its check when done.
     */
    protected ImageView mCheck1;
    protected ImageView mCheck2;
    protected ImageView mCheck3;
    protected ProgressBar mProgress1;
    protected ProgressBar mProgress2;
    protected ProgressBar mProgress3;

    protected FrameLayout mSnsLayout;
    /**
     * Each SNS button carries its login activity class as a view tag, set in onCreateView and read
     * in onClick.
     */
    private ImageView mFacebookBtn;
    private ImageView mTwitterBtn;
    private ImageView mGreeBtn;
    private ImageView mMixiBtn;
    private ImageView mSinaWeiboBtn;
    private ImageView mQzoneBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRequestQueue = Volley.newRequestQueue(getActivity());

        setDialogStyle(R.style.AppIntroductionDialog);
        // The dialog takes the full window width and the window height minus the status bar.
        setDialogHeight(App.WINDOW_HEIGTH - App.STATUSBAR_HEIGHT);
        setDialogWidth(App.WINDOW_WIDTH);
        // Back presses and outside touches do not dismiss the dialog, so registration can only
        // leave through the flows below or the subclass hooks.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(getLayoutResId(), container, false);

        // ログイン画面レイアウト
        mRegistloginLayout = (LinearLayout) view.findViewById(R.popup.registloginLayout);

        // 説明ページへのボタン
        mInfoBtn = (ImageView) view.findViewById(R.popup.infoBtn);
        mInfoBtn.setOnClickListener(this);

        // 登録ボタン
        mRegistBtn = (TextView) view.findViewById(R.popup.regist);
        mRegistBtn.setOnClickListener(this);

        // ニックネーム入力
        mNickname = (EditText) view.findViewById(R.popup.nickname);
        mNickname.addTextChangedListener(this);
        // While the nickname field has focus, the form's bottom margin rises to 150dp to make room
        // for the keyboard; clearLayout puts it back to 60dp.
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
                // On Done the margin is reset, the keyboard hidden, and focusable is turned off
                // and on again so the field loses focus but can still be tapped and edited.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    clearLayout();
                    InputMethodManager im = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    im.hideSoftInputFromWindow(mNickname.getWindowToken(), 0);
                    mNickname.setFocusable(false);
                    mNickname.setFocusable(true);
                    mNickname.setFocusableInTouchMode(true);

                    return true;
                }
                return false;
            }
        });

        // ログインボタン
        mLogin = (LinearLayout) view.findViewById(R.popup.login);
        mLogin.setOnClickListener(this);

        // ロードイメージ関連
        mLoadingLayout = (LinearLayout) view.findViewById(R.popup.loadingLayout);
        mLoadingImage = (ImageView) view.findViewById(R.popup.regist_loading_image);
        mCheck1 = (ImageView) view.findViewById(R.popup.loading1_check);
        mCheck2 = (ImageView) view.findViewById(R.popup.loading2_check);
        mCheck3 = (ImageView) view.findViewById(R.popup.loading3_check);
        mProgress1 = (ProgressBar) view.findViewById(R.popup.loading1_progress);
        mProgress2 = (ProgressBar) view.findViewById(R.popup.loading2_progress);
        mProgress3 = (ProgressBar) view.findViewById(R.popup.loading3_progress);

        // SNSボタン関連
        mSnsLayout = (FrameLayout) view.findViewById(R.popup.sns);
        mFacebookBtn = (ImageView) view.findViewById(R.registlogin.facebook);
        mTwitterBtn = (ImageView) view.findViewById(R.registlogin.twitter);
        mGreeBtn = (ImageView) view.findViewById(R.registlogin.gree);
        mMixiBtn = (ImageView) view.findViewById(R.registlogin.mixi);
        mSinaWeiboBtn = (ImageView) view.findViewById(R.registlogin.weibo);
        mQzoneBtn = (ImageView) view.findViewById(R.registlogin.qzone);
        mFacebookBtn.setOnClickListener(this);
        // The tag is a Class object, which onClick casts back and uses as the Intent target.
        mFacebookBtn.setTag(FacebookLoginActivity.class);
        mTwitterBtn.setOnClickListener(this);
        mTwitterBtn.setTag(TwitterLoginActivity.class);
        mGreeBtn.setOnClickListener(this);
        mGreeBtn.setTag(GreeLoginActivity.class);
        mMixiBtn.setOnClickListener(this);
        mMixiBtn.setTag(MixiLoginActivity.class);
        mSinaWeiboBtn.setOnClickListener(this);
        mSinaWeiboBtn.setTag(SinaLoginActivity.class);
        mQzoneBtn.setOnClickListener(this);
        mQzoneBtn.setTag(QzoneLoginActivity.class);

        // Hides the R.dev.api_group view in this popup.
        view.findViewById(R.dev.api_group).setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view identity against the bound fields.
        if (v == mInfoBtn) {
            // 説明のWebページ
            String url = getString(R.string.reg_popup_infomation_url);
            WebActivity.open(getContext(), url);

        } else if (v == mLogin) {
            // ログイン画面へ
            StandardActivity.open(getContext(), new LoginFragment());

        } else if (v == mRegistBtn) {
            // ユーザ登録
            onClickRegistBtn();

        } else if (v == mFacebookBtn
                || v == mTwitterBtn
                || v == mGreeBtn
                || v == mMixiBtn
                || v == mSinaWeiboBtn
                || v == mQzoneBtn) {
            // SNS登録
            FacebookLoginActivity.isPermissionTask = false;
            // The cast depends on the Class tags set in onCreateView; the result comes back
            // through onActivityResult with SNS_REQUEST_LOGIN.
            Class<?> cls = (Class<?>) v.getTag();
            Intent intent = new Intent(getContext(), cls);
            startActivityForResult(intent, SNS_REQUEST_LOGIN);

        }
    }

    /**
     * Hook for the register button; by default it signs up directly with the nickname.
     */
    protected void onClickRegistBtn() {
        createUserTask(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK is handled only for SNS_REQUEST_LOGIN, cancel is just logged, and any other
        // result code shows a generic error toast.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SNS_REQUEST_LOGIN:
                    createUserTask(getContext(), data);
                    break;
            }

        } else if (resultCode == Activity.RESULT_CANCELED) {
            // 処理しない
            AppLog.d("UserCreate", "SNS is canceled");

        } else {
            AppToast.error(getContext()).show();

        }
    }

    protected void createUserTask(final Context context) {
        // A null Intent marks a nickname signup rather than an SNS one.
        createUserTask(context, null);
    }

    /**
     * The Intent decides the endpoint: null sends Auth.create with the field's nickname as "name",
     * otherwise SnsApi.createSns gets parameters built by SnsUtil.getParam from the SNS result.
     */
    protected void createUserTask(final Context context, final Intent data) {

        // UIのセット
        startUpCreate();

        // Resets the indicators so only step 1 shows progress, which matters when the user retries
        // after a failure.
        mProgress1.setVisibility(View.VISIBLE);
        mProgress2.setVisibility(View.GONE);
        mProgress3.setVisibility(View.GONE);

        mCheck1.setVisibility(View.GONE);
        mCheck2.setVisibility(View.GONE);
        mCheck3.setVisibility(View.GONE);

        mLoadingLayout.setVisibility(View.VISIBLE);

        mLoadingImage.setImageResource(R.drawable.img_regist_loading_1);
        // Each step fades its image in from alpha 0 to 1 over 300 ms.
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        mLoadingImage.startAnimation(animation);

        Api.ServerReturn retrunAfter = new Api.ServerReturn() {

            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {

                // Success needs both resultCode 0 and HostUser.loginByJson accepting the response;
                // any other result shows a toast for errorCode and calls createFailed.
                if (resultCode == 0 && HostUser.loginByJson(context, jsonObj)) {

                    // ポイント付与
                    GrantpointUtil.setGrantpoint(jsonObj);

                    // The login result is taken from a second loginByJson call; if it returns
                    // false, a generic error toast is shown and createFailed runs.
                    boolean result = HostUser.loginByJson(context, jsonObj);

                    if (result) {
                        // An SNS signup where HostUser.IS_SNS_CREATED is false shows a dialog,
                        // with the user name put in place of {{userName}}, instead of running the
                        // loading steps; every other success marks step 1 done and moves to step
                        // 2.
                        if (data != null && !HostUser.IS_SNS_CREATED) {
                            String message = getString(R.string.regist_sns_created);
                            MainDialog dialog = MainDialog.create(message.replace("{{userName}}", HostUser.USER_NM));
                            dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
                                @Override
                                public void onClickDialogBtn(int buttonNum) {
                                    // Only button number 100 acts: it restarts HostActivity with
                                    // clear-top and new-task flags and isLogin=true, then
                                    // dismisses this dialog and finishes the host activity, so
                                    // finishCreate is not called on this path.
                                    if (buttonNum == 100) {
                                        Intent intent = new Intent(getContext(), HostActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.putExtra("isLogin", true);
                                        startActivity(intent);
                                        dismiss();
                                        getActivity().finish();
                                    }
                                }
                            });
                            dialog.showForce(getFragmentManager(), null);
                        } else {
                            mCheck1.setVisibility(View.VISIBLE);
                            mProgress1.setVisibility(View.GONE);
                            loadingPoint();
                        }
                    } else {
                        AppToast.error(context).show();
                        createFailed();
                    }
                } else {
                    AppToast.error(context, errorCode).show();
                    createFailed();
                }
            }
        };

        if (data == null) {
            // The nickname is read when the request is sent, not when the dialog opened.
            String nickname = mNickname.getText().toString();
            Params params = new Params();
            params.put("name", nickname);
            new Auth().create(mRequestQueue, params, retrunAfter);

        } else {
            new SnsApi().createSns(mRequestQueue, SnsUtil.getParam(data), retrunAfter);

        }
    }

    private void loadingPoint() {
        // Step 2: onPreExecute shows its progress bar and image on the UI thread before the
        // background wait.
        new AppAsyncTask<Integer, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgress2.setVisibility(View.VISIBLE);

                mLoadingImage.setImageResource(R.drawable.img_regist_loading_2);
                AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                animation.setDuration(300);
                mLoadingImage.startAnimation(animation);
            }

            @Override
            protected Boolean doInBackground(Integer... params) {
                // The background work only sleeps, so step 2 stays on screen for at least 2
                // seconds; if the sleep is interrupted the task still returns true.
                try {
                    // UI上は最低2秒は待つ
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // onDestroyView sets mCheck1 to null, so a task that finishes after the view is
                // gone returns without touching views or starting step 3.
                if (mCheck1 == null) {
                    return;
                }
                mCheck1.setVisibility(View.VISIBLE);
                mCheck2.setVisibility(View.VISIBLE);

                mProgress2.setVisibility(View.GONE);

                createFinish();
            }
        }.run();
    }

    /**
     * Step 3 loads the main timeline for the user just logged in, so it relies on HostUser.USERSEQ
     * having been set by loginByJson.
     */
    private void createFinish() {
        mProgress3.setVisibility(View.VISIBLE);

        mLoadingImage.setImageResource(R.drawable.img_regist_loading_3);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        mLoadingImage.startAnimation(animation);

        // タイムラインのデータを取得して、プリファレンスに保存する
        Params apiParams = new Params();
        apiParams.put("userseq", HostUser.USERSEQ);
        new Timeline().getMain(getContext(), mRequestQueue, apiParams, false, new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                // getActivity() is null once the fragment is detached; in that case the response
                // is dropped and finishCreate is not called.
                if (getActivity() != null) {

                    // Only a non-null response is stored, as a JSON string under
                    // "pre_mainTimelineResult", but finishCreate runs whatever the result code, so
                    // a failed timeline fetch does not block registration.
                    if (jsonObj != null) {
                        PreferenceUtil.write(getContext(), "pre_mainTimelineResult", jsonObj.toString());
                    }

                    mCheck1.setVisibility(View.VISIBLE);
                    mCheck2.setVisibility(View.VISIBLE);
                    mCheck3.setVisibility(View.VISIBLE);

                    mProgress3.setVisibility(View.GONE);

                    finishCreate();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume restores the 60dp bottom margin in case the keyboard layout was left raised.
        clearLayout();
        // The null checks guard resume and pause calls made before onCreate has built the queue.
        if (mRequestQueue != null) {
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
        // Cancels queued requests whose tag is this fragment; this runs after onPause has already
        // stopped the queue.
        mRequestQueue.cancelAll(this);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The button is clickable with the enabled background only while Utils.isNotEmpty accepts
        // the nickname; otherwise it gets the disabled background and ignores taps.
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

        // Removes listeners and tags before dropping the references; the async callbacks check
        // mCheck1 or getActivity() before touching any of these views.
        mInfoBtn.setOnClickListener(null);
        mInfoBtn = null;

        mRegistBtn.setOnClickListener(null);
        mRegistBtn = null;

        // mNickname, mLogin and mRegistloginLayout are not nulled here and keep their references.
        mSnsLayout = null;

        mFacebookBtn.setOnClickListener(null);
        mFacebookBtn.setTag(null);
        mFacebookBtn = null;

        mTwitterBtn.setOnClickListener(null);
        mTwitterBtn.setTag(null);
        mTwitterBtn = null;

        mGreeBtn.setOnClickListener(null);
        mGreeBtn.setTag(null);
        mGreeBtn = null;

        mMixiBtn.setOnClickListener(null);
        mMixiBtn.setTag(null);
        mMixiBtn = null;

        mSinaWeiboBtn.setOnClickListener(null);
        mSinaWeiboBtn.setTag(null);
        mSinaWeiboBtn = null;

        mQzoneBtn.setOnClickListener(null);
        mQzoneBtn.setTag(null);
        mQzoneBtn = null;

        mLoadingLayout = null;
        mLoadingImage = null;
        mCheck1 = null;
        mCheck2 = null;
        mCheck3 = null;
        mProgress1 = null;
        mProgress2 = null;
        mProgress3 = null;

        super.onDestroyView();
    }

    private void setLayoutMargin(int left, int top, int right, int bottom) {
        // The cast requires the form layout's parent to be a RelativeLayout; any other parent type
        // throws ClassCastException.
        RelativeLayout.LayoutParams parentLP = (RelativeLayout.LayoutParams) mRegistloginLayout.getLayoutParams();
        parentLP.setMargins(left, top, right, bottom);
        mRegistloginLayout.setLayoutParams(parentLP);
    }

    protected void clearLayout() {
        // 60dp is the bottom margin used when the keyboard is not shown; the focused state uses
        // 150dp.
        setLayoutMargin(0, 0, 0, Tool.dp2px(getContext(), 60));
    }

    /**
     * The layout must contain every R.popup, R.registlogin and R.dev id looked up in onCreateView.
     */
    protected abstract int getLayoutResId();

    /**
     * Called first in createUserTask, before the loading indicators are reset and the request is
     * sent.
     */
    protected abstract void startUpCreate();

    /**
     * Called after the timeline step, only while the fragment is still attached.
     */
    protected abstract void finishCreate();

    /**
     * Called after an error toast whenever signup or login from the response fails.
     */
    protected abstract void createFailed();

}
