/*
 * Plays a timed tutorial over the trimming screen. A heading fades in and rises, then a photo and
 * its cut outline appear. Scissors slide across while the photo fades, and the cut shape rises.
 * The guide then fades out to show a hint with a pulsing arrow and a submit button. step1 to step4
 * run strictly in that order, each started either by a background wait whose onPostExecute runs
 * the next step or by an animator end listener. mAnimeFinish and the submit listener are set only
 * by step4, so the guide cannot be closed before then.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.UserCreateFlowFragment;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Tool;

public class FirstGuideFragmentTrimming extends AppFragment implements View.OnClickListener {
    private View mView;
    private View mGuideLayout;

    private View mGuideText;
    private View mImage;
    private View mCutImage;
    private View mScissors;

    private View mHintLayout;
    private View mColorfuldaysLayout;
    private View mArrow;
    private View mSubmit;

    /**
     * Becomes true only at the end of step4; until then the back key is swallowed without closing
     * the guide.
     */
    private boolean mAnimeFinish = false;

    /**
     * Holds the endlessly repeating arrow pulse so onDestroyView can cancel it; stays null if the
     * view goes before step4 runs.
     */
    private AnimatorSet mArrowAnimator;

    @Override
    protected String getScreenName(){
        return "(ダイアログ)トリミング画面の説明";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Written before any animation starts, so the flag is stored even if the user leaves
        // mid-guide.
        PreferenceUtil.write(getContext(),"pre_SnapTrimmingFragment_showGuide",false);

        mView = inflater.inflate(R.layout.first_guide_trimming, container, false);

        mGuideLayout = mView.findViewById(R.id.guideLayout);

        mGuideText = mView.findViewById(R.id.title);
        // Zero-duration animators set alpha through the same animation library as the later fades,
        // so each fade starts from fully hidden.
        ObjectAnimator.ofFloat(mGuideText, "alpha", 0).setDuration(0).start();

        mImage = mView.findViewById(R.id.snapImage);
        ObjectAnimator.ofFloat(mImage, "alpha", 0).setDuration(0).start();

        mCutImage = mView.findViewById(R.id.cutImage);
        ObjectAnimator.ofFloat(mCutImage, "alpha", 0).setDuration(0).start();

        mScissors = mView.findViewById(R.id.scissors);
        ObjectAnimator.ofFloat(mScissors, "alpha", 0).setDuration(0).start();

        // はさみの位置を設定
        int beforeX = (int)(App.WINDOW_WIDTH/2f) + Tool.dp2px(getContext(), 145);
        // If dp2px gives 435 px for 145 dp on a 1080 px wide screen, the scissors start at x = 540
        // + 435 = 975; step2 slides them to 540 - 435 = 105.
        int beforeY = Tool.dp2px(getContext(), 466);
        ObjectAnimator.ofFloat(mScissors, "x", beforeX).setDuration(0).start();
        ObjectAnimator.ofFloat(mScissors, "y", beforeY).setDuration(0).start();

        mHintLayout = mView.findViewById(R.id.hintLayout);
        ObjectAnimator.ofFloat(mHintLayout, "alpha", 0).setDuration(0).start();
        mColorfuldaysLayout = mView.findViewById(R.id.guide_colorfuldays);
        mArrow = mView.findViewById(R.id.arrow);
        mSubmit = mView.findViewById(R.id.submit);

        step1();

        return mView;
    }

    /**
     * The title fades in from 300 to 600 ms, and the wait of 1600 ms lets it stay centred for a
     * moment. onPostExecute runs on the UI thread, so it can move views and start step2.
     */
    private void step1(){
        ObjectAnimator anim = ObjectAnimator.ofFloat(mGuideText, "alpha", 0, 1).setDuration(300);
        anim.setStartDelay(300);
        anim.start();

        // Captured before the wait and reused after it for the dp conversion in onPostExecute.
        final Context context = getContext();
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Thread.sleep(1500+100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A ViewPropertyAnimator starts on its own, so there is no start() call; step2
                // runs while the title is still moving.
                ViewPropertyAnimator.animate(mGuideText)
                        .y(Tool.dp2px(context, 70))
                        .setDuration(300);
                step2();
            }
        }.execute();
    }

    /**
     * Timeline: the photo and cut outline fade in at 800 ms. When the outline finishes, the
     * scissors fade in 500 ms later, and at 1200 ms they slide for 1000 ms while the photo fades
     * out. The end of that fade hides the scissors and calls step3.
     */
    private void step2(){
        final Animator.AnimatorListener cutAnimListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(mScissors, "alpha", 1, 0).setDuration(200);
                anim.start();
                step3();
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        };

        Animator.AnimatorListener alphaAnimListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(mScissors, "alpha", 0, 1).setDuration(300);
                anim.setStartDelay(500);
                anim.start();
                int beforeX = (int)(App.WINDOW_WIDTH/2f) + Tool.dp2px(mScissors.getContext(), 145);
                int afterX  = (int)(App.WINDOW_WIDTH/2f) - Tool.dp2px(mScissors.getContext(), 145);
                int beforeY = Tool.dp2px(mScissors.getContext(), 466);
                ObjectAnimator animX = ObjectAnimator.ofFloat(mScissors, "x", beforeX, afterX);
                // Animating y from beforeY to beforeY holds the height fixed while x moves, so the
                // scissors cut along one straight line.
                ObjectAnimator animY = ObjectAnimator.ofFloat(mScissors, "y", beforeY, beforeY);
                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(animX, animY);
                animSet.setDuration(1000);
                animSet.setStartDelay(500+700);
                animSet.start();
                ObjectAnimator animA = ObjectAnimator.ofFloat(mImage, "alpha", 1, 0).setDuration(1000);
                animA.setStartDelay(500+700);
                // The listener sits on the photo fade, not the scissors set; both have the same
                // delay and duration, so the cut ends as the scissors arrive.
                animA.addListener(cutAnimListener);
                animA.start();
            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        };

        ObjectAnimator anim = ObjectAnimator.ofFloat(mImage, "alpha", 0, 1).setDuration(300);
        anim.setStartDelay(300+500);
        anim.start();
        ObjectAnimator animC = ObjectAnimator.ofFloat(mCutImage, "alpha", 0, 1).setDuration(300);
        animC.setStartDelay(300+500);
        animC.addListener(alphaAnimListener);
        animC.start();
    }

    /**
     * The cut shape rises from 500 to 1000 ms, and the 1500 ms wait ends 500 ms after it settles.
     */
    private void step3(){
        ViewPropertyAnimator.animate(mCutImage)
                .y(Tool.dp2px(mCutImage.getContext(), 110))
                .setDuration(500)
                .setStartDelay(500);
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A guide whose view went during the wait starts no endless arrow on it.
                if (getView() == null) {
                    return;
                }
                step4();
            }
        }.execute();
    }

    /**
     * Ends the tutorial sequence: the guide layer fades out and the hint fades in. Only now are
     * the submit button wired and the back key allowed to close the guide.
     */
    private void step4(){
        ObjectAnimator.ofFloat(mGuideLayout, "alpha", 1, 0).setDuration(300).start();

        // カラフルデイズ報酬について　表示・非表示
        if(UserCreateFlowFragment.isAccountCreatedDay(mGuideLayout.getContext())
                && !CameraActivity.isTodayPosted(mGuideLayout.getContext()) ) {
            mColorfuldaysLayout.setVisibility(View.VISIBLE);
        }else{
            mColorfuldaysLayout.setVisibility(View.GONE);
        }

        // Ten keyframes spread over 1000 ms give nine steps of about 111 ms. The scale stays at 1
        // until about 889 ms, dips to 0.9 and returns to 1, which gives one short pulse per
        // second.
        ObjectAnimator animX = ObjectAnimator.ofFloat(mArrow, "scaleX", 1,1,1,1,1,1,1,1,0.9f,1).setDuration(1000);
        animX.setRepeatCount(Animation.INFINITE);
        ObjectAnimator animY = ObjectAnimator.ofFloat(mArrow, "scaleY", 1,1,1,1,1,1,1,1,0.9f,1).setDuration(1000);
        animY.setRepeatCount(Animation.INFINITE);
        AnimatorSet animAll = new AnimatorSet();
        mArrowAnimator = animAll;
        animAll.playTogether(animX, animY);
        // The set's duration also applies to both children, and its 800 ms delay matches the hint
        // fade so the arrow starts pulsing as the hint appears.
        animAll.setDuration(1000);
        animAll.setStartDelay(500+300);
        animAll.start();
        ObjectAnimator anim = ObjectAnimator.ofFloat(mHintLayout, "alpha", 0, 1).setDuration(300);
        anim.setStartDelay(500+300);
        anim.start();
        mSubmit.setOnClickListener(this);
        mAnimeFinish = true;
    }

    @Override
    public void onDestroyView() {
        if (mArrowAnimator != null) {
            mArrowAnimator.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is always consumed, so it never reaches the activity while the guide is
        // showing.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(mAnimeFinish) {
                dismiss();
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Removes this fragment and tells the host to hide the tutorial; the host activity must be a
     * CameraActivity or the cast fails.
     */
    private void dismiss() {
        getFragmentManager().beginTransaction().remove(this).commit();
        ((CameraActivity)getActivity()).hideTutorial();
    }

    @Override
    public void onClick(View view) {
        if(view==mSubmit){
            // The optional listener runs before the fragment is removed.
            if(mListener!=null)mListener.OnClick();
            dismiss();
        }
    }
    /**
     * Optional; when it is null, submit only dismisses the guide.
     */
    private OnClickSquareListener mListener;
    public void setOnClickSquareListner(OnClickSquareListener listener){
        mListener = listener;
    }
    public interface OnClickSquareListener {
        public void OnClick();
    }
}
