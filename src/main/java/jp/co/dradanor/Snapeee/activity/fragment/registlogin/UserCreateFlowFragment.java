/*
 * Runs the on-screen account creation sequence. step1 sends a create request, built either from a
 * nickname or from an Intent. If login succeeds, it stores the bonus values and hands control to
 * step2. From there, each step drives a 0–1000 progress bar with a timed AsyncTask whose
 * onPostExecute calls the next step, while step3 and step5 pause until mCheckBtn is tapped. step6
 * either replaces this fragment with RegistIconSettingFragment or goes through step8 to
 * DummyTimelineActivity.finishCreate, depending on whether HostUser.USER_IMAGE_URL is empty. The
 * Volley queue follows the fragment lifecycle, and a static helper checks whether the stored
 * creation time falls on today's date.
 */
package jp.co.dradanor.Snapeee.activity.fragment.registlogin;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.Calendar;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.DummyTimelineActivity;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Auth;
import jp.co.dradanor.Snapeee.api.SnapApi;
import jp.co.dradanor.Snapeee.api.SnsApi;
import jp.co.dradanor.Snapeee.api.Timeline;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.GrantpointUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.SnsUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * アカウント作成中画面
 */
public class UserCreateFlowFragment extends AppFragment {

    /** アイコン設定ボーナスポイント格納キー */
    public static final String PRE_REGIST_ICON_SETTING_POINT = "pre_regist_icon_setting_point";

    /** アカウント作成時間格納キー */
    public static final String PRE_ACCOUNT_CREATE_TIME = "pre_accountCreateTime";

    /**
     * Item icons shown one after another by startIntoItemByAnime, matched by index with BG_IDS;
     * the chain stops after index 3, so both arrays need exactly these four entries.
     */
    private static final int[] ICON_IDS = new int[]{
            R.drawable.regist_additem_addict_icon,
            R.drawable.regist_additem_fashionista_icon,
            R.drawable.regist_additem_girly_icon,
            R.drawable.regist_additem_joyfull_icon,
    };

    /**
     * Backgrounds paired with ICON_IDS by index: step3 shows entry 0 and each later item swaps in
     * its own entry through changeMainImage.
     */
    private static final int[] BG_IDS = new int[]{
            R.drawable.regist_additem_addict_bg,
            R.drawable.regist_additem_fashionista_bg,
            R.drawable.regist_additem_girly_bg,
            R.drawable.regist_additem_joyfull_bg
    };

    /**
     * Created in onCreate, started in onResume and stopped in onPause; the create request,
     * savePostEvent and readTimeline all go through it.
     */
    protected RequestQueue mRequestQueue;

    /**
     * Max is 1000 and each step owns its own range: step2 30–179, step3's button 180–279, step4
     * 360–499, step5 500–599, step6 680–849, step8 850–929, so the bar jumps forward between some
     * steps.
     */
    private ProgressBar mProgressBar;
    private ImageView mCameraStrong;
    private RelativeLayout mImageContent;
    private ImageView mMainImage;
    private ImageView mItemIcon;
    private ProgressBar mLoading;
    private TextView mCheckBtn;
    private TextView mHintText;
    private TextView mPointText;
    /**
     * Read from "grant_point" in step1 (0 when the key is absent) and counted up to in the step5
     * point label.
     */
    private int mCreateBonusPoint;
    /**
     * Set before step1 so that a later onCreateView on the same instance does not send a second
     * create request or restart the animations.
     */
    private boolean mFlowStarted;

    /**
     * Each mark is revealed once by startProgressMarkAnim when its stage ends: create after login,
     * item after step3's progress, point after step5's count, icon at the end of step8.
     */
    private View mProgressMarkCreate;
    private View mProgressMarkItem;
    private View mProgressMarkPoint;
    private View mProgressMarkIcon;

    @Override
    protected String getScreenName() {
        return "アカウント作成中画面";
    }

    /**
     * Nickname registration: only SAVE_NICKNAME is stored, so step1 finds no Intent and calls
     * Auth.create with "name".
     */
    public static UserCreateFlowFragment newInstance(String nickname) {
        UserCreateFlowFragment fragment = new UserCreateFlowFragment();

        Bundle saveData = new Bundle();
        saveData.putString(SAVE_NICKNAME, nickname);
        fragment.setArguments(saveData);

        return fragment;
    }

    private static final String SAVE_NICKNAME = "save_nickname";

    private static final String SAVE_INTENT = "save_intent";

    /**
     * SNS registration: step1 turns this Intent into request parameters with SnsUtil.getParam, and
     * its presence also selects the SNS dialog branch after login.
     */
    public static UserCreateFlowFragment newInstance(Intent data) {
        UserCreateFlowFragment fragment = new UserCreateFlowFragment();

        Bundle saveData = new Bundle();
        saveData.putParcelable(SAVE_INTENT, data);
        fragment.setArguments(saveData);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One queue per fragment, built from the hosting activity, so getActivity must be non-null
        // here.
        mRequestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.regist_create_flow, container, false);

        mImageContent = (RelativeLayout) view.findViewById(R.id.imageContent);
        mLoading = (ProgressBar) view.findViewById(R.id.loading);
        mCameraStrong = (ImageView) view.findViewById(R.id.cameraStrong);
        mMainImage = (ImageView) view.findViewById(R.id.mainImage);
        mItemIcon = (ImageView) view.findViewById(R.id.itemIcon);

        mPointText = (TextView) view.findViewById(R.id.pointText);

        mHintText = (TextView) view.findViewById(R.id.hintText);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // With a max of 1000, each step's integer ticks are thousandths of the bar; for example,
        // 500 fills half.
        mProgressBar.setMax(1000);

        mProgressMarkCreate = view.findViewById(R.id.progressMarkCreate);
        mProgressMarkItem = view.findViewById(R.id.progressMarkItem);
        mProgressMarkPoint = view.findViewById(R.id.progressMarkPoint);
        mProgressMarkIcon = view.findViewById(R.id.progressMarkIcon);

        mCheckBtn = (TextView) view.findViewById(R.id.checkBtn);
        // Stays inert until step3 shows it and attaches a listener.
        mCheckBtn.setClickable(false);

        // The flow starts from step1, including the create request, only the first time the view
        // is created.
        if (!mFlowStarted) {
            mFlowStarted = true;
            step1();
        }

        return view;
    }

    /**
     * アカウント作成処理
     */
    private void step1() {
        // Null for the nickname factory, because Bundle.getParcelable returns null for a key that
        // was never put.
        final Intent data = getArguments().getParcelable(SAVE_INTENT);
        // The spinner stays visible through step1 and step2 and is hidden in step2's
        // onPostExecute.
        mLoading.setVisibility(View.VISIBLE);

        mHintText.setText(R.string.regist_step1_text);

        final Context context = getContext();

        // One callback serves both the nickname and the SNS create request.
        Api.ServerReturn retrunAfter = new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {

                // 作成成功時はログインする
                if (resultCode == 0 && HostUser.loginByJson(context, jsonObj)) {
                    GrantpointUtil.setGrantpoint(jsonObj);

                    // 新規作成完了ボーナスポイント
                    try {
                        // A missing key gives 0; if getInt throws, the field keeps its previous
                        // value, 0 on a fresh fragment.
                        mCreateBonusPoint = jsonObj.has("grant_point")? jsonObj.getInt("grant_point") : 0;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // アイコン設定・バナー設定のボーナスポイント
                    try {
                        int iconSettingPoint = jsonObj.has("icon_setting_point")? jsonObj.getInt("icon_setting_point") : 0;
                        // Saved under PRE_REGIST_ICON_SETTING_POINT, 0 when the key is absent;
                        // nothing is written when getInt throws.
                        PreferenceUtil.write(context, PRE_REGIST_ICON_SETTING_POINT, iconSettingPoint);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The animated flow continues only when this call also returns true; otherwise
                    // an error toast is shown and the fragment pops itself.
                    boolean result = HostUser.loginByJson(context, jsonObj);

                    if (result) {

                        // A nickname registration (data null) or a true HostUser.IS_SNS_CREATED
                        // records the creation time and moves on to step2; any other SNS result
                        // shows a dialog and the step chain ends here.
                        if(data == null || HostUser.IS_SNS_CREATED){
                            /**
                             * 初ログイン処理
                             */
                            // アカウント作成日時を記録
                            PreferenceUtil.write(context, PRE_ACCOUNT_CREATE_TIME, System.currentTimeMillis());

                            // アニメーション演出用
                            startProgressMarkAnim(mProgressMarkCreate);

                            // 次のステップへ
                            step2();
                        }else{
                            /**
                             * SNS初回連携時
                             */
                            String message = getString(R.string.regist_sns_created);
                            // The string resource contains a {{userName}} placeholder that is
                            // replaced with HostUser.USER_NM.
                            MainDialog dialog = MainDialog.create(message.replace("{{userName}}", HostUser.USER_NM));

                            dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
                                @Override
                                public void onClickDialogBtn(int buttonNum) {
                                    // Only button number 100 leaves for HostActivity; other button
                                    // values do nothing here.
                                    if (buttonNum == 100) {
                                        Intent intent = new Intent(context, HostActivity.class);

                                        // 画面遷移用フラグ
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // CLEAR_TOP removes activities stacked above an existing
                                        // HostActivity, and finish() below then closes the current
                                        // activity as well.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                        // ログイン時の場合
                                        intent.putExtra("isLogin", true);

                                        startActivity(intent);
                                        getActivity().finish();
                                    }
                                }
                            });
                            dialog.showForce(getFragmentManager(), null);
                        }


                    } else {
                        AppToast.error(context).show();
                        // Popping the back stack returns to the entry that preceded this fragment,
                        // so the user can retry.
                        createFailed();
                    }
                } else {
                    AppToast.error(context, errorCode).show();
                    createFailed();
                }
            }
        };


        // Picks the request type from the arguments: a nickname goes to Auth.create, an Intent
        // goes to SnsApi.createSns, and both report to retrunAfter.
        if (data == null) {
            String nickname = getArguments().getString(SAVE_NICKNAME);
            Params params = new Params();
            params.put("name", nickname);

            Auth api = new Auth();
            api.create(mRequestQueue,params, retrunAfter);

        } else {
            new SnsApi().createSns(mRequestQueue, SnsUtil.getParam(data), retrunAfter);
        }
    }

    private void createFailed() {
        // Reverts the most recent back-stack transaction, which removes this screen if it was
        // added with one.
        getFragmentManager().popBackStack();
    }

    /**
     * おすすめ投稿保存処理とタイムラインの取得
     */
    private void step2() {
        // Entered only after a successful login, so HostUser.USERSEQ is already set for
        // savePostEvent.
        mHintText.setText(R.string.regist_step2_text);

        // おすすめ投稿保存処理
        savePostEvent();

        // プログレス演出
        new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // 150 ticks of 20 ms (about 3 s) move the bar from 30 to 179; this runs
                // independently of the savePostEvent and readTimeline requests started just above.
                for ( int i = 30; i < 180; i++) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // publishProgress hands the value to onProgressUpdate on the UI thread, which
                    // is the only place the bar is touched.
                    publishProgress(i);
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                super.onProgressUpdate(values);

                mProgressBar.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // Hides the spinner that has been visible since step1.
                mLoading.setVisibility(View.GONE);
                step3();
            }
        }.execute();

    }

    /**
     * STEP 3
     */
    private void step3() {
        mHintText.setText(R.string.regist_step3_text);
        mCheckBtn.setText(R.string.regist_step3_btn);

        // UI初期化
        mCameraStrong.setVisibility(View.VISIBLE);
        mMainImage.setVisibility(View.VISIBLE);
        // Background 0 matches icon 0, which startIntoItemByAnime animates first without swapping
        // images.
        mMainImage.setImageResource(BG_IDS[0]);

        mItemIcon.setVisibility(View.VISIBLE);
        mItemIcon.setImageResource(ICON_IDS[0]);


        mCheckBtn.setVisibility(View.VISIBLE);
        // Taps work only from here on; the listener below starts the item animation and the next
        // progress range.
        mCheckBtn.setClickable(true);


        // アニメーション含め
        ObjectAnimator showCameraStrong = ObjectAnimator.ofFloat(mCameraStrong, "alpha", 0.0f, 1.0f).setDuration(500);
        // All four views fade in together over 500 ms.
        ObjectAnimator showMainImage = ObjectAnimator.ofFloat(mMainImage, "alpha", 0.0f, 1.0f).setDuration(500);
        ObjectAnimator showitemIcon = ObjectAnimator.ofFloat(mItemIcon, "alpha", 0.0f, 1.0f).setDuration(500);
        ObjectAnimator showCheckBtn = ObjectAnimator.ofFloat(mCheckBtn, "alpha", 0.0f, 1.0f).setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(showCameraStrong, showMainImage, showitemIcon, showCheckBtn);
        animatorSet.start();

        mCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so a second tap cannot start another animation chain and a
                // second progress task.
                mCheckBtn.setClickable(false);
                ObjectAnimator.ofFloat(mCheckBtn, "alpha", 1.0f, 0.0f).setDuration(300).start();

                // Starts the four-item chain at index 0; each item schedules the next from its own
                // end listener.
                startIntoItemByAnime(0);


                // プログレス演出
                new AsyncTask<Void, Integer, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {

                        // 100 ticks of 90 ms (about 9 s) move the bar from 180 to 279. This
                        // outlasts the item chain, which takes about 7.5 s: 1.2 s for the first
                        // item plus 2.1 s for each of the other three.
                        for ( int i = 180; i < 280; i++) {
                            try {
                                Thread.sleep(90);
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

                        mProgressBar.setProgress(values[0]);
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);

                        // step4 waits for this progress task, not for the item animation.
                        startProgressMarkAnim(mProgressMarkItem);
                        step4();
                    }
                }.execute();

            }
        });
    }

    /**
     * アイテムイン
     *
     * @param index アイテムの番号
     */
    private void startIntoItemByAnime(final int index) {

        int beforeX,afterX;
        int beforeY, afterY;

        // Centres the icon horizontally in mImageContent; for example, a container 600 px wide and
        // an icon 100 px wide give 250.
        beforeX = (mImageContent.getWidth() / 2) - (mItemIcon.getWidth() / 2);
        // Right edge minus three quarters of the icon and a 15 dp margin; with the widths above
        // and dp2px returning 30, this is 600 - 75 - 30 = 495.
        afterX = mImageContent.getWidth()- (int)((float)mItemIcon.getWidth() * 0.75f) - Tool.dp2px(getContext(), 15);

        // Launch height is the container bottom minus the icon width and 15 dp; for example, 800 -
        // 100 - 30 = 670.
        beforeY = (mImageContent.getHeight())-mItemIcon.getWidth() - Tool.dp2px(getContext(), 15);
        // Ends slightly above the container's top edge.
        afterY = 0 -  Tool.dp2px(getContext(), 5);

        int transStartDelay = 1000;
        int transDuration = 800;

        // Later items first swap the icon and background, then snap scale and position back to the
        // launch point with zero-duration animators, because the previous item ended at scale 0 in
        // the top corner.
        if (index != 0){
            // ランチ位置まで戻す

            mItemIcon.setImageResource(ICON_IDS[index]);
            ObjectAnimator.ofFloat(mItemIcon, "alpha", 0.0f, 1.0f).setDuration(400).start();

            // 背景画像差し替え
            changeMainImage(BG_IDS[index]);

            // ランチ時の位置に設定
            ObjectAnimator scaleX = ObjectAnimator.ofFloat(mItemIcon, "scaleX", 1.0f).setDuration(0);
            ObjectAnimator scaleY = ObjectAnimator.ofFloat(mItemIcon, "scaleY", 1.0f).setDuration(0);

            ObjectAnimator transX = ObjectAnimator.ofFloat(mItemIcon, "x", beforeX).setDuration(0);
            ObjectAnimator transY = ObjectAnimator.ofFloat(mItemIcon, "y", beforeY).setDuration(0);


            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(scaleX, scaleY, transX, transY);
            animatorSet.start();

        }else{
            // The first item starts almost immediately, since step3 has just laid it out at full
            // size.
            transStartDelay = 100;
        }

        // 縮小
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(mItemIcon, "scaleX", 1.0f, 0.5f).setDuration(transDuration);
        scaleX.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator scaleY = ObjectAnimator.ofFloat(mItemIcon, "scaleY", 1.0f, 0.5f).setDuration(transDuration);
        scaleY.setInterpolator(new AccelerateInterpolator());

        // 移動
        ObjectAnimator transX = ObjectAnimator.ofFloat(mItemIcon, "x", beforeX, afterX).setDuration(transDuration);
        transX.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator transY = ObjectAnimator.ofFloat(mItemIcon, "y", beforeY, afterY).setDuration(transDuration);
        transY.setInterpolator(new DecelerateInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, transX, transY);
        animatorSet.setStartDelay(transStartDelay);
        animatorSet.start();


        // 消去
        scaleX = ObjectAnimator.ofFloat(mItemIcon, "scaleX", 0.5f, 0.6f,0.0f).setDuration(300);
        scaleX.setInterpolator(new AccelerateInterpolator());

        scaleY = ObjectAnimator.ofFloat(mItemIcon, "scaleY", 0.5f, 0.6f,0.0f).setDuration(300);
        scaleY.setInterpolator(new AccelerateInterpolator());

        AnimatorSet animatorSet1 = new AnimatorSet();
        // Starts exactly as the move ends; for index 1 that is 1000 + 800 = 1800 ms after this
        // method is called.
        animatorSet1.setStartDelay(transStartDelay+transDuration);
        animatorSet1.playTogether(scaleX, scaleY);
        animatorSet1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // Recurses through indices 1, 2 and 3. After the last item, the icon is hidden and
                // the camera view fades out after a 300 ms delay.
                if (index < 3){
                    startIntoItemByAnime(index+1);

                }else{
                    mItemIcon.setVisibility(View.GONE);

                    // カメラ消す
                    ObjectAnimator hideCameraStrong = ObjectAnimator.ofFloat(mCameraStrong, "alpha", 1.0f, 0.0f).setDuration(500);
                    hideCameraStrong.setStartDelay(300);
                    hideCameraStrong.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animatorSet1.start();

    }

    /**
     * 背景画像差し替え
     */
    private void changeMainImage(int newImageId) {

        // アニメ
        final ObjectAnimator out = ObjectAnimator.ofFloat(mMainImage, "alpha", 1.0f, 0.7f).setDuration(100);
        // The image dips to 0.7 alpha for 100 ms and is swapped while dimmed; the "in" animator
        // then restores full alpha over another 100 ms.
        final ObjectAnimator in = ObjectAnimator.ofFloat(mMainImage, "alpha", 0.7f, 1.0f).setDuration(100);

        // A final copy lets the anonymous listener read the id.
        final int id = newImageId;

        out.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mMainImage.setImageResource(id);
                in.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        out.start();
    }

    /**
     * STEP 4
     */
    private void step4() {
        // The new background fades in and the image is faded out again at the end of this step.
        changeMainImage(R.drawable.regist_flow_image_shopeee);

        mHintText.setText(R.string.regist_step4_text);

        new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // 140 ticks of 25 ms (about 3.5 s) move the bar from 360 to 499.
                for ( int i = 360; i < 500; i++) {
                    try {
                        Thread.sleep(25);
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

                mProgressBar.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // 画像フェードアウト
                ObjectAnimator.ofFloat(mMainImage, "alpha", 1.0f, 0.0f).setDuration(300).start();
                // step5 begins immediately, while the 300 ms fade is still running.
                step5();
            }
        }.execute();

    }

    /**
     * STEP 5
     */
    private void step5() {

        mHintText.setText(R.string.regist_step5_text);
        mCheckBtn.setText(R.string.regist_step5_btn);

        mPointText.setVisibility(View.VISIBLE);
        // The label starts at zero and is counted up to mCreateBonusPoint after the tap.
        mPointText.setText("0 pt");

        ObjectAnimator.ofFloat(mPointText, "alpha", 0.0f, 1.0f).setDuration(300).start();

        // The button becomes usable again, and this listener replaces the one set in step3.
        mCheckBtn.setClickable(true);
        ObjectAnimator.ofFloat(mCheckBtn, "alpha", 0.0f, 1.0f).setDuration(500).start();

        mCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled immediately so repeated taps cannot start a second count.
                mCheckBtn.setClickable(false);
                ObjectAnimator.ofFloat(mCheckBtn, "alpha", 1.0f, 0.0f).setDuration(300).start();

                new AsyncTask<Void, Integer, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // Over 1000 ticks of 2 ms, the label is set to the bonus times i/1000,
                        // truncated; with a bonus of 300, tick 333 shows 99 and tick 1000 shows
                        // exactly 300.
                        int progressValue = 500;
                        for ( int i = 1; i <= 1000; i++) {
                            try {
                                Thread.sleep(2);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            int point = (int)(mCreateBonusPoint * ( i / 1000.0f));

                            // 10回に1回プログレスも進める
                            if ( i % 10 == 0) {
                                publishProgress(point, progressValue++);
                            } else {
                                publishProgress(point);
                            }

                        }

                        return null;
                    }

                    @Override
                    protected void onProgressUpdate(Integer... values) {
                        super.onProgressUpdate(values);

                        mPointText.setText(values[0] + " pt");

                        // A two-value update carries a bar position, while a single value changes
                        // only the label.
                        if (values.length == 2) {
                            mProgressBar.setProgress(values[1]);
                        }
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        GrantpointUtil.check(getContext());
                        startProgressMarkAnim(mProgressMarkPoint);
                        // The point mark appears and step6 starts as soon as the count ends.
                        step6();
                    }
                }.execute();

            }
        });
    }

    /**
     * STEP 6
     */
    private void step6() {
        mHintText.setText(R.string.regist_step6_text);

        new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // 170 ticks of 24 ms (about 4.1 s) move the bar from 680 to 849.
                for ( int i = 680; i < 850; i++) {
                    try {
                        Thread.sleep(24);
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

                mProgressBar.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                // When Utils.isEmpty reports no user image URL, the flow hands over to icon
                // setting; otherwise it finishes through step8.
                if (Utils.isEmpty(HostUser.USER_IMAGE_URL)) {
                    step7();
                } else {
                    step8();
                }
            }
        }.execute();

    }

    private void step7() {
        // The host is cast to DummyTimelineActivity, and the method returns without action when
        // the fragment is no longer attached after the delayed tasks.
        DummyTimelineActivity activity = (DummyTimelineActivity) getActivity();
        if (activity == null) {
            return;
        }
        activity.replaceFragment(new RegistIconSettingFragment());

    }


    /**
     * STEP 8
     */
    private void step8() {
        // ポイント表示消す
        ObjectAnimator.ofFloat(mPointText, "alpha", 1.0f, 0.0f).setDuration(300).start();


        // Shows the spinner again with a 300 ms fade-in for the last stretch.
        mLoading.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(mLoading, "alpha", 0.0f, 1.0f).setDuration(300).start();

        mHintText.setText(R.string.regist_step8_text);

        new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // 80 ticks of 15 ms (about 1.2 s) move the bar from 850 to 929.
                for ( int i = 850; i < 930; i++) {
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

                mProgressBar.setProgress(values[0]);
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                startProgressMarkAnim(mProgressMarkIcon);

                // アイコン登録ボーナス取得後
                GrantpointUtil.check(getContext());

                // Waits another 1200 ms so the icon mark animation can play before the host's
                // finishCreate runs.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {

                        try {
                            Thread.sleep(1200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // This runs long after the tap, so the fragment may have been detached; in
                        // that case nothing is finished.
                        if (getActivity() == null) {
                            return;
                        }
                        ((DummyTimelineActivity) getActivity()).finishCreate();
                    }
                }.execute();

            }
        }.execute();

    }

    /**
     * Makes the mark visible and grows it from zero to full size on both axes over 500 ms.
     */
    private void startProgressMarkAnim(View view) {

        view.setVisibility(View.VISIBLE);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 0.0f, 1.0f).setDuration(500);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.0f, 1.0f).setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.start();
    }


    /**
     * おすすめ投稿保存処理
     */
    private void savePostEvent() {

        Params apiParams = new Params();
        // USERSEQ comes from the login in step1, so this request must not run before that.
        apiParams.put("userseq", HostUser.USERSEQ);

        new SnapApi().categoryReadPostList(mRequestQueue, apiParams, new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {

                // The response is saved only on success, but readTimeline runs in every case, so
                // the two requests go out one after the other.
                if (resultCode == 0) {
                    PreferenceUtil.write(
                            getContext(), "pre_categoryLeadPostList_result", jsonObj.toString());
                }

                readTimeline();
            }
        });
    }


    /**
     * タイムライン取得処理
     */
    private void readTimeline() {

        Params apiParams = new Params();
        apiParams.put("userseq", HostUser.USERSEQ);

        new Timeline().getMain(getContext(), mRequestQueue, apiParams, false, new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {

                // Saved whenever a body arrives, whatever the resultCode; the context check skips
                // the write if the fragment has been detached.
                if (jsonObj != null) {
                    if (getContext() != null) {
                        PreferenceUtil.write(getContext(), "pre_mainTimelineResult", jsonObj.toString());

                    }
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRequestQueue != null) {
            // Resumes processing requests that were stopped in onPause.
            mRequestQueue.start();
        }
    }

    @Override
    public void onPause() {
        if (mRequestQueue != null) {
            // Stops dispatching while paused, and the queued requests stay in the queue.
            mRequestQueue.stop();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels queued requests whose tag is this fragment.
        mRequestQueue.cancelAll(this);
    }

    /**
     * アカウント作成日が今日かどうか
     * @param context
     */
    public static boolean isAccountCreatedDay(Context context) {
        boolean result = false;

        // A value of -1 means no creation time was recorded, and the method then returns false.
        long createdTime =  PreferenceUtil.readLong(context, PRE_ACCOUNT_CREATE_TIME);

        if (createdTime != -1) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(createdTime);

            int createdYear = cal.get(Calendar.YEAR);
            int createdMonth = cal.get(Calendar.MONTH);
            int createdDay = cal.get(Calendar.DAY_OF_MONTH);

            // 現在時刻と比較
            cal.setTimeInMillis(System.currentTimeMillis());

            // Compares calendar dates in the default time zone, not elapsed time; for example, an
            // account created at 23:50 and checked at 00:10 the next day gives false.
            if (createdYear == cal.get(Calendar.YEAR)
                    && createdMonth == cal.get(Calendar.MONTH)
                    && createdDay == cal.get(Calendar.DAY_OF_MONTH)) {
                result = true;
            }
        }
        return result;
    }
}
