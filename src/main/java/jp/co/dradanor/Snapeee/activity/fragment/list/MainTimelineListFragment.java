/*
 * Runs the main timeline list, which loads the host user's timeline through the Timeline API and
 * caches the JSON of refresh results in preferences. On the first activity creation, a non-empty
 * cached result makes the list show at once. The first result that reaches setView triggers a
 * refresh. Later results may start a one-time animated guide for the push buttons of the top row,
 * but only while the stored guide flag is set. A snap the user has just posted can be inserted
 * through setPostData, and the next pull-to-refresh clears the post marker.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Timeline;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Snap;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Utils;
import jp.co.dradanor.Snapeee.view.PullToRefreshListView;
import jp.daldalor.iqon.ad.Config;

import org.json.JSONObject;

/**
 * メインタイムライン画面フラグメント
 *
 */
public class MainTimelineListFragment extends TimelineListFragment {

    /**
     * Preference key whose boolean is read into isFirstGuide on view creation and stored as false
     * once the user scrolls down the timeline.
     */
    public static final String PRE_SHOW_FIRST_GUIDE = "pre_MainTimelineFragment_showGuide";

    /**
     * True until the first result reaches setView; while true, onActivityCreated may show the
     * cached list, and executeApi passes it to the timeline request.
     */
    public boolean isFirst = true;
    /** これがtrueの時は投稿が終わって帰ってきて次にP2Rして出てくる時 */
    public boolean isPostNext = false;

    // TODO:消す
    public boolean isFirstGuide = false;

    /**
     * Holds the posted snap only while setPostData runs, because that method clears it before
     * returning.
     */
    private Snap mMyPostSnap;

    @Override
    protected String getScreenName() {
        return "メインタブ「タイムライン」";
    }

    public static MainTimelineListFragment newInstance() {
        return new MainTimelineListFragment();
    }

    public MainTimelineListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Uses the application context so the background thread keeps no reference to the
        // activity; the advertising ID lookup blocks and must not run on the main thread.
        final Context appContext = getActivity().getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                    // The ID is stored in the shared ad Config; if any of the three exceptions is
                    // thrown, the store is skipped and the exception is only logged.
                    Config.getInstance(appContext).setAdvertisingId(adInfo.getId());
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        View ret = super.onCreateView(inflater, container, savedInstanceState);
        // 引っ張って更新
        PullToRefreshListView pullListView = (PullToRefreshListView) ret.findViewById(android.R.id.list);
        pullListView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshListView listView) {
                // Both branches refresh; the else branch also clears the marker set by
                // setPostData, so only the first refresh after a post sees it true.
                if (!isPostNext) {
                    // 引っ張って更新
                    loadRefresh();
                } else {
                    // 下にスクロールして更新
                    loadRefresh();
                    isPostNext = false;
                }
            }
        });

        screenId = 1;
        mTimeAnalytics = false;

        mApiParams = new Params();
        // Every request made by executeApi reuses these parameters, keyed to the host user.
        mApiParams.put("userseq", HostUser.USERSEQ);

        // ガイド表示に関して PRE_SHOW_FIRST_GUIDEのtureのとき前はガイド表示だったので進める
        isFirstGuide = PreferenceUtil.readBoolean(getContext(), PRE_SHOW_FIRST_GUIDE);

        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only on the first creation, and only when an earlier refresh cached a non-empty result,
        // the list is shown at once in the pull view's from-first loading state.
        if ( isFirst ) {
            if (Utils.isNotEmpty(PreferenceUtil.read(getContext(), "pre_mainTimelineResult") )) {
                // TODO:ローディングなしに変える
                ((PullToRefreshListView) getListView()).loadingFromFirst();
                setListShown(true);
            }
        }

    }

    @Override
    protected void resultData(JSONObject jsonObj) {
        // 最初以外はキャッシュさせる
        if (mIsRefresh) {
            // Only refresh results are cached, under the same key that onActivityCreated checks
            // for a non-empty value.
            PreferenceUtil.write(getContext(), "pre_mainTimelineResult", jsonObj.toString());
        }

        // 広告が含まれているか確認し広告を追加する
        mAdController.insertNativeAdToTarget(getContext(), this);
    }

    /**
     * Passes isFirst, which setView clears after the first result, so only requests sent before
     * then carry true.
     */
    @Override
    protected void executeApi(Api.ServerReturn listener) {
        // メインタイムラインAPI実行
        new Timeline().getMain(getContext(), mRequestQueue, mApiParams, isFirst, listener);
    }

    @Override
    protected void setView(List<Snap> datas) {
        super.setView(datas);

        // The first result is followed at once by a refresh; because of the else-if, the guide can
        // start only on a later call, once the adapter has rows and the view still exists.
        if (isFirst) {
            isFirst = false;

            loadRefresh();
        } else if (isFirstGuide && getView() != null && !getListAdapter().isEmpty()) {
            // 初回ガイド中は最初の行が表示されてからプッシュボタンのガイドを始める
            isFirstGuide = false;
            // Posting runs the animation later on the list's message queue, after the rows are
            // laid out, so getChildAt(0) in startPushGuide can find the first row.
            getListView().post(new Runnable() {
                @Override
                public void run() {
                    startPushGuide();
                }
            });
        }
    }

    public void showFirst() {
        if ( getListView() != null ) {
            getListView().setSelection(0);
        }
    }

    // 投稿したスナップをセットし次のPtoRの時に使う
    public void setPostData(Snap postSnap) {
        // The snap is inserted only when the list view exists and already has rows; otherwise it
        // is dropped, because mMyPostSnap is cleared on return either way.
        if ( postSnap != null ) {
            mMyPostSnap = postSnap;
            // リストにセット
            if (mMyPostSnap != null && getListView() != null&&getListView().getCount() > 0) {
                ArrayList<Snap> tmpSnapList = new ArrayList<Snap>();
                tmpSnapList.add(mMyPostSnap);
                insertData(tmpSnapList);
                // 一個目は広告or自分のスナップ
                isPostNext = true;
                getListAdapter().notifyDataSetChanged();
            }
        }
        mMyPostSnap = null;
    }

    @Override
    public void onScrollToDown() {
        // Scrolling down counts as using the timeline, so the guide flag is stored as false and
        // isFirstGuide reads false on the next view creation.
        super.onScrollToDown();
        //タイムラインを操作したのでガイドは抜ける
        PreferenceUtil.write(getContext(), PRE_SHOW_FIRST_GUIDE, false);
    }

    /** プッシュボタンのガイドアニメーション */
    private void startPushGuide() {
        // Works only on the first visible row; if that row is missing or lacks the push buttons,
        // nothing is animated.
        View v = getListView().getChildAt(0);
        if ( v != null ) {
            View snapPushGreat = v.findViewById(R.timeline.snapPushGreat);
            View snapPushCute = v.findViewById(R.timeline.snapPushCute);
            View snapPushYummy = v.findViewById(R.timeline.snapPushYummy);
            View snapPushLike = v.findViewById(R.timeline.snapPushLike);

            View snapPushGreatMark = v.findViewById(R.timeline.snapPushGreatMark);
            View snapPushCuteMark = v.findViewById(R.timeline.snapPushCuteMark);
            View snapPushYummyMark = v.findViewById(R.timeline.snapPushYummyMark);
            View snapPushLikeMark = v.findViewById(R.timeline.snapPushLikeMark);

            if ( snapPushGreat != null ) {
                View pushAppealLayout = v.findViewById(R.timeline.pushAppealLayout);
                pushAppealLayout.setVisibility(View.VISIBLE);

                // 背景アルファ
                View pushAppealBg = v.findViewById(R.timeline.pushAppealBg);
                // The background is first set to alpha 0 by a zero-length animator; after 300 ms
                // it reappears and grows from scale 0 to 30 over 600 ms, ending at 900 ms.
                ObjectAnimator.ofFloat(pushAppealBg, "alpha",1, 0).setDuration(0).start();
                ObjectAnimator appealAlpha = ObjectAnimator.ofFloat(pushAppealBg, "alpha",0, 1).setDuration(0);
                ObjectAnimator appeal1 = ObjectAnimator.ofFloat(pushAppealBg, "scaleX", 0, 30).setDuration(600);
                ObjectAnimator appeal2 = ObjectAnimator.ofFloat(pushAppealBg, "scaleY", 0, 30).setDuration(600);
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(appealAlpha, appeal1, appeal2);
                animatorSet.setStartDelay(300);
                animatorSet.start();

                // 背景テキストアルファ
                View pushAppealText = v.findViewById(R.timeline.pushAppealText);
                // The text fades in over 300 ms after an 800 ms delay, so it is fully visible at
                // 1100 ms, just before the first button.
                ObjectAnimator.ofFloat(pushAppealText, "alpha",1, 0).setDuration(0).start();
                ObjectAnimator textAlpha = ObjectAnimator.ofFloat(pushAppealText, "alpha",0, 1).setDuration(300);
                textAlpha.setStartDelay(800);
                textAlpha.start();

                // Buttons pop in 300 ms apart, at 1200, 1500, 1800 and 2100 ms; each mark arrives
                // 500 ms after its button, so the last mark appears at 2600 ms.
                setGuidePushAnimetion(snapPushGreat, snapPushGreatMark, 1200);
                setGuidePushAnimetion(snapPushCute, snapPushCuteMark, 1500);
                setGuidePushAnimetion(snapPushYummy, snapPushYummyMark, 1800);
                setGuidePushAnimetion(snapPushLike, snapPushLikeMark, 2100);
            }
        }

    }

    /**
     * Hides target and mark at once, then from startDelay scales the target from 0 past 1.2 back
     * to 1 over 500 ms and shows the mark instantly when that pop ends; for startDelay 1200 the
     * pop runs from 1200 to 1700 ms and the mark appears at 1700 ms.
     */
    private void setGuidePushAnimetion(View target, View targetMark, long startDelay){
        ObjectAnimator.ofFloat(target, "alpha", 1, 0).setDuration(0).start();
        ObjectAnimator.ofFloat(targetMark, "alpha", 1, 0).setDuration(0).start();

        ObjectAnimator appealAlpha = ObjectAnimator.ofFloat(target, "alpha",0, 1).setDuration(0);
        ObjectAnimator appeal1 = ObjectAnimator.ofFloat(target, "scaleX", 0, 1.2f, 1).setDuration(500);
        ObjectAnimator appeal2 = ObjectAnimator.ofFloat(target, "scaleY", 0, 1.2f, 1).setDuration(500);
        ObjectAnimator appealAlphaMark = ObjectAnimator.ofFloat(targetMark, "alpha",0, 1).setDuration(0);
        appealAlphaMark.setStartDelay(500 + startDelay);
        appealAlphaMark.start();

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(appealAlpha, appeal1, appeal2);
        animatorSet.setStartDelay(startDelay);
        animatorSet.start();
    }
}
