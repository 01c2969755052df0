/*
 * Shows a tutorial where the user taps one of four push buttons. The buttons bounce one after
 * another to draw attention. A tap reveals that button's mark with an animation and starts
 * FirstGuidePushService. Two timed background waits then follow: one shows a points toast, and the
 * later one sends an analytics event and dismisses the dialog. Each wait's callback checks
 * getContext() because the fragment may already be detached by then.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.service.FirstGuidePushService;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.Tool;

/**
 * プッシュのチュートリアルを表示するダイアログ
 */
public class FirstGuideFragmentPush extends AppDialogFragment implements View.OnClickListener {
    /**
     * Each mark starts transparent and is made visible only for the button the user taps.
     */
    private View mPushGreatMark;
    private View mPushCuteMark;
    private View mPushYummyMark;
    private View mPushLikeMark;


    @Override
    protected String getScreenName() {
        return "(ダイアログ)プッシュのチュートリアル";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setDialogStyle(R.style.PreviewDialog);
        this.setDialogHeight(App.WINDOW_HEIGTH);
        this.setDialogWidth(App.WINDOW_WIDTH);

    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.first_guide_push, container, false);
        view.setPadding(0, 0, 0, App.STATUSBAR_HEIGHT);

        //画像の大きさをセット
        final View image = view.findViewById(R.id.image);
        ViewGroup.LayoutParams imageViewLP = image.getLayoutParams();
        // The image height is the window width minus twice Tool.dp2px(30). For example, if that
        // call returns 90, a 1080 px wide window gives 1080 − 180 = 900 px.
        imageViewLP.height = App.WINDOW_WIDTH - Tool.dp2px(getContext(), 30) * 2;
        image.setLayoutParams(imageViewLP);

        //プッシュボタンセット
        final View pushGreat = view.findViewById(R.id.pushGreat);
        pushGreat.setOnClickListener(this);
        mPushGreatMark = view.findViewById(R.id.pushGreatMark);
        // A zero-duration alpha animation hides the mark at once while it keeps its place in the
        // layout.
        ObjectAnimator.ofFloat(mPushGreatMark, "alpha", 0).setDuration(0).start();

        final View pushCute = view.findViewById(R.id.pushCute);
        pushCute.setOnClickListener(this);
        mPushCuteMark = view.findViewById(R.id.pushCuteMark);
        ObjectAnimator.ofFloat(mPushCuteMark, "alpha", 0).setDuration(0).start();

        final View pushYummy = view.findViewById(R.id.pushYummy);
        pushYummy.setOnClickListener(this);
        mPushYummyMark = view.findViewById(R.id.pushYummyMark);
        ObjectAnimator.ofFloat(mPushYummyMark, "alpha", 0).setDuration(0).start();

        final View pushLike = view.findViewById(R.id.pushLike);
        pushLike.setOnClickListener(this);
        mPushLikeMark = view.findViewById(R.id.pushLikeMark);
        ObjectAnimator.ofFloat(mPushLikeMark, "alpha", 0).setDuration(0).start();

        // The bounces start at 1300, 1600, 1900 and 2200 ms after the view is built.
        final long FIRST_BOUNCE_DELAY = 1300;
        startBounceAnimation(pushGreat, FIRST_BOUNCE_DELAY + 0);
        startBounceAnimation(pushCute, FIRST_BOUNCE_DELAY + 300);
        startBounceAnimation(pushYummy, FIRST_BOUNCE_DELAY + 600);
        startBounceAnimation(pushLike, FIRST_BOUNCE_DELAY + 900);
        return view;
    }

    private void startBounceAnimation(View view, long startDelay) {
        // Each bounce scales both axes from 1 to 1.2 and back over 600 ms. Because the buttons are
        // only 300 ms apart, neighbouring bounces overlap.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1, 1.2f, 1).setDuration(600);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1, 1.2f, 1).setDuration(600);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.setStartDelay(startDelay);
        animatorSet.start();
    }

    @Override
    public void onClick(View v) {
        View pushMark = null;
        // The switch on the clicked view's id picks the matching mark; the mark is then revealed
        // and animated.
        switch (v.getId()) {
            case R.id.pushGreat:
                pushMark = mPushGreatMark;
                break;
            case R.id.pushCute:
                pushMark = mPushCuteMark;
                break;
            case R.id.pushYummy:
                pushMark = mPushYummyMark;
                break;
            case R.id.pushLike:
                pushMark = mPushLikeMark;
                break;

            default:
                break;
        }

        // マークのクリックリスナーを解除
        mPushGreatMark.setOnClickListener(null);
        mPushCuteMark.setOnClickListener(null);
        mPushYummyMark.setOnClickListener(null);
        mPushLikeMark.setOnClickListener(null);

        // クリアのアニメーションを表示
        ObjectAnimator.ofFloat(pushMark, "alpha", 1).setDuration(0).start();
        final Animation anime = AnimationUtils.loadAnimation(getContext(), R.anim.tl_push);
        pushMark.startAnimation(anime);

        // ガイド用のサービスを開始
        final Intent intent = new Intent(getContext(), FirstGuidePushService.class);
        // The service is started with a bare intent that carries no extras.
        getContext().startService(intent);
        // ポイントのトースト表示
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The sleep in doInBackground supplies the delay without blocking the UI
                    // thread; onPostExecute then runs back on the UI thread.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Returns early when the fragment is no longer attached, because showPointToast
                // needs a context and resources.
                if (getContext() == null) {
                    return;
                }
                showPointToast();
            }

        }.execute();

        // アニメーションを見せる
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Where execute() runs tasks one at a time, this 1000 ms wait begins only
                    // after the 500 ms wait ends, so the dismissal comes about 1.5 s after the
                    // tap.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The event is sent before the context check, so it is recorded even when the
                // dismissal is skipped.
                GoogleAnalyticsUtil.sendEvent("onClick", getScreenName(), "プッシュボタン", 0L);
                if (getContext() != null) {
                    dismiss();
                }
            }
        }.execute();
    }

    private void showPointToast() {
        final View layout = LayoutInflater.from(this.getContext()).inflate(R.layout.notification_grantpoint, null);
        final TextView text = (TextView) layout.findViewById(R.notification.text);
        text.setText("5pt Get!");
        final Toast toast = new Toast(this.getContext());
        toast.setDuration(Toast.LENGTH_SHORT);
        // The toast sits at the top right, pushed down by 2.5 header heights; a header height of
        // 48 px, for example, gives a y offset of 120 px.
        toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, (int) (getResources().getDimension(R.dimen.main_header_height) * 2.5f));
        toast.setView(layout);
        toast.show();
    }

    @Override
    public void onBackPressed() {
        // The event is sent before super.onBackPressed() so it is recorded before the dialog
        // reacts to the key.
        GoogleAnalyticsUtil.sendEvent("onClick", getScreenName(), "端末のバックボタン", 0L);
        super.onBackPressed();
    }

}
