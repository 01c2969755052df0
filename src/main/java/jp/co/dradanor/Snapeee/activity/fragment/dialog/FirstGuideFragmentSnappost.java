/*
 * Shows a one-time guide over the photo posting screen: building the view clears the stored
 * show-guide flag, wires the privacy setting area, shows a dimming overlay only on the day the
 * account was created when nothing has been posted yet, and starts a pulsing arrow. Tapping the
 * privacy setting area or pressing back removes the fragment through dismiss, which also asks the
 * host CameraActivity to hide its tutorial. Callers can register an OnClickPrivateSetting
 * callback, run before removal, and an OnDestroyListener, run from onDestroy. The pulse animator
 * is kept in a field so onDestroyView can cancel its endless repeat.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.UserCreateFlowFragment;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

/**
 * 写真投稿画面の説明
 */
public class FirstGuideFragmentSnappost extends AppFragment implements View.OnClickListener
{
    /**
     * Kept so onClick can tell by identity which view was tapped.
     */
    private View mPrivateLayout;
    /**
     * Optional; when null, a tap only logs the event and dismisses.
     */
    private OnClickPrivateSetting mListener;
    private OnDestroyListener mDestroyListener;
    /**
     * Holds the running arrow pulse so onDestroyView can cancel it; null once cancelled.
     */
    private AnimatorSet mAnimatorSet;

    @Override
    protected String getScreenName()
    {
        // Also sent as the category of the click event in onClick.
        return "(ダイアログ)写真投稿画面の説明";
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        //このガイドはもう表示しない
        PreferenceUtil.write(getContext(), "pre_SnapPostFragment_showGuide", false);

        View view = inflater.inflate(R.layout.first_guide_snappost, container, false);

        //公開範囲設定ボタン
        mPrivateLayout = view.findViewById(R.id.privateSetting);
        mPrivateLayout.setOnClickListener(this);

        //写真を撮ろうボタンのオーバーレイ
        View colorfuldaysLayout = view.findViewById(R.id.guide_colorfuldays);

        // The overlay appears only when the account was created today and nothing has been posted
        // today; in every other case GONE removes it from layout.
        if (UserCreateFlowFragment.isAccountCreatedDay(getContext()) && !CameraActivity.isTodayPosted(getContext()))
        {
            // ARGB colour with alpha 0xdf (223 of 255, about 87% opaque) over black, so the screen
            // behind is dimmed but still faintly visible.
            colorfuldaysLayout.setBackgroundColor(0xdf000000);
            colorfuldaysLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            colorfuldaysLayout.setVisibility(View.GONE);
        }

        //矢印の拡大縮小アニメーション
        View arrow = view.findViewById(R.id.arrow);
        // Ten keyframes over the 1000 ms set below give nine steps of about 111 ms: scale holds at
        // 1 until about 778 ms, dips to 0.9 at about 889 ms and returns to 1 at 1000 ms, one short
        // squeeze per second.
        ObjectAnimator rebounce = ObjectAnimator.ofFloat(arrow, "scaleX",
                                                         1,     //0
                                                         1,     //1
                                                         1,     //2
                                                         1,     //3
                                                         1,     //4
                                                         1,     //5
                                                         1,     //6
                                                         1,     //7
                                                         0.9f,  //8
                                                         1);    //9

        // Repeats until the view is destroyed.
        rebounce.setRepeatCount(ValueAnimator.INFINITE);

        // Same keyframes on the Y axis so the arrow shrinks evenly; both lists must keep the same
        // length to stay in step.
        ObjectAnimator rebounce2 = ObjectAnimator.ofFloat(arrow, "scaleY",
                                                          1,
                                                          1,
                                                          1,
                                                          1,
                                                          1,
                                                          1,
                                                          1,
                                                          1,
                                                          0.9f,
                                                          1);
        rebounce2.setRepeatCount(ValueAnimator.INFINITE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(rebounce, rebounce2);
        // The set's duration is applied to both children, so the axes share one cycle; the 800 ms
        // delay comes only before the first cycle.
        animatorSet.setDuration(1000);
        animatorSet.setStartDelay(800);
        animatorSet.start();
        mAnimatorSet = animatorSet;

        return view;
    }

    @Override
    public void onDestroyView()
    {
        if (mAnimatorSet != null)
        {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onClick(View v)
    {
        if (v == mPrivateLayout)
        {
            GoogleAnalyticsUtil.sendEvent("onClick", getScreenName(), "公開範囲設定", 0L);

            // Runs before dismiss, while the fragment is still attached.
            if (mListener != null) mListener.onClick();

            dismiss();
        }
    }

    public interface OnClickPrivateSetting
    {
        public void onClick();
    }

    @Override
    public void onDestroy()
    {
        // Called before super.onDestroy, so the listener runs before the base class teardown.
        if (mDestroyListener != null) mDestroyListener.onDestroy();

        super.onDestroy();
    }

    public interface OnDestroyListener
    {
        public void onDestroy();
    }

    public void setOnClickPrivateSetting(OnClickPrivateSetting listener)
    {
        mListener = listener;
    }

    public void setOnDestroyListener(OnDestroyListener listener)
    {
        mDestroyListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int keyAction = event.getKeyCode();

        // Back is always consumed here, so it closes the guide rather than reaching the screen
        // beneath.
        if(keyAction == KeyEvent.KEYCODE_BACK)
        {
            dismiss();
            return true;
        }
        else
        {
            return super.dispatchKeyEvent(event);
        }

    }

    private void dismiss()
    {
        getFragmentManager().beginTransaction().remove(this).commit();

        //チュートリアルを隠す
        CameraActivity activity = (CameraActivity) getActivity();
        // The host must be a CameraActivity, or the cast above throws ClassCastException.
        activity.hideTutorial();
    }
}
