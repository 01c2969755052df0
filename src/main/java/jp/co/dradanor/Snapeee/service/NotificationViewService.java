/*
 * Shows a floating panel at the bottom of the screen that recommends one stored user to follow.
 * Static action-point methods, called from elsewhere in the app, roll against given percentages to
 * set the shared mShowFlg and then call open. open starts this IntentService only while that flag
 * is on. onHandleIntent clears the flag, waits the requested delay, checks the network and
 * registers with NotificationObserver, so the panel appears once notifications are free.
 * showNotification adds and animates the view and schedules a 12-second auto-close, while
 * slideClose and close remove it and release the queue and bitmap; static fields carry the state
 * between the static callers and the running service instance.
 */
package jp.co.dradanor.Snapeee.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app._ListFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;
import java.util.Random;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.ProfileListFragment;
import jp.co.dradanor.Snapeee.bean.Event;
import jp.co.dradanor.Snapeee.bean.PickupFollowUser;
import jp.co.dradanor.Snapeee.bean.Snap;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppLog;
import jp.co.dradanor.Snapeee.utility.BitmapUtil;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.NotificationObserver;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.view.FollowButton;

/**
 * As an IntentService it handles intents one at a time on a worker thread; it also receives clicks
 * on the panel's avatar and follow button.
 */
public class NotificationViewService extends IntentService implements View.OnClickListener {

    /**
     * The two SAVE_ keys carry the delay and analytics label from open to onHandleIntent as intent
     * extras. PRE_RECOMMENDFOLLOW_ENABLE is the preference switch, and open and actionPoint reject
     * everything while it reads false.
     */
    private static final String SAVE_INTERVALTIME = "save_intervalTime";
    private static final String SAVE_ANALYTICS_ACTIONNAME = "save_analytics_actionName";
    public static final String PRE_RECOMMENDFOLLOW_ENABLE = "pre_notification_recommendFollow_enable";


    /**
     * Set to the running service in onCreate so static forceClose and isShow can reach it; it
     * stays null until the service has been created once.
     */
    private static NotificationViewService mInstance;
    private RequestQueue mRequestQueue;
    /**
     * True only between a successful addView in showNotification and removeView in close;
     * onHandleIntent, actionPoint, forceClose and close all branch on it.
     */
    private static boolean mIsShow = false;

    private Handler mHandler;
    private View mView;
    /**
     * Cached recommended user shared by the static methods, each loading it lazily from local
     * storage when null; showNotification and checkFollowAction reset it to null.
     */
    private static PickupFollowUser mUser;


    // 起動後ランダムな時間内は表示しないためのタイマー
    private static long mWaitTime = -1;
    /**
     * Set by setDisable; while true, open does nothing and onHandleIntent puts mShowFlg back to
     * true instead of showing.
     */
    private static boolean mDisable = false;

    // 表示するかのフラグ
    public static boolean mShowFlg = false;

    /**
     * Copied from the intent extras in onHandleIntent; intervalTime is a delay in milliseconds and
     * analyticsActionName labels the analytics events.
     */
    private int intervalTime;
    private String analyticsActionName;

    private ImageView mUserImageView;
    private Bitmap mUserImage;
    private View mParentView;
    private FollowButton mFollowBtn;
    /**
     * Auto-close timer started by showNotification, kept so close can cancel it.
     */
    private AsyncTask<Integer, Void, Boolean> mHideTask;
    private WindowManager mWindowManager;

    public NotificationViewService() {
        super("NotificationViewService");
    }

    public static void initialize() {
        // 0 ~ 120秒の間でランダムで時間差をつける
        long openTime = System.currentTimeMillis();
        // nextInt(120) gives 0 to 119, so a roll of 45 sets mWaitTime to now plus 45 000 ms; until
        // then, open calls passing isOpenInterval true are rejected. The initial -1 never blocks.
        int intRand = new Random().nextInt(120);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(openTime);
        cal.add(Calendar.SECOND, intRand);

        mWaitTime = cal.getTimeInMillis();
    }

    public static void open(Context context, String recommendKbn) {
        open(context, 0, recommendKbn);
    }

    /**
     * This overload passes isOpenInterval false, so the startup wait from initialize is not
     * checked.
     */
    public static void open(Context context, int intervalTime, String analyticsActionName) {
        open(context, intervalTime, false, analyticsActionName);
    }

    public static void open(Context context, int intervalTime, boolean isOpenInterval, String analyticsActionName) {

        // If the switch is off or mDisable is set, the call returns without logging anything.
        boolean enable = PreferenceUtil.readBoolean(context, PRE_RECOMMENDFOLLOW_ENABLE);
        if (enable && !mDisable) {

            // 起動直後の待ち時間中ならキャンセル
            if (isOpenInterval && mWaitTime > System.currentTimeMillis()) {
                AppLog.i("オススメユーザーの通知", "Showイベント却下!!：起動インターバル");
            } else if (mShowFlg) {
                // Reached only when an action point has already set mShowFlg; the extras let
                // onHandleIntent apply the delay on its worker thread.
                Intent intent = new Intent(context, NotificationViewService.class);
                intent.putExtra(SAVE_INTERVALTIME, intervalTime);
                intent.putExtra(SAVE_ANALYTICS_ACTIONNAME, analyticsActionName);
                context.startService(intent);
            } else {
                String log="Showイベント却下!!：フラグがOFF";
                AppLog.i("オススメユーザーの通知", log);
            }
        }
    }

    /**
     * Loads mUser as a side effect; true needs a created service with a handler, a stored user and
     * a panel currently added.
     */
    public static boolean isShow(Context context) {
        if (mInstance != null) {
            if (mUser == null) {
                mUser = PickupFollowUser.readLocal(context);
            }
            return mUser != null && mInstance.mHandler != null && mIsShow;
        } else {
            return false;
        }
    }

    public static void forceClose(Context context) {
        // Does nothing unless the panel is on screen; otherwise it slides it out to the right and
        // closes it.
        if (mInstance != null && mIsShow) {
            mInstance.slideClose(true);
        }
    }

    public static void setDisable(boolean isDisable) {
        mDisable = isDisable;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so the Handler built here posts to it, and slideClose
        // and onClick rely on that to run close and start the activity from their own threads. The
        // layout is inflated once, and every show reuses the same mView.
        mInstance = this;

        /* 変数初期化 */
        mRequestQueue = Volley.newRequestQueue(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mView = layoutInflater.inflate(R.layout.notification_recommend_user, null);
        mHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The flag is cleared first so that one successful roll leads to at most one show attempt;
        // the disabled and no-network branches below set it back to true so the chance is kept.
        mShowFlg = false;

        intervalTime = intent.getIntExtra(SAVE_INTERVALTIME, 0);
        analyticsActionName = intent.getStringExtra(SAVE_ANALYTICS_ACTIONNAME);

        if (mIsShow) {
            String log="Showイベント却下!!：表示中";
            AppLog.i("オススメユーザーの通知", log);
            AppLog.showToast(log);

        } else {
            // インターバルタイムを持たせる
            if (intervalTime > 0) {
                // This runs on the IntentService worker thread, so the sleep delays the show
                // without blocking the UI; for example, open with 3000 waits three seconds before
                // the network check.
                try {
                    Thread.sleep(intervalTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // ネットワーク接続してなかったら何もしない
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            final NetworkInfo nInfo = connectivityManager.getActiveNetworkInfo();

            // getActiveNetworkInfo returns null when there is no active network, hence the null
            // check before isConnected.
            if (nInfo != null && nInfo.isConnected()) {
                // 表示禁止中ならキャンセル
                if (mDisable) {
                    AppLog.i("オススメユーザーの通知", "Showイベント却下!!：無効中");

                    // 無効を解除した際に確認して表示するためにtrueに戻す
                    mShowFlg = true;
                }

                // 無効でないなら通知が空くのを待って表示
                else {
                    // The panel is not shown here; the listener is handed to NotificationObserver,
                    // and showNotification runs only when it calls onFreeStatus.
                    NotificationObserver.OnNotificationStatusListener listener =
                            new NotificationObserver.OnNotificationStatusListener() {
                                @Override
                                public void onFreeStatus() {
                                    // トップへ戻るボタンを隠してから表示する
                                    new AsyncTask<Integer, Void, Boolean>() {
                                        // The background step is empty; the AsyncTask exists only
                                        // so that hideAllGoTop and showNotification run in
                                        // onPostExecute on the UI thread, where the view and
                                        // WindowManager calls belong.
                                        @Override
                                        protected Boolean doInBackground(Integer... params) {
                                            return null;
                                        }

                                        @Override
                                        protected void onPostExecute(Boolean aBoolean) {
                                            super.onPostExecute(aBoolean);
                                            _ListFragment.hideAllGoTop();
                                            showNotification();
                                        }
                                    }.execute();
                                }
                            };

                    NotificationObserver.getInstance().addStatusListener(listener);
                }
            }

            // ネットワーク接続してない場合も何もしないのでtrueに戻す
            else {
                AppLog.i("オススメユーザーの通知", "Showイベント却下!!：ネットワークエラーのため表示しない");

                mShowFlg = true;
            }
        }
    }

    private void showNotification() {
        // レコメンドフォロー用ユーザー情報が空 または サービスが停止中なら何もしない
        mUser = PickupFollowUser.readLocal(getApplicationContext());
        // Returns early when no stored user is found or the handler is missing, so nothing is sent
        // to analytics.
        if (mUser == null || mHandler == null) {
            return;
        }

        // 実際に表示したため、Analytics送信
        GoogleAnalyticsUtil.sendEvent("フォローレコメンド", "表示", analyticsActionName, 0L);
        // 起動して~秒で表示された

        float time = ((System.currentTimeMillis() - PreferenceUtil.readLong(getApplicationContext(), "pre_app_lastOpenTime")) / 1000);

        // The seconds since pre_app_lastOpenTime are bucketed by timeRounding, and the long
        // division truncates, so 59 999 ms counts as 59 seconds and becomes "50 〜 59秒".
        String timeStr = timeRounding((int) time);
        GoogleAnalyticsUtil.sendEvent("フォローレコメンド", "表示までの時間", timeStr, 0L);

        // 保存していたユーザー情報を削除
        PreferenceUtil.delete(getApplicationContext(), "pre_recommendFollow_pickupFollowUser");

        /***********************************************/
        /*          ユーザーを表示                      */
        /***********************************************/
        new AsyncTask<Integer, Void, Bitmap>() {
            // doInBackground stores the circular avatar in the mUserImage field and returns null,
            // so onPostExecute reads the field, not its parameter; when the field ends up null,
            // the no-image drawable is used below.
            @Override
            protected Bitmap doInBackground(Integer... params) {
                /* ユーザー画像取得 */
                mUserImage = BitmapUtil.url2Image(mUser.getUserImageUrl());
                mUserImage = BitmapUtil.cutCircle(mUserImage);
                return null;
            }

            @Override
            protected void onPostExecute(Bitmap aBitmap) {
                super.onPostExecute(aBitmap);

                // 最前面に配置
                int width = WindowManager.LayoutParams.MATCH_PARENT;
                // The panel spans the full width, wraps its height and sits at the bottom as a
                // system alert window; FLAG_NOT_FOCUSABLE keeps key input with the window
                // underneath.
                int height = WindowManager.LayoutParams.WRAP_CONTENT;
                int type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
                WindowManager.LayoutParams params =
                        new WindowManager.LayoutParams(width, height, type, flags, PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.BOTTOM;

                try {
                    // If addView throws, the method returns before mIsShow is set, so close later
                    // skips removeView and the panel never appears.
                    mWindowManager.addView(mView, params);
                } catch (Exception e) {
                    // 何もしない
                    return;
                }

                // 表示中に設定
                mIsShow = true;
                // close stops this queue, so it is started again for each show so that the follow
                // button's request can run.
                mRequestQueue.start();

                mParentView = mView.findViewById(R.id.layout);
                mParentView.setEnabled(true);
                mParentView.setVisibility(View.VISIBLE);
                // The drag listener lets the user swipe the panel sideways to dismiss it.
                mParentView.setOnTouchListener(new DragViewListener());

                /* ユーザーアイコン表示 */
                RelativeLayout userLayout = (RelativeLayout) mView.findViewById(R.id.userLayout);
                userLayout.setVisibility(View.VISIBLE);
                AnimationSet avatarSet = new AnimationSet(true);
                // The pivot is half of dp2px(50) on both axes, for example 50 px when that returns
                // 100.
                float center = Tool.dp2px(getApplicationContext(), 50) / 2.0f;
                Animation anime1 = new ScaleAnimation(
                        0.0f, 1.0f,
                        0.0f, 1.0f,
                        center, center
                );
                anime1.setDuration(200);
                avatarSet.addAnimation(anime1);
                Animation anime2 = new ScaleAnimation(
                        1.0f, 0.8f,
                        1.0f, 0.8f,
                        center, center
                );
                anime2.setStartOffset(200);
                anime2.setDuration(150);
                avatarSet.addAnimation(anime2);
                // After a 1000 ms delay the avatar grows from 0 to 1 in 200 ms, then the second
                // scale takes it to 0.8 over 150 ms. The set multiplies the two, and fill-after
                // leaves it at 0.8, while fill-before holds it at scale 0 during the delay.
                avatarSet.setStartOffset(1000);
                avatarSet.setFillBefore(true);
                avatarSet.setFillAfter(true);
                userLayout.startAnimation(avatarSet);


                /* ユーザーアバター（画像 or オフィシャルアバター) */
                mUserImageView = (ImageView) mView.findViewById(R.id.userImage);
                mUserImageView.setOnClickListener(NotificationViewService.this);
                // The tag carries the user to onClick, which opens that user's profile.
                mUserImageView.setTag(mUser);
                if (mUserImage != null) {
                    mUserImageView.setImageBitmap(mUserImage);
                } else {
                    mUserImageView.setImageResource(R.drawable.user_image_noimage);
                }

                /* オフィシャルバッチ */
                ImageView userBatch = (ImageView) mView.findViewById(R.id.userBatch);
                userBatch.setImageResource(mUser.getOfficialIcon());

                /* メッセージ表示 */
                RelativeLayout messageLayout = (RelativeLayout) mView.findViewById(R.id.messageLayout);
                messageLayout.setVisibility(View.VISIBLE);
                AnimationSet messageSet = new AnimationSet(true);
                // The message grows sideways out from this x position; on a 1080 px wide window
                // where dp2px(50) is 150, pivotX is 930.
                int pivotX = App.WINDOW_WIDTH - Tool.dp2px(getApplicationContext(), 50);
                Animation anime5 = new ScaleAnimation(
                        0.0f, 1.03f,
                        1.0f, 1.0f,
                        pivotX, 0.0f
                );
                anime5.setDuration(400);
                anime5.setInterpolator(new DecelerateInterpolator());
                messageSet.addAnimation(anime5);
                Animation anime6 = new ScaleAnimation(
                        1.0f, 0.97f,
                        1.0f, 1.0f,
                        pivotX, 0.0f
                );
                anime6.setStartOffset(150);
                anime6.setDuration(500);
                messageSet.addAnimation(anime6);
                // From 1200 ms, the x scale runs 0 to 1.03 over 400 ms, and from 150 ms a 1 to
                // 0.97 scale over 500 ms is multiplied in. The bubble overshoots and settles at
                // 1.03 × 0.97 ≈ 0.999.
                messageSet.setStartOffset(1200);
                messageSet.setFillBefore(true);
                messageSet.setFillAfter(true);
                messageLayout.startAnimation(messageSet);

                TextView message = (TextView) mView.findViewById(R.id.message);
                message.setText(mUser.getText());

                // This one fade-in, delayed 1200 ms to match the bubble, is reused for both the
                // text and the follow button.
                Animation anime4 = new AlphaAnimation(0.0f, 1.0f);
                anime4.setStartOffset(1200);
                anime4.setDuration(600);
                anime4.setFillBefore(true);
                anime4.setFillAfter(true);
                message.startAnimation(anime4);

                // フォローボタン
                mFollowBtn = (FollowButton) mView.findViewById(R.id.followBtn);
                mFollowBtn.setOnClickListener(NotificationViewService.this);
                mFollowBtn.setTag(mUser);
                // The button starts in the state given by isFollow.
                mFollowBtn.changeButton(mUser.isFollow());
                mFollowBtn.startAnimation(anime4);

                // 12秒経過で自動で閉じる
                mHideTask = new AsyncTask<Integer, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Integer... params) {
                        try {
                            Thread.sleep(12000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Boolean aBoolean) {
                        super.onPostExecute(aBoolean);

                        // 自動で消えたことをアナリティクスへ送信
                        GoogleAnalyticsUtil.sendEvent("レコメンドフォローからアクション", "自動で消えた", HostUser.IS_WAKABA_USER ? "若葉" : "既存", 0L);

                        slideClose(true);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                // The cache is cleared once the panel is built; the static methods reload from
                // local storage the next time they need a user.
                mUser = null;
            }
        }.execute();
    }

    /**
     * スライドして閉じる
     */
    public void slideClose(boolean right) {
        // 直線移動のアニメーション
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_PARENT, right ? 1.0f : -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        // 時間を指定 (msec)
        anim.setDuration(300);
        // Moves the panel one parent width right or left over 300 ms, and mParentView must already
        // be set by showNotification. Disabling it stops the drag listener from receiving more
        // touches while it leaves.
        mParentView.startAnimation(anim);
        mParentView.setEnabled(false);

        // タイマー処理用のスレッド
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                // 再生完了を待つ
                try {
                    // The 300 ms sleep matches the animation; close is then posted to the
                    // main-thread handler so that removeView runs on the thread that added the
                    // view.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // 親スレッド(UIスレッド)に通知する
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        close();
                    }
                });
            }
        });
        // スレッド処理の実行
        th.start();
    }

    /**
     * Every step is guarded, so later calls from slideClose or onDestroy skip the removeView and
     * the bitmap release once they have happened.
     */
    public void close() {

        // 表示されていないなら何もしない
        if (mIsShow) {
            /* ビューが表示されている */
            mWindowManager.removeView(mView);
            mIsShow = false;
        }


        // 状態変数
        if (mHideTask != null) {
            // The interrupt wakes the hide task's 12-second sleep, and the cancel keeps its
            // onPostExecute from closing again.
            mHideTask.cancel(true);
            mHideTask = null;
        }

        // リクエスト系をViewに関連付けていない可能性も考えられるので止めておく
        if (mRequestQueue != null) {
            // cancelAll(this) drops requests tagged with this service, and stop halts the queue
            // until showNotification starts it again.
            mRequestQueue.cancelAll(this);
            mRequestQueue.stop();
        }

        // ユーザー画像が取得されている可能性があるなら解放
        if (mUserImageView != null && mUserImage != null) {
            // The drawable is cleared before recycle so the ImageView never draws a recycled
            // bitmap.
            mUserImageView.setImageDrawable(null);
            mUserImage.recycle();
            mUserImage = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy also tears down any panel still on screen.
        close();
    }

    @Override
    public void onClick(View view) {
        // Both clickable views carry the PickupFollowUser as their tag, set in showNotification.
        if (view == mFollowBtn) {
            final PickupFollowUser user = (PickupFollowUser) view.getTag();
            mFollowBtn.executeRecommend(mRequestQueue, user, "おすすめユーザーの通知", new FollowButton.OnFollowListener() {
                @Override
                public void onFollowFinish(boolean status) {
                    GoogleAnalyticsUtil.sendEvent("レコメンドフォローからアクション", "フォローボタンを押した", HostUser.IS_WAKABA_USER ? "若葉" : "既存", 0L);
                    GoogleAnalyticsUtil.sendEvent("レコメンドフォロー", "通知ポップアップ", HostUser.IS_WAKABA_USER ? "若葉" : "既存", 0L);

                    // 次回30分後
                    Calendar cal = Calendar.getInstance();
                    // Stores now plus 30 minutes, that is 1 800 000 ms, under
                    // pre_notificationView_nextGetTime; this file only writes that key.
                    cal.setTimeInMillis(System.currentTimeMillis());
                    cal.add(Calendar.MINUTE, 30);
                    long nextGetTime = cal.getTimeInMillis();
                    PreferenceUtil.write(getApplicationContext(), "pre_notificationView_nextGetTime", nextGetTime);
                    slideClose(true);
                }
            });

        } else if (view == mUserImageView) {
            // The fragment is built before the slide starts. The 200 ms wait then posts the event
            // and the activity start to the main thread, ahead of slideClose's close at 300 ms.
            final Fragment fragment = ProfileListFragment.newInstance((PickupFollowUser) view.getTag(), false, true);
            slideClose(true);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 再生完了を待つ
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // 親スレッド(UIスレッド)に通知する
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            GoogleAnalyticsUtil.sendEvent("レコメンドフォローからアクション", "プロフィールボードへ遷移", HostUser.IS_WAKABA_USER ? "若葉" : "既存", 0L);
                            StandardActivity.open(getApplicationContext(), fragment);

                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Buckets seconds for analytics: under 10, including negatives, gives "0 ~ 9秒". From 10 to 119
     * it uses 10-second bands, for example 37 gives "30 〜 39秒". From 120 it uses 30-second bands,
     * for example 185 gives (65 / 30) × 30 = 60 and so "180 〜 209秒".
     */
    private static String timeRounding(int time) {
        String s = "";
        if (time < 10) {
            s = "0 ~ 9秒";
        } else if (time < 120) {
            int roundTime = (time / 10) * 10;
            s = roundTime + " 〜 " + (roundTime + 9) + "秒";
        } else {
            int roundTime = ((time - 120) / 30) * 30;
            s = (roundTime + 120) + " 〜 " + (roundTime + 149) + "秒";
        }
        return s;
    }



    /***************************************/
    /*          Drag Helper                */
    /***************************************/
    public class DragViewListener implements View.OnTouchListener {

        /**
         * Raw x of the previous event, updated at the end of every event; ACTION_DOWN has no case
         * of its own, so it simply records the starting point.
         */
        private int oldx;

        public boolean onTouch(View v, MotionEvent event) {
            // タッチ位置のx座標を取得
            int x = (int) event.getRawX();

            // 操作判定
            switch (event.getAction()) {

                case MotionEvent.ACTION_MOVE:
                    // ボタン位置変更(xの差分を計算して位置を変更。)
                    int move = x - oldx;
                    // Only the horizontal position changes, and size is kept; for example, left 20
                    // plus a move of 15 gives 35.
                    int l = v.getLeft() + move;
                    int t = v.getTop();
                    int r = l + v.getWidth();
                    int b = t + v.getHeight();
                    v.layout(l, t, r, b);
                    break;

                case MotionEvent.ACTION_UP:
                    // 移動量が一定以上なら画面外にアニメーションして閉じる
                    int dist = v.getLeft() + (x - oldx);
                    if (dist > 80) {
                        GoogleAnalyticsUtil.sendEvent("レコメンドフォローからアクション", "手動で消した", HostUser.IS_WAKABA_USER ? "若葉" : "既存", 0L);
                        slideClose(true);

                    } else if (dist < -80) {
                        GoogleAnalyticsUtil.sendEvent("レコメンドフォローからアクション", "手動で消した", HostUser.IS_WAKABA_USER ? "若葉" : "既存", 0L);
                        slideClose(false);

                    } else {
                        // Within ±80 px the panel snaps back to x 0 and y 0.
                        v.layout(0, 0, v.getWidth(), v.getHeight());
                    }
                    break;
            }

            // タッチした位置を保存
            oldx = x;
            // Returning true consumes every event, so the panel receives the whole gesture.
            return true;
        }
    }

    /**
     * 汎用アクションポイント処理
     *
     * @param context
     */
    public static void actionPoint(Context context, float percentExisting, float percentWakaba, String analyticsActionName) {
        boolean enable = PreferenceUtil.readBoolean(context, PRE_RECOMMENDFOLLOW_ENABLE);
        // A roll happens only while the switch is on, no panel is shown and the flag is still off;
        // once a roll sets mShowFlg, later action points are rejected until onHandleIntent clears
        // it.
        if (enable && !mIsShow && !mShowFlg) {
            if (mUser == null) {
                mUser = PickupFollowUser.readLocal(context);
                if (mUser == null) {
                    // ユーザーデータなし
                    AppLog.i("オススメユーザーの通知", "フラグ変更アクション却下： ユーザーデータなし");
                    return;
                }
            }

            // nextInt(100) gives 0 to 99, so 100 percent always sets the flag and 30 sets it for
            // 30 of the 100 values; IS_WAKABA_USER chooses which percentage applies.
            int intRand = new Random().nextInt(100);
            if (HostUser.IS_WAKABA_USER) {
                AppLog.i("オススメユーザーの通知", "フラグ変更アクション： "+percentWakaba+"%");
                mShowFlg = percentWakaba > intRand;
            }else{
                AppLog.i("オススメユーザーの通知", "フラグ変更アクション： "+percentExisting+"%");
                mShowFlg = percentExisting > intRand;
            }

            if(mShowFlg) {
                GoogleAnalyticsUtil.sendEvent("フォローレコメンド","表示フラグON",analyticsActionName, 0L);

                float time = ((System.currentTimeMillis() - PreferenceUtil.readLong(context, "pre_app_lastOpenTime")) / 1000);//アプリ起動から何秒でポイントしたか？
                String timeStr = timeRounding((int) time);
                GoogleAnalyticsUtil.sendEvent("フォローレコメンド","表示フラグONまでの時間", timeStr, 0L);
            }
            String log;
            if(mShowFlg){
                log = "フラグアクション：ON!!!";
            }else{
                log = "フラグアクション：フラグOFF";
            }

            AppLog.i("オススメユーザーの通知", log);
            // The result is logged and toasted whether the flag came out on or off.
            AppLog.showToast(log);

        } else {
            // 却下ログ
            AppLog.i("オススメユーザーの通知", "フラグ変更アクション却下： 無効");
        }
    }


    /**
     * 起動時のアクションポイント
     *
     * @param context
     */
    public static void actionPointByOpen(Context context) {
        if (mUser == null) {
            mUser = PickupFollowUser.readLocal(context);
            if (mUser == null) {
                return;
            }
        }

        // Kind 200 forces the flag on before opening after 5 s; any other kind opens only if an
        // earlier roll already set it. Neither path passes isOpenInterval, so the startup wait is
        // ignored.
        switch (mUser.getRecommendKbn()){
            case 200:
                actionPoint(context, 100, 100, "復帰直後");
                open(context, 5000, "復帰直後");
                break;
            default:
                open(context, 5000, "復帰直後");
                break;
        }

    }


    /**
     * プッシュ受信時のアクションポイント
     *
     * @param context
     */
    public static void actionPointByPush(Context context, Snap snap) {
        if (mUser == null) {
            mUser = PickupFollowUser.readLocal(context);
            if (mUser == null) {
                return;
            }
        }

        // For kinds 1/101 and 2/102, every non-matching entry before a match rolls 30/50 and calls
        // a delayed open that checks the startup wait; a match forces the flag and ends the loop.
        // For 3/103, nothing happens unless the uploader matches.
        switch (mUser.getRecommendKbn()) {
            case 1:
            case 101:
                // イベントチェック
                for (Event event : snap.getCategories()) {
                    if (event.getTagseq().equals(mUser.getTagseq())) {
                        // 特定のイベントの写真をプッシュした
                        actionPoint(context, 100, 100, "特定のイベントの写真をプッシュした");
                        open(context, 3000, "特定のイベントの写真をプッシュした");
                        break;
                    }else{
                        // フラグアクション
                        actionPoint(context, 30, 50, "写真をプッシュした");
                        open(context, 3000, true, "写真をプッシュした");
                    }
                }
                break;

            case 2:
            case 102:
                //ハッシュタグチェック
                for (String hashTag : snap.getHashtags()) {
                    if (hashTag.equals(mUser.getHashtag())) {
                        // 特定のハッシュタグの写真をプッシュした
                        actionPoint(context, 100, 100, "特定のハッシュタグの写真をプッシュした");
                        open(context, 3000, "特定のハッシュタグの写真をプッシュした");
                        break;
                    }else{
                        // フラグアクション
                        actionPoint(context, 30, 50, "写真をプッシュした");
                        open(context, 3000, true, "写真をプッシュした");
                    }
                }
                break;

            case 3:
            case 103:
                // ユーザーseqチェック
                if (snap.getUserSeq().equals(mUser.getHubUserseq())) {
                    // 特定のユーザーの写真をプッシュした
                    actionPoint(context, 100, 100, "特定のユーザーの写真をプッシュした");
                    open(context, 3000, "特定のユーザーの写真をプッシュした");
                }
                break;

            default:
                // フラグアクション
                actionPoint(context, 30, 50, "写真をプッシュした");
                open(context, 3000, true, "写真をプッシュした");
                break;
        }

    }

    /**
     * コメントしたとき
     *
     * @param context
     */
    public static void actionPointByComment(Context context, String snapUserseq) {
        if (mUser == null) {
            mUser = PickupFollowUser.readLocal(context);
            if (mUser == null) {
                return;
            }
        }
        // Comments change only the flag and never call open, so the panel waits for a later open;
        // a non-matching user or any other kind rolls 30 percent normally or 70 when
        // IS_WAKABA_USER is true.
        switch (mUser.getRecommendKbn()) {
            case 3:
            case 103:
                if (snapUserseq.equals(mUser.getHubUserseq())) {
                    // 特定のユーザーの写真にコメントした
                    actionPoint(context, 100, 100, "特定のユーザーの写真にコメントした");
                } else {
                    // フラグアクションコメント
                    actionPoint(context, 30, 70, "特定のユーザーの写真にコメントした");
                }
                break;

            default:
                // フラグアクション
                actionPoint(context, 30, 70, "写真にコメントした");
                break;
        }
    }


    /**
     * プレビュー再生開始
     *
     * @param context
     */
    public static void actionPointBySnapPreview(Context context, String snapUserseq) {
        if (mUser == null) {
            mUser = PickupFollowUser.readLocal(context);
            if (mUser == null) {
                return;
            }
        }
        // The flag is forced only on a match for 3/103, but open is called after the switch for
        // every kind, with a 2 s delay.
        switch (mUser.getRecommendKbn()) {
            case 3:
            case 103:
                if (snapUserseq.equals(mUser.getHubUserseq())) {
                    // 特定のユーザーの写真のプレビューを見た
                    actionPoint(context, 100, 100, "特定のユーザーの写真のプレビューを見た");
                }
                break;

            default:
                break;
        }

        open(context, 2000, "写真のプレビューを見た");
    }

    /**
     * ユーザーフォロー時
     *
     * @param context
     * @param userseq
     */
    public static void checkFollowAction(Context context, String userseq) {

        if (mUser == null) {
            mUser = PickupFollowUser.readLocal(context);
            if (mUser == null) {
                return;
            }
        }

        // This compares against getUserSeq, not getHubUserseq as the other checks do; on a match
        // the saved entry and cache are dropped, so action points return early until readLocal
        // finds a user again.
        if (userseq.equals(mUser.getUserSeq())) {
            // 特定のユーザーをフォローした
            AppLog.i("オススメユーザーの通知", "キャッシュ削除");
            PreferenceUtil.delete(context, "pre_recommendFollow_pickupFollowUser");
            mUser = null;
        }
    }

}
