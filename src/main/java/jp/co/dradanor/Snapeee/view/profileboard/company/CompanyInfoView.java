/*
 * Base for company profile boards. It fills a subclass's inflated layout with a profile's name,
 * counts, social links and memo, and routes clicks on those views to the matching screen.
 * Subclasses add their layout to this view first and then call setUserInfo, which binds the views
 * to fields and registers this class as their click listener. setImage loads the user image
 * separately, and onClick identifies the tapped view by comparing it with those fields.
 * onDestroyView dereferences every field setUserInfo assigns, so setUserInfo must have run before
 * it.
 */
package jp.co.dradanor.Snapeee.view.profileboard.company;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.AppActivity;
import jp.co.dradanor.Snapeee.activity.ProductIntroductionHostActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.PreviewDialog;
import jp.co.dradanor.Snapeee.activity.fragment.list.CompanyProfileListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.FollowUserListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.FollowerUserListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.ItemListFragment;
import jp.co.dradanor.Snapeee.bean.Profile;
import jp.co.dradanor.Snapeee.utility.ApplicationCallUtil;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.utility.LinkUtil;
import jp.co.dradanor.Snapeee.utility.SnsUtil;
import jp.co.dradanor.Snapeee.view.DLImageView;

/**
 * 企業アカウントプロフィール情報
 */
public abstract class CompanyInfoView extends RelativeLayout implements View.OnClickListener {

    /** フラグメント */
    private ItemListFragment fragment;
    /** プロフィール情報 */
    private Profile profile;

    /** 各種SNS情報 */
    HashMap<Integer, SnsUtil.SnsResource> snsResource;

    /** ユーザ画像 */
    private DLImageView userImage;
    private ImageLoader.ImageContainer userImageContainer;

    /** フォロー数 */
    private LinearLayout followCntLayout;
    /** フォロワー数 */
    private LinearLayout followerCntLayout;
    /** スナップ数 */
    private LinearLayout snapCntLayout;

    /** コメント */
    private TextView commentText;
    private TextView commentNext;

    /**
     * Kept only for the preview dialog opened in onClick; setImage takes its loader as an argument
     * instead.
     */
    private ImageLoader mImageLoader;

    /** twitter */
    private ImageView twitterBtn;
    /** facebook */
    private ImageView facebookBtn;
    /** web */
    private TextView hpBtn;

    /**
     * The fragment's context becomes this view's context, so the fragment must already be attached
     * when a board is built.
     */
    protected CompanyInfoView(CompanyProfileListFragment fragment, ImageLoader imageLoader, Profile profile) {
        super(fragment.getContext());
        this.fragment = fragment;
        this.profile = profile;
        mImageLoader = imageLoader;

        setBackgroundResource(R.color.tl_bg);
    }

    /**
     * ユーザー情報を設定する
     * @return ユーザー情報をセットしたview
     */
    protected View setUserInfo(final View contentView) {

        // snsResource is assigned only here, and onDestroyView calls clear() on it without a null
        // check.
        SnsUtil snsRes = new SnsUtil();
        snsResource = snsRes.getSnsResource();

        // カバー画像は不要なので消しておく
        View cover = contentView.findViewById(R.profile.coverImage);
        cover.setVisibility(View.GONE);

        // プロフィール画像
        userImage = (DLImageView) contentView.findViewById(R.profile.userImage);
        // プロフィール画像がない場合、クリックイベントは無効にする
        if (profile.getUserImageUrl() != null && profile.getUserImageUrl().length() != 0) {
            // The listener is attached only when a thumbnail URL exists, so the preview branch in
            // onClick can fire only for profiles that have an image.
            userImage.setOnClickListener(this);
        }

        // Official User バッチ画像
        ImageView batch = (ImageView) contentView.findViewById(R.profile.batch);
        batch.setImageResource(R.drawable.tl_icon_officialuser);

        // user Name
        TextView userName = (TextView) contentView.findViewById(R.profile.userName);
        userName.setText(profile.getUserName());

        // Each count layout is kept as a field because onClick recognises it by reference; the
        // counts are written with String.valueOf, so they are shown without grouping.
        followCntLayout = (LinearLayout) contentView.findViewById(R.profile.followCntLayout);
        followCntLayout.setOnClickListener(this);
        // フォロー数
        TextView followCnt = (TextView) contentView.findViewById(R.profile.followCnt);
        followCnt.setText(String.valueOf(profile.getFollowCnt()));

        followerCntLayout = (LinearLayout) contentView.findViewById(R.profile.followerCntLayout);
        followerCntLayout.setOnClickListener(this);
        // フォロワー数
        TextView followerCnt = (TextView) contentView.findViewById(R.profile.followerCnt);
        followerCnt.setText(String.valueOf(profile.getFollowerCnt()));

        snapCntLayout = (LinearLayout) contentView.findViewById(R.profile.snapCntLayout);
        snapCntLayout.setOnClickListener(this);
        // スナップ数
        TextView snapCnt = (TextView) contentView.findViewById(R.profile.snapCnt);
        snapCnt.setText(String.valueOf(profile.getSnapCnt()));


        // facebook
        facebookBtn = (ImageView) findViewById(R.company.facebookBtn);
        // The social buttons are looked up on this view rather than on contentView. They are found
        // only because subclasses add contentView to this view before calling setUserInfo. Each
        // button is hidden when its URL is null or empty, and gets the click listener only when it
        // is shown.
        String facebookUrl = profile.getExtFacebookUrl();
        if (facebookUrl == null || facebookUrl.length() == 0) {
            facebookBtn.setVisibility(View.GONE);
        } else {
            facebookBtn.setVisibility(View.VISIBLE);
            facebookBtn.setOnClickListener(this);
        }

        // twitter
        twitterBtn = (ImageView) findViewById(R.company.twitterBtn);
        String twitterUrl = profile.getExtTwitterUrl();
        if (twitterUrl == null || twitterUrl.length() == 0) {
            twitterBtn.setVisibility(View.GONE);
        } else {
            twitterBtn.setVisibility(View.VISIBLE);
            twitterBtn.setOnClickListener(this);
        }

        // web
        hpBtn = (TextView) findViewById(R.company.homepageBtn);
        String hpUrl = profile.getWebUrl1();
        if (hpUrl == null || hpUrl.length() == 0) {
            hpBtn.setVisibility(View.GONE);
        } else {
            hpBtn.setVisibility(View.VISIBLE);
            hpBtn.setOnClickListener(this);
            hpBtn.setText(hpUrl);
            // The URL is stored as the tag so that onClick can read it back from the clicked view
            // instead of asking the profile again.
            hpBtn.setTag(hpUrl);
        }

        // These are looked up on this view as well, so the same rule applies: contentView must
        // already be a child.
        commentText = (TextView) findViewById(R.company.comment);
        commentNext = (TextView) findViewById(R.company.commentNext);

        // コメント表示用
        String comment = profile.getMemo();

        // コメントの表示行数
        final int commentTextMaxLine = 5;
        // コメントが5行を超える場合...をつける
        String[] commentInLines = comment.split("\r\n|\n|\r");
        // split treats \r\n as one break, and Java drops trailing empty strings, so blank lines at
        // the end are not counted. A memo of exactly five lines is shown whole and the more link
        // is not made visible. The memo must be non-null, because split is called on it directly.
        if (commentInLines.length > commentTextMaxLine) {
            comment = "";
            for (int j = 0; j < commentTextMaxLine; j++) {
                comment = comment + commentInLines[j];
                // The fixed 4 puts a newline after the first four kept lines only. Seven lines
                // "a".."g" become "a\nb\nc\nd\ne...", and lines six and seven appear only after
                // the more link is tapped.
                if (j < 4) {
                    comment = comment + "\n";
                }
            }
            comment = comment + "...";
            // 「もっと…」を表示
            commentNext.setVisibility(View.VISIBLE);
            commentNext.setOnClickListener(this);
            // 「もっと…」表示のログを送信
            GoogleAnalyticsUtil.sendEvent("show", "CompanyProfileListFragment", "commentNextBtn", 0L);
        }
        // set
        commentText.setText(comment);
        // リンクを張る @, #, URL
        LinkUtil.addLinks(getContext(), commentText);
        // Returns the same view it was given, now populated.
        return contentView;
    }


    /**
     * 画像を設定
     */
    public void setImage(ImageLoader imageLoader) {

        //プロフィール画像
        if (userImageContainer != null) {
            userImageContainer.cancelRequest();
        }
        // Cancels the earlier request as the cover view does, so only the latest load drives
        // userImage.
        userImageContainer = imageLoader.get(profile.getUserImageUrl(), ImageLoaderUtil.getUserImageListener(userImage));
    }

    /**
     * クリックイベントをセット
     */
    @Override
    public void onClick(View v) {
        /*
         * プロフィール画像の処理
         */
        if (v == userImage) {
            // 拡大画像ダイアログ表示
            PreviewDialog preview = PreviewDialog.create(mImageLoader, profile.getUserFullUrl(), 0);
            // The preview uses the full-size URL, while the listener itself was attached according
            // to the thumbnail URL.
            preview.show(fragment.getFragmentManager(), null);
        /*
         * フォローリストへ
         */
        } else if (v == followCntLayout) {
            FollowUserListFragment followlist = FollowUserListFragment.newInstance(profile.getUserSeq());
            // The follow, follower and snap branches all key their new screen on
            // profile.getUserSeq().
            StandardActivity.open(getContext(), followlist);

        /*
         * フォロワーリストへ
         */
        } else if (v == followerCntLayout) {
            FollowerUserListFragment followerlist = FollowerUserListFragment.newInstance(profile.getUserSeq());
            StandardActivity.open(getContext(), followerlist);

        /*
         * スナップリストへ
         */
        } else if (v == snapCntLayout) {
            ProductIntroductionHostActivity.open(getContext(), profile.getUserSeq(), profile.getUserImageUrl()
                , 0);

        /*
         * facebookアプリへ
         */
        } else if (v == facebookBtn) {

            GoogleAnalyticsUtil.sendEvent("gotoWebsite", "CompanyProfileListFragment_Facebook",
                    profile.getUserSeq(), 0L);

            // Unlike the Twitter and web branches, this event passes userSeq as a string label
            // without parsing it.
            ApplicationCallUtil.openFacebookPage(getContext(), profile.getFacebookId());

        /*
         * twitterへ
         */
        } else if (v == twitterBtn) {
            // If userSeq is not numeric, the parse throws, the stack trace is printed and only the
            // analytics event is skipped. The URL below still opens.
            try {
                GoogleAnalyticsUtil.sendEvent("gotoWebsite", "CompanyProfileListFragment"
                        , "Twitter", Long.parseLong(profile.getUserSeq()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            String url = profile.getExtTwitterUrl();
            if (url != null && url.length() != 0) {

                WebActivity.open(getContext(), url);
            }

        /*
         * WebViewへ
         */
        } else if (v == hpBtn) {
            try {
                GoogleAnalyticsUtil.sendEvent("gotoWebsite", "CompanyProfileListFragment"
                        , "WebURL", Long.parseLong(profile.getUserSeq()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Reads the URL saved as the tag in setUserInfo; the empty check mirrors the rule that
            // decided the button's visibility.
            String url = (String) v.getTag();
            if (url != null && url.length() != 0) {
                WebActivity.open(getContext(), url);
            }
        /*
         * 「もっと...」
         */
        } else if (v == commentNext) {
            // 「もっと」ボタンを押した時のログを送信
            GoogleAnalyticsUtil.sendEvent("onClick", "CompanyProfileListFragment", "commentNextBtn", 0L);
            // setText replaces the truncated text and its spans, so links are added again to the
            // full memo.
            v.setVisibility(View.GONE);
            commentText.setText(profile.getMemo());
            LinkUtil.addLinks(getContext(), commentText);
        }

    }

    /**
     * ビューが削除された時のクリーンアップ処理
     */
    public void onDestroyView() {
        // Requires setUserInfo to have run. Every clickable view has its listener and tag cleared
        // before its field is nulled, so a late click no longer reaches onClick.
        snsResource.clear();
        snsResource = null;

        fragment = null;
        profile = null;
        commentText = null;

        if (userImageContainer != null) {
            userImageContainer.cancelRequest();
            userImageContainer = null;
        }

        // The load is cancelled above before the image view is recycled, so the pending request is
        // no longer tied to the view being recycled.
        userImage.setOnClickListener(null);
        userImage.setTag(null);
        userImage.recycle();
        userImage = null;

        followCntLayout.setOnClickListener(null);
        followCntLayout.setTag(null);
        followCntLayout = null;

        followerCntLayout.setOnClickListener(null);
        followerCntLayout.setTag(null);
        followerCntLayout = null;

        snapCntLayout.setOnClickListener(null);
        snapCntLayout.setTag(null);
        snapCntLayout = null;

        facebookBtn.setOnClickListener(null);
        facebookBtn.setTag(null);
        facebookBtn = null;

        twitterBtn.setOnClickListener(null);
        twitterBtn.setTag(null);
        twitterBtn = null;

        hpBtn.setOnClickListener(null);
        hpBtn.setTag(null);
        hpBtn = null;

        commentNext.setOnClickListener(null);
        commentNext.setTag(null);
        commentNext = null;
    }

    /**
     * アクティビティを取得
     */
    protected AppActivity getActivity() {
        // Same cast as in the profile-board base; it needs the fragment to still be attached.
        return (AppActivity) getFragment().getActivity();
    }

    /**
     * フラグメントを取得
     */
    protected ItemListFragment getFragment() {
        return fragment;
    }

    /**
     * プロフィール情報を取得
     */
    public Profile getProfile() {
        return profile;
    }

}
