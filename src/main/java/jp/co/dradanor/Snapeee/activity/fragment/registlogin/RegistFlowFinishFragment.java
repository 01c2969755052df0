/*
 * Runs the last screen of account creation. If newInstance was given an icon bitmap, the icon is
 * first uploaded as a JPEG through UserApi and the user is logged in from the reply; in every case
 * the gallery photo count is then sent through LogApi. After that, a chain of AsyncTask sleeps and
 * animator end callbacks moves the progress bar, fades out the registration layout, pops in the
 * item views, and finally shows a hint whose camera view calls finishCreate on the host activity.
 * The Volley queue follows the fragment lifecycle, and newInstance must run before onCreateView
 * reads the static icon.
 */
package jp.co.dradanor.Snapeee.activity.fragment.registlogin;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.io.IOException;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.DummyTimelineActivity;
import jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.LogApi;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.BitmapUtil;
import jp.co.dradanor.Snapeee.utility.GrantpointUtil;
import jp.co.dradanor.Snapeee.utility.Tool;

import org.json.JSONObject;

public class RegistFlowFinishFragment extends AppFragment {

    /**
     * Static, so it is shared by every instance and each newInstance call overwrites it; step7
     * recycles it and sets it back to null once its bytes are encoded.
     */
    private static Bitmap mIcon;

    private View mRegistLayout;
    private ProgressBar mLoading;
    private TextView mHintText;
    private ProgressBar mProgressBar;
    private View mProgressMarkIcon;
    private View mItemLayout;
    private View mItemText;
    private View mThumbnail;
    private View[] mDecoItems;
    private View mHintLayout;
    private View mCameraStrong;
    private View mCameraArrow;

    /**
     * Created in onCreate and used only for the photo-count log in step8; it is started in
     * onResume, stopped in onPause and has its requests cancelled in onStop.
     */
    private RequestQueue mRequestQueue;

    /**
     * Argument key for the gallery photo count, written by newInstance and read back in step8.
     */
    private static final String SAVE_GALLERYCNT  = "save_galleryCnt";

    public RegistFlowFinishFragment() {
        super();
    }

    /**
     * The count goes into the fragment arguments, while the icon goes into the static field; a
     * null icon makes onCreateView skip the upload and go straight to step8.
     */
    public static RegistFlowFinishFragment newInstance(Bitmap icon, int galleryCnt) {
        mIcon = icon;

        RegistFlowFinishFragment fragment = new RegistFlowFinishFragment();

        Bundle saveData = new Bundle();
        saveData.putInt(SAVE_GALLERYCNT, galleryCnt);
        fragment.setArguments(saveData);

        return fragment;
    }

    @Override
    protected String getScreenName() {
        // Also passed to imageUpdate as the screen name of the upload call.
        return "アカウント作成中画面2";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.regist_create_flow_finish, container, false);

        mRegistLayout = view.findViewById(R.id.registLayout);
        mLoading = (ProgressBar) view.findViewById(R.id.loading);
        mLoading.setVisibility(View.VISIBLE);

        mHintText = (TextView) view.findViewById(R.id.hintText);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // A max of 1000 lets the bar move in steps of 0.1%: it starts at 850 (85%), and step8
        // raises it one unit at a time to 929.
        mProgressBar.setMax(1000);
        mProgressBar.setProgress(850);

        mProgressMarkIcon = view.findViewById(R.id.progressMarkIcon);

        mItemLayout = view.findViewById(R.id.itemLayout);

        mItemText = view.findViewById(R.id.itemText);
        // Zero-duration animators set the start state at once: the text and the thumbnail are
        // fully transparent here, so itemStep1 and itemStep2 can fade them in from 0.
        ObjectAnimator objAnimatorText = ObjectAnimator.ofFloat(mItemText, "alpha", 0f);
        objAnimatorText.setDuration(0L);
        objAnimatorText.start();

        mThumbnail = view.findViewById(R.id.thumbnail);
        ObjectAnimator objAnimatorImage = ObjectAnimator.ofFloat(mThumbnail, "alpha", 0f);
        objAnimatorImage.setDuration(0L);
        objAnimatorImage.start();

        final int[] decosResIds = new int[]{
                R.id.item1,
                R.id.item2,
                R.id.item3,
                R.id.item4,
                R.id.item5,
                R.id.item6,
                R.id.item7,
                R.id.item8,
                R.id.item9,
        };
        // Only scaleX is set to 0 here, which collapses each item horizontally; itemShowAnim later
        // animates both scaleX and scaleY up from 0.
        mDecoItems = new View[decosResIds.length];
        for (int i = 0; i < mDecoItems.length; i++) {
            mDecoItems[i] = view.findViewById(decosResIds[i]);
            ObjectAnimator objAnimatorDeco = ObjectAnimator.ofFloat(mDecoItems[i], "scaleX", 0f);
            objAnimatorDeco.setDuration(0L);
            objAnimatorDeco.start();
        }

        mHintLayout = view.findViewById(R.id.hintLayout);
        ObjectAnimator objAnimatorHint = ObjectAnimator.ofFloat(mHintLayout, "alpha", 0f);
        objAnimatorHint.setDuration(0L);
        objAnimatorHint.start();

        mCameraStrong = view.findViewById(R.id.cameraStrong);
        mCameraArrow = view.findViewById(R.id.arrow);

        // With an icon, step7 uploads it and only calls step8 on success; without one, step8 runs
        // immediately.
        if (mIcon != null) {
            step7();
        } else {
            step8();
        }
        return view;
    }

    /**
     * Sends the icon with userseq and new_registration_flg=1. On resultcode 0 the grant-point data
     * is applied and the user is logged in from the JSON; step8 runs only if that login succeeds.
     * A failed login or a nonzero resultcode shows an error toast (with errorcode in the second
     * case) and pops the back stack.
     */
    private void step7() {
        mHintText.setVisibility(View.VISIBLE);
        mHintText.setText(R.string.regist_step8_text);

        Params param = new Params();
        param.put("userseq", HostUser.USERSEQ);
        param.put("new_registration_flg", "1");
        try {
            //画像バイナリ変換
            byte[] imagebyte = BitmapUtil.getByteArray(mIcon, Bitmap.CompressFormat.JPEG);
            UserApi userApi = new UserApi();
            userApi.imageUpdate(getContext(), param, imagebyte, getScreenName(), new Api.ServerReturn() {
                @Override
                public void result(int resultcode, JSONObject jsonObj, int errorcode) {
                    if (resultcode == 0) {
                        GrantpointUtil.setGrantpoint(jsonObj);
                        if (HostUser.loginByJson(getContext(), jsonObj)) {
                            step8();
                        } else {
                            AppToast.error(getContext()).show();
                            getFragmentManager().popBackStack();
                        }
                    } else {
                        AppToast.error(getContext(), errorcode).show();
                        getFragmentManager().popBackStack();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The bytes have already been encoded at this point, so the bitmap is no longer
            // needed; clearing the static field also keeps a later instance from reusing it.
            mIcon.recycle();
            mIcon = null;
        }
    }

    /**
     * The log callback never checks resultcode, so the animation sequence goes on whether the log
     * request succeeded or failed.
     */
    private void step8() {
        final int photoCnt = getArguments().getInt(SAVE_GALLERYCNT);
        Params params = new Params();
        params.put("userseq", HostUser.USERSEQ);
        params.put("photo_cnt", String.valueOf(photoCnt));
        LogApi logapi = new LogApi();
        // 写真枚数送信ログ
        logapi.albamPhotoCnt(mRequestQueue, params, new Api.ServerReturn() {
            @Override
            public void result(int resultcode, JSONObject jsonObj, int errorcode) {
                new AsyncTask<Void, Integer, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // 80 iterations of a 15 ms sleep take about 1.2 s and publish the values
                        // 850 through 929, so the bar ends at 929 of 1000.
                        for (int i = 850; i < 930; i++) {
                            try {
                                Thread.sleep(15);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            publishProgress(i);
                        }
                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        super.onProgressUpdate(values);
                        // Runs on the UI thread, which is why the bar can be updated here and not
                        // in doInBackground.
                        mProgressBar.setProgress(values[0]);
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // Once the bar stops, the mark icon pops in, grant points are checked, and
                        // the registration layout fades out over 300 ms after an 800 ms delay; the
                        // end of that fade starts itemStep1.
                        startProgressMarkAnim(mProgressMarkIcon);
                        GrantpointUtil.check(getContext());

                        ObjectAnimator objAnimator = ObjectAnimator.ofFloat(mRegistLayout, "alpha",
                                1f, 0f);
                        objAnimator.setDuration(300l);
                        objAnimator.setStartDelay(800l);
                        objAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {}

                            @Override
                            public void onAnimationRepeat(Animator animation) {}

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                itemStep1();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {}
                        });
                        objAnimator.start();

                    }
                }.execute();
            }
        });

    }

    /**
     * Final stage: the hint layout fades in, and the arrow pulses without end.
     */
    private void step9() {
        ObjectAnimator animatorShow = ObjectAnimator.ofFloat(mHintLayout, "alpha", 0f, 1f);
        animatorShow.setDuration(300l);
        animatorShow.setStartDelay(800l);
        animatorShow.start();

        // The ten keyframes are evenly spaced across the 1000 ms duration set on the AnimatorSet,
        // so there are nine intervals. The arrow stays at full size until about 889 ms, reaches
        // 0.9 there, and is back at 1 by 1000 ms, when the cycle repeats.
        ObjectAnimator animatorScaleX = ObjectAnimator.ofFloat(mCameraArrow, "scaleX", 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0.9f, 1f);
        animatorScaleX.setRepeatCount(ObjectAnimator.INFINITE);
        ObjectAnimator animatorScaleY = ObjectAnimator.ofFloat(mCameraArrow, "scaleY", 1f, 1f, 1f, 1f, 1f, 1f, 1f, 1f, 0.9f, 1f);
        animatorScaleY.setRepeatCount(ObjectAnimator.INFINITE);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorScaleX, animatorScaleY);
        animatorSet.setDuration(1000l);
        animatorSet.setStartDelay(800);
        animatorSet.start();

        // The cast requires the host activity to be a DummyTimelineActivity; any other host throws
        // a ClassCastException on click.
        mCameraStrong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((DummyTimelineActivity) getActivity()).finishCreate();
            }
        });
    }

    /**
     * The text fades in after 300 ms. A background sleep of 1600 ms then holds it in place before
     * it slides down and itemStep2 begins.
     */
    private void itemStep1() {
        ObjectAnimator animatorShow = ObjectAnimator.ofFloat(mItemText, "alpha", 0f, 1f);
        animatorShow.setDuration(300l);
        animatorShow.setStartDelay(300l);
        animatorShow.start();

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(1600);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // If the fragment was detached during the sleep, the chain stops here, because
                // dp2px needs a context and no later step starts.
                if (getContext() == null) {
                    return;
                }
                // Moves the text to an absolute y of 360 dp, converted to pixels, over 300 ms.
                ViewPropertyAnimator.animate(mItemText).y(Tool.dp2px(getContext(), 360f)).setDuration(300l);
                itemStep2();
            }
        }.execute();
    }

    private void itemStep2() {
        ObjectAnimator animatorShow = ObjectAnimator.ofFloat(mThumbnail, "alpha", 0f, 1f);
        animatorShow.setDuration(300l);
        animatorShow.setStartDelay(800l);
        animatorShow.start();

        // The delays are deliberately out of index order, so the items pop in the order 0, 3, 7,
        // 5, 1, 6, 8, 2, 4 between 1300 and 2200 ms. Each index must exist in the nine-element
        // mDecoItems array.
        itemShowAnim(mDecoItems[0], 1300);
        itemShowAnim(mDecoItems[1], 1700);
        itemShowAnim(mDecoItems[2], 2100);
        itemShowAnim(mDecoItems[3], 1400);
        itemShowAnim(mDecoItems[4], 2200);
        itemShowAnim(mDecoItems[5], 1600);
        itemShowAnim(mDecoItems[6], 1900);
        itemShowAnim(mDecoItems[7], 1500);
        itemShowAnim(mDecoItems[8], 2000);

        // The 3000 ms wait outlasts the last item animation, which ends at 2200 + 300 = 2500 ms.
        // The item layout then fades out after a further 800 ms delay, and the end of that fade
        // starts step9.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                ObjectAnimator objAnimator = ObjectAnimator.ofFloat(mItemLayout, "alpha", 1f, 0f);
                objAnimator.setDuration(300l);
                objAnimator.setStartDelay(800l);
                objAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}
                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        step9();
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {}
                });
                objAnimator.start();
            }
        }.execute();
    }

    /**
     * Both axes go 0 → 1.1 → 1 over 300 ms, giving a small overshoot before the item settles at
     * full size; the start is held back by startDelay.
     */
    private void itemShowAnim(View v, int startDelay) {
        ObjectAnimator objScaleX = ObjectAnimator.ofFloat(v, "scaleX", 0f, 1.1f, 1f);
        ObjectAnimator objScaleY = ObjectAnimator.ofFloat(v, "scaleY", 0f, 1.1f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objScaleX, objScaleY);
        animatorSet.setDuration(300l);
        animatorSet.setStartDelay(startDelay);
        animatorSet.start();
    }

    /**
     * The view is made visible first, so that the 0 → 1 scale over 500 ms can be seen.
     */
    private void startProgressMarkAnim(View view) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator objScaleX = ObjectAnimator.ofFloat(view, "scaleX", 0f, 1f).setDuration(500l);
        ObjectAnimator objScaleY = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f).setDuration(500l);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(objScaleX, objScaleY);
        animatorSet.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check guards the lifecycle callbacks, since the queue is only set in onCreate.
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
        // Cancels queued requests whose tag is this fragment; onStop itself does not null-check
        // the queue.
        mRequestQueue.cancelAll(this);
    }
}
