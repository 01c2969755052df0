/*
 * Plays a tutorial that shows arranging items after a trim. A heading fades in and rises, and a
 * photo appears. The first item fades in, moves into place and tilts, then two more items and six
 * brushes fade in one after another. After a pause the whole view fades out and removes itself.
 * Steps are chained through background waits and animator end listeners. The callbacks after each
 * wait stop when getContext() is null, so a detached fragment ends the chain. The back key is
 * always swallowed, so only the final fade closes this guide.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Tool;

public class FirstGuideFragmentTrimmingFinish extends AppFragment {

    private View mView;
    private View mGuideText;
    private ImageView mImage;
    private View mItem1;
    private View mItem2;
    private View mItem3;
    /**
     * Brush views in the order of their ids; a brush's index sets its fade-in delay in step3.
     */
    private View[] mBrushs;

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

        PreferenceUtil.write(getContext(), "pre_SnapTrimmingFragment_showGuide", false);

        mView = inflater.inflate(R.layout.first_guide_trimming_finish, container, false);

        mGuideText = mView.findViewById(R.id.guideText);
        ObjectAnimator.ofFloat(mGuideText, "alpha", 0).setDuration(0).start();

        mImage = (ImageView) mView.findViewById(R.id.snapImage);
        ObjectAnimator.ofFloat(mImage, "alpha", 0).setDuration(0).start();

        mItem1 = mView.findViewById(R.id.arrangeItem1);
        ObjectAnimator.ofFloat(mItem1, "alpha", 0).setDuration(0).start();

        mItem2 = mView.findViewById(R.id.arrangeItem2);
        ObjectAnimator.ofFloat(mItem2, "alpha", 0).setDuration(0).start();
        // Items 2 and 3 and the brushes start rotated by -25 degrees, the same angle item 1 turns
        // to in step2, so all of them appear already tilted.
        ObjectAnimator.ofFloat(mItem2, "rotation", -25).setDuration(0).start();

        mItem3 = mView.findViewById(R.id.arrangeItem3);
        ObjectAnimator.ofFloat(mItem3, "alpha", 0).setDuration(0).start();
        ObjectAnimator.ofFloat(mItem3, "rotation", -25).setDuration(0).start();

        int[] brushIds = new int[]{R.id.brush1,R.id.brush2,R.id.brush3,R.id.brush4,R.id.brush5,R.id.brush6};
        mBrushs = new View[brushIds.length];
        for(int i=0;i<brushIds.length;i++){
            mBrushs[i] = mView.findViewById(brushIds[i]);
            ObjectAnimator.ofFloat(mBrushs[i], "alpha", 0).setDuration(0).start();
            ObjectAnimator.ofFloat(mBrushs[i], "rotation", -25).setDuration(0).start();
        }


        step1();

        return mView;
    }

    /**
     * The title fades in from 300 to 600 ms; after a 1600 ms wait it slides to 70 dp and step2
     * starts.
     */
    private void step1(){
        ObjectAnimator anim = ObjectAnimator.ofFloat(mGuideText, "alpha", 0, 1).setDuration(300);
        anim.setStartDelay(300);
        anim.start();

        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Thread.sleep(1500 + 100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A null context means the fragment was detached during the wait, so no more steps
                // run.
                if(getContext()==null)return;
                ViewPropertyAnimator.animate(mGuideText)
                        .y(Tool.dp2px(getContext(), 70))
                        .setDuration(300);
                step2();
            }
        }.execute();
    }

    /**
     * Timeline: the photo fades in at 500 ms and item 1 at 1000 ms. When item 1's fade ends, it
     * moves to (10 dp, 15 dp) after 500 ms over 300 ms. When the move ends, it rotates from 0 to
     * -25 degrees over 300 ms, and then step3 runs.
     */
    private void step2(){
        ObjectAnimator showImage = ObjectAnimator.ofFloat(mImage, "alpha", 0, 1).setDuration(300);
        showImage.setStartDelay(500);
        showImage.start();

        Animator.AnimatorListener lis = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }
            @Override
            public void onAnimationEnd(Animator animator) {

                Animator.AnimatorListener lis = new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }
                    @Override
                    public void onAnimationEnd(Animator animator) {

                        Animator.AnimatorListener lis = new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                step3();
                            }
                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }
                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        };

                        ObjectAnimator anim = ObjectAnimator.ofFloat(mItem1, "rotation", 0, -25).setDuration(300);
                        anim.setStartDelay(0);
                        anim.addListener(lis);
                        anim.start();
                    }
                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }
                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                };

                // The listener is attached to the ViewPropertyAnimator, so the rotation waits
                // until the move has finished.
                ViewPropertyAnimator.animate(mItem1)
                        .x(Tool.dp2px(mItem1.getContext(), 10))
                        .y(Tool.dp2px(mItem1.getContext(), 15))
                        .setDuration(300)
                        .setStartDelay(500)
                        .setListener(lis);

            }
            @Override
            public void onAnimationCancel(Animator animator) {
            }
            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        };


        ObjectAnimator anim = ObjectAnimator.ofFloat(mItem1, "alpha", 0, 1).setDuration(300);
        anim.setStartDelay(1000);
        anim.addListener(lis);
        anim.start();
    }

    /**
     * Item 2 fades in at 300 ms and item 3 at 600 ms. Brush i fades in at 900 + 100*i ms, so the
     * sixth starts at 1400 ms and ends at 1700 ms. The 2000 ms wait therefore begins step4 after
     * every fade has finished.
     */
    private void step3(){

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(mItem2, "alpha", 0, 1).setDuration(300);
        anim2.setStartDelay(300);
        anim2.start();
        ObjectAnimator anim3 = ObjectAnimator.ofFloat(mItem3, "alpha", 0, 1).setDuration(300);
        anim3.setStartDelay(300 + 300);
        anim3.start();

        for(int i=0;i<mBrushs.length;i++){
            ObjectAnimator anim = ObjectAnimator.ofFloat(mBrushs[i], "alpha", 0, 1).setDuration(300);
            anim.setStartDelay(i*100 + 900);
            anim.start();
        }

        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if(getContext()==null)return;
                step4();
            }
        }.execute();
    }

    /**
     * Fades the whole root view, not just one layer; dismiss runs only when the fade ends.
     */
    private void step4(){
        ObjectAnimator anim = ObjectAnimator.ofFloat(mView, "alpha", 1, 0).setDuration(300);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }
            @Override
            public void onAnimationEnd(Animator animator) {
                dismiss();
            }
            @Override
            public void onAnimationCancel(Animator animator) {

            }
            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.start();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Returning true without dismissing means the back key cannot cut the guide short.
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Public, so a caller can also close the guide early; the listener is notified before the
     * removal.
     */
    public void dismiss() {
        if(mListener!=null)mListener.onDismiss();
        // The guard skips removal once the fragment has no manager. commitAllowingStateLoss lets
        // the removal go through even after the activity has saved its state.
        if(getFragmentManager()!=null)getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }

    private OnDismissListener mListener;
    public void setOnDismissListener(OnDismissListener listener){
        mListener = listener;
    }
    public interface OnDismissListener {
        public void onDismiss();
    }
}
