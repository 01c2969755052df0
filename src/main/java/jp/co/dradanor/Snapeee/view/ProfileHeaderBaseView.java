/*
 * Builds the header shown above a user's profile list: the cover and user images, name, badge,
 * counters, web links and three content tabs. A subclass inflates its layout and passes it to
 * setUserBaseView, which looks up every child view and can pre-fill name, image and badge from an
 * optional UserManage. It then calls setData with a Profile, which fills in the rest and registers
 * this view as click listener. onClick turns taps into screen openings or tab switches, which
 * setCurrentTab and the owning ProfileListFragment carry out together. setUserBaseView must run
 * before setData or setCurrentTab, because those methods use the view fields it assigns.
 */
package jp.co.dradanor.Snapeee.view;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.AppActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.SwitchActivity;
import jp.co.dradanor.Snapeee.activity.SwitchTimelineActivity;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.FavoriteSnapTimeLineListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.FollowUserListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.FollowerUserListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.ProfileListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.TimelineListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.UserHashtagListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.UserItemListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.UserTimelineListFragment;
import jp.co.dradanor.Snapeee.bean.Profile;
import jp.co.dradanor.Snapeee.bean.prototype.UserManage;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.service.NotificationViewService;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.utility.SnapUtil;
import jp.co.dradanor.Snapeee.utility.Utils;

public abstract class ProfileHeaderBaseView extends FrameLayout implements
		View.OnClickListener {

	/**
	 * Receives changeTab calls when a tab is switched, so the list below the header follows the
	 * highlighted tab.
	 */
	protected ProfileListFragment mFragment;
	protected RequestQueue mRequestQueue;
	protected ImageLoader mImageLoader;
	protected AppActivity mActivity;
	/**
	 * Stays null until setData runs. onClick reads it, which works because setData is where the
	 * click listeners are registered.
	 */
	protected Profile mProfile;
	protected DLImageView mCoverImage;
	/**
	 * Protected and not assigned in this class; the item-list branch of onClick can only match if
	 * a subclass assigns and registers this view.
	 */
	protected ImageView mHasItemBtn;
	protected ImageView mOtherBtn;
	protected DLImageView mUserImage;
	protected View mUserImageSelect;
	protected TextView mUserProfileText;
	/**
	 * Optional early data used only in setUserBaseView to show name, image and badge before a
	 * Profile arrives; it may be null.
	 */
	private UserManage mUser;
	private ImageView mBatch;
	private TextView mUserName;
	private LinearLayout mFollowCntLayout;
	private TextView mFollowCnt;
	private LinearLayout mFollowerCntLayout;
	private TextView mFollowerCnt;
	private LinearLayout mSnapCntLayout;
	private TextView mSnapCnt;
	private TextView mUrl1;
	private TextView mUrl2;
	private LinearLayout mAllSnapTab;
	private ImageView mAllSnapIcon;
	private TextView mAllSnapText;
	private LinearLayout mTagTab;
	private ImageView mTagIcon;
	private TextView mTagText;
	private LinearLayout mFavTab;
	private ImageView mFavIcon;
	private TextView mFavText;
	/**
	 * Holds 0 until setCurrentTab is first called, so onClick treats the all-snap tab as already
	 * selected until then.
	 */
	protected int mCurrentTabId;

	/**
	 * コンストラクタ
	 *
	 * @param fragment
	 * @param requestQueue
	 * @param imageLoader
	 */
	public ProfileHeaderBaseView(ProfileListFragment fragment,
			RequestQueue requestQueue, ImageLoader imageLoader, UserManage user) {
		// The fragment must already be attached, since its context is used here and its activity
		// is cast to AppActivity.
		super(fragment.getContext());
		mActivity = (AppActivity) fragment.getActivity();
		mFragment = fragment;
		mRequestQueue = requestQueue;
		mImageLoader = imageLoader;
		mUser = user;
	}

	protected void setUserBaseView(View view){

		mCoverImage = (DLImageView) view
				.findViewById(R.profile.coverImage);
		// The cover height comes from the window width through SnapUtil.getHeight. The
		// LayoutParams cast below requires the cover's parent in the layout to be a LinearLayout.
		int imageHeight = SnapUtil.getHeight(3,
				App.WINDOW_WIDTH);
		LinearLayout.LayoutParams coverLP = (LinearLayout.LayoutParams) mCoverImage
				.getLayoutParams();
		coverLP.height = imageHeight;
		mCoverImage.setLayoutParams(coverLP);
		// The cover starts hidden and is made visible only when the user or profile data asks for
		// it.
		mCoverImage.setVisibility(View.GONE);

		mUserImage = (DLImageView) view
				.findViewById(R.profile.userImage);
		mUserImageSelect = view
				.findViewById(R.profile.userImageSelect);

		mBatch = (ImageView) view
				.findViewById(R.profile.batch);

		mUserName = (TextView) view
				.findViewById(R.profile.userName);

		mOtherBtn = (ImageView) view
				.findViewById(R.profile.otherBtn);

		mFollowCntLayout = (LinearLayout) view
				.findViewById(R.profile.followCntLayout);
		mFollowCnt = (TextView) view.findViewById(R.profile.followCnt);

		mFollowerCntLayout = (LinearLayout) view
				.findViewById(R.profile.followerCntLayout);
		mFollowerCnt = (TextView) view.findViewById(R.profile.followerCnt);


		mSnapCntLayout = (LinearLayout) view
				.findViewById(R.profile.snapCntLayout);
		mSnapCnt = (TextView) view.findViewById(R.profile.snapCnt);

		mUserProfileText = (TextView) view
				.findViewById(R.profile.userProfileText);

		mUrl1 = (TextView) view.findViewById(R.profile.url1);

		mUrl2 = (TextView) view.findViewById(R.profile.url2);

		mAllSnapTab = (LinearLayout) view
				.findViewById(R.profile.allSnapTab);
		mAllSnapIcon = (ImageView) view.findViewById(R.profile.allSnapIcon);
		mAllSnapText = (TextView) view.findViewById(R.profile.allSnapText);

		mTagTab = (LinearLayout) view.findViewById(R.profile.tagTab);
		mTagIcon = (ImageView) view.findViewById(R.profile.tagIcon);
		mTagText = (TextView) view.findViewById(R.profile.tagText);

		mFavTab = (LinearLayout) view.findViewById(R.profile.favTab);
		mFavIcon = (ImageView) view.findViewById(R.profile.favIcon);
		mFavText = (TextView) view.findViewById(R.profile.favText);

		// Each value is applied only when present, so an empty name or image URL leaves the
		// layout's defaults in place.
		if (mUser != null) {
			if (mUser.isShowCover()) {
				mCoverImage.setVisibility(View.VISIBLE);
			}
			if (Utils.isNotEmpty(mUser.getUserImageUrl())) {
				mImageLoader.get(mUser.getUserImageUrl(),
						ImageLoaderUtil.getUserImageListener(mUserImage));
			}
			if (Utils.isNotEmpty(mUser.getUserName())) {
				mUserName.setTextSize(18);
				mUserName.setText(mUser.getUserName());
			}
			int officialIconResId = mUser.getOfficialIcon();
			// A resource id of 0 is not a valid resource, so it is used here to mean no official
			// badge.
			if (officialIconResId != 0) {
				mBatch.setImageResource(officialIconResId);
			}
		}
	}


	/**
	 * データセット
	 *
	 * @param profile
	 */
	public void setData(Profile profile) {
		mProfile = profile;

		if (profile.isShowCover()) {
			mCoverImage.setVisibility(View.VISIBLE);
			mImageLoader.get(profile.getUserHomeUrl(),
					ImageLoaderUtil.getSnapImageListener(mCoverImage));
		}

		// Unlike setUserBaseView, the user image is requested without checking whether the URL is
		// empty.
		mImageLoader.get(profile.getUserImageUrl(),
				ImageLoaderUtil.getUserImageListener(mUserImage));

		// Listeners are attached only here. Before setData, taps on these views reach no handler,
		// so onClick never sees a null mProfile from them.
		mOtherBtn.setOnClickListener(this);

		int officialIconResId = profile.getOfficialIcon();
		if (officialIconResId != 0) {
			mBatch.setImageResource(officialIconResId);
		}

		mUserName.setTextSize(18);
		mUserName.setText(profile.getUserName());
		mUserProfileText.setText(profile.getMemo());

		// The counts are turned into strings first, because TextView.setText(int) would treat the
		// number as a string resource id.
		mFollowCnt.setText(String.valueOf(profile.getFollowCnt()));
		mFollowCntLayout
				.setBackgroundResource(R.drawable.profile_counter_bg);
		mFollowCntLayout.setOnClickListener(this);

		mFollowerCnt.setText(String.valueOf(profile.getFollowerCnt()));
		mFollowerCntLayout
				.setBackgroundResource(R.drawable.profile_counter_bg);
		mFollowerCntLayout.setOnClickListener(this);

		mSnapCnt.setText(String.valueOf(profile.getSnapCnt()));
		mSnapCntLayout.setBackgroundResource(R.drawable.profile_counter_bg);
		mSnapCntLayout.setOnClickListener(this);

		// A link view gets text and a listener only when its URL is non-empty; otherwise it keeps
		// the visibility set by the layout.
		if (Utils.isNotEmpty(profile.getWebUrl1())) {
			mUrl1.setVisibility(View.VISIBLE);
			mUrl1.setText(profile.getWebUrl1());
			mUrl1.setOnClickListener(this);
		}

		if (Utils.isNotEmpty(profile.getWebUrl2())) {
			mUrl2.setVisibility(View.VISIBLE);
			mUrl2.setText(profile.getWebUrl2());
			mUrl2.setOnClickListener(this);
		}

		mAllSnapTab.setBackgroundResource(R.drawable.profile_tab_bg);
		mAllSnapTab.setOnClickListener(this);

		mTagTab.setBackgroundResource(R.drawable.profile_tab_bg);
		mTagTab.setOnClickListener(this);

		// findViewById returns null when a layout has no favorite tab, so that tab's setup is
		// skipped for such layouts.
		if (mFavTab != null) {
			mFavTab.setBackgroundResource(R.drawable.profile_tab_bg);
			mFavTab.setOnClickListener(this);
		}
	}

	/**
	 * タブ表示設定
	 *
	 * @param tabId
	 */
	public void setCurrentTab(int tabId) {
		// Tab ids are 0 for all snaps, 1 for hashtags and 2 for favorites. Another value changes
		// no icons but is still stored in mCurrentTabId.
		switch (tabId) {
		case 0:
			mAllSnapIcon
					.setImageResource(R.drawable.profile_tab_icon_allsnap_on);
			// The selected tab's text uses this literal color int, while unselected tabs use the
			// profile_text2 color resource.
			mAllSnapText.setTextColor(-52355);

			mTagIcon.setImageResource(R.drawable.profile_tab_icon_hashtag_off);
			mTagText.setTextColor(getResources().getColor(
					R.color.profile_text2));

			if (mFavTab != null) {
				mFavIcon.setImageResource(R.drawable.profile_tab_icon_favorite_off);
				mFavText.setTextColor(getResources().getColor(
						R.color.profile_text2));
			}
			break;
		case 1:
			mAllSnapIcon
					.setImageResource(R.drawable.profile_tab_icon_allsnap_off);
			mAllSnapText.setTextColor(getResources().getColor(
					R.color.profile_text2));

			mTagIcon.setImageResource(R.drawable.profile_tab_icon_hashtag_on);
			mTagText.setTextColor(-52355);
			if (mFavTab != null) {
				mFavIcon.setImageResource(R.drawable.profile_tab_icon_favorite_off);
				mFavText.setTextColor(getResources().getColor(
						R.color.profile_text2));
			}
			break;
		case 2:

			mAllSnapIcon
					.setImageResource(R.drawable.profile_tab_icon_allsnap_off);
			mAllSnapText.setTextColor(getResources().getColor(
					R.color.profile_text2));

			mTagIcon.setImageResource(R.drawable.profile_tab_icon_hashtag_off);
			mTagText.setTextColor(getResources().getColor(
					R.color.profile_text2));

			mFavIcon.setImageResource(R.drawable.profile_tab_icon_favorite_on);
			mFavText.setTextColor(-52355);
			break;
		}
		// This is stored after the icons are updated, and onClick compares against it to decide
		// between switching tabs and opening a full screen.
		mCurrentTabId = tabId;
	}

	/**
	 * クリックイベント
	 */
	@Override
	public void onClick(View v) {
		// Views are matched by reference against the fields, so only views registered in setData,
		// plus mHasItemBtn, are handled.
		if (v == mFollowCntLayout) {
			// When viewing one's own profile, an action point and a notification are recorded
			// before the follow list opens. Other users' lists open without them. getUserSeq must
			// not be null here.
			if(mProfile.getUserSeq().equals(HostUser.USERSEQ)){
				NotificationViewService.actionPoint(getContext(),30,70,"フォローリストへ遷移した");
				NotificationViewService.open(getContext(),10000, "フォローリストへ遷移した");
			}
			FollowUserListFragment followlist = FollowUserListFragment
					.newInstance(mProfile.getUserSeq());
			StandardActivity.open(getContext(), followlist);
		} else if (v == mFollowerCntLayout) {
			if(mProfile.getUserSeq().equals(HostUser.USERSEQ)){
				NotificationViewService.actionPoint(getContext(),30,70,"フォロワーリストへ遷移した");
				NotificationViewService.open(getContext(),10000, "フォロワーリストへ遷移した");
			}
			FollowerUserListFragment followerlist = FollowerUserListFragment
					.newInstance(mProfile.getUserSeq());
			StandardActivity.open(getContext(), followerlist);
		} else if (v == mSnapCntLayout) {
			// A tap on the snap counter opens the user's timeline, the same screen as tapping the
			// all-snap tab when it is already selected.
			TimelineListFragment right = UserTimelineListFragment
					.newInstance(mProfile.getUserSeq());
			SwitchTimelineActivity.open(getContext(), right);
		} else if (v == mHasItemBtn) {
			// Two item lists for the same user, with 0 and 1 as the second argument, are shown
			// side by side under the normal and premium pack labels.
			Fragment left = UserItemListFragment.newInstance(mProfile.getUserSeq(), 0);
			Fragment right = UserItemListFragment.newInstance(mProfile.getUserSeq(), 1);
			SwitchActivity.open(getContext(), R.string.normal_pack, left,
					R.string.premium_pack, right);
		} else if (v == mUrl1 || v == mUrl2) {
			// The URL is read back from the TextView's text, which setData filled from the
			// profile, so it matches what the user sees.
			String url = ((TextView) v).getText().toString();
			if (url == null || url.length() == 0)
				return;
			WebActivity.open(getContext(), url);
		} else if (v == mAllSnapTab) {
			// Example: with mCurrentTabId at 1, the first tap here highlights tab 0 and tells the
			// fragment to change to 0. A second tap finds 0 already current and opens the full
			// timeline screen.
			if (mCurrentTabId != 0) {
				setCurrentTab(0);
				mFragment.changeTab(0);
			} else {
				TimelineListFragment right = UserTimelineListFragment
						.newInstance(mProfile.getUserSeq());
				SwitchTimelineActivity.open(getContext(), right);
			}
		} else if (v == mTagTab) {
			if (mCurrentTabId != 1) {
				setCurrentTab(1);
				mFragment.changeTab(1);
			} else {
				// Tapping the hashtag tab when it is already current opens the user's hashtag list
				// in a separate screen.
				Fragment fragment = UserHashtagListFragment.newInstance(mProfile
						.getUserSeq());
				StandardActivity.open(getContext(), fragment);
			}
		} else if (v == mFavTab) {
			if (mCurrentTabId != 2) {
				setCurrentTab(2);
				mFragment.changeTab(2);
			} else {
				// Unlike the other branches, the favorites fragment is created without the
				// profile's user sequence.
				Fragment fragment = new FavoriteSnapTimeLineListFragment();
				StandardActivity.open(getContext(), fragment);
			}
		}
	}
}
