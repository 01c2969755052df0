/*
 * Full-window dialog that cannot be cancelled; it shows a restart button and a register button,
 * and can switch in place to a nickname entry form. The first tap on mRegistBtn while mNickname is
 * hidden turns the screen into the form with fade and slide animations. Later taps go to the base
 * onClickRegistBtn. onBackPressed reverses the switch while the form is showing. mRestartBtn opens
 * LoginFragment in StandardActivity. The creation hooks hide, restore or finish the UI the same
 * way as the intro popup.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.LoginFragment;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Utils;

/**
 * 再開画面
 *
 */
public class ReopeningPopup extends AbstractUserCreatePopup {

    private TextView mRestartBtn;
    private TextView mHintText;

    private ImageView mImageBg;
    private TextView mNicknameCaution;

    @Override
    protected String getScreenName() {
        return "(ダイアログ)ログアウト＞再開画面";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setDialogStyle(R.style.AppIntroductionDialog);
        this.setDialogHeight(App.WINDOW_HEIGTH - App.STATUSBAR_HEIGHT);
        this.setDialogWidth(App.WINDOW_WIDTH);
        this.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mImageBg = (ImageView) view.findViewById(R.popup.image_bg);

        mRestartBtn = (TextView) view.findViewById(R.popup.restart);
        // The fragment is the listener; onClick calls super first so the base class still handles
        // its own buttons.
        mRestartBtn.setOnClickListener(this);

        mHintText = (TextView) view.findViewById(R.popup.hint);
        mNicknameCaution = (TextView) view.findViewById(R.popup.nicknameCaution);

        return view;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mRestartBtn) {
            StandardActivity.open(this.getContext(), new LoginFragment());
        }
    }

    @Override
    public void onBackPressed() {
        // The form counts as showing only while mNickname is visible and the background is
        // visible, since startUpCreate hides the background while creation is in progress.
        if (mImageBg.getVisibility() == View.VISIBLE && mNickname.getVisibility() == View.VISIBLE) {
            clearLayout();

            //ログインボタン
            mRegistBtn.setClickable(true);
            // Puts the button back to its initial look and makes it clickable again, undoing
            // onClickRegistBtn.
            mRegistBtn.setBackgroundResource(R.drawable.login_btn_bg);
            mRegistBtn.setTextColor(0xFF7A7A7A);

            // restart表示
            mRestartBtn.setVisibility(View.VISIBLE);

            // Removes the fade-in that onClickRegistBtn attached before the view is hidden.
            mNickname.setAnimation(null);
            mNickname.setVisibility(View.GONE);

            mNicknameCaution.setAnimation(null);
            mNicknameCaution.setVisibility(View.GONE);

            mLogin.setAnimation(null);
            mLogin.setVisibility(View.GONE);

            // hint変更
            mHintText.setText(R.string.reopening_hint);

            mSnsLayout.setAnimation(null);
            mSnsLayout.setVisibility(View.GONE);
        }

        // The base handler runs in every case, whether or not the form was reset.
        super.onBackPressed();
    }



    @Override
    public void onDestroyView() {
        // Only the restart button is nulled here; the other views stay referenced.
        this.mRestartBtn = null;
        super.onDestroyView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.reopening;
    }

    @Override
    protected void onClickRegistBtn() {
        // A hidden mNickname marks the first tap: it turns the screen into the form instead of
        // submitting.
        if (mNickname.getVisibility() == View.GONE) {
            //ログインボタン
            mRegistBtn.setClickable(false);
            mRegistBtn.setBackgroundResource(R.drawable.registlogin_submit_bg_noenabled);
            mRegistBtn.setTextColor(0xFFFFFFFF);

            // restart非表示
            mRestartBtn.setVisibility(View.GONE);

            // hint変更
            mHintText.setText(R.string.nickname_input_text);

            mNickname.setVisibility(View.VISIBLE);
            mNicknameCaution.setVisibility(View.VISIBLE);
            mLogin.setVisibility(View.VISIBLE);

            //フェードイン
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(300);
            mNickname.startAnimation(alphaAnimation);
            mNicknameCaution.startAnimation(alphaAnimation);
            mRegistBtn.startAnimation(alphaAnimation);
            mLogin.startAnimation(alphaAnimation);
            mHintText.startAnimation(alphaAnimation);

            //SNSボタン下から出す
            mSnsLayout.setVisibility(View.VISIBLE);
            // Slides the SNS layout up from one of its own heights below; the 300 ms offset starts
            // it when the fade ends.
            TranslateAnimation translateAnimeation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateAnimeation.setStartOffset(300);
            translateAnimeation.setDuration(500);
            alphaAnimation.setFillAfter(true);
            mSnsLayout.startAnimation(translateAnimeation);
        } else {
            super.onClickRegistBtn();
        }
    }


    @Override
    protected void startUpCreate() {
        // Hides the keyboard and the form controls while creation runs.
        Utils.hideSoftkeybord(getContext(), mNickname);
        //アニメーションは継続はするが、その他の画像は非表示
        this.mImageBg.setVisibility(View.GONE);
        this.mRegistloginLayout.setVisibility(View.GONE);
        this.mInfoBtn.setAnimation(null);
        this.mInfoBtn.setVisibility(View.GONE);
        this.mLogin.setAnimation(null);
        this.mLogin.setVisibility(View.GONE);
        this.mSnsLayout.setVisibility(View.GONE);
    }

    @Override
    protected void createFailed() {
        //アニメーションは完了し、その他の画像は復活させる
        this.mRegistloginLayout.setVisibility(View.VISIBLE);
        this.mImageBg.setVisibility(View.VISIBLE);
        this.mInfoBtn.setVisibility(View.VISIBLE);
        this.mLogin.setVisibility(View.VISIBLE);
        this.mSnsLayout.setVisibility(View.VISIBLE);
        // Hides mLoadingLayout as it restores the controls.
        this.mLoadingLayout.setVisibility(View.GONE);
    }

    @Override
    protected void finishCreate() {
        // Sets every guide flag to true so each screen's guide shows after login.
        PreferenceUtil.write(getContext(), "pre_HostActivity_showGuide", true);
        PreferenceUtil.write(getContext(), "pre_SnapFragment_showGuide", true);
        PreferenceUtil.write(getContext(), "pre_SnapArrangeFragment_showGuide", true);
        PreferenceUtil.write(getContext(), "pre_SnapPostFragment_showGuide", true);
        PreferenceUtil.write(getContext(), "pre_CameraActivity_showGuide", true);
        Intent intent = new Intent(getContext(), HostActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("isLogin", true);
        startActivity(intent);
        // The dialog is dismissed and its activity finished after HostActivity is started, so the
        // user lands on the new task.
        dismiss();
        getActivity().finish();
    }
}
