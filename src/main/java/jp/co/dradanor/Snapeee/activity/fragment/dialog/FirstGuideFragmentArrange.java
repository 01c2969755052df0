/*
 * First-time guide overlay for the arrange screen, added as a plain fragment to CameraActivity
 * rather than as a dialog. When its view is built, it turns off the preference that shows the
 * guide and places a palette button over the real one. It runs a looping arrow pulse and a
 * fade-in. Tapping the palette button notifies the caller's listener and closes the guide. The
 * back key closes it too, and closing cancels the arrow animation, removes the fragment and asks
 * CameraActivity to hide the tutorial.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.UserCreateFlowFragment;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Tool;

/**
 * はじめてのアレンジ画面用のガイド
 **/
public class FirstGuideFragmentArrange extends AppFragment implements View.OnClickListener {

    @Override
    protected String getScreenName() {
        return "(ダイアログ)アレンジ画面の説明";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setting the flag to false as soon as the view is built means the guide is treated as
        // seen even if it is closed by back.
        PreferenceUtil.write(getContext(), "pre_SnapArrangeFragment_showGuide", false);

        View view = inflater.inflate(R.layout.first_guide_arrange, container, false);

        mPaletteBtn = view.findViewById(R.id.paletteBtn);
        mPaletteBtn.setOnClickListener(this);

        // The button is one sixth of the window wide and pushed right by two sixths, so it fills
        // the third slot; for a 720 px window it is 120 px wide at a 240 px left margin, with a 10
        // dp top margin.
        int width = App.WINDOW_WIDTH / 6;
        RelativeLayout.LayoutParams paletteBtnLP = (RelativeLayout.LayoutParams) mPaletteBtn.getLayoutParams();
        paletteBtnLP.width = width;
        paletteBtnLP.setMargins(width * 2, Tool.dp2px(getContext(), 10.0f), 0, 0);
        mPaletteBtn.setLayoutParams(paletteBtnLP);

        View colorfuldaysLayout = view.findViewById(R.id.guide_colorfuldays);
        // Shown only when isAccountCreatedDay returns true and isTodayPosted returns false;
        // otherwise the layout is removed from view.
        if (UserCreateFlowFragment.isAccountCreatedDay(getContext())
                && !CameraActivity.isTodayPosted(getContext())) {
            colorfuldaysLayout.setVisibility(View.VISIBLE);
        } else {
            colorfuldaysLayout.setVisibility(View.GONE);
        }

        // アニメーション設定
        View arrow = view.findViewById(R.id.arrow);

        // Ten keyframes over 1000 ms give nine steps of about 111 ms. Scale stays 1 for the first
        // seven steps and dips to 0.9 and back in the last 222 ms, so the arrow pulses once a
        // second forever.
        ObjectAnimator scale1 = ObjectAnimator.ofFloat(arrow, "scaleX", 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0.9f, 1f);
        scale1.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator scale2 = ObjectAnimator.ofFloat(arrow, "scaleY", 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0.9f, 1f);
        scale2.setRepeatCount(ObjectAnimator.INFINITE);
        AnimatorSet set = new AnimatorSet();
        // Kept in a field so dismiss can cancel it; with INFINITE repeats it would otherwise keep
        // running after the guide is removed.
        mArrowAnimSet = set;
        set.playTogether(scale1, scale2);
        set.setDuration(1000);
        set.setStartDelay(800);
        set.start();

        // フェードインする
        ObjectAnimator startAnime = ObjectAnimator.ofFloat(view, "alpha", 0f);
        // A zero-length animation to alpha 0 hides the view at once, so nothing flashes before the
        // 300 ms fade-in starts 500 ms later.
        startAnime.setDuration(0);
        startAnime.start();
        ObjectAnimator showAnime = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        showAnime.setDuration(300);
        showAnime.setStartDelay(500);
        showAnime.start();

        return view;
    }

    private View mPaletteBtn;

    private AnimatorSet mArrowAnimSet;

    @Override
    public void onClick(View v) {
        if (v == mPaletteBtn) {
            // The analytics event is sent before the listener runs and before the guide is
            // removed.
            GoogleAnalyticsUtil.sendEvent("onClick", getScreenName(), "パレットボタン", 0L);
            if (mListener != null) {
                mListener.onClick();
            }
            dismiss();
        }
    }


    //////////////////////////////////////////////////
    ///  Listener
    //////////////////////////////////////////////////

    private OnClickPaletteBtn mListener;

    /**
     * Callback for the caller, run when the palette button on the guide is tapped.
     */
    public interface OnClickPaletteBtn {
        void onClick();
    }

    public void setOnClickPaletteBtnListener(OnClickPaletteBtn listener) {
        mListener = listener;
    }

    /**
     * 戻るボタンでガイドを閉じる
     **/
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back closes the guide and consumes the event; other keys go to AppFragment's handling.
        boolean result = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            dismiss();
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    private void dismiss() {
        if (mArrowAnimSet != null) {
            mArrowAnimSet.cancel();
        }
        // Removes this fragment with a new transaction. The cast means the host must be
        // CameraActivity, which is then told to hide the tutorial.
        getFragmentManager().beginTransaction().remove(this).commit();
        ((CameraActivity) getActivity()).hideTutorial();
    }
}
