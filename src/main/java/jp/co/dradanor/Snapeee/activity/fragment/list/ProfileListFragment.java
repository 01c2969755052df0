/*
 * Shows a user's profile as a pull-to-refresh list, with a profile header on top and three
 * switchable tabs: the user's snaps, their hashtags and their favorited snaps. getData starts each
 * load. On a first load or a refresh it reads the profile through UserApi before excecuteApi
 * issues the tab's list request; page loads skip the profile read. ProfileReturnListener records
 * the tab's paging cursor and next flag, groups snaps into rows of three, and hands the items to
 * setView, which appends them to that tab's adapter and updates the shared footer. Each tab owns
 * its adapter, cursor, loading flag and next flag, so changeTab only swaps adapters and keeps
 * pages already loaded, and onScroll pages by calling loadNext near the end of the list.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.AppActivity;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.SwitchTimelineActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.DescriptionSnapFavoritePopup;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Timeline;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.HashtagList;
import jp.co.dradanor.Snapeee.bean.Profile;
import jp.co.dradanor.Snapeee.bean.ProfileHashtag;
import jp.co.dradanor.Snapeee.bean.Snap;
import jp.co.dradanor.Snapeee.bean.SnapList;
import jp.co.dradanor.Snapeee.bean.SnapRow;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.bean.prototype.UserManage;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.service.NotificationViewService;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.view.DLImageView;
import jp.co.dradanor.Snapeee.view.ProfileHeaderBaseView;
import jp.co.dradanor.Snapeee.view.ProfileMyPageHeaderView;
import jp.co.dradanor.Snapeee.view.ProfileOtherPageHeaderView;
import jp.co.dradanor.Snapeee.view.PullToRefreshListView;

import org.json.JSONObject;

/**
 * マイページトップ画面の入れ物
 *
 */
public class ProfileListFragment extends AppListFragment implements AbsListView.OnScrollListener {

	/**
	 * Bundle keys for the factory arguments; SAVE_USERMANAGE carries the parcelable user that the
	 * header views receive.
	 */
	private static final String SAVE_ISHOST = "save_isHost";
	private static final String SAVE_ISRECOMMEND = "save_isRecommend";
	private static final String SAVE_USERMANAGE = "save_userManage";

	/**
	 * ＳＮＳログイン画面から自身に送られるIntentのリクエストコード
	 */
	public final static int MYINTRODUCTION_SETSNS = 12;
	/**
	 * カバー画像/アイコン更新のリクエストコード
	 */
	public final static int MYINTRODUCTION_SETCOVER = 10;
	/**
	 * Request codes 10, 11 and 12 are routed to the my-page header in onActivityResult; 13 reloads
	 * the current tab when the result is OK.
	 */
	public final static int MYINTRODUCTION_SETICON = 11;
	/**
	 * 編集画面から自身に帰ってくるIntentのリクエストコード
	 */
	public final static int MYINTRODUCTION_SETPROFILE = 13;

	/**
	 * Tab ids act as the switch keys that pick an adapter, cursor, loading flag and next flag in
	 * every per-tab method.
	 */
	public static final int TAB_ALL = 0, TAB_TAG = 1, TAB_FAV = 2;
	/**
	 * Read in onCreate from the SAVE_ISHOST argument; decides the screen name and whether the
	 * action bar title and default menu are set.
	 */
	private boolean mIsHost = false;
	/**
	 * Tab whose adapter is shown; changeTab updates it, and pull-to-refresh and onScroll act on
	 * it.
	 */
	private int mCurrentTabId = 0;

	/**
	 * Shared request parameters: created in onCreateView with userseq and target_userseq, then
	 * excecuteApi strips and re-adds the per-tab keys before each list request.
	 */
	protected Params mApiParams;

	/**
	 * Holds snap rows of three for the all-snaps tab; built lazily in getAdapter and replaced by a
	 * new instance in listClear.
	 */
	private ProfileAllSnapListAdapter mSnapAdapter;
	private ProfileTagListAdapter mHashtagAdapter;
	private ProfileAllSnapListAdapter mFavAdapter;

	private Profile mProfile;
	/**
	 * Loading flags are set in excecuteApi and cleared in ProfileReturnListener, and loadNext and
	 * loadRefresh return early while a tab's flag is true. A next flag is true only when the last
	 * response returned a cursor other than null or "0".
	 */
	protected boolean mSnapLoading = false, mSnapNext = false;
	protected boolean mFavLoading = false, mFavNext = false;
	protected boolean mHashtagLoading = false;
	private boolean mHashtagNext = false;

	/**
	 * Built in onActivityCreated: a ProfileMyPageHeaderView for the host's own seq, otherwise a
	 * ProfileOtherPageHeaderView.
	 */
	private ProfileHeaderBaseView mHeaderView;

	/**
	 * One footer shared by all tabs; its pageEnd, pageFooterLoad and footerNodataLayout children
	 * are toggled to show end of list, more to load, or an empty tab.
	 */
	private View mFooterView;

	/**
	 * Paging cursors per tab, taken from each response; null means start from the first page. For
	 * the hashtag tab the cursor is sent as the "hashtag" parameter.
	 */
	private String mSnapCursor, mHashtagCursor, mFavCursor;

	/**
	 * First visible position from the previous onScroll call, compared to find the scroll
	 * direction and to skip calls where the position did not change.
	 */
	private int mScrollPrevFirstNum = 0;

	/**
	 * Convenience overload that passes false for both the recommend-activity flag and the
	 * recommend flag.
	 */
	public static AppListFragment newInstance(String targetUserSeq,
											  boolean isBusinessuser, boolean isBusinesstest) {
		return newInstance(targetUserSeq, isBusinessuser, isBusinesstest, false, false);
	}

	/**
	 * ビジネスユーザーの場合は企業用プロフィールを生成する
	 *
	 * @param targetUserSeq 関連するユーザーSEQ
	 */
	public static AppListFragment newInstance(String targetUserSeq,
											  boolean isBusinessuser, boolean isBusinesstest, boolean isStartRecommendActivity, boolean isRecommend) {

		AppListFragment fragment = null;
		// Business users, and the host viewing their own profile with the business-test flag, get
		// a CompanyProfileListFragment instead; that branch passes on only the seq and
		// isStartRecommendActivity.
		if (isBusinessuser || (HostUser.USERSEQ.equals(targetUserSeq) && isBusinesstest)) {
			fragment = CompanyProfileListFragment.newInstance(targetUserSeq,
					isStartRecommendActivity);
		}else{
			fragment = new ProfileListFragment();
			Bundle args = new Bundle();
			args.putString("target_userseq", targetUserSeq);
			// The isStartRecommendActivity value is stored under SAVE_ISHOST, so it is what
			// onCreate later reads into mIsHost.
			args.putBoolean(SAVE_ISHOST, isStartRecommendActivity);
			args.putBoolean(SAVE_ISRECOMMEND, isRecommend);
			fragment.setArguments(args);
		}
		return fragment;
	}

	/**
	 * Same routing as the seq-based overload, using the bean's own business flags, and also puts
	 * the user into the arguments so the header can be built from it before the profile request
	 * returns.
	 */
	public static AppListFragment newInstance(UserManage user, boolean isStartRecommendActivity,boolean isRecommend){

		AppListFragment fragment = null;
		if (user.isBusinessUser() || (HostUser.USERSEQ.equals(user.getUserSeq()) && user.isBusinessTest())) {
			fragment = CompanyProfileListFragment.newInstance(user.getUserSeq(),
					isStartRecommendActivity);
		}else{
			fragment = new ProfileListFragment();
			Bundle args = new Bundle();
			args.putString("target_userseq", user.getUserSeq());
			args.putBoolean(SAVE_ISHOST, isStartRecommendActivity);
			args.putBoolean(SAVE_ISRECOMMEND, isRecommend);
			args.putParcelable(SAVE_USERMANAGE, user);
			fragment.setArguments(args);
		}
		return fragment;
	}

	@Override
	protected String getScreenName() {
		// Returns one of two fixed labels, chosen by mIsHost.
		return mIsHost ? "メインタブ「プロフィール」" : "プロフィールボード";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsHost = getArguments().getBoolean(SAVE_ISHOST);
		// Only when mIsHost is false does the fragment set the action bar title and default menu,
		// and only if the activity is an AppActivity with a support action bar.
		if (!mIsHost) {
			Activity activity = getActivity();
			if (activity != null && activity instanceof AppActivity) {
				if (((AppActivity) activity).getSupportActionBar() != null) {
					((AppActivity) activity).getSupportActionBar().setTitle(R.string.pb_title);
					((AppActivity) activity).getSupportActionBar().setDefaultMenu();
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// Home opens HostActivity with CLEAR_TOP and SINGLE_TOP, which reuses an existing
			// HostActivity on the back stack and drops the activities above it; the item is still
			// passed on to super.
			case android.R.id.home:
				Intent intent = new Intent(getContext(), HostActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 final Bundle savedInstanceState) {
		// Loads global app state and the host user seq before HostUser.USERSEQ is copied into the
		// request parameters below.
		if (!App.IS_INITED) {
			App.init(getActivity());
		}

		if (HostUser.USERSEQ == "") {
			HostUser.loginByDatabase(getActivity());
		}

		mApiParams = new Params();
		mApiParams.put("userseq", HostUser.USERSEQ);
		// target_userseq comes from the arguments set by newInstance; every later profile and list
		// request uses it.
		mApiParams.put("target_userseq", getArguments().getString("target_userseq"));

		if (Build.VERSION.SDK_INT < 11) {
			setListAdapter(null);
		}

		// The superclass view is kept and only its list is swapped out, so the returned hierarchy
		// is the ListFragment layout.
		ViewGroup vg = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		View lvOld = vg.findViewById(android.R.id.list);

		// 標準のリストをPullToRefreshListViewに差し替える
		PullToRefreshListView listView = new PullToRefreshListView(getContext());
		// Giving the new list the android.R.id.list id lets ListFragment find it as its list view
		// after this method returns.
		listView.setId(android.R.id.list);
		listView.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshListView listView) {
				// Pull-to-refresh reloads whichever tab is current at the moment of the pull.
				loadRefresh(mCurrentTabId);
			}
		});

		FrameLayout parent = (FrameLayout) lvOld.getParent();
		// Removes every child of the original list's FrameLayout before the pull-to-refresh list
		// is added in its place.
		parent.removeAllViews();
		parent.addView(listView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return vg;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setDrawSelectorOnTop(false);
		getListView().setScrollingCacheEnabled(false);
		getListView().setFadingEdgeLength(0);
		getListView().setOnScrollListener(this);
		getListView().setDividerHeight(0);
		getListView().setBackgroundResource(R.color.profile_list_bg);

		// マイページの場合はheaderを毎回生成する

		String targetUserseq = getArguments().getString("target_userseq");

		// On the host's own page the header is rebuilt on every call; for other users an existing
		// header is reused, for example after the view is recreated.
		if (mHeaderView == null || HostUser.USERSEQ.equals(targetUserseq)) {
			UserManage user = getArguments().getParcelable(SAVE_USERMANAGE);
			if (HostUser.USERSEQ.equals(targetUserseq)) {
				mHeaderView = new ProfileMyPageHeaderView(this, mRequestQueue,
						mImageLoader, user);
			} else {
				// A newly built other-user header also reports a view event through
				// NotificationViewService.
				NotificationViewService.actionPoint(getContext(), 30.0F, 70.0F, "他人のプロフィールボードへ遷移した");
				boolean isRecommend = getArguments().getBoolean(SAVE_ISRECOMMEND);
				mHeaderView = new ProfileOtherPageHeaderView(this, mRequestQueue,
						mImageLoader, user, isRecommend);
			}
			// If a profile is already loaded, the header is filled at once and set to tab 0.
			// addHeaderView can throw IllegalStateException on older platform versions when an
			// adapter is already set; the exception is printed and the header is skipped.
			try {
				if (mProfile != null) {
					mHeaderView.setData(mProfile);
					mHeaderView.setCurrentTab(0);
				}
				getListView().addHeaderView(mHeaderView);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		} else {
			try {
				if (mProfile != null) {
					mHeaderView.setData(mProfile);
				}
				getListView().addHeaderView(mHeaderView);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}

		// The footer is created once and re-added to each new list view, so its visibility state
		// survives view recreation.
		if (mFooterView == null) {
			mFooterView = getFooterView();
			getListView().addFooterView(mFooterView);
		} else {
			getListView().addFooterView(mFooterView);
		}

		// The adapter is set only after the header and footer are added, and an existing adapter
		// is kept so loaded items survive view recreation.
		if (getListAdapter() == null) {
			setListAdapter(getAdapter(mCurrentTabId));
		}

		// An empty current tab triggers the initial load, which reads the profile first.
		if (getListAdapter().getCount() == 0) {
			getData(true, false, mCurrentTabId);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the my-page header receives onResume.
		if (mHeaderView instanceof ProfileMyPageHeaderView) {
			((ProfileMyPageHeaderView) mHeaderView).onResume();
		}
	}

	@Override
	public void onDestroy() {
		// Clears the parameters, drops view references and clears each adapter; the adapters'
		// overridden clear also calls clear on every bean they hold.
		if (mApiParams != null) {
			mApiParams.clear();
			mApiParams = null;
		}

		mProfile = null;
		mHeaderView = null;
		mFooterView = null;

		if (mSnapAdapter != null) {
			mSnapAdapter.clear();
			mSnapAdapter = null;
		}
		if (mHashtagAdapter != null) {
			mHashtagAdapter.clear();
			mHashtagAdapter = null;
		}
		if (mFavAdapter != null) {
			mFavAdapter.clear();
			mFavAdapter = null;
		}

		setListAdapter(null);
		System.gc();

		super.onDestroy();
	}

	/**
	 * 空表示のテキストは使わない
	 */
	@Override
	public void setEmptyText(CharSequence text) {

	}

	/**
	 * Creates any missing adapter for all three tabs, then returns the one for tabId; an unknown
	 * tabId returns null.
	 */
	protected ArrayAdapter<BeanManage> getAdapter(int tabId) {
		if (mSnapAdapter == null) {
			mSnapAdapter = new ProfileAllSnapListAdapter(getContext());
		}
		if (mHashtagAdapter == null) {
			mHashtagAdapter = new ProfileTagListAdapter(getContext());
		}
		if (mFavAdapter == null) {
			mFavAdapter = new ProfileAllSnapListAdapter(getContext());
		}

		ArrayAdapter mAdapter = null;
		switch (tabId) {
			case TAB_ALL:
				mAdapter = mSnapAdapter;
				break;
			case TAB_TAG:
				mAdapter = mHashtagAdapter;
				break;
			case TAB_FAV:
				mAdapter = mFavAdapter;
				break;
		}

		return mAdapter;
	}

	private View getFooterView() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so it is attached only by addFooterView.
		View view = inflater.inflate(R.layout.profile_footer, null);
		view.setClickable(false);

		return view;
	}

	/**
	 * Loads the next page of a tab unless that tab is already loading; it shows the footer spinner
	 * first and calls getData without the profile read.
	 */
	protected final void loadNext(int tabId) {
		switch (tabId) {
			case TAB_ALL:
				if (mSnapLoading) {
					return;
				}
				break;
			case TAB_TAG:
				if (mHashtagLoading) {
					return;
				}
				break;
			case TAB_FAV:
				if (mFavLoading) {
					return;
				}
				break;
		}
		mFooterView.findViewById(R.profile.pageFooterLoad).setVisibility(View.VISIBLE);
		getData(false, false, tabId);
	}

	/**
	 * Public entry point that delegates to loadRefresh.
	 */
	public void refresh(int tabId) {
		loadRefresh(tabId);
	}

	/**
	 * Returns early while the tab is loading; otherwise resets only that tab's cursor so the
	 * request starts from the first page, then reloads both profile and list.
	 */
	protected final void loadRefresh(int tabId) {
		switch (tabId) {
			case TAB_ALL:
				if (mSnapLoading) {
					return;
				}
				break;
			case TAB_TAG:
				if (mHashtagLoading) {
					return;
				}
				break;
			case TAB_FAV:
				if (mFavLoading) {
					return;
				}
				break;
		}
		switch (tabId) {
			case TAB_ALL:
				mSnapCursor = null;
				break;
			case TAB_TAG:
				mHashtagCursor = null;
				break;
			case TAB_FAV:
				mFavCursor = null;
				break;
		}
		getData(true, true, tabId);
	}

	private void getData(boolean isInitialize, final boolean isRefresh, final int tabId) {
		// Initial loads and refreshes read the profile first so the header and the own-profile
		// check in setView use current data; page loads go straight to the list request.
		if (isInitialize || isRefresh)
		{
			// プロフィールを取得してから一覧を取得する
			new UserApi().profileRead(mRequestQueue, mApiParams,
					new Api.ServerReturn() {
						@Override
						public void result(int resultCode, JSONObject jsonObj, int errorCode) {
							// Results that arrive after the fragment lost its activity are
							// dropped.
							if (getActivity() != null) {
								if (resultCode == 0) {
									mProfile = Profile.newInstance(jsonObj);

									// On refresh the tab's adapter is replaced by an empty one and
									// the footer is reset to its loading state before the new
									// first page is requested.
									if (isRefresh) {
										listClear(tabId);
										mFooterView.findViewById(R.profile.pageEnd).setVisibility(View.INVISIBLE);
										mFooterView.findViewById(R.profile.pageFooterLoad).setVisibility(View.VISIBLE);
										mFooterView.findViewById(R.profile.footerNodataLayout).setVisibility(View.GONE);
									}

									if (mProfile != null) {
										// Pushes the new profile into the header; subclasses can
										// override this.
										initializeSetting();
									}
									excecuteApi(isRefresh, tabId);
								} else {
									// When the profile read fails, the refresh indicator is
									// stopped, an error toast is shown and no list request is
									// made.
									if (isRefresh) {
										((PullToRefreshListView) getListView()).completeRefreshing();
									}
									AppToast.error(getContext(),
											errorCode).show();
								}
							}
						}
					});
		} else {
			if (getActivity() != null) {
				excecuteApi(isRefresh, tabId);
			}
		}
	}

	/**
	 * Called from the profile-read callback only when mProfile is not null.
	 */
	protected void initializeSetting() {
		mHeaderView.setData(mProfile);
	}

	/**
	 * Marks the tab as loading, and on refresh clears its next flag so onScroll cannot page until
	 * the new response sets it again.
	 */
	private void excecuteApi(boolean isRefresh, final int tabId) {
		switch (tabId) {
			case TAB_ALL:
				mSnapLoading = true;
				if (isRefresh) {
					mSnapNext = false;
				}
				break;
			case TAB_TAG:
				mHashtagLoading = true;
				if (isRefresh) {
					mHashtagNext = false;
				}
				break;
			case TAB_FAV:
				mFavLoading = true;
				if (isRefresh) {
					mFavNext = false;
				}
				break;
		}
		// Removes keys left by the previous request, since all tabs share mApiParams; for example
		// a "hashtag" cursor from the tag tab must not reach the snap request.
		mApiParams.remove("limit");
		mApiParams.remove("cursor");
		mApiParams.remove("hashtag");

		switch (tabId) {
			case TAB_ALL:
				if (mSnapCursor != null) {
					mApiParams.put("cursor", mSnapCursor);
				}

				new UserApi().getSnaps(mRequestQueue, mApiParams, new ProfileReturnListener(isRefresh, tabId));
				break;
			case TAB_TAG:
				if (mHashtagCursor != null) {
					mApiParams.put("hashtag", mHashtagCursor);
				}
				// The hashtag list is requested six entries per page; the other two tabs send no
				// limit.
				mApiParams.put("limit", "6");
				new UserApi().profileReadHashtags(mRequestQueue, mApiParams, new ProfileReturnListener(isRefresh, tabId));
				break;
			case TAB_FAV:
				if (mFavCursor != null) {
					mApiParams.put("cursor", mFavCursor);
				}
				// Favorites come from the Timeline API's "favorite" feed, sent with the same
				// shared parameters.
				new Timeline().getSnaps(mRequestQueue, "favorite", mApiParams, new ProfileReturnListener(isRefresh, tabId));
				break;
		}
	}

	/**
	 * Receives items from ProfileReturnListener, with snap tabs already grouped into rows. It
	 * first sets the footer to "more" or "end" from the tab's next flag, then appends the data and
	 * clears the list passed in.
	 */
	protected void setView(List<?> datas, boolean isRefresh, int tabId) {
		switch (tabId) {
			case TAB_ALL:
				if (mSnapNext) {
					mFooterView.findViewById(R.profile.pageEnd).setVisibility(View.INVISIBLE);
					mFooterView.findViewById(R.profile.pageFooterLoad).setVisibility(View.VISIBLE);
				} else {
					mFooterView.findViewById(R.profile.pageEnd).setVisibility(View.VISIBLE);
					mFooterView.findViewById(R.profile.pageFooterLoad).setVisibility(View.INVISIBLE);
				}
				break;
			case TAB_TAG:
				if (mHashtagNext) {
					mFooterView.findViewById(R.profile.pageEnd).setVisibility(View.INVISIBLE);
					mFooterView.findViewById(R.profile.pageFooterLoad).setVisibility(View.VISIBLE);
				} else {
					mFooterView.findViewById(R.profile.pageEnd).setVisibility(View.VISIBLE);
					mFooterView.findViewById(R.profile.pageFooterLoad).setVisibility(View.INVISIBLE);
				}
				break;
			case TAB_FAV:
				if (mFavNext) {
					mFooterView.findViewById(R.profile.pageEnd).setVisibility(View.INVISIBLE);
					mFooterView.findViewById(R.profile.pageFooterLoad).setVisibility(View.VISIBLE);
				} else {
					mFooterView.findViewById(R.profile.pageEnd).setVisibility(View.VISIBLE);
					mFooterView.findViewById(R.profile.pageFooterLoad).setVisibility(View.INVISIBLE);
				}
				break;
		}
		if (datas != null) {
			addData(datas, tabId);
			// The incoming list is emptied once its items are copied into the adapter.
			datas.clear();
		}

		// If the tab's adapter is still empty after appending, the empty-tab layout replaces both
		// footer states, with wording that depends on whether the profile is the host's own.
		mFooterView.findViewById(R.profile.footerNodataLayout).setVisibility(View.GONE);
		switch (tabId) {
			case TAB_ALL:
				if (mSnapAdapter.getCount() == 0) {
					mFooterView.findViewById(R.profile.pageEnd).setVisibility(View.INVISIBLE);
					mFooterView.findViewById(R.profile.pageFooterLoad).setVisibility(View.INVISIBLE);
					mFooterView.findViewById(R.profile.footerNodataLayout).setVisibility(View.VISIBLE);
					((ImageView) mFooterView.findViewById(R.profile.footerNodataImage)).setImageResource(R.drawable.profile_nodata_snap);
					TextView text = (TextView) mFooterView.findViewById(R.profile.footerNodataText);
					// The own-profile message is used only when the loaded profile's seq equals
					// the host's; any other or missing profile gets the generic no-data text.
					if (mProfile != null && mProfile.getUserSeq().equals(HostUser.USERSEQ)) {
						// ０件のときのメッセージ表示処理
						text.setText(R.string.profile_nodata_snap);
					} else {
						text.setText(R.string.tl_data_nothing);
					}
				}
				break;
			case TAB_TAG:
				if (mHashtagAdapter.getCount() == 0) {
					mFooterView.findViewById(R.profile.pageEnd).setVisibility(View.INVISIBLE);
					mFooterView.findViewById(R.profile.pageFooterLoad).setVisibility(View.INVISIBLE);
					mFooterView.findViewById(R.profile.footerNodataLayout).setVisibility(View.VISIBLE);
					((ImageView) mFooterView.findViewById(R.profile.footerNodataImage)).setImageResource(R.drawable.profile_nodata_hashtag);
					TextView text = (TextView) mFooterView.findViewById(R.profile.footerNodataText);
					if (mProfile != null && mProfile.getUserSeq().equals(HostUser.USERSEQ)) {
						// ０件のときのメッセージ表示処理
						text.setText(R.string.profile_nodata_hashtag);
					} else {
						text.setText(R.string.tl_data_nothing);
					}
				}
				break;
			case TAB_FAV:
				if (mFavAdapter.getCount() == 0) {
					mFooterView.findViewById(R.profile.pageEnd).setVisibility(View.INVISIBLE);
					mFooterView.findViewById(R.profile.pageFooterLoad).setVisibility(View.INVISIBLE);
					mFooterView.findViewById(R.profile.footerNodataLayout).setVisibility(View.VISIBLE);
					((ImageView) mFooterView.findViewById(R.profile.footerNodataImage)).setImageResource(R.drawable.profile_nodata_favorite);
					((TextView) mFooterView.findViewById(R.profile.footerNodataText)).setText(R.string.profile_nodata_favorite);
					// お気に入りの説明ダイアログを表出
					if (!PreferenceUtil.readBoolean(getContext(),
							PRE_SHOW_DESCRIPTION_FAVORITE)) {
						// The favorites explainer pops up each time the favorites tab is found
						// empty, until the preference flag reads true.
						new DescriptionSnapFavoritePopup().show(getFragmentManager(), null);
					}
				}
				break;
		}


		// Shows the list without animation, then either ends the pull-to-refresh spinner or
		// notifies the adapter of the appended rows.
		setListShownNoAnimation(true);

		if (isRefresh) {
			((PullToRefreshListView) getListView()).completeRefreshing();
		} else {
			getListAdapter().notifyDataSetChanged();
		}
	}

	/**
	 * Appends each item in order to the tab's adapter; a null or empty list adds nothing. Items
	 * must be BeanManage instances.
	 */
	protected void addData(List<?> datas, int tabId) {
		if (datas != null && datas.size() > 0) {
			switch (tabId) {
				case TAB_ALL:
					for (int i = 0; i < datas.size(); i++) {
						mSnapAdapter.add((BeanManage) datas.get(i));
					}
					break;
				case TAB_TAG:
					for (int i = 0; i < datas.size(); i++) {
						mHashtagAdapter.add((BeanManage) datas.get(i));
					}
					break;
				case TAB_FAV:
					for (int i = 0; i < datas.size(); i++) {
						mFavAdapter.add((BeanManage) datas.get(i));
					}
					break;
			}
		}
	}

	/**
	 * Does nothing while no adapter is set. Otherwise it empties and drops the tab's adapter and
	 * cursor, and getAdapter then creates a fresh adapter for that tab and installs it, leaving
	 * the other tabs' adapters untouched.
	 */
	protected final void listClear(int tabId) {
		if (getListAdapter() != null) {
			switch (tabId) {
				case TAB_ALL:
					mSnapCursor = null;
					mSnapAdapter.clear();
					mSnapAdapter = null;
					break;
				case TAB_TAG:
					mHashtagCursor = null;
					mHashtagAdapter.clear();
					mHashtagAdapter = null;
					break;
				case TAB_FAV:
					mFavCursor = null;
					mFavAdapter.clear();
					mFavAdapter = null;
					break;
			}
			setListAdapter(getAdapter(tabId));
		}
	}

	public void changeTab(int tabId) {

		// Selecting the current tab again does nothing.
		if (mCurrentTabId == tabId) {
			return;
		}
		mCurrentTabId = tabId;
		// All three footer parts are hidden first; one of them is shown again below, depending on
		// the tab's state.
		mFooterView.findViewById(R.profile.footerNodataLayout).setVisibility(View.GONE);
		mFooterView.findViewById(R.profile.pageFooterLoad).setVisibility(View.GONE);
		mFooterView.findViewById(R.profile.pageEnd).setVisibility(View.GONE);

		// adapterを差し替える前に現在のheaderの位置を保持
		int y = getListView().getChildAt(0).getTop();

		// adapterを差し替え
		switch (tabId) {
			case TAB_ALL:
				setListAdapter(mSnapAdapter);
				// A tab never loaded gets its first page without the profile read; a loaded tab
				// just shows "more" or "end" from its next flag.
				if (mSnapAdapter.getCount() == 0) {
					mFooterView.findViewById(R.profile.pageFooterLoad).setVisibility(View.VISIBLE);
					getData(false, false, TAB_ALL);
				} else {
					if (mSnapNext) {
						mFooterView.findViewById(R.profile.pageFooterLoad).setVisibility(View.VISIBLE);
					} else {
						mFooterView.findViewById(R.profile.pageEnd).setVisibility(View.VISIBLE);
					}
				}
				break;
			case TAB_TAG:
				setListAdapter(mHashtagAdapter);
				if (mHashtagAdapter.getCount() == 0) {
					mFooterView.findViewById(R.profile.pageFooterLoad).setVisibility(View.VISIBLE);
					getData(false, false, TAB_TAG);
				} else {
					if (mHashtagNext) {
						// 次があることを表示
						mFooterView.findViewById(R.profile.pageFooterLoad).setVisibility(View.VISIBLE);
					} else {
						// 次がないことを表示
						mFooterView.findViewById(R.profile.pageEnd).setVisibility(View.VISIBLE);
					}
				}
				break;
			case TAB_FAV:
				setListAdapter(mFavAdapter);
				if (mFavAdapter.getCount() == 0) {
					mFooterView.findViewById(R.profile.pageFooterLoad).setVisibility(View.VISIBLE);
					getData(false, false, TAB_FAV);
				} else {
					if (mFavNext) {
						// 次があることを表示
						mFooterView.findViewById(R.profile.pageFooterLoad).setVisibility(View.VISIBLE);
					} else {
						// 次がないことを表示
						mFooterView.findViewById(R.profile.pageEnd).setVisibility(View.VISIBLE);
					}
				}
				break;
		}
		// After notifying, the header is restored to the top offset recorded before the swap: a y
		// of -300 keeps it scrolled 300 pixels up, so switching tabs does not make the view jump.
		getListAdapter().notifyDataSetChanged();

		// adapterを差し替え後にHeaderの表示領域を戻す
		getListView().setSelectionFromTop(0, y);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cover, icon and SNS results are forwarded to the my-page header; these casts require
		// mHeaderView to be a ProfileMyPageHeaderView.
		switch (requestCode) {
			case MYINTRODUCTION_SETCOVER:
				((ProfileMyPageHeaderView) mHeaderView).coverImageUpdateResult(requestCode, resultCode, data);
				break;
			case MYINTRODUCTION_SETICON:
				((ProfileMyPageHeaderView) mHeaderView).userIconUpdateResult(requestCode, resultCode, data);
				break;
			case MYINTRODUCTION_SETSNS:
				((ProfileMyPageHeaderView) mHeaderView).snsLoginResult(requestCode, resultCode, data);
				break;
			// An OK result from the profile editor reloads the current tab, profile included.
			case MYINTRODUCTION_SETPROFILE:
				if (resultCode == Activity.RESULT_OK) {
					loadRefresh(mCurrentTabId);
				}
				break;
		}
	}

	/**
	 * Left empty, so the superclass behaviour for this callback is replaced with nothing.
	 */
	@Override
	public void startScrollToDown() {

	}

	public void showFirst() {
		if (getListView() != null) {
			// Positions count header views, so position 1 is the second row of the list, headers
			// included.
			getListView().setSelection(1);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.
	 * AbsListView, int, int, int)
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		try {
			// Only a change of first visible position is handled, so repeated callbacks for the
			// same position neither page nor toggle the go-top controls.
			if (firstVisibleItem == mScrollPrevFirstNum || isDetached()) {
				return;
			}

			// 末尾付近までスクロールしたら次のページを読み込む
			if (!isDetached() && getListView() != null && getListView().getAdapter() != null && firstVisibleItem + visibleItemCount + 2 > getListView().getAdapter().getCount()) {
				// The list view's adapter wraps headers and footers, so its count includes them.
				// Example: with 20 rows, firstVisibleItem 10 and 9 visible, 10 + 9 + 2 = 21 > 20,
				// so the next page loads if the current tab has one; loadNext ignores the call
				// while that tab is loading.
				if ((mCurrentTabId == TAB_ALL && mSnapNext) || (mCurrentTabId == TAB_TAG && mHashtagNext) || (mCurrentTabId == TAB_FAV && mFavNext)) {
					loadNext(mCurrentTabId);
				}
			}

			// Scrolling down hides the go-top control once past position 0. Scrolling up shows it
			// while more than one row remains below the visible ones, and at the very top hides
			// both it and the new-data indicator.
			if (!isDetached() && mScrollPrevFirstNum < firstVisibleItem) {
				onScrollToDown();
				if (firstVisibleItem > 0) {
					hideGoTop();
				}
			} else {
				onScrollToUp();
				if (!isDetached() && (getListAdapter().getCount() - 1) > firstVisibleItem + visibleItemCount) {
					showGoTop();
					if (firstVisibleItem == 0) {
						hideNewData();
						hideGoTop();
					}
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Stored even after a caught NullPointerException, so the next call compares against this
		// position.
		mScrollPrevFirstNum = firstVisibleItem;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android
	 * .widget.AbsListView, int)
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public ArrayAdapter<BeanManage> getListAdapter() {
		// Narrows the superclass adapter to the ArrayAdapter type that every tab adapter extends.
		return (ArrayAdapter<BeanManage>) super.getListAdapter();
	}

	/**
	 * One row per hashtag: name, snap count and up to four square snap thumbnails. Tapping the row
	 * opens that user's timeline for the tag; tapping a thumbnail opens the snap.
	 */
	private class ProfileTagListAdapter extends ArrayAdapter<BeanManage> {
		public static final int SNAP_CNT = 4;

		/**
		 * Holds each row's views and the pending image request of each thumbnail slot, so recycled
		 * rows can cancel it.
		 */
		private class ViewHolder {
			TextView tagName, tagCnt;
			DLImageView[] image = new DLImageView[SNAP_CNT];
			View[] select = new View[SNAP_CNT];
			ImageLoader.ImageContainer[] snapImageContainer = new ImageLoader.ImageContainer[SNAP_CNT];
		}

		private View.OnClickListener onClickThumbnail = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SingleTimelineListFragment userTl = SingleTimelineListFragment.newInstance((Snap) v.getTag(R.string.tagid_Snap));
				StandardActivity.open(getContext(), userTl);
			}
		};

		private View.OnClickListener onClickHashtag = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String hashtag = (String) v.getTag(R.string.tagid_tag);
				// The user seq is read from mProfile at click time.
				String mUserSeq = mProfile.getUserSeq();
				TimelineListFragment tl = HashTagByUserTimelineListFragment.newInstance(hashtag, mUserSeq);
				SwitchTimelineActivity.open(getContext(), tl);
			}
		};

		public ProfileTagListAdapter(Context context) {
			super(context, R.layout.profile_list_hashtag);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProfileHashtag hashtagData = (ProfileHashtag) getItem(position);

			// Four squares share the width left after 66 dp of margins. Example: WINDOW_WIDTH 1080
			// with 198 pixels for the 66 dp gives (1080 - 198) / 4 = 220 pixels per side.
			int imageSize = (App.WINDOW_WIDTH - Tool.dp2px(getContext(), 66.0F)) / SNAP_CNT;

			ViewHolder holder;
			// Views, sizes and click listeners are set up only when a row is first inflated;
			// recycled rows reuse the holder from the tag.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.profile_list_hashtag, parent, false);

				holder = new ViewHolder();

				convertView.setOnClickListener(onClickHashtag);

				holder.tagName = (TextView) convertView.findViewById(R.profile.tagName);
				holder.tagCnt = (TextView) convertView.findViewById(R.profile.tagCnt);

				int[] layoutIds = {
						R.profile.snapLayout1, R.profile.snapLayout2,
						R.profile.snapLayout3, R.profile.snapLayout4
				};

				int[] imageIds = {
						R.profile.snapImage1, R.profile.snapImage2,
						R.profile.snapImage3, R.profile.snapImage4
				};

				int[] selectIds = {
						R.profile.snapSelect1, R.profile.snapSelect2,
						R.profile.snapSelect3, R.profile.snapSelect4
				};

				FrameLayout layout;
				ViewGroup.LayoutParams lp;

				for (int i = 0; i < SNAP_CNT; i++) {
					layout = (FrameLayout) convertView.findViewById(layoutIds[i]);
					lp = layout.getLayoutParams();
					lp.width = imageSize;
					lp.height = imageSize;
					layout.setLayoutParams(lp);

					holder.select[i] = convertView.findViewById(selectIds[i]);
					holder.select[i].setOnClickListener(onClickThumbnail);

					holder.image[i] = (DLImageView) convertView.findViewById(imageIds[i]);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The hashtag id is stored on the row under a key so onClickHashtag can read it.
			convertView.setTag(R.string.tagid_tag, hashtagData.getHashtag());

			holder.tagName.setText("# " + hashtagData.getHashtag_nm());
			holder.tagCnt.setText(String.valueOf(hashtagData.getSnap_cnt()));

			// Slots beyond the tag's snap count are hidden; for example a tag with two snaps shows
			// slots 0 and 1 and hides 2 and 3.
			if (hashtagData != null && hashtagData.getDataList() != null) {
				for (int i = 0; i < SNAP_CNT; i++) {
					if (i < hashtagData.getDataList().size()) {
						holder.image[i].setVisibility(View.VISIBLE);
						holder.select[i].setVisibility(View.VISIBLE);

						holder.select[i].setTag(R.string.tagid_Snap, hashtagData.getDataList().get(i));

						// Cancelling the recycled slot's pending request keeps an earlier row's
						// image from landing in this slot.
						if (holder.snapImageContainer[i] != null) {
							holder.snapImageContainer[i].cancelRequest();
						}
						holder.snapImageContainer[i] = mImageLoader.get(((Snap) hashtagData.getDataList().get(i)).getThumbImageUrl(), ImageLoaderUtil.getSquareImageListener(holder.image[i]));
					} else {
						holder.image[i].setVisibility(View.INVISIBLE);
						holder.select[i].setVisibility(View.INVISIBLE);
					}
				}
			}
			return convertView;
		}

		/**
		 * Calls clear on every bean before emptying the adapter; ProfileAllSnapListAdapter does
		 * the same.
		 */
		@Override
		public void clear() {
			for (int i = 0; i < getCount(); i++) {
				((BeanManage) getItem(i)).clear();
			}
			super.clear();
		}
	}

	/**
	 * AllSnap画像情報のアダプター
	 */
	private class ProfileAllSnapListAdapter extends ArrayAdapter<BeanManage> {

		/**
		 * Row views indexed 0 to 2 by position in the SnapRow, plus each slot's pending image
		 * request.
		 */
		private class ViewHolder {
			LinearLayout[] layout = new LinearLayout[3];
			FrameLayout[] imageLayout = new FrameLayout[3];
			DLImageView[] image = new DLImageView[3];
			View[] imageSelect = new View[3];
			ImageView[] pushIcon = new ImageView[3];
			TextView[] pushCnt = new TextView[3];
			TextView[] commentCnt = new TextView[3];
			ImageLoader.ImageContainer[] snapImageContainer = new ImageLoader.ImageContainer[3];
		}

		/**
		 * Resource ids per slot, walked in step with the ViewHolder arrays when a row is inflated.
		 */
		int[] layoutIds = {
				R.thumbnail.layout1, R.thumbnail.layout2, R.thumbnail.layout3
		};
		int[] imageIds = {
				R.thumbnail.layout1_image, R.thumbnail.layout2_image, R.thumbnail.layout3_image
		};
		int[] imageSelectIds = {
				R.thumbnail.layout1_imageSelect, R.thumbnail.layout2_imageSelect, R.thumbnail.layout3_imageSelect
		};
		int[] imageLayoutIds = {
				R.thumbnail.layout1_imageLayout, R.thumbnail.layout2_imageLayout, R.thumbnail.layout3_imageLayout
		};
		int[] pushCntLayoutIds = {
				R.thumbnail.layout1_pushCntLayout, R.thumbnail.layout2_pushCntLayout, R.thumbnail.layout3_pushCntLayout
		};
		int[] pushIconIds = {
				R.thumbnail.layout1_pushIcon, R.thumbnail.layout2_pushIcon, R.thumbnail.layout3_pushIcon
		};
		int[] pushCntIds = {
				R.thumbnail.layout1_pushCnt, R.thumbnail.layout2_pushCnt, R.thumbnail.layout3_pushCnt
		};
		int[] commentCntLayoutIds = {
				R.thumbnail.layout1_commentCntLayout, R.thumbnail.layout2_commentCntLayout, R.thumbnail.layout3_commentCntLayout
		};
		int[] commentCntIds = {
				R.thumbnail.layout1_commentCnt, R.thumbnail.layout2_commentCnt, R.thumbnail.layout3_commentCnt
		};

		private View.OnClickListener onClickThumbnail = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the Snap from the clicked view's plain tag, whereas the hashtag adapter
				// uses a keyed tag.
				SingleTimelineListFragment userTl = SingleTimelineListFragment.newInstance((Snap) v.getTag());
				StandardActivity.open(getContext(), userTl);
			}
		};

		public ProfileAllSnapListAdapter(Context context) {
			super(context, R.layout.profile_list_allsnap);
		}

		/*
		 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SnapRow thumbRow = (SnapRow) getItem(position);

			// Three square cells share the width left after 24 dp. Example: 1080 pixels wide with
			// 72 pixels for the 24 dp gives (1080 - 72) / 3 = 336 pixels per cell.
			int layoutWidth = (App.WINDOW_WIDTH - Tool.dp2px(getContext(), 24.0F)) / 3;

			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.profile_list_allsnap, parent, false);

				holder = new ViewHolder();

				for (int i = 0; i < 3; i++) {
					holder.layout[i] = (LinearLayout) convertView.findViewById(layoutIds[i]);

					holder.image[i] = (DLImageView) convertView.findViewById(imageIds[i]);
					holder.imageSelect[i] = convertView.findViewById(imageSelectIds[i]);
					holder.imageSelect[i].setOnClickListener(onClickThumbnail);

					holder.imageLayout[i] = (FrameLayout) convertView.findViewById(imageLayoutIds[i]);
					LinearLayout.LayoutParams snapPhotoLP = (LinearLayout.LayoutParams) holder.imageLayout[i].getLayoutParams();
					snapPhotoLP.width = layoutWidth;
					snapPhotoLP.height = layoutWidth;
					holder.imageLayout[i].setLayoutParams(snapPhotoLP);

					// Half the cell less 10 dp is split between the push and comment counters at
					// 1.2 and 0.8. Continuing the example with 30 pixels for 10 dp: 336 / 2 - 30 =
					// 138, giving 165 pixels for push and 110 for comment after truncation.
					int cntLayoutSize = (layoutWidth / 2) - Tool.dp2px(getContext(), 10.0F);

					LinearLayout pushCntLayout = (LinearLayout) convertView.findViewById(pushCntLayoutIds[i]);
					LinearLayout.LayoutParams pushCntLayoutLP = (LinearLayout.LayoutParams) pushCntLayout.getLayoutParams();
					pushCntLayoutLP.width = (int) (cntLayoutSize * 1.2f);
					pushCntLayout.setLayoutParams(pushCntLayoutLP);

					holder.pushIcon[i] = (ImageView) convertView.findViewById(pushIconIds[i]);
					holder.pushCnt[i] = (TextView) convertView.findViewById(pushCntIds[i]);

					LinearLayout commentCntLayout = (LinearLayout) convertView.findViewById(commentCntLayoutIds[i]);
					LinearLayout.LayoutParams commentCntLayoutLP = (LinearLayout.LayoutParams) commentCntLayout.getLayoutParams();
					commentCntLayoutLP.width = (int) (cntLayoutSize * 0.8f);
					commentCntLayout.setLayoutParams(commentCntLayoutLP);

					holder.commentCnt[i] = (TextView) convertView.findViewById(commentCntIds[i]);
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Starts a thumbnail request only for non-null slots, cancelling that slot's previous
			// request first; a short last row leaves its empty slots untouched here.
			for (int i = 0; i < thumbRow.getRow().length; i++) {
				if (thumbRow.getRow()[i] != null) {
					if (holder.snapImageContainer[i] != null) {
						holder.snapImageContainer[i].cancelRequest();
					}
					holder.snapImageContainer[i] = mImageLoader.get(thumbRow.getRow()[i].getThumbImageUrl(), ImageLoaderUtil.getSquareImageListener(holder.image[i]));
				}
			}

			// The holder's select views, row layouts and count texts are passed to the SnapRow for
			// its slots.
			thumbRow.setTag(holder.imageSelect);
			thumbRow.setVisible(holder.layout);
			thumbRow.setPushcnt(holder.pushCnt);
			thumbRow.setCommentcnt(holder.commentCnt);

			return convertView;
		}

		@Override
		public void clear() {
			for (int i = 0; i < getCount(); i++) {
				((BeanManage) getItem(i)).clear();
			}
			super.clear();
		}

	}

	/**
	 * Callback for one list request. It carries the tab and refresh flag the request was issued
	 * with, so results go to that tab's adapter and paging state.
	 */
	private class ProfileReturnListener implements Api.ServerReturn {
		private int tabId = 0;
		private boolean isRefresh = false;

		ProfileReturnListener(boolean isRefresh, int tab) {
			this.tabId = tab;
			this.isRefresh = isRefresh;
		}

		@Override
		public void result(int resultCode, JSONObject jsonObj, int errorCode) {
			// Results that arrive after the fragment lost its activity or was detached are ignored
			// entirely.
			if (getActivity() != null && !isDetached()) {
				// The loading flag is cleared before the result is checked, so a failed request
				// still allows a retry.
				switch (tabId) {
					case TAB_ALL:
						mSnapLoading = false;
						break;
					case TAB_TAG:
						mHashtagLoading = false;
						break;
					case TAB_FAV:
						mFavLoading = false;
						break;
				}
				if (resultCode == 0) {

					DataList<?> data = null;

					// Timeline,Tag
					switch (tabId) {
						// Both snap tabs parse a SnapList; the hashtag tab parses a HashtagList.
						case TAB_ALL:
						case TAB_FAV:
							data = SnapList.newInstance(jsonObj);
							break;
						case TAB_TAG:
							data = HashtagList.newInstance(jsonObj);
							break;
					}

					// A response whose list is null goes to the else branch, which hides the
					// footer parts and ends any refresh spinner without touching the adapter or
					// paging state.
					if (data != null && data.getDataList() != null) {
						List<?> datas = data.getDataList();
						// The branch depends on tabId, so an empty snap page still updates the
						// cursor and next flag of its own tab.
						if (tabId != TAB_TAG) {
							switch (tabId) {
								case TAB_ALL:
									mSnapCursor = data.getCursor();
									// A cursor of null or "0" marks the last page.
									if (mSnapCursor != null && ! mSnapCursor.equals("0")) {
										mSnapNext = true;
									} else {
										mSnapNext = false;
									}
									break;
								case TAB_FAV:
									mFavCursor = data.getCursor();
									if (mFavCursor != null && ! mFavCursor.equals("0")) {
										mFavNext = true;
									} else {
										mFavNext = false;
									}
									break;
							}

							// 3件ずつの行にまとめる
							ArrayList<BeanManage> rows = new ArrayList<BeanManage>();
							// Groups snaps into rows of three, rounding up: 7 snaps give (7 + 2) /
							// 3 = 3 rows, and the last row holds one snap with its other two slots
							// left unset.
							for (int i = 0; i < (datas.size() + 2) / 3; i++) {
								SnapRow row = new SnapRow();
								for (int j = 0; j < 3; j++) {
									if ((i * 3) + j < datas.size()) {
										row.getRow()[j] = (Snap) datas.get((i * 3) + j);
									} else {
										break;
									}
								}
								rows.add(row);
							}
							datas = rows;
						} else {
							// Hashtag pages are not grouped; each tag is one row.
							mHashtagCursor = data.getCursor();
							if (mHashtagCursor != null && !mHashtagCursor.equals("0")) {
								mHashtagNext = true;
							} else {
								mHashtagNext = false;
							}
						}
						setView(datas, isRefresh, tabId);
					} else {
						// The footer is created here if missing so its children can be hidden;
						// this copy is not added to the list.
						if (mFooterView == null) {
							mFooterView = getFooterView();
						}
						mFooterView.findViewById(R.profile.pageEnd).setVisibility(View.INVISIBLE);
						mFooterView.findViewById(R.profile.pageFooterLoad).setVisibility(View.INVISIBLE);
						mFooterView.findViewById(R.profile.footerNodataLayout).setVisibility(View.GONE);

						if (getListView() instanceof PullToRefreshListView) {
							((PullToRefreshListView) getListView()).completeRefreshing();
						}
					}
				} else {
					// On an error response the spinner stops for refreshes, an error toast is
					// shown, and the list is displayed so it does not stay in a loading state.
					if (isRefresh) {
						((PullToRefreshListView) getListView()).completeRefreshing();
					}
					AppToast.error(getContext(), errorCode).show();
					setListShown(true);
				}
			}
		}
	}

	/**
	 * Preference key read in setView to decide whether the favorites explainer is shown.
	 */
	public static final String PRE_SHOW_DESCRIPTION_FAVORITE = "pre_show_description_favorite";

}
