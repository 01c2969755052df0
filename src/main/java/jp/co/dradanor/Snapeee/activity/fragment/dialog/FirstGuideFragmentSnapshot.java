/*
 * Plays a scripted, one-time tutorial over the photo-taking screen that shows a gallery image
 * being picked, then leaves a pulsing arrow and hint on the gallery button. onCreateView clears
 * the stored show-guide flag, makes every animated view transparent and calls step1. Each step
 * starts the next, either from an animation end listener or from an AsyncTask that only sleeps in
 * the background and continues on the UI thread, giving the chain step1 to step5. Only step5
 * attaches the gallery button listener and sets mAnimeFinish, so the gallery button and the back
 * key do nothing until the intro is over. A gallery tap runs the OnClickGalleryListener and
 * removes the fragment.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.UserCreateFlowFragment;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Tool;

/**
 * 初回写真撮影画面のチュートリアル
 */
public class FirstGuideFragmentSnapshot extends AppFragment implements View.OnClickListener
{
    /**
     * Container of the intro content, faded out as a whole in step5.
     */
    private View mGuideLayout;
    private View mGuideText;
    /**
     * The nine thumbnails in the order image1 to image9; step2 indexes exactly nine entries.
     */
    private View[] mGalleryImages;
    /**
     * Shown as the chosen picture and enlarged 3.3 times in step4.
     */
    private View mSelectedImage;
    /**
     * Finger pointer that step3 shows, moves and pulses and step4 hides.
     */
    private View mPointer;
    private View mHintLayout;
    private View mColorfuldaysLayout;
    private View mGalleryArrow;
    private View mGalleryBtn;

    /**
     * When null, the gallery button stays inert, since onClick checks it before acting.
     */
    private OnClickGalleryListener mListener;

    /**
     * Set only in step5, so it stays null if the intro never reaches the arrow.
     */
    private AnimatorSet mArrowAnimator;

    /**
     * Becomes true at the end of step5; until then back is consumed without closing the guide.
     */
    private boolean mAnimeFinish = false;

    @Override
    protected String getScreenName()
    {
        // Also sent as the category of the gallery click event.
        return "(ダイアログ)写真撮影画面の説明";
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
        PreferenceUtil.write(getContext(), "pre_SnapFragment_showGuide", false);


        View view = inflater.inflate(R.layout.first_guide_snapshot, container, false);

        mGuideLayout = view.findViewById(R.id.guideLayout);
        mGuideText = view.findViewById(R.id.guideText);
        // A zero-duration animator sets alpha to 0 at once, so each view starts invisible before
        // the intro fades it in; the same pattern repeats for every view below.
        ObjectAnimator allgone = ObjectAnimator.ofFloat(mGuideText, "alpha", 0);
        allgone.setDuration(0);
        allgone.start();

        int[] tmp = {
            R.id.image1, R.id.image2, R.id.image3, R.id.image4, R.id.image5, R.id.image6, R.id.image7, R.id.image8, R.id.image9,
        };
        // Sized to match the nine ids above; adding an id means growing this array and the
        // animators in step2.
        mGalleryImages = new View[9];

        //ギャラリー画像を非表示にする
        for (int i = 0; i < tmp.length; i++)
        {
            mGalleryImages[i] = view.findViewById(tmp[i]);

            ObjectAnimator allgone_img = ObjectAnimator.ofFloat(mGalleryImages[i], "alpha", 0);
            allgone_img.setDuration(0);
            allgone_img.start();
        }

        //選択した画像
        mSelectedImage = view.findViewById(R.id.selectedImage);
        ObjectAnimator allgone_selectedImage = ObjectAnimator.ofFloat(mSelectedImage, "alpha", 0);
        allgone_selectedImage.setDuration(0);
        allgone_selectedImage.start();

        //指
        mPointer = view.findViewById(R.id.pointer);
        ObjectAnimator allPhone = ObjectAnimator.ofFloat(mPointer, "alpha", 0);
        allPhone.setDuration(0);
        allPhone.start();

        //ギャラリーから選んでね
        mHintLayout = view.findViewById(R.id.hintLayout);
        ObjectAnimator hintAlloff = ObjectAnimator.ofFloat(mHintLayout, "alpha", 0);
        hintAlloff.setDuration(0);
        hintAlloff.start();

        //写真を撮ろうボタンのオーバーレイ
        mColorfuldaysLayout = view.findViewById(R.id.guide_colorfuldays);
        mGalleryArrow = view.findViewById(R.id.galleryArrow);
        mGalleryBtn = view.findViewById(R.id.galleryBtn);

        // Starts the chain at once; the first fade is delayed 300 ms and the sleep runs off the UI
        // thread, so returning the view is not held up.
        step1();

        return view;
    }

    private void step1()
    {
        //文章
        ObjectAnimator anime = ObjectAnimator.ofFloat(mGuideText, "alpha", 0, 1);
        anime.setDuration(300);
        anime.setStartDelay(300);
        anime.start();

        // Taken on the UI thread when step1 runs, for the dp conversion in onPostExecute.
        final Context context = getContext();

        // The only work is a 1600 ms sleep in the background; onPostExecute then runs on the UI
        // thread, about 1 s after the 300 to 600 ms fade-in has ended.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    Thread.sleep(1600);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                //文章をチョイ下に移動
                ViewPropertyAnimator.animate(mGuideText)
                                    .y(Tool.dp2px(context, 70))
                                    .setDuration(300);

                // Called right away, so the text move and the first image fade, delayed 500 ms,
                // overlap rather than run one after the other.
                step2();
            }
        }.execute();
    }

    private void step2()
    {
        //9枚の画像をぽよんぽよんと表示
        ObjectAnimator image1 = ObjectAnimator.ofFloat(mGalleryImages[0], "alpha", 0, 1);
        ObjectAnimator image2 = ObjectAnimator.ofFloat(mGalleryImages[1], "alpha", 0, 1);
        ObjectAnimator image3 = ObjectAnimator.ofFloat(mGalleryImages[2], "alpha", 0, 1);
        ObjectAnimator image4 = ObjectAnimator.ofFloat(mGalleryImages[3], "alpha", 0, 1);
        ObjectAnimator image5 = ObjectAnimator.ofFloat(mGalleryImages[4], "alpha", 0, 1);
        ObjectAnimator image6 = ObjectAnimator.ofFloat(mGalleryImages[5], "alpha", 0, 1);
        ObjectAnimator image7 = ObjectAnimator.ofFloat(mGalleryImages[6], "alpha", 0, 1);
        ObjectAnimator image8 = ObjectAnimator.ofFloat(mGalleryImages[7], "alpha", 0, 1);
        ObjectAnimator image9 = ObjectAnimator.ofFloat(mGalleryImages[8], "alpha", 0, 1);

        image1.setDuration(300);
        image1.setStartDelay(500);
        image1.start();

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(image2, image4);
        animatorSet.setDuration(300);
        animatorSet.setStartDelay(600);

        animatorSet.start();

        AnimatorSet animatorSet2 = new AnimatorSet();
        animatorSet2.playTogether(image3, image5, image7);
        animatorSet2.setDuration(300);
        animatorSet2.setStartDelay(700);

        animatorSet2.start();

        AnimatorSet animatorSet3 = new AnimatorSet();
        animatorSet3.playTogether(image6, image8);
        animatorSet3.setDuration(300);
        animatorSet3.setStartDelay(800);

        animatorSet3.start();

        image9.setDuration(300);
        image9.setStartDelay(900);
        // image9 starts last and every fade lasts 300 ms, so its end at 1200 ms comes last and all
        // nine images are visible when step3 begins.
        image9.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                step3();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        image9.start();
    }

    private void step3()
    {
        // The pointer fade-in's end starts the move, and the move's end starts the tap pulse and
        // the timed call to step4.
        Animator.AnimatorListener pointShowListener = new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                Animator.AnimatorListener moveListener = new Animator.AnimatorListener()
                {

                    @Override
                    public void onAnimationStart(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation)
                    {
                        //拡大縮小
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mPointer, "scaleX", 1, 0.9f, 1);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mPointer, "scaleY", 1, 0.9f, 1);
                        AnimatorSet tapAnime = new AnimatorSet();
                        tapAnime.playTogether(scaleX, scaleY);
                        tapAnime.setDuration(300);
                        tapAnime.setStartDelay(500);
                        tapAnime.start();

                        // The 800 ms sleep equals the pulse's 500 ms delay plus its 300 ms
                        // duration, so step4 starts about when the squeeze ends.
                        new AsyncTask<Void, Void, Void>()
                        {
                            @Override
                            protected Void doInBackground(Void... params)
                            {
                                try
                                {
                                    Thread.sleep(800);
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result)
                            {
                                super.onPostExecute(result);

                                step4();
                            }
                        }.execute();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation)
                    {

                    }
                };

                //中央寄りに移動
                int afterX = (int) (App.WINDOW_WIDTH / 2.0f) + Tool.dp2px(mPointer.getContext(), 5);
                int afterY = Tool.dp2px(mPointer.getContext(), 280);
                // The move starts 300 ms after the fade-in ends and takes 500 ms; moveListener
                // fires when it ends.
                ViewPropertyAnimator.animate(mPointer)
                                    .x(afterX)
                                    .y(afterY)
                                    .setDuration(500)
                                    .setStartDelay(300)
                                    .setListener(moveListener);
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        };

        //ポインタを表示
        ObjectAnimator pointerShow = ObjectAnimator.ofFloat(mPointer, "alpha", 0, 1);
        // Visible from 300 to 600 ms after step3 begins.
        pointerShow.setDuration(300);
        pointerShow.setStartDelay(300);
        pointerShow.addListener(pointShowListener);
        pointerShow.start();
    }

    private void step4()
    {
        //選択した画像を表示
        ObjectAnimator show = ObjectAnimator.ofFloat(mSelectedImage, "alpha", 0, 1);
        show.setDuration(300);
        show.setStartDelay(100);
        show.start();

        //ポインタを消す
        ObjectAnimator pointerHide = ObjectAnimator.ofFloat(mPointer, "alpha", 0);
        pointerHide.setDuration(300);
        pointerHide.start();

        //選択した画像を拡大
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mSelectedImage, "scaleX", 1, 3.3f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mSelectedImage, "scaleY", 1, 3.3f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setDuration(300);
        animatorSet.setStartDelay(400);
        animatorSet.start();

        // The 1500 ms sleep leaves the enlarged image on screen for about 800 ms before step5.
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    Thread.sleep(1500);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                // A guide whose view went during the wait starts no endless arrow on it.
                if (getView() == null)
                {
                    return;
                }
                step5();
            }
        }.execute();

    }

    private void step5()
    {
        //ガイドのレイアウトを消す
        ObjectAnimator anim = ObjectAnimator.ofFloat(mGuideLayout, "alpha", 1, 0).setDuration(300);
        anim.start();

        //写真を撮ろうボタンのオーバーレイ切り替え
        if (UserCreateFlowFragment.isAccountCreatedDay(mGuideLayout.getContext()) && !CameraActivity.isTodayPosted(mGuideLayout.getContext()))
        {
            mColorfuldaysLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            mColorfuldaysLayout.setVisibility(View.GONE);
        }

        //ギャラリー矢印の拡大縮小アニメーション
        ObjectAnimator rebounce = ObjectAnimator.ofFloat(mGalleryArrow, "scaleX",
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
        rebounce.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator rebounce2 = ObjectAnimator.ofFloat(mGalleryArrow, "scaleY",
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
        // Stored before starting so onDestroyView can cancel the endless repeat.
        mArrowAnimator = animatorSet;
        animatorSet.playTogether(rebounce, rebounce2);
        animatorSet.setDuration(1000);
        animatorSet.setStartDelay(800);
        animatorSet.start();

        //「ギャラリーから選んでね」表示
        ObjectAnimator hintAnim = ObjectAnimator.ofFloat(mHintLayout, "alpha", 0, 1).setDuration(300);
        // Delayed 800 ms like the arrow set, so the hint appears as the first pulse cycle begins.
        hintAnim.setStartDelay(800);
        hintAnim.start();

        // Attached only now, so taps during the intro never reach onClick.
        mGalleryBtn.setOnClickListener(this);

        mAnimeFinish = true;
    }

    @Override
    public void onClick(View v)
    {
        // Needs both the gallery button and a registered listener; without a listener the tap is
        // ignored and the guide stays.
        if (v == mGalleryBtn && mListener != null)
        {
            GoogleAnalyticsUtil.sendEvent("onClick", getScreenName(), "ギャラリーボタン", 0L);

            mListener.onClick();

            // Removes the fragment directly; unlike dismiss, this path does not call hideTutorial.
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    public void setOnClickGalleryListener(OnClickGalleryListener listener)
    {
        mListener = listener;
    }

    public interface OnClickGalleryListener
    {
        public void onClick();
    }

    @Override
    public void onDestroyView()
    {
        // Null only when step5 never ran, since the field is set nowhere else.
        if (mArrowAnimator != null)
        {
            mArrowAnimator.cancel();
        }

        super.onDestroyView();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        int keyAction = event.getKeyCode();

        // Back is consumed in both branches, so it never falls through to the screen below; it
        // closes the guide only once mAnimeFinish is true.
        if(keyAction == KeyEvent.KEYCODE_BACK)
        {
            if (mAnimeFinish)
            {
                dismiss();
            }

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
