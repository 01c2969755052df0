/*
 * Shows one photo post in full: its author, image, title, business product details, privacy and
 * favorite marks, four reaction buttons, the latest comments and rows of tags. From here the
 * viewer can react, favorite, follow or report, or, for their own post, edit, save or delete it. A
 * post either arrives as a JSON string in the fragment arguments or is fetched by its snapseq
 * through SnapApi.read. Both paths meet in resultSnapData, which stores the post in mSnap and
 * calls setView, or closes the host activity when no post is available. setView fills the widgets
 * from mSnap and wires the listener fields, and those listeners update mSnap and the widgets
 * before each server call and roll back on failure. The fragment owns its own Volley RequestQueue
 * and ImageLoader, started in onResume and stopped in onPause.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.ProductIntroductionHostActivity;
import jp.co.dradanor.Snapeee.activity.SnapeeeChannelActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.SwitchTimelineActivity;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.ItemDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.PreviewDialog;
import jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment;
import jp.co.dradanor.Snapeee.activity.fragment.main.SnapCommentFragment;
import jp.co.dradanor.Snapeee.activity.fragment.main.SnapEditTagFragment;
import jp.co.dradanor.Snapeee.activity.fragment.main.SnapEditTitleFragment;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.SnapApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Comment;
import jp.co.dradanor.Snapeee.bean.Event;
import jp.co.dradanor.Snapeee.bean.Result;
import jp.co.dradanor.Snapeee.bean.Snap;
import jp.co.dradanor.Snapeee.bean.SnapList;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.service.NotificationViewService;
import jp.co.dradanor.Snapeee.utility.AppAsyncTask;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.GrantpointUtil;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.utility.LinkUtil;
import jp.co.dradanor.Snapeee.utility.PhotoSaver;
import jp.co.dradanor.Snapeee.utility.SnapUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.Utils;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapLruCache;
import jp.co.dradanor.Snapeee.view.DLImageView;
import jp.co.dradanor.Snapeee.view.FollowButton;
import jp.co.dradanor.Snapeee.view.TextViewMultilineEllipse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen fragment for a single post. The widget fields below stay null until setView runs, so
 * every listener and helper that touches them relies on a post having been shown first.
 */
public class SingleTimelineListFragment extends AppFragment {

    /**
     * Argument key for the post serialized with Snap.toString(). onCreateView parses it back with
     * new JSONObject, so toString must produce JSON that Snap.newInstance accepts. The same key is
     * read from the result Intent in onActivityResult.
     */
    public static final String SAVE_SNAPDATA = "save_snapData";
    /**
     * Optional argument key. When present, its value is forwarded as "tagseq" with a new reaction
     * in onClickPush.create.
     */
    private static final String SAVE_TAGSEQ = "save_tagseq";
    /**
     * Copied from the arguments in onCreateView. It stays null when the fragment was built without
     * a tagseq, and then the push request omits that parameter.
     */
    private String mTagseq = null;
    /**
     * Per-fragment queue created in onCreate. Every SnapApi call and both image loads in setView
     * go through it, so its start/stop calls in onResume and onPause gate all network traffic from
     * this screen.
     */
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;
    /**
     * The post being shown. Set only by resultSnapData and then read and mutated in place by the
     * listeners: favorite flag, privacy level, own reaction id and the popup flag.
     */
    private Snap mSnap;
    private ImageView snapPrivateIcon, snapFavoriteIcon;
    private LinearLayout snapCommentLayout;
    private LinearLayout commentList, snapTagList;
    /**
     * The four reaction buttons. setView gives them feeling ids 10, 20, 30 and 40 in this order
     * under R.string.tagid_FeelingId, and the switch statements below rely on that mapping.
     */
    private ImageView snapPushGreat, snapPushCute, snapPushYummy, snapPushLike;
    /**
     * Highlight marks paired one-to-one with the reaction buttons above. They are shown or hidden
     * by setPushBtnAllImageResource and animated by onClickPush.create.
     */
    private ImageView snapPushGreatMark, snapPushCuteMark, snapPushYummyMark, snapPushLikeMark;

    private ImageButton snapReportBtn;
    /**
     * Popup with report, favorite and follow actions for other users' posts. It is toggled by
     * onClickReportButton and kept INVISIBLE rather than GONE, so it keeps a measured width that
     * its scale animations use as a pivot.
     */
    private LinearLayout actionPopupLayout;
    private ImageView actionViolateBtn;
    private ImageView actionFavoriteBtn;
    private FollowButton actionFollowBtn;

    /**
     * Display states for setPushBtnAllImageResource. PUSH_ON is 0, used when the viewer has not
     * reacted or has withdrawn a reaction. PUSHED is 1, used when one reaction is chosen. PUSH_OFF
     * is 2, used for the viewer's own post, where reacting is disabled.
     */
    public static final int PUSHED = 1;
    public static final int PUSH_OFF = 2;
    public static final int PUSH_ON = 0;

    /**
     * Screen label. It is sent with the push analytics event and passed to FollowButton.execute.
     */
    @Override
    protected String getScreenName() {
        return "写真単体画面";
    }

    /**
     * Builds the fragment from a post already in memory. Its JSON text goes into the arguments, so
     * onCreateView can show it at once without a server call.
     */
    public static SingleTimelineListFragment newInstance(Snap snap) {
        SingleTimelineListFragment fragment = new SingleTimelineListFragment();
        Bundle args = new Bundle();
        args.putString(SAVE_SNAPDATA, snap.toString());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the single-post factory, but it also records the tagseq, which later accompanies any
     * reaction created from this screen.
     */
    public static SingleTimelineListFragment newInstance(Snap snap, String tagseq) {
        SingleTimelineListFragment fragment = new SingleTimelineListFragment();
        Bundle args = new Bundle();
        args.putString(SAVE_SNAPDATA, snap.toString());
        args.putString(SAVE_TAGSEQ, tagseq);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the fragment from an id alone. SAVE_SNAPDATA is absent, so onCreateView falls back to
     * getSnapData, which reads this "snapseq" argument.
     */
    public static SingleTimelineListFragment newInstance(String snapseq) {
        SingleTimelineListFragment fragment = new SingleTimelineListFragment();
        Bundle args = new Bundle();
        args.putString("snapseq", snapseq);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One queue and one ImageLoader per fragment instance. The BitmapLruCache serves repeated
        // image URLs from memory, and the same loader is handed to PreviewDialog when the photo is
        // tapped.
        mRequestQueue = Volley.newRequestQueue(getActivity());
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.single_timeline, container, false);

        view.setBackgroundResource(R.color.tl_bg);

        // Null only for the snapseq-only factory. That branch shows nothing until the server
        // answers, because setView is not run until then.
        String snapData = getArguments().getString(SAVE_SNAPDATA);

        if (snapData != null) {
            Snap snap = null;
            try {
                // On malformed JSON the exception is printed and snap stays null. resultSnapData
                // then closes the activity instead of rendering.
                snap = Snap.newInstance(new JSONObject(snapData));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The view is passed in directly because getView() still returns null while
            // onCreateView is running.
            resultSnapData(view, snap);
        } else {
            // スナップデータが渡されていない場合はサーバーから取得
            getSnapData();
        }
        // Read after the post is rendered. That is harmless because mTagseq is only used later,
        // from the reaction click handler.
        mTagseq = getArguments().getString(SAVE_TAGSEQ);

        return view;
    }

    @Override
    protected void setTitle() {
        super.setTitle();
    }

    /**
     * Overridden to install the main menu via setMainMenu instead of the base setMenu behaviour.
     */
    @Override
    protected void setMenu() {
        super.setMainMenu();
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mRequestQueue != null) {
            // Resumes request dispatch paused in onPause. This covers fetches and image loads
            // queued while the fragment was in the background.
            mRequestQueue.start();
        }
    }

    @Override
    public void onPause() {
        if (mRequestQueue != null) {
            // Stops dispatching before the base pause runs. Requests already queued stay queued
            // until onResume starts the queue again.
            mRequestQueue.stop();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only the requests on this queue whose tag is this fragment object.
        mRequestQueue.cancelAll(this);
    }

    //--------------------------
    //リスト取得系
    //--------------------------
    private void getSnapData() {
        Params params = new Params();
        Params apiParams = new Params();
        apiParams.put("userseq", HostUser.USERSEQ);
        // Only the snapseq-only factory sets this key. "is_all_comments" asks the server for the
        // full comment list of the post.
        apiParams.put("snapseq", getArguments().getString("snapseq"));
        apiParams.put("is_all_comments", "true");
        SnapApi api = new SnapApi();
        api.read(mRequestQueue, apiParams, new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                Snap result = null;
                if (resultCode == 0) {
                    SnapList datas = SnapList.newInstance(jsonObj);
                    // The read response is parsed as a list, and only its first entry is shown. An
                    // empty or unparsable list leaves result null.
                    if (datas != null && datas.getDataList() != null && datas.getDataList().size() > 0) {
                        result = datas.getDataList().get(0);
                    }
                } else {
                    // 失敗
                    if (getContext() != null) {
                        AppToast.error(getContext(), errorCode).show();
                    }
                }
                // Reached on both success and failure. A null result, from an error or an empty
                // list, makes resultSnapData finish the activity after the error toast.
                resultSnapData(getView(), result);
            }
        });
    }

    //--------------------------
    //リスト機能系
    //--------------------------
    // サーバーからデータを取得した時
    private void resultSnapData(View view, Snap result) {
        // Rendering needs both an attached context and a post. If either is missing, the hosting
        // activity is finished, which closes the screen. With no activity attached, nothing
        // happens at all.
        if (getContext() != null && result != null) {
            mSnap = result;
            setView(view);
        } else {
            // データが取れなかった場合は画面を閉じる
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    private void setView(View view) {

        // isAnalytics is cleared after sending, so re-rendering the same Snap object, for example
        // after onActivityResult, does not count a second view. A new Snap parsed from JSON
        // carries its own flag.
        if (mSnap.isAnalytics) {
            GoogleAnalyticsUtil.sendEvent("写真View数", mSnap.getUserName(), mSnap.getSnapSeq(), 0L);
            mSnap.isAnalytics = false;
        }

        // Swaps the loading indicator for the post layout. Until this runs, the screen shows only
        // the loading state.
        view.findViewById(R.timeline.snapItem).setVisibility(View.VISIBLE);
        view.findViewById(R.timeline.dataLoading).setVisibility(View.GONE);

        RelativeLayout snapUserLayout = (RelativeLayout) view.findViewById(R.timeline.snapUserLayout);
        snapUserLayout.setOnClickListener(onClickUsername);
        TextView snapUserName = (TextView) view.findViewById(R.timeline.snapUserName);
        DLImageView snapUserImg = (DLImageView) view.findViewById(R.timeline.snapUserImg);
        ImageView officialMark = (ImageView) view.findViewById(R.timeline.officialMark);
        DLImageView snapPhoto = (DLImageView) view.findViewById(R.timeline.snapPhoto);
        snapPhoto.setOnClickListener(onClickPhoto);
        TextView snapTimeText = (TextView) view.findViewById(R.timeline.snapTimeText);
        LinearLayout businessLayout = (LinearLayout) view.findViewById(R.timeline.businessLayout);
        TextView businessItemName = (TextView) view.findViewById(R.timeline.businessItemName);
        TextView businessPrice = (TextView) view.findViewById(R.timeline.businessPrice);
        LinearLayout businessBtn = (LinearLayout) view.findViewById(R.timeline.businessBtn);
        businessBtn.setOnClickListener(onClickBusinessButton);
        TextView snapTitle = (TextView) view.findViewById(R.timeline.snapTitle);
        snapPrivateIcon = (ImageView) view.findViewById(R.timeline.snapPrivateIcon);
        snapFavoriteIcon = (ImageView) view.findViewById(R.timeline.snapFavoriteIcon);
        snapReportBtn = (ImageButton) view.findViewById(R.timeline.reportBtn);
        snapReportBtn.setOnClickListener(onClickReportButton);
        actionPopupLayout = (LinearLayout) view.findViewById(R.timeline.actionPopupLayout);
        actionPopupLayout.setOnClickListener(onClickActionPopup);
        actionViolateBtn = (ImageView) view.findViewById(R.timeline.actionViolateBtn);
        actionViolateBtn.setOnClickListener(onClickViolateBtn);
        actionFavoriteBtn = (ImageView) view.findViewById(R.timeline.actionFavoriteBtn);
        actionFavoriteBtn.setOnClickListener(onClickFavoriteBtn);
        actionFollowBtn = (FollowButton) view.findViewById(R.timeline.actionFollowBtn);
        actionFollowBtn.setOnClickListener(onClickFollowBtn);
        snapPushGreat = (ImageView) view.findViewById(R.timeline.snapPushGreat);
        snapPushGreat.setOnClickListener(onClickPush);
        snapPushCute = (ImageView) view.findViewById(R.timeline.snapPushCute);
        snapPushCute.setOnClickListener(onClickPush);
        snapPushYummy = (ImageView) view.findViewById(R.timeline.snapPushYummy);
        snapPushYummy.setOnClickListener(onClickPush);
        snapPushLike = (ImageView) view.findViewById(R.timeline.snapPushLike);
        snapPushLike.setOnClickListener(onClickPush);
        snapPushGreatMark = (ImageView) view.findViewById(R.timeline.snapPushGreatMark);
        snapPushCuteMark = (ImageView) view.findViewById(R.timeline.snapPushCuteMark);
        snapPushYummyMark = (ImageView) view.findViewById(R.timeline.snapPushYummyMark);
        snapPushLikeMark = (ImageView) view.findViewById(R.timeline.snapPushLikeMark);
        ImageView snapCommentBtn = (ImageView) view.findViewById(R.timeline.snapCommentBtn);
        snapCommentBtn.setOnClickListener(onClickCommentButton);
        LinearLayout snapPushNotification = (LinearLayout) view.findViewById(R.timeline.snapPushNotification);
        TextView snapPushNotificationText = (TextView) view.findViewById(R.timeline.snapPushNotificationText);
        snapPushNotification.setOnClickListener(onClickPushNotification);
        snapCommentLayout = (LinearLayout) view.findViewById(R.timeline.snapCommentLayout);
        commentList = (LinearLayout) view.findViewById(R.timeline.commentList);
        LinearLayout snapTagLayout = (LinearLayout) view.findViewById(R.timeline.snapTagLayout);
        snapTagList = (LinearLayout) view.findViewById(R.timeline.snapTagList);

        // 写真をネット取得＆表示
        mImageLoader.get(mSnap.getUserImageUrl(), ImageLoaderUtil.getUserImageListener(snapUserImg));
        // The photo and the author icon are fetched through the fragment's ImageLoader. Their
        // listeners fill the DLImageViews when the bitmaps arrive, so they can appear after the
        // rest of the layout.
        mImageLoader.get(mSnap.getSnapImageUrl(), ImageLoaderUtil.getSnapImageListener(snapPhoto));

        // ユーザー名
        snapUserLayout.setTag(R.string.tagid_userseq, mSnap.getUserSeq());
        // The profile data is stored as view tags, so onClickUsername can serve this header and
        // every comment author name without knowing which post or comment was tapped.
        snapUserLayout.setTag(R.string.tagid_isBusinessUser, mSnap.isBusinessUser());
        snapUserLayout.setTag(R.string.tagid_isBusinessTest, mSnap.isBusinessTest());
        snapUserName.setText(mSnap.getUserName());

        int officialIconResId = mSnap.getOfficialIcon();

        // A resource id of 0 means no official badge. The badge is made INVISIBLE rather than
        // GONE, so the user name keeps the same position either way.
        if (officialIconResId != 0) {
            officialMark.setVisibility(View.VISIBLE);
            officialMark.setImageResource(officialIconResId);
        } else {
            officialMark.setVisibility(View.INVISIBLE);
        }

        // 投稿からの経過時間
        snapTimeText.setText(mSnap.getElapsed_sec());

        // ビジネスアカウント画面
        if (mSnap.isBusinessUser()) {
            // メニューでは非表示
            actionViolateBtn.setVisibility(View.GONE);

            // 商品名を表示する
            if (mSnap.getBusinessItemName() != null && mSnap.getBusinessItemName().length() != 0) {
                // Business posts show the product block only when an item name is present. The
                // price is shown together with the name and is not checked on its own.
                businessLayout.setVisibility(View.VISIBLE);
                businessItemName.setText(mSnap.getBusinessItemName());
                businessPrice.setText(mSnap.getBusinessPrice());
            } else {
                businessLayout.setVisibility(View.GONE);
            }

            // 商品ページボタンを表示する
            if (mSnap.getBusinessLink() != null && mSnap.getBusinessLink().length() != 0) {
                businessBtn.setVisibility(View.VISIBLE);
                businessBtn.setTag(R.string.tagid_userseq, mSnap.getUserSeq());
                // The default tag holds the product URL, which onClickBusinessButton opens. The
                // keyed userseq tag is sent as the analytics label.
                businessBtn.setTag(mSnap.getBusinessLink());
            } else {
                businessBtn.setVisibility(View.GONE);
            }

        } else {
            // メニューでは表示
            actionViolateBtn.setVisibility(View.VISIBLE);

            businessLayout.setVisibility(View.GONE);
            businessBtn.setVisibility(View.GONE);
        }

        // タイトル
        if (mSnap.getTitle() == null || mSnap.getTitle().length() == 0) {
            snapTitle.setVisibility(View.GONE);
        } else {
            snapTitle.setVisibility(View.VISIBLE);
            snapTitle.setText(mSnap.getTitle());
            // Turns link-like text in the title into tappable links using LinkUtil, with the
            // fragment's context.
            LinkUtil.addLinks(getContext(), snapTitle);
        }

        // The photo spans the full window width. SnapUtil derives the height from the post's size
        // class, so the layout reserves the right space before the image arrives.
        int base = App.WINDOW_WIDTH;
        LinearLayout.LayoutParams snapPhotoLP = (LinearLayout.LayoutParams) snapPhoto.getLayoutParams();
        snapPhotoLP.width = base;
        snapPhotoLP.height = SnapUtil.getHeight(mSnap.getSizeKbn(), base);
        snapPhoto.setLayoutParams(snapPhotoLP);

        snapCommentBtn.setTag(mSnap);

        // 非公開アイコン表示
        if (mSnap.getPrivate_kbn() == 0) {
            snapPrivateIcon.setVisibility(View.INVISIBLE);
        } else {
            snapPrivateIcon.setVisibility(View.VISIBLE);
            snapPrivateIcon.setImageResource(mSnap.getPrivateIcon());
        }

        // お気に入りアイコン表示
        if (mSnap.isFavorite()) {
            snapFavoriteIcon.setVisibility(View.VISIBLE);
        } else {
            snapFavoriteIcon.setVisibility(View.GONE);
        }

        // 苦情ボタン
        snapReportBtn.setTag(mSnap);
        // Both report button and popup may carry filled-after animations from an earlier render.
        // Clearing them first lets the static icon and visibility below take effect unchanged.
        snapReportBtn.setAnimation(null);

        actionPopupLayout.setAnimation(null);
        // Restores the popup state kept on the Snap object, choosing the report icon variant that
        // matches an open or closed popup.
        if (mSnap.showActionPopup) {
            // 苦情ポップアップを表示しておく
            actionPopupLayout.setVisibility(View.VISIBLE);
            snapReportBtn.setImageResource(R.drawable.tl_btn_icon_report_90);
        } else {
            // 苦情ポップアップを非表示にしておく
            actionPopupLayout.setVisibility(View.INVISIBLE);
            snapReportBtn.setImageResource(R.drawable.tl_btn_icon_report);
        }

        // On the viewer's own post, all four reaction buttons are disabled and dimmed. The popup
        // tags for favorite, report and follow are not set in this branch, because the report
        // button opens the owner menu instead.
        if (mSnap.getUserSeq().equals(HostUser.USERSEQ)) {
            // 自分の写真の時
            setPushBtnAllClickable(false);
            setPushBtnAllImageResource(PUSH_OFF);
        } else {
            // 他人の写真の時

            // アクションポップアップの通報ボタンタグ
            actionFavoriteBtn.setTag(mSnap);
            actionViolateBtn.setTag(mSnap.getSnapSeq());

            // フォローボタンのセット
            actionFollowBtn.changeButton(mSnap.isFollow());
            actionFollowBtn.setTag(mSnap);

            // A reaction id of 0 means the viewer has not reacted. Otherwise only the chosen
            // button stays clickable and highlighted. Tapping it again leads to the withdraw
            // dialog in onClickPush.
            if (mSnap.getPushself_feeling_id() == 0) {
                setPushBtnAllClickable(true);
                setPushBtnAllImageResource(PUSH_ON);
            } else {
                setPushBtnAllClickable(false, mSnap.getPushself_feeling_id());
                setPushBtnAllImageResource(PUSHED, mSnap.getPushself_feeling_id());
            }
        }

        //pushボタンにfeelingIdを設定
        snapPushGreat.setTag(R.string.tagid_FeelingId, 10);
        snapPushCute.setTag(R.string.tagid_FeelingId, 20);
        snapPushYummy.setTag(R.string.tagid_FeelingId, 30);
        snapPushLike.setTag(R.string.tagid_FeelingId, 40);

        // プッシュ通知
        if (mSnap.getPush_cnt() > 0) {
            // Shown only when the post has reactions. The snapseq tag is stored here, but
            // onClickPushNotification reads mSnap directly.
            snapPushNotification.setVisibility(View.VISIBLE);
            snapPushNotificationText.setText(mSnap.getPushText(getContext()));
            snapPushNotification.setTag(mSnap.getSnapSeq());
        } else {
            snapPushNotification.setVisibility(View.GONE);
        }

        // コメント
        if (mSnap.getComments() != null && mSnap.getComments().size() > 0) {
            // The "all comments" link is added first, so it sits above the comments. It uses the
            // server's comment count. The loop then adds the last three entries of the comment
            // list, oldest first. With 5 comments, i runs from 2 to 4. With 2 comments, it starts
            // at 0. Rows are appended, so the list must be emptied before rendering again, as
            // refreshSnapData does.
            snapCommentLayout.setVisibility(View.VISIBLE);

            // 4件以上の場合「全件表示」を出す
            if (mSnap.getCommentCnt() > 3) {
                // With getCommentCnt() of 7, the link text has its {{commentCnt}} placeholder
                // replaced by "7". Its tag is the Snap that onClickCommentButton expects.
                TextView commentAllShow = new TextView(getContext());
                commentAllShow.setTextSize(15);
                commentAllShow.setTextColor(getResources().getColorStateList(R.color.text_link));
                int padding = Tool.dp2px(getContext(), 5);
                commentAllShow.setPadding(0, padding, 0, padding);
                commentAllShow.setText(getString(R.string.snap_comment_All_Comment_Link).replace("{{commentCnt}}", String.valueOf(mSnap.getCommentCnt())));
                commentAllShow.setOnClickListener(onClickCommentButton);
                commentAllShow.setTag(mSnap);
                commentList.addView(commentAllShow);
            }

            // 最新3件のコメントを表示
            for (int i = mSnap.getComments().size() < 3 ? 0 : mSnap.getComments().size() - 3; i < mSnap.getComments().size(); i++) {
                View commentView = getCommentView(mSnap.getComments().get(i));
                commentList.addView(commentView);
            }

        } else {
            snapCommentLayout.setVisibility(View.GONE);
        }

        // タグ反映
        snapTagLayout.setVisibility(View.GONE);
        if (mSnap.getBusinessCategories() != null && mSnap.getBusinessCategories().size() > 0) {
            snapTagLayout.setVisibility(View.VISIBLE);
            // ビジネスカテゴリー
            createBusinessCategory();
        }
        if (mSnap.getCategories() != null && mSnap.getCategories().size() > 0) {
            snapTagLayout.setVisibility(View.VISIBLE);
            // カテゴリー
            createCategory();
        }
        if (mSnap.getHashtags() != null && mSnap.getHashtags().size() > 0) {
            snapTagLayout.setVisibility(View.VISIBLE);
            // ハッシュタグ
            createTag();
        }
    }

    /**
     * Builds one comment row as two stacked views in a FrameLayout. The full "name + text" line
     * sits underneath, and a separate, tappable name view is drawn over its start.
     */
    private View getCommentView(Comment comment) {
        FrameLayout commentView = new FrameLayout(getContext());
        int padding = Tool.dp2px(getContext(), 5);
        commentView.setPadding(0, padding, 0, 0);

        // コメント本文
        TextViewMultilineEllipse commentTextView = new TextViewMultilineEllipse(getContext());
        commentTextView.setTextSize(15);
        commentTextView.setTextColor(getResources().getColor(R.color.tl_text_gray_dark));
        // Newlines are stripped below, so this two-line limit applies to wrapped text rather than
        // to line breaks typed in the comment.
        commentTextView.setMaxLines(2);

        // コメント本文を加工
        String commentText = comment.getComment().replaceAll("\n", "");
        // An image-only comment has empty text and a non-empty image URL. It gets a placeholder
        // label in a lighter gray instead of a blank line after the name.
        if (Utils.isEmpty(commentText) && Utils.isNotEmpty(comment.getSnapImageUrl())) {
            commentTextView.setText(comment.getUserName() + "　(" + getString(R.string.comment_image_only) + ")");
            commentTextView.setTextColor(getResources().getColor(R.color.tl_text_gray_lite));
        } else {
            // A full-width space separates the name from the text. It is part of the underlying
            // string, so the overlaid name view covers only the name portion.
            commentTextView.setText(comment.getUserName() + "　" + commentText);
        }
        commentView.addView(commentTextView);
        // コメント者の名前
        TextView userNameView = new TextView(getContext());
        // Same text and 15sp size as the start of the line underneath, so it lines up with the
        // name drawn there. The link color and click listener make only the name act as a profile
        // link.
        userNameView.setText(comment.getUserName());
        userNameView.setTextColor(getResources().getColorStateList(R.color.text_link));
        userNameView.setTextSize(15);
        // An opaque page-colored background hides the gray copy of the name underneath, so only
        // the link-colored name shows.
        userNameView.setBackgroundResource(R.color.tl_bg);
        userNameView.setOnClickListener(onClickUsername);
        userNameView.setTag(R.string.tagid_userseq, comment.getUserSeq());
        userNameView.setTag(R.string.tagid_isBusinessUser, comment.isBusinessUser());
        userNameView.setTag(R.string.tagid_isBusinessTest, comment.isBusinessTest());
        commentView.addView(userNameView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return commentView;
    }

    private class CommentUserClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(getResources().getColor(R.color.text_link));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View v) {
            String userSeq = (String) v.getTag(R.string.tagid_userseq);
            boolean isBusinessuser = (boolean) v.getTag(R.string.tagid_isBusinessUser);
            boolean isBusinesstest = (boolean) v.getTag(R.string.tagid_isBusinessTest);

            Fragment fragment = ProfileListFragment.newInstance(userSeq, isBusinessuser, isBusinesstest);
            StandardActivity.open(getContext(), fragment);
        }
    }

    /**
     * Lays out business category chips in rows, flowing them onto a new horizontal row when the
     * estimated width would pass the limit. Each chip's default tag carries the item group id,
     * which onClickBusiness casts back to int, together with the author's userseq and icon URL.
     */
    private void createBusinessCategory() {
        LinearLayout rowLL = new LinearLayout(getContext());
        rowLL.setOrientation(LinearLayout.HORIZONTAL);
        int iconSize = Tool.dp2px(getContext(), 15);
        float rowLengthSum = 0;
        int tagPadding = Tool.dp2px(getContext(), 12);
        int tagMargin = Tool.dp2px(getContext(), 5);
        int tagHeight = Tool.dp2px(getContext(), 24);
        // The row limit is the window width minus two layout dimensions. The same formula is
        // repeated in createCategory and createTag, so all three wrap at the same width.
        float rowLengthMax = (App.WINDOW_WIDTH - (getContext().getResources().getDimension(R.dimen.tl_icon_layout) + getContext().getResources().getDimension(R.dimen.list_icon_text_length)));
        for (int i = 0; i < mSnap.getBusinessCategories().size(); i++) {
            Snap.BusinessCategory category = mSnap.getBusinessCategories().get(i);
            String businessName = category.getItemGroupName();
            LinearLayout categoryLayout = new LinearLayout(getContext());

            // アイコン
            ImageView iconView = new ImageView(getContext());
            iconView.setImageResource(R.drawable.tl_icon_tag_business);
            LinearLayout.LayoutParams iconViewLP = new LinearLayout.LayoutParams(iconSize, iconSize);
            iconView.setLayoutParams(iconViewLP);
            categoryLayout.addView(iconView);

            // カテゴリー名
            TextView textView = new TextView(getContext());
            textView.setText(" " + businessName);
            textView.setTextColor(getResources().getColor(R.color.tl_tag_business_text));
            textView.setSingleLine();
            categoryLayout.addView(textView);

            categoryLayout.setPadding(tagPadding, 0, tagPadding, 0);
            categoryLayout.setGravity(Gravity.CENTER);
            categoryLayout.setBackgroundResource(R.drawable.tl_tags_business_bg);
            categoryLayout.setOnClickListener(onClickBusiness);
            categoryLayout.setTag(category.getItemGroupId());
            categoryLayout.setTag(R.string.tagid_userseq, mSnap.getUserSeq());
            categoryLayout.setTag(R.string.tagid_userImageUrl, mSnap.getUserImageUrl());

            // Width is estimated as text length plus 40dp for the icon, padding and margin. For
            // example, with a 600px limit and chips of 250, 250 and 200px, the first two share a
            // row at 500, and the third would reach 700, so the row is closed and a new one starts
            // at 200.
            float tagLength = Tool.lengthOfWord(getContext(), businessName) + Tool.dp2px(getContext(), 40);
            if ((rowLengthSum + tagLength) > rowLengthMax) {
                snapTagList.addView(rowLL);
                rowLL = new LinearLayout(getContext());
                rowLL.setOrientation(LinearLayout.HORIZONTAL);
                rowLengthSum = tagLength;
            } else {
                rowLengthSum += tagLength;
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tagHeight);
            lp.setMargins(0, tagMargin, tagMargin, tagMargin);
            rowLL.addView(categoryLayout, lp);
        }
        // The row being filled is added after the loop, so the last chips are not lost. Each call
        // starts a fresh row, so business categories, categories and hashtags never share one.
        snapTagList.addView(rowLL);
    }

    /**
     * Same flowing layout as createBusinessCategory, for event and genre categories. The chip
     * colors and icon depend on the category's event class.
     */
    private void createCategory() {
        LinearLayout rowLL = new LinearLayout(getContext());
        rowLL.setOrientation(LinearLayout.HORIZONTAL);
        int iconSize = Tool.dp2px(getContext(), 15);
        float rowLengthSum = 0;
        int tagPadding = Tool.dp2px(getContext(), 12);
        int tagMargin = Tool.dp2px(getContext(), 5);
        int tagHeight = Tool.dp2px(getContext(), 24);
        float rowLengthMax = (App.WINDOW_WIDTH - (getContext().getResources().getDimension(R.dimen.tl_icon_layout) + getContext().getResources().getDimension(R.dimen.list_icon_text_length)));
        for (int i = 0; i < mSnap.getCategories().size(); i++) {
            Event category = mSnap.getCategories().get(i);
            String categoryName = category.getName();
            LinearLayout categoryLayout = new LinearLayout(getContext());
            // アイコン
            ImageView iconView = new ImageView(getContext());

            LinearLayout.LayoutParams iconViewLP = new LinearLayout.LayoutParams(iconSize, iconSize);
            iconView.setLayoutParams(iconViewLP);
            categoryLayout.addView(iconView);
            // カテゴリー名
            TextView textView = new TextView(getContext());
            textView.setText(" " + categoryName);
            textView.setSingleLine();
            categoryLayout.addView(textView);
            categoryLayout.setPadding(tagPadding, 0, tagPadding, 0);
            categoryLayout.setOnClickListener(onClickCategory);
            // The default tag holds the event class as an Integer, which onClickCategory casts to
            // int. The keyed tags carry the tagseq and name used to open the channel screen.
            categoryLayout.setTag(category.getEventKbn());
            categoryLayout.setGravity(Gravity.CENTER);
            categoryLayout.setTag(R.string.tagid_tagseq, category.getTagseq());
            categoryLayout.setTag(R.string.tagid_eventName, category.getName());
            // イベント区分によってデザイン変更
            switch (category.getEventKbn()) {
                // Classes 1 and 2 get the event style. Any other value, including unknown ones,
                // falls to the genre style.
                case 1:
                case 2:
                    // 区分1,2はイベント用デザイン
                    iconView.setImageResource(R.drawable.tl_icon_tag_event);
                    textView.setTextColor(getResources().getColor(R.color.tl_tag_event_text));
                    categoryLayout.setBackgroundResource(R.drawable.tl_tags_event_bg);
                    break;
                default:
                    iconView.setImageResource(R.drawable.tl_icon_tag_genre);
                    textView.setTextColor(getResources().getColor(R.color.tl_tag_genre_text));
                    categoryLayout.setBackgroundResource(R.drawable.tl_tags_genre_bg);
                    break;
            }
            // Same width estimate and row-breaking rule as the business chips.
            float tagLength = Tool.lengthOfWord(getContext(), categoryName) + Tool.dp2px(getContext(), 40);
            if ((rowLengthSum + tagLength) > rowLengthMax) {
                snapTagList.addView(rowLL);
                rowLL = new LinearLayout(getContext());
                rowLL.setOrientation(LinearLayout.HORIZONTAL);
                rowLengthSum = tagLength;
            } else {
                rowLengthSum += tagLength;
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tagHeight);
            lp.setMargins(0, tagMargin, tagMargin, tagMargin);
            rowLL.addView(categoryLayout, lp);
        }
        snapTagList.addView(rowLL);
    }

    /**
     * Flows hashtag chips into rows by the same width rule. Unlike the category rows, these rows
     * center their children vertically.
     */
    private void createTag() {
        LinearLayout rowLL = new LinearLayout(getContext());
        rowLL.setGravity(Gravity.CENTER_VERTICAL);
        rowLL.setOrientation(LinearLayout.HORIZONTAL);
        int tagPadding = Tool.dp2px(getContext(), 12);
        int tagMargin = Tool.dp2px(getContext(), 5);
        int tagHeight = Tool.dp2px(getContext(), 24);
        float rowLengthSum = 0;
        float rowLengthMax = (App.WINDOW_WIDTH - (getContext().getResources().getDimension(R.dimen.tl_icon_layout) + getContext().getResources().getDimension(R.dimen.list_icon_text_length)));
        for (int i = 0; i < mSnap.getHashtags().size(); i++) {
            // The "#" is added for display and stored in the tag. onClickHashtag strips every "#"
            // before opening the hashtag timeline, so a name that itself contains "#" loses it
            // too.
            String tag = "#" + mSnap.getHashtags().get(i);
            TextView tagView = new TextView(getContext());
            tagView.setText(tag);
            tagView.setTextColor(getResources().getColor(R.color.tl_tag_hashtag_text));
            tagView.setSingleLine();
            tagView.setBackgroundResource(R.drawable.tl_tags_hashtag_bg);
            tagView.setPadding(tagPadding, 0, tagPadding, 0);
            tagView.setGravity(Gravity.CENTER);
            tagView.setOnClickListener(onClickHashtag);
            tagView.setTag(tag);
            float tagLength = Tool.lengthOfWord(getContext(), tag) + Tool.dp2px(getContext(), 40);
            if ((rowLengthSum + tagLength) > rowLengthMax) {
                snapTagList.addView(rowLL);
                rowLL = new LinearLayout(getContext());
                rowLL.setOrientation(LinearLayout.HORIZONTAL);
                rowLL.setGravity(Gravity.CENTER_VERTICAL);
                rowLengthSum = tagLength;
            } else {
                rowLengthSum += tagLength;
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tagHeight);
            lp.setMargins(0, tagMargin, tagMargin, tagMargin);
            rowLL.addView(tagView, lp);
        }
        snapTagList.addView(rowLL);
    }

    /**
     * Passing feeling id 0 means no button is exempt, so all four get the same clickable state.
     */
    public void setPushBtnAllClickable(boolean enable) {
        setPushBtnAllClickable(enable, 0);
    }

    /**
     * Sets all four buttons to enable. When disabling with a feeling id of 10, 20, 30 or 40, the
     * matching button is re-enabled, so the viewer can tap their own reaction to withdraw it.
     * Other ids exempt nothing.
     */
    public void setPushBtnAllClickable(boolean enable, int feelingId) {
        snapPushGreat.setClickable(enable);
        snapPushCute.setClickable(enable);
        snapPushYummy.setClickable(enable);
        snapPushLike.setClickable(enable);
        if (!enable && feelingId != 0) {
            switch (feelingId) {
                case 10:
                    snapPushGreat.setClickable(true);
                    break;
                case 20:
                    snapPushCute.setClickable(true);
                    break;
                case 30:
                    snapPushYummy.setClickable(true);
                    break;
                case 40:
                    snapPushLike.setClickable(true);
                    break;
            }
        }
    }

    /**
     * Feeling id 0 matches none of the PUSHED cases, so in that state all four buttons would show
     * the dimmed "pushed" image with no mark.
     */
    public void setPushBtnAllImageResource(int status) {
        setPushBtnAllImageResource(status, 0);
    }

    /**
     * Changes only images and mark visibility. Clickability is handled separately by
     * setPushBtnAllClickable, and callers pair the two.
     */
    public void setPushBtnAllImageResource(int status, int feelingId) {
        switch (status) {
            case PUSH_ON:
                //まだ押していないか取り消し後
                snapPushGreat.setImageResource(R.drawable.tl_icon_push_great);
                snapPushCute.setImageResource(R.drawable.tl_icon_push_cute);
                snapPushYummy.setImageResource(R.drawable.tl_icon_push_yummy);
                snapPushLike.setImageResource(R.drawable.tl_icon_push_like);
                snapPushGreatMark.setVisibility(View.VISIBLE);
                snapPushCuteMark.setVisibility(View.VISIBLE);
                snapPushYummyMark.setVisibility(View.VISIBLE);
                snapPushLikeMark.setVisibility(View.VISIBLE);
                break;
            // For example, PUSHED with feeling id 20 first dims all four buttons and hides all
            // marks. It then gives the cute button its normal image back and shows only the cute
            // mark.
            case PUSHED:
                //すでにプッシュ済みか今プッシュしたか
                snapPushGreat.setImageResource(R.drawable.tl_icon_pushed_great);
                snapPushCute.setImageResource(R.drawable.tl_icon_pushed_cute);
                snapPushYummy.setImageResource(R.drawable.tl_icon_pushed_yummy);
                snapPushLike.setImageResource(R.drawable.tl_icon_pushed_like);
                //押したやつは光らせる
                snapPushGreatMark.setVisibility(View.INVISIBLE);
                snapPushCuteMark.setVisibility(View.INVISIBLE);
                snapPushYummyMark.setVisibility(View.INVISIBLE);
                snapPushLikeMark.setVisibility(View.INVISIBLE);
                switch (feelingId) {
                    case 10:
                        snapPushGreat.setImageResource(R.drawable.tl_icon_push_great);
                        snapPushGreatMark.setVisibility(View.VISIBLE);
                        break;
                    case 20:
                        snapPushCute.setImageResource(R.drawable.tl_icon_push_cute);
                        snapPushCuteMark.setVisibility(View.VISIBLE);
                        break;
                    case 30:
                        snapPushYummy.setImageResource(R.drawable.tl_icon_push_yummy);
                        snapPushYummyMark.setVisibility(View.VISIBLE);
                        break;
                    case 40:
                        snapPushLike.setImageResource(R.drawable.tl_icon_push_like);
                        snapPushLikeMark.setVisibility(View.VISIBLE);
                        break;
                }
                break;
            case PUSH_OFF:
                //自分の写真の場合
                snapPushGreat.setImageResource(R.drawable.tl_icon_push_off_great);
                snapPushCute.setImageResource(R.drawable.tl_icon_push_off_cute);
                snapPushYummy.setImageResource(R.drawable.tl_icon_push_off_yummy);
                snapPushLike.setImageResource(R.drawable.tl_icon_push_off_like);
                snapPushGreatMark.setVisibility(View.INVISIBLE);
                snapPushCuteMark.setVisibility(View.INVISIBLE);
                snapPushYummyMark.setVisibility(View.INVISIBLE);
                snapPushLikeMark.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Marks the post as a favorite before the request, so a second tap during the call would take
     * the delete path. Server rejection or an error puts the flag back to false. The icon changes
     * only on confirmed success.
     */
    private void favoriteCreate(final Snap snap) {
        snap.setFavorite(true);
        Params params = new Params();
        params.put("userseq", HostUser.USERSEQ);
        params.put("snapseq", snap.getSnapSeq());

        SnapApi api = new SnapApi();
        api.favoriteCreate(mRequestQueue, params, new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                // If the fragment has no context when the reply arrives, no branch runs, and the
                // flag keeps the value set before the request.
                if (getContext() != null) {
                    if (resultCode == 0) {
                        if (Result.newInstance(jsonObj).value) {
                            //ポイント通知
                            NotificationViewService.actionPoint(getContext(), 50, 50, "タイムラインで写真をお気に入りした");

                            AppToast.makeText(getContext(), R.string.favorite_create_success).show();

                            // Awards the point notification, shows the success toast and then
                            // shows the star icon that setView controls.
                            snap.setFavorite(true);
                            snapFavoriteIcon.setVisibility(View.VISIBLE);
                        } else {
                            AppToast.makeText(getContext(), R.string.favorite_create_failed).show();
                            snap.setFavorite(false);
                        }
                    } else {
                        snap.setFavorite(false);
                        AppToast.error(getContext(), errorCode).show();
                    }
                }
            }
        });
    }

    /**
     * Mirror of favoriteCreate. The flag is cleared first and restored to true on rejection or
     * error. The icon is hidden only on success.
     */
    private void favoriteDelete(final Snap snap) {
        snap.setFavorite(false);
        Params params = new Params();
        params.put("userseq", HostUser.USERSEQ);
        params.put("snapseq", snap.getSnapSeq());
        SnapApi api = new SnapApi();
        api.favoriteDelete(mRequestQueue, params, new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                if (getContext() != null) {
                    if (resultCode == 0) {
                        if (Result.newInstance(jsonObj).value) {

                            AppToast.makeText(getContext(), R.string.favorite_delete_success).show();

                            snap.setFavorite(false);
                            snapFavoriteIcon.setVisibility(View.GONE);
                        } else {
                            AppToast.makeText(getContext(), R.string.favorite_delete_failed).show();
                            snap.setFavorite(true);
                        }
                    } else {
                        snap.setFavorite(true);
                        AppToast.error(getContext(), errorCode).show();
                    }
                }
            }
        });
    }

    /**
     * Expects a screen opened from here to return the updated post as a JSON string under
     * SAVE_SNAPDATA with RESULT_OK. A string that does not parse yields null and the screen is
     * left unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            Snap newData = Snap.newInstance(data.getStringExtra(SAVE_SNAPDATA));
            if (newData != null) {
                refreshSnapData(newData);
            }
        }
    }

    // コメント・タグを作り直して再表示
    private void refreshSnapData(Snap newData) {
        // setView appends comment and tag rows rather than replacing them, so both containers are
        // emptied before rendering the new post. Otherwise the old rows would stay above the new
        // ones.
        commentList = (LinearLayout) getView().findViewById(R.timeline.commentList);
        commentList.removeAllViews();
        snapTagList = (LinearLayout) getView().findViewById(R.timeline.snapTagList);
        snapTagList.removeAllViews();
        resultSnapData(getView(), newData);
    }

    //--------------------------
    //以下リスナー系
    //--------------------------
    private View.OnClickListener onClickPhoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the preview with the fragment's ImageLoader and the post's size class, then
            // fires the point notification for previewing another user's post.
            PreviewDialog.create(mImageLoader, mSnap.getSnapImageUrl(), mSnap.getSizeKbn()).show(getFragmentManager(), null);
            // Notification
            NotificationViewService.actionPointBySnapPreview(getContext(), mSnap.getUserSeq());
        }
    };

    // ユーザー名タップ
    private View.OnClickListener onClickUsername = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The three keyed tags must all be set on any view that uses this listener. The casts
            // to boolean would fail on a missing tag, and setView and getCommentView both set all
            // three.
            String userSeq = (String) v.getTag(R.string.tagid_userseq);
            boolean isBusinessuser = (boolean) v.getTag(R.string.tagid_isBusinessUser);
            boolean isBusinesstest = (boolean) v.getTag(R.string.tagid_isBusinessTest);

            Fragment fragment = ProfileListFragment.newInstance(userSeq, isBusinessuser, isBusinesstest);
            StandardActivity.open(getContext(), fragment);
        }
    };

    private View.OnClickListener onClickBusinessButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The userseq tag goes into the analytics event, and the default tag holds the product
            // URL opened in WebActivity.
            GoogleAnalyticsUtil.sendEvent("gotoWebsite", "SnapItem_BusinessBtn", (String) v.getTag(R.string.tagid_userseq), 0L);

            String url = (String) v.getTag();
            WebActivity.open(getContext(), url);
        }
    };

    // 通報ボタンタップ
    private View.OnClickListener onClickReportButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The owner gets a six-item menu. Other users toggle the action popup. The first menu
            // label flips between add and remove favorite, matching the current flag.
            if (mSnap.getUserSeq().equals(HostUser.USERSEQ)) {
                // 自分の写真の場合
                // 苦情
                ItemDialog myDialog = ItemDialog.create(
                        getContext(),
                        0,
                        mSnap.isFavorite() ? R.string.favorite_delete : R.string.favorite_create,
                        R.string.tl_report_menu_edittitle,
                        R.string.tl_report_menu_edittag,
                        R.string.tl_report_menu_editprivacy,
                        R.string.tl_report_menu_save,
                        R.string.tl_report_menu_delete);
                myDialog.setOnItemDialogListener(new ItemDialog.OnItemDialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The menu positions follow the order of the labels passed to
                        // ItemDialog.create: 0 favorite, 1 edit title, 2 edit tags, 3 privacy, 4
                        // save to storage, 5 delete. Reordering the labels means reordering these
                        // cases.
                        switch (which) {
                            case 0:
                                if (!mSnap.isFavorite()) {
                                    favoriteCreate(mSnap);
                                } else {
                                    favoriteDelete(mSnap);
                                }
                                break;
                            case 1:
                                SnapEditTitleFragment editTitleFragment = SnapEditTitleFragment.newInstance(mSnap.getSnapSeq(), mSnap.getTitle());
                                StandardActivity.open(getContext(), editTitleFragment);
                                break;
                            case 2:
                                SnapEditTagFragment editTagFragment = SnapEditTagFragment.newInstance(mSnap.getSnapSeq(), mSnap.getHashtags());
                                StandardActivity.open(getContext(), editTagFragment);
                                break;
                            case 3:
                                showEditPrivacy();
                                break;
                            case 4:
                                // Saving the full-size image needs App.HAS_SD_CARD. Without it, an
                                // error dialog is shown instead of starting FullImageSaveTask.
                                if (App.HAS_SD_CARD) {
                                    new FullImageSaveTask(getContext(), mSnap.getSnapImageUrl()).run();
                                } else {
                                    MainDialog.error(getContext(), R.string.no_sdcard).show(getFragmentManager(), null);
                                }
                                break;
                            case 5:
                                MainDialog deleteDialog = MainDialog.create(getContext(), R.string.check, R.string.tl_snap_delete,
                                        R.string.btn_yes, R.string.btn_no);
                                deleteDialog.setOnDialogListener(new MainDialog.OnDialogListener() {
                                    @Override
                                    public void onClickDialogBtn(int buttonNum) {
                                        // Only button number 100 from the confirmation dialog
                                        // leads to deletion. Any other button closes the dialog
                                        // with no request.
                                        if (buttonNum == 100) {
                                            snapDelete();
                                        }
                                    }
                                });
                                deleteDialog.show(getFragmentManager(), null);
                                break;
                        }
                    }
                });
                myDialog.show(getFragmentManager(), null);
                return;
            }

            // 苦情ポップアップ表示
            if (actionPopupLayout.getVisibility() == View.INVISIBLE) {
                // Opening fires two point notifications, then makes the popup visible before
                // animating it, so the scale animation has a visible view to draw.
                NotificationViewService.actionPoint(getContext(), 30, 30, "タイムラインのオプションメニューを開いた");
                NotificationViewService.open(getContext(), 5000, "タイムラインのオプションメニューを開いた");
                actionPopupLayout.setVisibility(View.VISIBLE);
                // The pivot is half the button width used for both axes, which is the center for a
                // square button. fillAfter keeps the button turned 90 degrees until
                // closeActionPopup turns it back.
                int half = (int) (snapReportBtn.getWidth() / 2f);
                Animation anime = new RotateAnimation(0f, 90f, half, half);
                anime.setDuration(300);
                anime.setFillBefore(true);
                anime.setFillAfter(true);
                snapReportBtn.startAnimation(anime);
                AnimationSet set = new AnimationSet(true);
                // The popup grows sideways from its right edge, where pivotX equals its width, up
                // to 1.03 in 400ms. A second scale to 0.97 starts 150ms later. The two multiply to
                // about 0.999 (1.03 × 0.97 = 0.9991), which gives an overshoot and settle.
                anime = new ScaleAnimation(0f, 1.03f, 1f, 1f, actionPopupLayout.getWidth(), 0f);
                anime.setDuration(400);
                anime.setInterpolator(new DecelerateInterpolator());
                set.addAnimation(anime);
                anime = new ScaleAnimation(1f, 0.97f, 1f, 1f, actionPopupLayout.getWidth(), 0f);
                anime.setStartOffset(150);
                anime.setDuration(500);
                set.addAnimation(anime);
                // The whole popup set waits 200ms, so the button's rotation leads. Both fills keep
                // the scaled state in place until the next animation or setView clears it.
                set.setStartOffset(200);
                set.setFillBefore(true);
                set.setFillAfter(true);
                actionPopupLayout.startAnimation(set);
            } else {
                // 苦情ポップアップをクローズ
                closeActionPopup();
            }
        }

        // Shrinks the popup to zero width toward its right edge in 200ms and rotates the button
        // back 80ms later. It then resets the Snap's popup flag, so a later render starts closed.
        private void closeActionPopup() {
            Animation anime = new ScaleAnimation(1f, 0f, 1f, 1f, actionPopupLayout.getWidth(), 0f);
            anime.setDuration(200);
            anime.setInterpolator(new DecelerateInterpolator());
            anime.setFillBefore(true);
            anime.setFillAfter(true);
            actionPopupLayout.startAnimation(anime);
            int half = (int) (snapReportBtn.getWidth() / 2f);
            anime = new RotateAnimation(90f, 0f, half, half);
            anime.setDuration(300);
            anime.setFillBefore(true);
            anime.setFillAfter(true);
            anime.setStartOffset(80);
            snapReportBtn.startAnimation(anime);
            // Visibility becomes INVISIBLE right after the shrink starts. A ViewGroup still draws
            // a hidden child that has an animation attached, so the shrink remains visible while
            // it runs.
            actionPopupLayout.setVisibility(View.INVISIBLE);
            mSnap.showActionPopup = false;
        }

        // The icons and labels are listed in the same order, and the chosen position is passed on
        // as the privacy level.
        private void showEditPrivacy() {
            int[] privacyIcon = {R.drawable.post_icon_public, R.drawable.post_icon_follower, R.drawable.post_icon_friend, R.drawable.post_icon_private};
            ItemDialog editPrivacyDialog = ItemDialog.create(getContext(), R.string.camera_post_privatesetting, privacyIcon,
                    new int[]{R.string.camera_post_privatesetting_publish, R.string.camera_post_privatesetting_follower, R.string.camera_post_privatesetting_follow, R.string.camera_post_privatesetting_private}
            );
            editPrivacyDialog.setOnItemDialogListener(new ItemDialog.OnItemDialogListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The chosen position itself becomes the private_kbn sent to the server.
                    // Position 0, the first entry, is the value for which setView hides the
                    // private icon.
                    chengePrivacy(which);
                }
            });
            editPrivacyDialog.show(getFragmentManager(), null);
        }

        // Choosing the current level returns at once, without a dialog or request. Otherwise a
        // blocking progress dialog is shown while the server updates the level.
        private void chengePrivacy(final int privateKbn) {
            if (privateKbn == mSnap.getPrivate_kbn()) {
                return;
            }

            final ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_setting);
            Params apiParams = new Params();
            apiParams.put("userseq", HostUser.USERSEQ);
            apiParams.put("snapseq", mSnap.getSnapSeq());
            apiParams.put("private_kbn", String.valueOf(privateKbn));
            SnapApi api = new SnapApi();
            api.privateUpdate(mRequestQueue, apiParams, new Api.ServerReturn() {
                @Override
                public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                    // The progress dialog is dismissed before the context check, so it goes away
                    // even when the fragment has detached.
                    pd.dismiss();
                    if (getContext() != null) {
                        if (resultCode == 0) {
                            if (Result.newInstance(jsonObj).value) {
                                MainDialog.create(getContext(), R.string.check, R.string.save_success).show(getFragmentManager(), null);
                                //TODO これ合ってんの？
                                mSnap.setPrivate_kbn(privateKbn);
                                if (mSnap.getPrivate_kbn() == 0) {
                                    snapPrivateIcon.setVisibility(View.INVISIBLE);
                                } else {
                                    snapPrivateIcon.setVisibility(View.VISIBLE);
                                    snapPrivateIcon.setImageResource(mSnap.getPrivateIcon());
                                }
                            } else {
                                AppToast.error(getContext()).show();
                            }
                        } else {
                            AppToast.error(getContext(), errorCode).show();
                        }
                    }
                }
            });
        }

        // Runs only after the owner confirms deletion. A blocking progress dialog covers the
        // request.
        private void snapDelete() {
            final ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_delete);
            Params apiParams = new Params();
            apiParams.put("userseq", HostUser.USERSEQ);
            apiParams.put("snapseq", mSnap.getSnapSeq());
            SnapApi api = new SnapApi();
            api.delete(mRequestQueue, apiParams, new Api.ServerReturn() {
                @Override
                public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                    pd.dismiss();
                    if (getContext() != null) {
                        if (resultCode == 0) {
                            if (Result.newInstance(jsonObj).value) {
                                AppToast.makeText(getContext(), R.string.delete_success).show();
                                // A successful delete closes the hosting activity, since the post
                                // no longer exists.
                                getActivity().finish();
                            } else {
                                AppToast.makeText(getContext(), R.string.delete_failed).show();
                            }
                        } else {
                            AppToast.error(getContext(), errorCode).show();
                        }
                    }
                }
            });
        }

        private void violate() {
            final ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_send);
            Params apiParams = new Params();
            apiParams.put("userseq", HostUser.USERSEQ);
            apiParams.put("snapseq", mSnap.getSnapSeq());
            apiParams.put("text", "android");
            SnapApi api = new SnapApi();
            api.violate(mRequestQueue, apiParams, new Api.ServerReturn() {
                @Override
                public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                    pd.dismiss();
                    if (getContext() != null) {
                        if (resultCode == 0) {
                            if (Result.newInstance(jsonObj).value) {
                                MainDialog.create(getContext(), 0, R.string.send_success).show(getFragmentManager(), null);
                            } else {
                                AppToast.error(getContext()).show();
                            }
                        } else {
                            AppToast.error(getContext(), errorCode).show();
                        }
                    }
                }
            });
        }
    };

    // コメントタップ
    private View.OnClickListener onClickCommentButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both the comment button and the "all comments" link carry the Snap as their tag. The
            // comment screen is built from that tag, not from mSnap.
            Snap snap = (Snap) v.getTag();

            SnapCommentFragment commentList = SnapCommentFragment.newInstance(snap);
            StandardActivity.open(getContext(), commentList);
        }
    };

    private View.OnClickListener onClickBusiness = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast expects the Integer item group id stored as the default tag by
            // createBusinessCategory.
            int itemGroupId = (int) v.getTag();
            String userSeq = (String) v.getTag(R.string.tagid_userseq);
            String userImageUrl = (String) v.getTag(R.string.tagid_userImageUrl);

            ProductIntroductionHostActivity.open(getContext(), userSeq, userImageUrl, itemGroupId);
        }
    };

    private View.OnClickListener onClickCategory = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The default tag is the Integer event class set in createCategory. The keyed tags
            // give the channel's tagseq and display name.
            int eventKbn = (int) v.getTag();
            String tagseq = (String) v.getTag(R.string.tagid_tagseq);
            String eventName = (String) v.getTag(R.string.tagid_eventName);
            SnapeeeChannelActivity.open(getContext(), eventName, eventKbn, tagseq);
        }
    };

    private View.OnClickListener onClickHashtag = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag includes the leading "#". It is removed before building the hashtag
            // timeline.
            String tag = (String) v.getTag();
            // タイムライン画面へ遷移
            TimelineListFragment timeline = HashTagTimelineListFragment.newInstance(tag.replace("#", ""));
            SwitchTimelineActivity.open(getContext(), timeline);
        }
    };

    // プッシュ通知タップ
    private View.OnClickListener onClickPushNotification = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // For the owner's own post with more than 20 reactions, two point notifications fire
            // before the reacted-users list opens. All other cases open the list directly.
            if (mSnap.getUserSeq().equals(HostUser.USERSEQ) && mSnap.getPush_cnt() > 20) {
                NotificationViewService.actionPoint(getContext(), 30, 30, "みんなのプッシュ画面に遷移した（自分の写真＆プッシュ数20以上）");
                NotificationViewService.open(getContext(), 10000, "みんなのプッシュ画面に遷移した（自分の写真＆プッシュ数20以上）");
            }
            PushedUserListFragment pushList = PushedUserListFragment.newInstance(mSnap.getSnapSeq());
            StandardActivity.open(getContext(), pushList);
        }
    };

    private View.OnClickListener onClickPush = new View.OnClickListener() {
        // Kept on the listener, so the create and delete helpers and their callbacks can see which
        // button was tapped. Only the reacted button stays clickable after a reaction, so a
        // withdraw tap records that same id.
        private int feelingId;

        @Override
        public void onClick(View v) {
            // Reads the id 10, 20, 30 or 40 assigned in setView. A saved non-zero own reaction
            // sends the tap to the withdraw dialog instead of creating another reaction.
            feelingId = (int) v.getTag(R.string.tagid_FeelingId);

            // プッシュ押していないか
            if (mSnap.getPushself_feeling_id() == 0) {

                // プッシュする
                create();
            } else {
                // 取り消し確認ダイアログを表示する
                MainDialog deleteDialog = MainDialog.create(getContext(), R.string.check, R.string.tl_push_delete,
                        R.string.btn_yes, R.string.btn_no);
                deleteDialog.setOnDialogListener(new MainDialog.OnDialogListener() {
                    @Override
                    public void onClickDialogBtn(int buttonNum) {
                        if (buttonNum == 100) {
                            delete();
                        }
                    }
                });
                deleteDialog.show(getFragmentManager(), null);
            }
        }

        // Updates the screen and mSnap before the request. All buttons are locked, and the tapped
        // one is highlighted and its mark animated. On success, only that button is re-enabled for
        // withdrawing. On rejection or error, the id returns to 0 and all buttons are reset.
        private void create() {
            setPushBtnAllClickable(false);
            setPushBtnAllImageResource(SingleTimelineListFragment.PUSHED, feelingId);

            mSnap.setPushself_feeling_id(feelingId);

            Animation anime = AnimationUtils.loadAnimation(getContext(), R.anim.tl_push);
            switch (feelingId) {
                case 10:
                    snapPushGreatMark.startAnimation(anime);
                    break;
                case 20:
                    snapPushCuteMark.startAnimation(anime);
                    break;
                case 30:
                    snapPushYummyMark.startAnimation(anime);
                    break;
                case 40:
                    snapPushLikeMark.startAnimation(anime);
                    break;
            }

            Params apiParams = new Params();
            apiParams.put("userseq", HostUser.USERSEQ);
            apiParams.put("snapseq", mSnap.getSnapSeq());
            apiParams.put("feeling_id", String.valueOf(feelingId));
            // The request carries the tagseq from the arguments only when it is non-empty.
            if (Utils.isNotEmpty(mTagseq)) {
                apiParams.put("tagseq", String.valueOf(mTagseq));
            }

            SnapApi api = new SnapApi();
            api.pushCreate(mRequestQueue, apiParams, new Api.ServerReturn() {
                @Override
                public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                    if (getContext() != null) {
                        if (resultCode == 0) {
                            if (Result.newInstance(jsonObj).value) {
                                //ガチプッシュ発生ログ
                                GoogleAnalyticsUtil.sendEvent("プッシュした画面", getScreenName(), mSnap.getSnapSeq(), 0L);
                                // An extra analytics event is sent when the author's official
                                // class is 1 or 2, alongside the general push event.
                                if (mSnap.getUserOfficialKbn() == 1 || mSnap.getUserOfficialKbn() == 2) {
                                    GoogleAnalyticsUtil.sendEvent("企業公式アカウントのプッシュ", mSnap.getUserName(), mSnap.getSnapSeq(), 0L);
                                }

                                mSnap.setPushself_feeling_id(feelingId);
                                // Re-enables just the reacted button. create() had locked all four
                                // to block a second tap while the request was pending.
                                setPushBtnAllClickable(false, feelingId);

                                GrantpointUtil.check(getActivity());

                                // 通知を出す
                                NotificationViewService.actionPointByPush(getContext(), mSnap);
                            } else {
                                // Rolls back the optimistic state, so the viewer can pick a
                                // reaction again.
                                mSnap.setPushself_feeling_id(0);
                                setPushBtnAllImageResource(PUSH_ON);
                                setPushBtnAllClickable(true);

                                AppToast.error(getContext()).show();
                            }
                        } else {
                            mSnap.setPushself_feeling_id(0);
                            setPushBtnAllImageResource(PUSH_ON);
                            setPushBtnAllClickable(true);

                            AppToast.error(getContext(), errorCode).show();
                        }
                    }
                }
            }, getContext());
        }

        // Shows the un-reacted images at once and locks every button while the request runs. mSnap
        // keeps its reaction id until success. On rejection or error, the highlight and single
        // clickable button come back using the id of the withdraw tap.
        private void delete() {
            setPushBtnAllClickable(false);
            setPushBtnAllImageResource(SingleTimelineListFragment.PUSH_ON);

            final ProgressDialog pd = AppProgressDialog.show(getActivity());
            Params apiParams = new Params();
            apiParams.put("userseq", HostUser.USERSEQ);
            apiParams.put("snapseq", mSnap.getSnapSeq());
            // "is_pushed" is sent as "1" with every withdraw request from this screen.
            apiParams.put("is_pushed", "1");
            SnapApi api = new SnapApi();
            api.pushDelete(mRequestQueue, apiParams, new Api.ServerReturn() {
                @Override
                public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                    pd.dismiss();
                    if (getContext() != null) {
                        if (resultCode == 0) {
                            if (Result.newInstance(jsonObj).value) {
                                // Only now is the own reaction cleared and all four buttons
                                // re-enabled. The images were already set to the un-reacted state
                                // when the request started.
                                mSnap.setPushself_feeling_id(0);
                                setPushBtnAllClickable(true);
                                MainDialog.create(getContext(), 0, R.string.cancel_success).show(getFragmentManager(), null);
                            } else {
                                setPushBtnAllImageResource(SingleTimelineListFragment.PUSHED, feelingId);
                                setPushBtnAllClickable(false, feelingId);
                                AppToast.makeText(getContext(), R.string.tl_push_delete_failed).show();
                            }
                        } else {
                            setPushBtnAllImageResource(SingleTimelineListFragment.PUSHED, feelingId);
                            setPushBtnAllClickable(false, feelingId);
                            AppToast.error(getContext(), errorCode).show();
                        }
                    }
                }
            });
        }
    };

    // アクションポップアップタップ無効化
    private View.OnClickListener onClickActionPopup = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Having a click listener makes the popup clickable, so taps on its background are
            // consumed here instead of reaching the views behind it.
            return;
        }
    };

    // 苦情申請ボタン
    private View.OnClickListener onClickViolateBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The report is sent only when dialog button number 100 is pressed.
            MainDialog violateDialog = MainDialog.create(getContext(), R.string.check, R.string.tl_report_menu_caution, R.string.btn_yes, R.string.cancel);
            violateDialog.setOnDialogListener(new MainDialog.OnDialogListener() {
                @Override
                public void onClickDialogBtn(int buttonNum) {
                    if (buttonNum == 100) {
                        violate();
                    }
                }
            });
            violateDialog.show(getFragmentManager(), null);
        }

        // Sends a report for the shown post with the fixed text "android", behind a progress
        // dialog. The confirmation dialog appears on success and toasts appear otherwise. A
        // detached fragment only closes the progress dialog.
        private void violate() {
            final ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_send);
            Params apiParams = new Params();
            apiParams.put("userseq", HostUser.USERSEQ);
            apiParams.put("snapseq", mSnap.getSnapSeq());
            apiParams.put("text", "android");
            SnapApi api = new SnapApi();
            api.violate(mRequestQueue, apiParams, new Api.ServerReturn() {
                @Override
                public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                    pd.dismiss();
                    if (getContext() == null) {
                        return;
                    }
                    if (resultCode == 0) {
                        if (Result.newInstance(jsonObj).value) {
                            MainDialog.create(getContext(), 0, R.string.send_success).show(getFragmentManager(), null);
                        } else {
                            AppToast.error(getContext()).show();
                        }
                    } else {
                        AppToast.error(getContext(), errorCode).show();
                    }
                }
            });
        }
    };

    // お気に入り
    private View.OnClickListener onClickFavoriteBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mSnap.isFavorite()) {
                favoriteCreate(mSnap);
            } else {
                favoriteDelete(mSnap);
            }
        }
    };

    // フォローボタン
    private View.OnClickListener onClickFollowBtn = new View.OnClickListener() {
        // Delegates the follow or unfollow request to FollowButton.execute, passing the queue, the
        // post and the screen name.
        @Override
        public void onClick(View v) {
            ((FollowButton) v).execute(mRequestQueue, mSnap, getScreenName());
        }
    };

    /**
     * Inner, non-static task that downloads the full-size photo and hands the decoded bitmap to
     * PhotoSaver. It is started by the owner menu's save entry. It reads getContext() from the
     * fragment, but it shows its toasts with the context passed in.
     */
    public class FullImageSaveTask extends AppAsyncTask<String, Integer, Boolean> {
        private Context context;
        private String imageUrl;

        public FullImageSaveTask(Context context, String imageUrl) {
            this.context = context;
            this.imageUrl = imageUrl;
        }

        @Override
        protected Boolean doInBackground(String... param) {
            Boolean b = null;
            try {
                // Converts the shown image URL to the full-size one by plain text replacement. For
                // example, ".../snp/SNP_12.jpg" becomes ".../snp_full/SNP_FULL_12.jpg". A URL
                // without these parts is fetched unchanged.
                String fullImageUrl = imageUrl.replace("snp/", "snp_full/").replace("SNP_", "SNP_FULL_");
                URL url = new URL(fullImageUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream stream = conn.getInputStream();

                BitmapFactory.Options bfOptions = new BitmapFactory.Options();
                bfOptions.inDither = false;                     //Disable Dithering mode
                bfOptions.inPurgeable = true;                   //Tell to gc that whether it needs free memory, the Bitmap can be cleared
                bfOptions.inInputShareable = true;              //Which kind of reference will be used to recover the Bitmap data after being clear
                // A fixed 16 KB scratch buffer for decoding the downloaded stream.
                bfOptions.inTempStorage = new byte[16 * 1024];

                Bitmap image = BitmapFactory.decodeStream(stream, null, bfOptions);
                stream.close();
                conn.disconnect();
                PhotoSaver.save(context, image);
                b = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception leaves b as null, and onPostExecute treats null as failure. A
            // completed save returns true.
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // Result toasts appear only while the fragment still has a context. The stored context
            // reference is then dropped.
            if (getContext() != null) {
                if (result != null) {
                    AppToast.makeText(context, R.string.save_success).show();
                } else {
                    AppToast.error(context).show();
                }
                context = null;
            }
        }
    }
}
