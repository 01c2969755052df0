/*
 * Shows a paged timeline of snaps fetched through a request that each subclass sends in
 * executeApi, and handles the per-snap actions in each row. The same data is held by two adapters
 * at once: one row per snap, or thumbnail rows of three snaps each. Loads run in this order:
 * onActivityCreated or a scroll, refresh, reload or gap request calls getData, which may first run
 * the subclass's initialize request (mInitializeListener). readyApi then builds the cursor
 * parameter and calls executeApi, and mServerListener parses the reply and hands the snaps to
 * setView. Each entry point sets its mode flag (mIsRefresh, mIsReload, mIsLoadBetween) before
 * getData, mIsLoading blocks a second fetch until a reply arrives, and the reply handlers reset
 * the flags.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.ProductIntroductionHostActivity;
import jp.co.dradanor.Snapeee.activity.SnapeeeChannelActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.SwitchTimelineActivity;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.ItemDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.PreviewDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.ReviewDialog;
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
import jp.co.dradanor.Snapeee.bean.SnapForAd;
import jp.co.dradanor.Snapeee.bean.SnapList;
import jp.co.dradanor.Snapeee.bean.SnapRow;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.prototype.UserManage;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.context.theme.Lang;
import jp.co.dradanor.Snapeee.service.NotificationViewService;
import jp.co.dradanor.Snapeee.utility.AppAsyncTask;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.GrantpointUtil;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.utility.LinkUtil;
import jp.co.dradanor.Snapeee.utility.PhotoSaver;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.SnapUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.Utils;
import jp.co.dradanor.Snapeee.view.DLImageView;
import jp.co.dradanor.Snapeee.view.FollowButton;
import jp.co.dradanor.Snapeee.view.LoadingView;
import jp.co.dradanor.Snapeee.view.PullToRefreshListView;
import jp.co.dradanor.Snapeee.view.TextViewMultilineEllipse;

import org.json.JSONObject;

/**
 * Abstract base for timeline screens. A subclass supplies executeApi and must assign mApiParams
 * before the first load, because readyApi edits that object without a null check. It may also
 * enable mIsGetInitializeData and override the initialize hooks to fetch header data ahead of the
 * first page.
 */
public abstract class TimelineListFragment extends AppListFragment implements AbsListView.OnScrollListener {

	// 次のデータが存在するかどうか
	protected boolean mIsNext = false;
	// ロード中かどうか
	protected boolean mIsLoading = false;
	// リフレッシュであるか
	protected boolean mIsRefresh = false;
	// 新しい順読み込みであるか
	protected boolean mIsReload = false;

	// ヘッダービューを持っているか
	private View mHeaderView;
	// フッタービュー
	private View mFooterView;

	/**
	 * The Up button brings HostActivity to the front with CLEAR_TOP and SINGLE_TOP, so an existing
	 * instance is reused and the activities above it are finished. The result still comes from the
	 * superclass call, so the menu event is not reported as consumed here.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			final Intent intent = new Intent(getContext(), HostActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/* (非 Javadoc)
	 * フラグメントの状態を保存する
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the paging cursor goes into the saved state; the loaded snaps are not saved.
		super.onSaveInstanceState(outState);
		outState.putString(SAVE_CURSOR, mCursor);
	}
	/**
	 * Key used for the cursor both in the saved-state bundle and in the fragment arguments read by
	 * onActivityCreated.
	 */
	private static final String SAVE_CURSOR = "savecursor";

	/* (非 Javadoc)
	 * 安全な形式でレイアウトを取得させる
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// App-wide globals and the logged-in user must be ready before any row binding reads
		// App.WINDOW_WIDTH or HostUser.USERSEQ, for example after the process was restored
		// straight into this fragment.
		if (App.IS_INITED==false) App.init(getActivity());
		if (HostUser.USERSEQ=="") HostUser.loginByDatabase(getActivity());
		// On SDK levels below 11 the adapter is detached before the base view is built;
		// onActivityCreated attaches one again because getListAdapter() is then null.
		if (Build.VERSION.SDK_INT < 11) {
			setListAdapter(null);
		}
		// Swaps the base class's plain ListView for a PullToRefreshListView. It keeps the
		// android.R.id.list id so getListView() still finds the list, and the old list's parent is
		// cast to FrameLayout and emptied before the new list is added.
		final ViewGroup viewGroup = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
		final View lvOld = viewGroup.findViewById(android.R.id.list);
		final PullToRefreshListView listView = new PullToRefreshListView(getContext());
		listView.setId(android.R.id.list);
		listView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// A pull gesture goes straight to loadRefresh, which clears the cursor, without hiding the
		// list as refresh() does.
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshListView listView) {
				loadRefresh();
			}
		});
		final FrameLayout parent = (FrameLayout) lvOld.getParent();
		parent.removeAllViews();
		parent.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return viewGroup;
	}

	/* (非 Javadoc)
	 * アクティビティの作成し終わった
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
	    // Configures the list, adds the header, footer and empty view, attaches the adapter for
	    // the current list type, and starts the first fetch only when that adapter holds no items.
	    super.onActivityCreated(savedInstanceState);
	    // restore the cursor from the arguments
	    if(getArguments()!=null) mCursor = getArguments().getString(SAVE_CURSOR);
	    // ListView settings
	    getListView().setDrawSelectorOnTop(false);
	    // Disables the scrolling cache and the fading edge and removes dividers; the fragment
	    // registers itself as scroll listener so onScroll can trigger paging and the go-top and
	    // new-data hooks.
	    getListView().setScrollingCacheEnabled(false);
	    getListView().setFadingEdgeLength(0);
	    getListView().setOnScrollListener(this);
	    getListView().setDividerHeight(0);
		// ListViewに設定
	    setLoadingView(LoadingView.getView(getContext()));
	    // On the first creation the header comes from the subclass hook. When a header already
	    // exists because the view was recreated, it is re-added, and rebuilt first on Lollipop and
	    // later. An IllegalStateException, which older list views throw when a header is added
	    // after an adapter is set, is caught and printed.
	    if(mHeaderView == null) {
	    	try {
	    		mHeaderView = getHeaderView();
	    		if(mHeaderView!=null) getListView().addHeaderView(mHeaderView);
	    	} catch(IllegalStateException e) {e.printStackTrace();}
	    } else {
	    	try {
		    	if(Utils.hasLollipop()) mHeaderView = getHeaderView();
		    	getListView().addHeaderView(mHeaderView);
	    	} catch(IllegalStateException e) {e.printStackTrace();}
	    }
	    // The argument is ignored by the override; this call only installs the no-data view.
	    setEmptyText(null);
	    // Footer
	    if(mFooterView == null) {
	    	mFooterView = getFooterView();
	    	getListView().addFooterView(mFooterView);
	    } else getListView().addFooterView(mFooterView);
	    // ListAdapter
	    if(getListAdapter() == null) setListAdapter(getAdapter());
	    // ここに来た時点でローディングしている
	    setListShown(false);
	    // Execute api
	    if(getListAdapter().getCount()==0){
	    	// The first fetch records the network type and the start time; mServerListener uses
	    	// both for a one-time load-duration event. mIsLoading guards against starting a second
	    	// fetch while one is in flight.
	    	if(!mIsLoading) {
	    		mNetworkType = GoogleAnalyticsUtil.getNewtworkType(getContext());
	    		mAnalyticsStart = System.currentTimeMillis();
	    		getData();
	    	}
	    } else setListShown(true);
	}

	/**
	 * リストの何もないときの道具
	 */
	@Override
	public void setEmptyText(final CharSequence text) {
        // Inflates the no-data layout whose button calls refresh(). The layout is added to the
        // list's parent so that setEmptyView can toggle it against the list.
        final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View nodataView = inflater.inflate(R.layout.timeline_data_nothing, null);
        final LinearLayout refreshBtn = (LinearLayout) nodataView.findViewById(R.timeline.tapReloadBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				refresh();
			}
		});
        // The view is added only when the list's parent is a ViewGroup; setEmptyView is called in
        // either case.
        final ViewParent v = getListView().getParent();
        if(v instanceof ViewGroup) ((ViewGroup)v).addView(nodataView);
        getListView().setEmptyView(nodataView);
	}

	/**
	 * タイムラインリストアダプター取得
	 * @return
	 */
	private ArrayAdapter<BeanManage> getAdapter() {
		// Creates each adapter lazily and returns the one for mCurrentType. Both are kept alive so
		// changeListType can switch between them without a new fetch; an unknown type returns
		// null.
		ArrayAdapter<BeanManage> adapter = null;
		if(mSdAdapter == null) mSdAdapter = new SnapListAdapter(getContext());
		if(mTmAdapter == null) mTmAdapter = new ThumbnailListAdapter(getContext());
		switch(mCurrentType) {
		case TYPE_STANDARD: adapter = mSdAdapter; break;
		case TYPE_THUMBNAIL: adapter = mTmAdapter; break;
		}
		return adapter;
	}

	/**
	 * ヘッダーを取得させる
	 * @return
	 */
	protected View getHeaderView() {
		// The default adds no header; subclasses override this to put a view above the first snap.
		return null;
	}

	/**
	 * フッターを取得
	 * @return
	 */
	private View getFooterView() {
		// Inflated without a parent. It is not clickable, so taps on the page-end or loading
		// markers do nothing.
		final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.timeline_footer, null);
		view.setClickable(false);
		return view;
	}

	/**
	 * 次を読み込む
	 */
	protected final void loadNext() {
		// Continues from mCursor, because no mode flag is set before getData. Awards notification
		// points, shows the footer spinner and is ignored while another fetch is running.
		if(!mIsLoading) {
			NotificationViewService.actionPoint(getContext(), 0, 30, "タイムラインで続きを読み込んだ");
			NotificationViewService.open(getActivity(), 3000, "タイムラインで続きを読み込んだ");
			mFooterView.findViewById(R.timeline.pageFooterLoad).setVisibility(View.VISIBLE);
			getData();
		}
	}

	/**
	 * リフレッシュする
	 */
	public void refresh(){
		// Hides the list behind the progress view before reloading from the first page; this is
		// the path used by the no-data reload button.
		setListShown(false);
		loadRefresh();
	}

	/**
	 * リフレッシュで読み込みする
	 */
	protected final void loadRefresh() {
		// Clearing mCursor makes readyApi send no cursor, so the first page comes back. mIsRefresh
		// tells the reply handlers to empty the adapters before the new rows are added.
		if(!mIsLoading) {
			mIsRefresh = true;
			mCursor = null;
			getData();
		}
	}

	/**
	 * リロードする（より新しいデータを順方向に読む）
	 */
	protected final void loadNew() {
		// Fetches items newer than the top of the list. readyApi sends mLoadBetween_cursor when
		// one is set, otherwise mCursor, and setView places the results at the top through
		// insertData.
		if(!mIsLoading) {
			mIsReload = true;
			getData();
		}
	}

	/**
	 * カーソルの途中を読み込むがにも使える
	 * @param prevPosition
	 * @param cursor
	 * @param nextSnapseq
	 */
	private int mLoadBetween_prevPosition;
	/**
	 * Sequence of the snap just below the gap; insertBetweenData stops inserting when it meets it.
	 */
	private String mLoadBetween_nextSnapseq;
	private String mLoadBetween_cursor;
	private boolean mIsLoadBetween = false;
	/**
	 * Fills a gap in the list. prevPosition is the adapter index of the snap above the gap, cursor
	 * is sent instead of mCursor, and nextSnapseq marks where the already-loaded part resumes. The
	 * request is dropped if a fetch is running.
	 */
	public final void loadBetween(int prevPosition, String cursor, String nextSnapseq) {
		if(!mIsLoading) {
			mIsLoadBetween = true;
			mLoadBetween_cursor = cursor;
			mLoadBetween_prevPosition = prevPosition;
			mLoadBetween_nextSnapseq = nextSnapseq;
			getData();
		}
	}

	// タグ用
	private String mTagseq = null;
	/**
	 * This tag sequence is sent with push requests and passed on when a thumbnail opens a single
	 * timeline.
	 */
	protected void setTagseq(String tagseq) {
		mTagseq = tagseq;
	}

	/**
	 * APIを読み込む
	 */
	private void getData() {
		// 最初のデータが必要な場合
		if(this.mIsGetInitializeData && (mIsNext==false || mIsRefresh==true))
			getInitializeApi(this.mInitializeListener);
		else if(getActivity()!=null) readyApi();
	}
	/**
	 * Marks the fetch as in flight and rebuilds the cursor parameter. The old cursor is removed
	 * first, so a cleared cursor (refresh) really sends none. mIsNext is dropped while a page
	 * loads and set again from the returned cursor. Reloads and gap fills use mLoadBetween_cursor
	 * when set; everything else uses mCursor.
	 */
	private void readyApi() {
		mIsLoading = true;
		// データ通信
		if(mIsNext && !mIsRefresh) mIsNext = false;
		// The previous cursor is removed first because mApiParams persists across loads and would
		// otherwise carry a stale value into a refresh.
		mApiParams.remove("cursor");
		if((mIsReload || mIsLoadBetween) && mLoadBetween_cursor != null) mApiParams.put("cursor", mLoadBetween_cursor);
		else if(mCursor != null) mApiParams.put("cursor", mCursor);
		// mIsLoading is cleared only in mServerListener, so executeApi must always end by calling
		// the listener; otherwise no further load starts.
		executeApi(mServerListener);
	}

	/**
	 * ServerListener
	 */
	private Api.ServerReturn mInitializeListener = new Api.ServerReturn(){
		// Runs before the page request when mIsGetInitializeData is set. On a refresh it clears
		// the list and resets the footer here, which is why mServerListener skips its own clear in
		// that mode. readyApi is called even when parsing returns null, so the page request still
		// goes out.
		@Override
		public void result(final int resultCode, final JSONObject jsonObj, final int errorCode) {
			// request refusal
			if (getActivity() == null) return;
			// Json parse
			final BeanManage result_data = json2BeanForInitialize(jsonObj);
			if(result_data!=null && getActivity()!=null) {
				mInitializeData = result_data;
				if(mIsRefresh){
					listClear();
					mFooterView.findViewById(R.timeline.pageEnd).setVisibility(View.INVISIBLE);
					mFooterView.findViewById(R.timeline.pageFooterLoad).setVisibility(View.VISIBLE);
				}
				initializeSetting();
			}
			readyApi();
		}
	};
	/**
	 * Result of the initialize request, kept for subclasses through getInitializeData.
	 */
	private BeanManage mInitializeData = null;
	/**
	 * 最初のデータをJsonから変換する
	 * @param jsonObj
	 * @return
	 */
	protected BeanManage json2BeanForInitialize(final JSONObject jsonObj) {
		// The default returns null, so the initialize reply is ignored and initializeSetting is
		// not called.
		return null;
	}

	/**
	 * 最初のデータを取得する
	 */
	protected void getInitializeApi(final Api.ServerReturn listener) {}

	/**
	 * 取得したデータを使って一部設定する
	 * 追加ロードで呼び出されない
	 */
	protected void initializeSetting() {}

	/**
	 * 最初のデータを手に入れる
	 * @return
	 */
	protected BeanManage getInitializeData() {
		// Null until the first initialize reply parses successfully.
		return mInitializeData;
	}

	/**
	 * API取得後の反映されたデータ
	 */
	protected jp.co.dradanor.Snapeee.api.params.Params mApiParams;
	/**
	 * Paging cursor for forward loads. Null or "0" means there is no further page, so mIsNext
	 * becomes false.
	 */
	private String mCursor;
	/**
	 * Last parsed page. A reply that yields this same object is treated as empty.
	 */
	private SnapList mDataList;
	/**
	 * Handles every page reply. On success it updates the cursors and the mIsNext flag and passes
	 * the snaps to setView; on failure it resets the mode flags and shows an error toast.
	 */
	private Api.ServerReturn mServerListener = new Api.ServerReturn() {
		@Override
		public void result(final int resultCode, final JSONObject jsonObj, final int errorCode) {
			// request refusal
			if (getActivity() == null) return;
			if (resultCode == 0) {
				// Json parse
				mIsLoading = false;
				resultData(jsonObj);
				final SnapList data = SnapList.newInstance(jsonObj);
				// A null parse, a null list or the same list object as before is treated as
				// nothing new. Both footer markers are hidden, the pull gesture is ended and the
				// mode flags are reset, while mIsNext and the cursors stay as they were.
				if(data==null || data.getDataList()==null || data == mDataList) {
					mFooterView.findViewById(R.timeline.pageEnd).setVisibility(View.INVISIBLE);
					mFooterView.findViewById(R.timeline.pageFooterLoad).setVisibility(View.INVISIBLE);
					setListShown(true);
					if(getListView() instanceof PullToRefreshListView){
						((PullToRefreshListView)getListView()).completeRefreshing();
					}
					mIsRefresh = false;
					mIsReload = false;
					mIsLoadBetween = false;
				} else {
					// Sends the first-load duration once: mAnalyticsStart is set to -1 afterwards
					// and by onPause. For example, 3400 ms since onActivityCreated gives 3 seconds
					// by integer division, which is rounded by the helper. Screens that use the
					// initialize request or disable mTimeAnalytics skip it.
					if(!mIsGetInitializeData && mTimeAnalytics && mAnalyticsStart>0){
						int time = (int) ((System.currentTimeMillis() - mAnalyticsStart) / 1000);
						String timeStr = GoogleAnalyticsUtil.timeRounding(time);
						GoogleAnalyticsUtil.sendEvent("TL初期ロード時間_"+getScreenName(), Lang.getAnalyticsLanguages()+"_"+mNetworkType, timeStr, 0);
						mAnalyticsStart = -1;
					}
					mDataList = data;
					// listClear also sets mCursor to null, so it must run before the new cursor is
					// stored on the next line.
					if(mIsRefresh && !mIsGetInitializeData) listClear();
					// Reload and gap replies keep their cursor in mLoadBetween_cursor, so the
					// forward paging cursor used by loadNext is left alone.
					if(mIsReload || mIsLoadBetween) mLoadBetween_cursor = mDataList.getCursor();
					else mCursor = mDataList.getCursor();
					// For example, a cursor of "0" sets mIsNext to false, and setView then shows
					// the page-end marker instead of the loading spinner.
					if(mCursor == null || mCursor.equals("0"))
						mIsNext = false;
					else mIsNext = true;
					setView(data.getDataList());
				}
			} else {
				// After a failure, mIsNext is recomputed from the unchanged mCursor, so scrolling
				// to the end can retry the same page. All mode flags are reset so the next action
				// starts clean.
				mIsLoading = false;
				mIsNext = mCursor != null && !mCursor.equals("0");
				mIsRefresh = false;
				mIsReload = false;
				mIsLoadBetween = false;
				AppToast.error(getContext(), errorCode).show();
				// error
				try {
					setListShown(true);
					if(getListView() instanceof PullToRefreshListView){
						((PullToRefreshListView)getListView()).completeRefreshing();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};
	/**
	 * Hook that receives the raw reply of each successful page request before it is parsed into
	 * snaps.
	 */
	protected void resultData(JSONObject jsonObj) {}

	/**
	 * リストに反映する
	 */
	protected void setView(List<Snap> datas){
		// The footer shows the spinner while more pages exist and the page-end marker otherwise.
		if(mFooterView!=null) {
			if(mIsNext) {
				mFooterView.findViewById(R.timeline.pageEnd).setVisibility(View.INVISIBLE);
				mFooterView.findViewById(R.timeline.pageFooterLoad).setVisibility(View.VISIBLE);
			} else {
				mFooterView.findViewById(R.timeline.pageEnd).setVisibility(View.VISIBLE);
				mFooterView.findViewById(R.timeline.pageFooterLoad).setVisibility(View.INVISIBLE);
			}
		}
		int addCount = 0;
		if(datas != null) {
			// The mode decides placement: a reload inserts at the top, a gap fill inserts after
			// mLoadBetween_prevPosition, and any other load appends to both adapters.
			if(mIsReload) addCount = insertData(datas);
			else if(mIsLoadBetween) {
				// The snap above the gap is marked finished before rows are inserted. If the
				// stored position no longer exists, the exception is printed and nothing is
				// inserted.
				try {
					Snap data = getListAdapter().getItem(mLoadBetween_prevPosition);
					data.finishLoadBetween();
					addCount = insertBetweenData(datas);
				} catch(IndexOutOfBoundsException e) {e.printStackTrace();}
			}
			else addData(datas);
			// The page's list is emptied once its snaps have been placed in the adapters.
			datas.clear();
		}
		if(getView() != null){
			// The list is faded in only while the fragment is resumed; otherwise it is shown
			// without animation.
			if (isResumed()) {
		    	setListShown(true);
		    } else {
		    	setListShownNoAnimation(true);
		    }
			// A refresh or reload ends the pull gesture. When the list is not a
			// PullToRefreshListView, the adapter is notified directly instead.
			if(mIsRefresh || mIsReload) {
				if(getListView() instanceof PullToRefreshListView){
					((PullToRefreshListView)getListView()).completeRefreshing();
				} else getListAdapter().notifyDataSetChanged();
			}
			// Keeps the same row on screen after rows are inserted above it. For example, with
			// first visible position 5 at top offset -20 and 3 new snaps, the selection moves to 8
			// at -20. At position 0 with 3 new snaps it jumps to 4 with a 100-pixel offset, and
			// showNewData is called whenever something was added.
			if(mIsReload && getListAdapter().getCount() > 0) {
				// Reload
				int pos = getListView().getFirstVisiblePosition(); int top = 0;
				if(getListView().getChildAt(0) != null) top = getListView().getChildAt(0).getTop();
				if(pos!=0) getListView().setSelectionFromTop(pos+addCount, top);
				else if(addCount != 0) getListView().setSelectionFromTop(addCount+1, 100);
				if(addCount > 0) {
					showNewData();
				}
			}
			// When the first visible row is below the gap, its index shifts by the number
			// inserted. For example, with prevPosition 10, first visible 15 and 4 inserted, the
			// selection moves to 19 at the same offset; otherwise the position is kept.
			if(mIsLoadBetween) {
				int pos = getListView().getFirstVisiblePosition(); int top = 0;
				if(pos > mLoadBetween_prevPosition+1) {
					top = getListView().getChildAt(0).getTop();
					getListView().setSelectionFromTop(pos+addCount, top);
				} else {
					top = getListView().getChildAt(0).getTop();
					getListView().setSelectionFromTop(pos, top);
				}
			}
			// The mode flags and gap fields are reset only while a view exists.
			mIsRefresh = false;
			mIsReload = false;
			mIsLoadBetween = false;
			mLoadBetween_prevPosition = 0;
			mLoadBetween_nextSnapseq = null;
			mLoadBetween_cursor = null;
		}
	}

	/**
	 * データを後ろに追加
	 * @param datas
	 */
	protected void addData(List<?> datas){
		// Appends each snap to the standard adapter and groups the same snaps into rows of three
		// for the thumbnail adapter. For example, 7 snaps give (7+2)/3 = 3 rows: [0,1,2], [3,4,5]
		// and [6, empty, empty]. Each call starts new rows, so a short final row of one page is
		// not filled by the next.
		if(datas != null && datas.size() > 0){
			for(int i = 0; i < datas.size(); i++){
				mSdAdapter.add((BeanManage)datas.get(i));
			}
			for(int i = 0; i < (datas.size()+2)/3; i++){
				final SnapRow row = new SnapRow();
				for(int j = 0; j < 3 && (i*3)+j < datas.size(); j++){
					row.getRow()[j] = (Snap) datas.get((i*3)+j);
				}
				mTmAdapter.add(row);
			}
		}
	}

	/**
	 * データを前に挿入
	 * @param datas
	 * @return 追加したデータ数
	 */
	protected int insertData(List<Snap> datas, int fromIndex){
		// Inserts into the adapter currently shown, not both. An ad item at fromIndex is removed
		// first. Insertion stops at the first incoming snap whose seq equals the current top item,
		// so overlap with loaded data is skipped: with top "A" and incoming [X, Y, A, B], X and Y
		// go to fromIndex and fromIndex+1 and 2 is returned.
		int count = 0;
		if(datas != null && datas.size() > 0) {
			if(getListAdapter().getCount() > 0) {
				final Snap adSnap = getListAdapter().getItem(fromIndex);
				if(adSnap instanceof SnapForAd) getListAdapter().remove(adSnap);
				BeanManage topData = getListAdapter().getItem(0);
				for(int i = 0; i < datas.size(); i++) {
					Snap data = datas.get(i);
					if(topData.getSeq().equals(data.getSeq())) return count;
					getListAdapter().insert(data, i+fromIndex);
					count++;
				}
			} else {
				for(int i = 0; i < datas.size(); i++) {
					Snap data = datas.get(i);
					getListAdapter().add(data);
					count++;
				}
			}
			// Reached only when no overlap with the top item was found. The last incoming snap
			// then carries the reload cursor.
			Snap data = datas.get(datas.size()-1);
			data.setCursor(mLoadBetween_cursor);
		}
		return count;
	}
	/**
	 * Inserts at the very top of the list.
	 */
	protected int insertData(List<Snap> datas){
		return insertData(datas, 0);
	}

	/**
	 * データを途中に挿入
	 * @param datas
	 * @return 追加したデータ数
	 */
	protected int insertBetweenData(List<Snap> datas){
		// Places each snap right after the gap's upper snap until nextSnapseq is met. For example,
		// with prevPosition 4 and incoming [P, Q, N] where N is the next seq, P goes to 5, Q to 6
		// and 2 is returned. mLoadBetween_nextSnapseq must be non-null, because equals is called
		// on it.
		int count = 0;
		if(datas != null){
			for(int i = 0; i < datas.size(); i++){
				Snap data = datas.get(i);
				if(mLoadBetween_nextSnapseq.equals(data.getSeq())) return count;
				getListAdapter().insert(data, mLoadBetween_prevPosition+i+1);
				count++;
			}
			// Reached only when the lower snap never appeared, so the last inserted snap carries
			// the cursor for the rest of the gap.
			Snap data = datas.get(datas.size()-1);
			data.setCursor(mLoadBetween_cursor);
		}
		return count;
	}

	/**
	 * リストのデータをクリアする
	 */
	protected final void listClear(){
		// Empties both adapters, clearing each item through the overridden clear. Both adapters
		// are dropped, mCursor is reset and fresh adapters for the current type are attached.
		if(mSdAdapter != null){
			mSdAdapter.clear();
			mSdAdapter = null;
		}
		if(mTmAdapter != null){
			mTmAdapter.clear();
			mTmAdapter = null;
		}
		mCursor = null;
		setListAdapter(getAdapter());
	}

	/**
	 * sd to thumb list
	 */
	public static final int TYPE_STANDARD = 0;
	/**
	 * Values for mCurrentType and for the tabId passed to changeListType.
	 */
	public static final int TYPE_THUMBNAIL = 1;
	private int mCurrentType = TYPE_STANDARD;
	/**
	 * Switches between the two adapters, which hold the same snaps, without a fetch. The list
	 * scrolls to the top because positions differ between one snap per row and three per row. An
	 * unknown tabId is stored but keeps the current adapter.
	 */
	public void changeListType(int tabId){
		if(mCurrentType != tabId){
			mCurrentType = tabId;
			switch(tabId){
				case TYPE_STANDARD:
					setListAdapter(mSdAdapter);
				break;
				case TYPE_THUMBNAIL:
					setListAdapter(mTmAdapter);
				break;
			}
			getListAdapter().notifyDataSetChanged();
			getListView().setSelection(0);
		}
	}

	// 初回データの取得判定
	protected boolean mIsGetInitializeData = false;

	/**
	 * Adapter / List
	 */
	private SnapListAdapter mSdAdapter;
	private ThumbnailListAdapter mTmAdapter;

	/**
	 * スナップリストアダプター
	 */
	protected class SnapListAdapter extends ArrayAdapter<BeanManage>{
		/**
		 * Preference key holding the push count at which the review prompt was last shown for the
		 * user's own snap.
		 */
		private static final String MY_PUSHCNT_MAX = "MyPushCntMax";
		/**
		 * Image modes for setPushBtnAllImageResource; their values match its switch cases 1
		 * (pushed), 2 (off) and 0 (on).
		 */
		public static final int PUSHED = 1;
		public static final int PUSH_OFF = 2;
		public static final int PUSH_ON = 0;
		private static final String TAG = "SnapListAdapter";
		/**
		 * Maps each inflated snap row to its holder. Rows are looked up here instead of through
		 * the view tag, and viewClear empties the map.
		 */
		private HashMap<View, ViewHolder> mViewHolderMap;

		/**
		 * コンストラクター
		 */
		public SnapListAdapter(Context context) {
			super(context, R.layout.snap_item);
		}

		/**
		 * コンストラクター２
		 */
		public SnapListAdapter() {
			super(TimelineListFragment.this.getContext(), R.layout.snap_item);
		}

		/**
		 * アイテムレイアウト取得
		 */
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			// Ad items are drawn by mAdController, which receives a recycled view only when
			// viewIsCompatible accepts it. Snap rows take a recycled view only when that same test
			// rejects it, so ad views and snap views are not reused for each other.
			ViewHolder holder = null;
			View target = null;
			final Snap snap = (Snap) getItem(position);
			if(snap instanceof SnapForAd) {
				final View viewForCheck = !mAdController.viewIsCompatible(convertView)? null : convertView;
				target = mAdController.getNativeAdView(TimelineListFragment.this, position, viewForCheck, parent);
			} else {
				final View viewForCheck = mAdController.viewIsCompatible(convertView)? null : convertView;
				target = viewForCheck;
				// A new snap row is inflated and its holder wired once; the click listeners are
				// shared adapter fields that read everything they need from the view tags set
				// during binding.
				if(target == null){
					// Swipe set and view crate
					final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					target = inflater.inflate(R.layout.snap_item, null, false);
					holder = new ViewHolder();
					holder.snapUserLayout = (RelativeLayout) target.findViewById(R.timeline.snapUserLayout);
					holder.snapUserLayout.setOnClickListener(onClickUsername);
					holder.snapUserName = (TextView) target.findViewById(R.timeline.snapUserName);
					holder.snapUserImg = (DLImageView) target.findViewById(R.timeline.snapUserImg);
					holder.officialMark = (ImageView) target.findViewById(R.timeline.officialMark);
					holder.snapPhoto = (DLImageView) target.findViewById(R.timeline.snapPhoto);
					holder.snapPhoto.setOnClickListener(onClickPhoto);
					holder.snapTimeText = (TextView) target.findViewById(R.timeline.snapTimeText);
					holder.businessLayout = (LinearLayout) target.findViewById(R.timeline.businessLayout);
					holder.businessItemName = (TextView) target.findViewById(R.timeline.businessItemName);
					holder.businessPrice = (TextView) target.findViewById(R.timeline.businessPrice);
					holder.businessBtn = (LinearLayout) target.findViewById(R.timeline.businessBtn);
					holder.businessBtn.setOnClickListener(onClickBusinessButton);
					holder.snapTitle = (TextView) target.findViewById(R.timeline.snapTitle);
					holder.snapPrivateIcon = (ImageView) target.findViewById(R.timeline.snapPrivateIcon);
					holder.snapFavoriteIcon = (ImageView) target.findViewById(R.timeline.snapFavoriteIcon);
					holder.snapReportBtn = (ImageButton) target.findViewById(R.timeline.reportBtn);
					holder.snapReportBtn.setOnClickListener(onClickReportButton);
					holder.actionPopupLayout = (LinearLayout) target.findViewById(R.timeline.actionPopupLayout);
					holder.actionPopupLayout.setOnClickListener(onClickActionPopup);
					holder.actionViolateBtn = (ImageView) target.findViewById(R.timeline.actionViolateBtn);
					holder.actionViolateBtn.setOnClickListener(onClickViolateBtn);
					holder.actionFavoriteBtn = (ImageView) target.findViewById(R.timeline.actionFavoriteBtn);
					holder.actionFavoriteBtn.setOnClickListener(onClickFavoriteBtn);
					holder.actionFollowBtn = (FollowButton) target.findViewById(R.timeline.actionFollowBtn);
					holder.actionFollowBtn.setOnClickListener(onClickFollowBtn);
					holder.pushAppealLayout = target.findViewById(R.timeline.pushAppealLayout);
					holder.snapPushGreat = (ImageView) target.findViewById(R.timeline.snapPushGreat);
					holder.snapPushGreat.setOnClickListener(onClickPush);
					holder.snapPushCute = (ImageView) target.findViewById(R.timeline.snapPushCute);
					holder.snapPushCute.setOnClickListener(onClickPush);
					holder.snapPushYummy = (ImageView) target.findViewById(R.timeline.snapPushYummy);
					holder.snapPushYummy.setOnClickListener(onClickPush);
					holder.snapPushLike = (ImageView) target.findViewById(R.timeline.snapPushLike);
					holder.snapPushLike.setOnClickListener(onClickPush);
					holder.snapPushGreatMark = (ImageView) target.findViewById(R.timeline.snapPushGreatMark);
					holder.snapPushCuteMark = (ImageView) target.findViewById(R.timeline.snapPushCuteMark);
					holder.snapPushYummyMark = (ImageView) target.findViewById(R.timeline.snapPushYummyMark);
					holder.snapPushLikeMark = (ImageView) target.findViewById(R.timeline.snapPushLikeMark);
					holder.snapCommentBtn = (ImageView) target.findViewById(R.timeline.snapCommentBtn);
					holder.snapCommentBtn.setOnClickListener(onClickCommentButton);
					holder.snapPushNotification = (LinearLayout) target.findViewById(R.timeline.snapPushNotification);
					holder.snapPushNotificationText = (TextView) target.findViewById(R.timeline.snapPushNotificationText);
					holder.snapPushNotification.setOnClickListener(onClickPushNotification);
					holder.snapCommentLayout = (LinearLayout) target.findViewById(R.timeline.snapCommentLayout);
					holder.commentList = (LinearLayout) target.findViewById(R.timeline.commentList);
					holder.snapTagLayout = (LinearLayout) target.findViewById(R.timeline.snapTagLayout);
					holder.snapTagList = (LinearLayout) target.findViewById(R.timeline.snapTagList);
					if(mViewHolderMap == null) mViewHolderMap = new HashMap<View, ViewHolder>();
					mViewHolderMap.put(target, holder);
				} else if(!(snap instanceof SnapForAd)) {
					holder = mViewHolderMap.get(target);
					holder.commentList.removeAllViews();
					holder.snapTagList.removeAllViews();
				}

				// The view-count event is sent once per Snap object, because its flag is cleared
				// after the first bind.
				if(snap.isAnalytics) {
					GoogleAnalyticsUtil.sendEvent("写真View数", snap.getUserName(), snap.getSnapSeq(), 0);
					snap.isAnalytics = false;
				}

				// Set Data
				if(holder.userImageContainer != null) holder.userImageContainer.cancelRequest();
				holder.userImageContainer = mImageLoader.get(snap.getUserImageUrl(),
						ImageLoaderUtil.getUserImageListener(holder.snapUserImg));
				holder.snapPhoto.setTag(snap.getSnapImageUrl());
				holder.snapPhoto.setTag(R.string.tagid_userseq, snap.getUserSeq());
				holder.snapPhoto.setTag(R.string.tagid_sizeKbn, snap.getSizeKbn());
				if(holder.snapImageContainer != null) holder.snapImageContainer.cancelRequest();
				holder.snapImageContainer = mImageLoader.get(snap.getSnapImageUrl(),
						ImageLoaderUtil.getSnapImageListener(holder.snapPhoto));

				// onClickUsername casts this tag to UserManage, so the bound snap must be one.
				holder.snapUserLayout.setTag(snap);
				holder.snapUserName.setTextSize(18);
				holder.snapUserName.setText(snap.getUserName());

				// A resource id of 0 means no official badge; INVISIBLE keeps the layout space.
				final int officialIconResId = snap.getOfficialIcon();
				if(officialIconResId != 0) {
					holder.officialMark.setVisibility(View.VISIBLE);
					holder.officialMark.setImageResource(officialIconResId);
				} else holder.officialMark.setVisibility(View.INVISIBLE);
				holder.snapTimeText.setText(snap.getElapsed_sec());

				// Business users get no report-violation button. Their item box and shop link each
				// appear only when the name or link is non-empty, and the link button keeps the
				// URL and user seq in its tags for onClickBusinessButton.
				if(snap.isBusinessUser()) {
					holder.actionViolateBtn.setVisibility(View.GONE);
					if(snap.getBusinessItemName() == null || snap.getBusinessItemName().length() == 0) {
						holder.businessLayout.setVisibility(View.GONE);
					} else {
						holder.businessLayout.setVisibility(View.VISIBLE);
						holder.businessItemName.setText(snap.getBusinessItemName());
						holder.businessPrice.setText(snap.getBusinessPrice());
					}
					if(snap.getBusinessLink() == null || snap.getBusinessLink().length() == 0) {
						holder.businessBtn.setVisibility(View.GONE);
					} else {
						holder.businessBtn.setVisibility(View.VISIBLE);
						holder.businessBtn.setTag(R.string.tagid_userseq, snap.getUserSeq());
						holder.businessBtn.setTag(snap.getBusinessLink());
					}
				} else {
					holder.actionViolateBtn.setVisibility(View.VISIBLE);
					holder.businessLayout.setVisibility(View.GONE);
					holder.businessBtn.setVisibility(View.GONE);
				}

				// スナップタイトル
				if (snap.getTitle() == null || snap.getTitle().length() == 0) {
					holder.snapTitle.setVisibility(View.GONE);
				} else {
					holder.snapTitle.setVisibility(View.VISIBLE);
					String title = snap.getTitle();
					// Titles shorter than 100 characters are shown whole with links. Longer ones
					// show the first 80 characters, "...", a newline and a clickable label, and
					// the full title is kept in the tag for SnapTitleShowAllClickableSpan. For
					// example, a 150-character title shows 80 characters before the label.
					if(title.length() < 100) {
						holder.snapTitle.setText(title);
						LinkUtil.addLinks(getContext(), holder.snapTitle);
						LinkUtil.addLinks(getContext(), holder.snapTitle);
					} else {
						String prev = title.substring(0, 80) + "...\n";
						String next = getContext().getString(R.string.company_comment_next);
						SpannableString spannable = new SpannableString(prev + next);
						SnapTitleShowAllClickableSpan span = new SnapTitleShowAllClickableSpan();
						spannable.setSpan(span, prev.length(), prev.length() + next.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.snapTitle.setText(spannable);
						holder.snapTitle.setMovementMethod(LinkMovementMethod.getInstance());
						holder.snapTitle.setTag(snap.getTitle());
					}
				}
				// Set size
				int base = App.WINDOW_WIDTH;
				LinearLayout.LayoutParams snapPhotoLP = (LinearLayout.LayoutParams) holder.snapPhoto.getLayoutParams();
				snapPhotoLP.width = base;
				snapPhotoLP.height = SnapUtil.getHeight(snap.getSizeKbn(), base);
				holder.snapPhoto.setLayoutParams(snapPhotoLP);
				holder.snapCommentBtn.setTag(snap);
				// A private_kbn of 0 hides the privacy icon; any other value shows the snap's own
				// icon.
				if(snap.getPrivate_kbn() == 0) {
					holder.snapPrivateIcon.setVisibility(View.GONE);
				} else {
					holder.snapPrivateIcon.setVisibility(View.VISIBLE);
					holder.snapPrivateIcon.setImageResource(snap.getPrivateIcon());
				}
				if(snap.isFavorite()) {
					holder.snapFavoriteIcon.setVisibility(View.VISIBLE);
					holder.actionFavoriteBtn.setImageResource(R.drawable.tl_actionpopup_favorite_on);
				} else {
					holder.snapFavoriteIcon.setVisibility(View.GONE);
					holder.actionFavoriteBtn.setImageResource(R.drawable.tl_actionpopup_favorite_off);
				}
				// Report Button設定
				holder.snapReportBtn.setTag(snap);
				holder.snapReportBtn.setTag(R.string.tagid_holder, holder);
				holder.snapReportBtn.setAnimation(null);
				holder.actionPopupLayout.setAnimation(null);
				if(snap.showActionPopup){
					holder.actionPopupLayout.setVisibility(View.VISIBLE);
					holder.snapReportBtn.setImageResource(R.drawable.tl_btn_icon_report_90);
				} else {
					holder.actionPopupLayout.setVisibility(View.INVISIBLE);
					holder.snapReportBtn.setImageResource(R.drawable.tl_btn_icon_report);
				}

				// ポップアピールを非表示
				holder.pushAppealLayout.setVisibility(View.GONE);

				// On the user's own snap the push buttons are disabled and greyed. The review
				// prompt shows when the push count exceeds the stored maximum by more than 10:
				// with 5 stored, a count of 16 prompts and stores 16, while 15 does not.
				if(snap.getUserSeq().equals(HostUser.USERSEQ)) {
					holder.setPushBtnAllClickable(false);
					holder.setPushBtnAllImageResource(SnapListAdapter.PUSH_OFF);
					int myPushCntMax = PreferenceUtil.readInt(getContext(), MY_PUSHCNT_MAX);
					if(myPushCntMax+10<snap.getPush_cnt()) {
						PreferenceUtil.write(getContext(), MY_PUSHCNT_MAX, snap.getPush_cnt());
						ReviewDialog.show(getContext(), TimelineListFragment.this.getFragmentManager(), null, getContext().getResources().getString(R.string.alert_write_review_push));
					}
				} else {
					// Only other users' snaps get the popup buttons' tags and the follow state.
					holder.actionFavoriteBtn.setTag(snap);
					holder.actionViolateBtn.setTag(snap.getSnapSeq());
					holder.actionFollowBtn.changeButton(snap.isFollow());
					holder.actionFollowBtn.setTag(snap);

					// A feeling id of 0 means not yet pushed, so all four buttons are active.
					// Otherwise only the chosen one stays clickable, so tapping it leads to the
					// undo dialog.
					if(snap.getPushself_feeling_id()==0) {
						holder.setPushBtnAllClickable(true);
						holder.setPushBtnAllImageResource(SnapListAdapter.PUSH_ON);
					} else {
						holder.setPushBtnAllClickable(false, snap.getPushself_feeling_id());
						holder.setPushBtnAllImageResource(SnapListAdapter.PUSHED, snap.getPushself_feeling_id());
					}
				}

				// Each push button carries its snap, holder and feeling id (10, 20, 30 or 40),
				// which onClickPush reads.
				holder.snapPushGreat.setTag(R.string.tagid_Snap, snap);
				holder.snapPushGreat.setTag(R.string.tagid_SnapView, holder);
				holder.snapPushGreat.setTag(R.string.tagid_FeelingId, 10);
				holder.snapPushCute.setTag(R.string.tagid_Snap, snap);
				holder.snapPushCute.setTag(R.string.tagid_SnapView, holder);
				holder.snapPushCute.setTag(R.string.tagid_FeelingId, 20);
				holder.snapPushYummy.setTag(R.string.tagid_Snap, snap);
				holder.snapPushYummy.setTag(R.string.tagid_SnapView, holder);
				holder.snapPushYummy.setTag(R.string.tagid_FeelingId, 30);
				holder.snapPushLike.setTag(R.string.tagid_Snap, snap);
				holder.snapPushLike.setTag(R.string.tagid_SnapView, holder);
				holder.snapPushLike.setTag(R.string.tagid_FeelingId, 40);

				// The push summary row appears only when the snap has at least one push, and it
				// opens the pushed-user list.
				if(snap.getPush_cnt() > 0) {
					holder.snapPushNotification.setVisibility(View.VISIBLE);
					holder.snapPushNotificationText.setText(snap.getPushText(getContext()));
					holder.snapPushNotification.setTag(snap);
				} else holder.snapPushNotification.setVisibility(View.GONE);

				// When the snap has more than three comments, a link naming the total count comes
				// first and opens the comment screen. Each comment included with the snap follows
				// as its own row.
				if(snap.getComments() == null || snap.getComments().size() <= 0) {
					holder.snapCommentLayout.setVisibility(View.GONE);
				} else {
					holder.snapCommentLayout.setVisibility(View.VISIBLE);
					if(snap.getCommentCnt() > 3) {
						TextView commentAllShow = new TextView(getContext());
						commentAllShow.setTextSize(15);
						commentAllShow.setTextColor(getResources().getColorStateList(R.color.text_link));
						final int padding = Tool.dp2px(getContext(), 5);
						commentAllShow.setPadding(0, padding, 0, padding);
						commentAllShow.setText(getString(R.string.snap_comment_All_Comment_Link).replace("{{commentCnt}}", String.valueOf(snap.getCommentCnt())));
						commentAllShow.setOnClickListener(onClickCommentButton);
						commentAllShow.setTag(snap);
						holder.commentList.addView(commentAllShow);
					}
					for(Comment comment : snap.getComments()) {
						View view = getCommentView(comment);
						holder.commentList.addView(view);
					}
				}
				// The tag area shows if any of the three lists is non-empty. Rows are appended to
				// snapTagList in this order: business categories, categories, hashtags.
				holder.snapTagLayout.setVisibility(View.GONE);
				if(snap.getBusinessCategories()!=null && snap.getBusinessCategories().size()>0){
					holder.snapTagLayout.setVisibility(View.VISIBLE);
					createBusinessCategory(holder, snap);
				}
				if(snap.getCategories()!=null && snap.getCategories().size()>0){
					holder.snapTagLayout.setVisibility(View.VISIBLE);
					createCategory(holder, snap);
				}
				if(snap.getHashtags()!=null && snap.getHashtags().size()>0){
					holder.snapTagLayout.setVisibility(View.VISIBLE);
					createTag(holder, snap);
				}
			}
			return target;
		}

		/**
		 * コメント一つのレイアウトを取得することができる
		 * @param comment
		 * @return
		 */
		private View getCommentView(Comment comment) {
			// Builds a comment line as two layered views: a two-line ellipsizing text of name plus
			// comment, and on top of it a clickable name label with a background. Newlines are
			// stripped, and an empty comment with an image shows the name with an image-only note
			// in a lighter colour.
			FrameLayout commentView = new FrameLayout(getContext());
			final int padding = Tool.dp2px(getContext(), 5);
			commentView.setPadding(0, padding, 0, 0);
			TextViewMultilineEllipse commentTextView = new TextViewMultilineEllipse(getContext());
			commentTextView.setTextSize(15);
			commentTextView.setTextColor(getResources().getColor(R.color.tl_text_gray_dark));
			commentTextView.setMaxLines(2);
			String commentText = comment.getComment().replaceAll("\n", "");
			if(Utils.isEmpty(commentText) && Utils.isNotEmpty(comment.getSnapImageUrl())) {
				commentTextView.setText(comment.getUserName() + "　(" + getString(R.string.comment_image_only) + ")");
				commentTextView.setTextColor(getResources().getColor(R.color.tl_text_gray_lite));
			} else {
				commentTextView.setText(comment.getUserName() + "　" + commentText);
			}
			commentView.addView(commentTextView);
			TextView userNameView = new TextView(getContext());
			userNameView.setText(comment.getUserName());
			userNameView.setTextColor(getResources().getColorStateList(R.color.text_link));
			userNameView.setTextSize(15);
			userNameView.setBackgroundResource(R.color.tl_bg);
			userNameView.setOnClickListener(onClickUsername);
			userNameView.setTag(comment);
			commentView.addView(userNameView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			return commentView;
		}

		/**
		 * 小カテゴリを表示するー
		 * @param holder
		 * @param snap
		 */
		private void createBusinessCategory(ViewHolder holder, Snap snap) {
			// Wraps business tags into rows. Each tag's width is estimated as its text width plus
			// 40 dp, and when it would pass the limit the current row is added and a new one
			// starts with this tag. For example, with a limit of 300 and tags of 120, 120 and 100,
			// the first row holds 240 and the last tag starts a second row.
			LinearLayout rowLL = new LinearLayout(getContext());
			rowLL.setOrientation(LinearLayout.HORIZONTAL);
			final int iconSize = Tool.dp2px(getContext(), 15);
			float rowLengthSum = 0;
			final int tagPadding = Tool.dp2px(getContext(), 12);
			final int tagMargin = Tool.dp2px(getContext(), 5);
			final int tagHeight = Tool.dp2px(getContext(), 24);
			final float rowLengthMax = App.WINDOW_WIDTH - (getContext().getResources().getDimension(R.dimen.tl_icon_layout)+getContext().getResources().getDimension(R.dimen.list_icon_text_length));
			for(int i = 0; i < snap.getBusinessCategories().size(); i++) {
				Snap.BusinessCategory category = (Snap.BusinessCategory) snap.getBusinessCategories().get(i);
				String businessName = category.getItemGroupName();

				LinearLayout categoryLayout = new LinearLayout(getContext());
				ImageView iconView = new ImageView(getContext());
				iconView.setImageResource(R.drawable.tl_icon_tag_business);
				LinearLayout.LayoutParams iconViewLP = new LinearLayout.LayoutParams(iconSize, iconSize);
				iconView.setLayoutParams(iconViewLP);
				categoryLayout.addView(iconView);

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
				categoryLayout.setTag(R.string.tagid_userseq, snap.getUserSeq());
				categoryLayout.setTag(R.string.tagid_userImageUrl, snap.getUserImageUrl());

				float tagLength = Tool.lengthOfWord(getContext(), businessName) + Tool.dp2px(getContext(), 40);
				if(rowLengthSum+tagLength > rowLengthMax) {
					holder.snapTagList.addView(rowLL);
					rowLL = new LinearLayout(getContext());
					rowLL.setOrientation(LinearLayout.HORIZONTAL);
					rowLengthSum = tagLength;
				} else rowLengthSum += tagLength;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tagHeight);
				lp.setMargins(0, tagMargin, tagMargin, tagMargin);
				rowLL.addView(categoryLayout, lp);
			}
			holder.snapTagList.addView(rowLL);
		}
		/**
		 * The default tag holds the item group id as an Integer, and the keyed tags hold the user
		 * seq and icon URL for the product screen.
		 */
		private View.OnClickListener onClickBusiness = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int itemGroupId = (Integer) v.getTag();
				String userSeq = (String) v.getTag(R.string.tagid_userseq);
				String userImageUrl = (String) v.getTag(R.string.tagid_userImageUrl);
				ProductIntroductionHostActivity.open(getContext(), userSeq, userImageUrl, itemGroupId);
			}
		};

		/**
		 * 大カテゴリを表示する
		 * @param holder
		 * @param snap
		 */
		private void createCategory(ViewHolder holder, Snap snap) {
			// Uses the same row wrapping as the business tags. Event kinds 1 and 2 get the event
			// icon and colours; every other kind gets the genre style.
			LinearLayout rowLL = new LinearLayout(getContext());
			rowLL.setOrientation(LinearLayout.HORIZONTAL);
			final int iconSize = Tool.dp2px(getContext(), 15);
			float rowLengthSum = 0;
			final int tagPadding = Tool.dp2px(getContext(), 12);
			final int tagMargin = Tool.dp2px(getContext(), 5);
			final int tagHeight = Tool.dp2px(getContext(), 24);
			final float rowLengthMax = App.WINDOW_WIDTH - (getContext().getResources().getDimension(R.dimen.tl_icon_layout)+getContext().getResources().getDimension(R.dimen.list_icon_text_length));
			for(int i = 0; i < snap.getCategories().size(); i++) {
				Event category = (Event) snap.getCategories().get(i);
				String categoryName = category.getName();

				LinearLayout categoryLayout = new LinearLayout(getContext());
				ImageView iconView = new ImageView(getContext());
				LinearLayout.LayoutParams iconViewLP = new LinearLayout.LayoutParams(iconSize, iconSize);
				iconView.setLayoutParams(iconViewLP);
				categoryLayout.addView(iconView);

				TextView textView = new TextView(getContext());
				textView.setText(" " + categoryName);
				textView.setSingleLine();
				categoryLayout.addView(textView);
				categoryLayout.setPadding(tagPadding, 0, tagPadding, 0);
				categoryLayout.setOnClickListener(onClickCategory);
				categoryLayout.setTag(category.getEventKbn());
				categoryLayout.setGravity(Gravity.CENTER);

				categoryLayout.setTag(R.string.tagid_tagseq, category.getTagseq());
				categoryLayout.setTag(R.string.tagid_eventName, category.getName());

				switch (category.getEventKbn()) {
					case 1:
					case 2:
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
				float tagLength = Tool.lengthOfWord(getContext(), categoryName) + Tool.dp2px(getContext(), 40);
				if(rowLengthSum+tagLength > rowLengthMax) {
					holder.snapTagList.addView(rowLL);
					rowLL = new LinearLayout(getContext());
					rowLL.setOrientation(LinearLayout.HORIZONTAL);
					rowLengthSum = tagLength;
				} else rowLengthSum += tagLength;
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tagHeight);
				lp.setMargins(0, tagMargin, tagMargin, tagMargin);
				rowLL.addView(categoryLayout, lp);
			}
			holder.snapTagList.addView(rowLL);
		}
		/**
		 * The default tag holds the event kind as an Integer and is unboxed here.
		 */
		private View.OnClickListener onClickCategory = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				int eventKbn = (Integer) v.getTag();
				String tagseq = (String) v.getTag(R.string.tagid_tagseq);
				String eventName = (String) v.getTag(R.string.tagid_eventName);
				SnapeeeChannelActivity.open(getContext(), eventName, eventKbn, tagseq);
			}

		};

		/**
		 * ハッシュタグを表示する
		 * @param holder
		 * @param snap
		 */
		private void createTag(ViewHolder holder, Snap snap) {
			// Wraps hashtags like the other tag rows, but while on the second row it checks
			// whether the tag plus a read-more link would still fit. If not, the link is added and
			// the loop stops, hiding the remaining tags. The link text shows the total hashtag
			// count and opens the single timeline.
			LinearLayout rowLL = new LinearLayout(getContext());
			rowLL.setGravity(Gravity.CENTER_VERTICAL);
			rowLL.setOrientation(LinearLayout.HORIZONTAL);

			final int tagPadding = Tool.dp2px(getContext(), 12);
			final int tagMargin = Tool.dp2px(getContext(), 5);
			final int tagHeight = Tool.dp2px(getContext(), 24);
			float rowLengthSum = 0;
			final float rowLengthMax = App.WINDOW_WIDTH - (getContext().getResources().getDimension(R.dimen.tl_icon_layout)+getContext().getResources().getDimension(R.dimen.list_icon_text_length));
			int lineCnt = 0;
			String tagReadmore = getString(R.string.tag_readmore).replace("{{tagCnt}}", String.valueOf(snap.getHashtags().size()));
			float tagReadmoreLength = Tool.lengthOfWord(getContext(), tagReadmore) + Tool.dp2px(getContext(), 15);
			for(int i = 0; i < snap.getHashtags().size(); i++) {
				String tag = "#" + snap.getHashtags().get(i);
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
				if(rowLengthSum+tagLength > rowLengthMax) {
					holder.snapTagList.addView(rowLL);
					rowLL = new LinearLayout(getContext());
					rowLL.setOrientation(LinearLayout.HORIZONTAL);
					rowLL.setGravity(Gravity.CENTER_VERTICAL);
					rowLengthSum = tagLength;
					lineCnt++;
				} else {
					if(lineCnt==1 && rowLengthSum+tagLength+tagReadmoreLength > rowLengthMax) {
						TextView readmore = new TextView(getContext());
						readmore.setText(tagReadmore);
						readmore.setTextSize(15);
						readmore.setTextColor(getResources().getColorStateList(R.color.text_link));
						readmore.setPadding(tagMargin, 0, 0, 0);
						readmore.setOnClickListener(onClickSingleTL);
						readmore.setTag(snap);
						rowLL.addView(readmore);
						break;
					}
					rowLengthSum += tagLength;
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, tagHeight);
				lp.setMargins(0, tagMargin, tagMargin, tagMargin);
				rowLL.addView(tagView, lp);
			}
			holder.snapTagList.addView(rowLL);
		}

		/**
		 * Every "#" is removed from the tag text before the hashtag timeline is built.
		 */
		private View.OnClickListener onClickHashtag = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				TimelineListFragment timeline = HashTagTimelineListFragment.newInstance(((String) v.getTag()).replace("#", ""));
				SwitchTimelineActivity.open(getContext(), timeline);
			}
		};

		/**
		 * いいね！通知の表示タップ
		 */
		private View.OnClickListener onClickPushNotification = new View.OnClickListener() {
			// On the user's own snap with more than 20 pushes, notification points are awarded
			// before the pushed-user list opens.
			@Override
			public void onClick(View v) {
				Snap snap = (Snap) v.getTag();

				if(snap.getUserSeq().equals(HostUser.USERSEQ)) {
					if(snap.getPush_cnt()>20){
						NotificationViewService.actionPoint(getContext(), 30, 30, "みんなのプッシュ画面に遷移した（自分の写真＆プッシュ数20以上）");
						NotificationViewService.open(getContext(), 10000, "みんなのプッシュ画面に遷移した（自分の写真＆プッシュ数20以上）");
					}
				}
				PushedUserListFragment pushList = PushedUserListFragment.newInstance(snap.getSnapSeq());
				StandardActivity.open(getContext(), pushList);
			}
		};

		/**
		 * タイムライン
		 */
		private View.OnClickListener onClickSingleTL = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Snap snap = (Snap) v.getTag();
				StandardActivity.open(getContext(), SingleTimelineListFragment.newInstance(snap));
			}
		};

		/**
		 * ポップアップメニューをクリック
		 */
		private View.OnClickListener onClickActionPopup = new View.OnClickListener() {
			// An empty listener still makes the popup clickable, so taps on it are consumed
			// instead of reaching the row below.
			@Override
			public void onClick(View v) {}
		};

		/**
		 * 違反報告
		 */
		private View.OnClickListener onClickViolateBtn = new View.OnClickListener() {
			// One listener instance serves every row, so the snap seq from the last tap is the one
			// violate() sends after the dialog. Only a dialog result of 100 sends the report.
			String snapseq = null;
			@Override
			public void onClick(View v) {
				snapseq = (String) v.getTag();
				MainDialog violateDialog = MainDialog.create(getContext(), R.string.check, R.string.tl_report_menu_caution,
						R.string.btn_yes, R.string.cancel);
				violateDialog.setOnDialogListener(new MainDialog.OnDialogListener() {
					@Override
					public void onClickDialogBtn(int buttonNum) {
						if(buttonNum==100) violate();
					}});
				violateDialog.show(TimelineListFragment.this.getFragmentManager(), TAG);
			}
			// The progress dialog is dismissed before the context check, so it closes even when
			// the fragment has detached.
			private void violate() {
				final ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_send);
				Params apiParams = new Params();
				apiParams.put("userseq", HostUser.USERSEQ);
				apiParams.put("snapseq", snapseq);
				apiParams.put("text", "android");

				Api.ServerReturn listener = new Api.ServerReturn() {
					@Override
					public void result(int resultCode, JSONObject jsonObj, int errorCode) {
						pd.dismiss();
						if (getContext() == null) return;
						if (resultCode == 0) {
							final Result result = Result.newInstance(jsonObj);
							if (result.value) {
								MainDialog.create(getContext(), 0, R.string.send_success).show(TimelineListFragment.this.getFragmentManager(), TAG);
							} else {
								AppToast.error(getContext()).show();
							}
						} else {
							AppToast.error(getContext(), errorCode).show();
						}
					}
				};
				SnapApi api = new SnapApi();
				api.violate(mRequestQueue, apiParams, listener);
			}
		};

		/**
		 * お気に入り登録
		 */
		private View.OnClickListener onClickFavoriteBtn = new View.OnClickListener() {
			// Toggles the favourite state according to the snap's current flag.
			@Override
			public void onClick(View view) {
				Snap snap = (Snap) view.getTag();
				if(!snap.isFavorite()) {
					favoriteCreate(snap);
				} else {
					favoriteDelete(snap);
				}
			}
		};

		/**
		 * お気に入り登録
		 */
		private void favoriteCreate(final Snap snap) {
			// Marks the snap as favourite before the request. A refusal or error resets the flag;
			// only success redraws the rows.
			snap.setFavorite(true);
			Params params = new Params();
			params.put("userseq", HostUser.USERSEQ);
			params.put("snapseq", snap.getSnapSeq());

			Api.ServerReturn listener = new Api.ServerReturn() {
				@Override
				public void result(int resultCode, JSONObject jsonObj, int errorCode) {
					if (getContext()!=null)
					{
						if(resultCode==0) {
							jp.co.dradanor.Snapeee.bean.Result result = jp.co.dradanor.Snapeee.bean.Result.newInstance(jsonObj);
							if(result.value) {
								NotificationViewService.actionPoint(getContext(), 50, 50, "タイムラインで写真をお気に入りした");
								AppToast.makeText(getContext(), R.string.favorite_create_success).show();
								snap.setFavorite(true);
								notifyDataSetChanged();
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
			};

			SnapApi api = new SnapApi();
			api.favoriteCreate(mRequestQueue, params, listener);
		}

		/**
		 * お気に入り登録を削除
		 */
		private void favoriteDelete(final Snap snap) {
			// Mirror of favoriteCreate: the flag is cleared first and set again if the server
			// refuses or the request fails.
			snap.setFavorite(false);
			Params params = new Params();
			params.put("userseq", HostUser.USERSEQ);
			params.put("snapseq", snap.getSnapSeq());

			Api.ServerReturn listener = new Api.ServerReturn() {
				@Override
				public void result(int resultCode, JSONObject jsonObj, int errorCode) {
					if (getContext()!=null)
					{
						if(resultCode==0) {
							jp.co.dradanor.Snapeee.bean.Result result = jp.co.dradanor.Snapeee.bean.Result.newInstance(jsonObj);
							if(result.value) {
								AppToast.makeText(getContext(), R.string.favorite_delete_success).show();
								snap.setFavorite(false);
								notifyDataSetChanged();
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
			};

			SnapApi api = new SnapApi();
			api.favoriteDelete(mRequestQueue, params, listener);
		}

		/**
		 * アクションポップアップをフォローのポジションで設定
		 */
		private View.OnClickListener onClickFollowBtn = new View.OnClickListener() {
			// After a successful follow change, the new state is copied to every other snap by the
			// same user in the standard adapter, so those rows match when rebound.
			@Override
			public void onClick(View view) {
				final Snap currentSnap = (Snap) view.getTag();
				FollowButton.OnFollowListener listener = new FollowButton.OnFollowListener(){
					@Override
					public void onFollowFinish(boolean result) {
						if(result) {
							for(int i = 0; i < mSdAdapter.getCount(); i++) {
								Snap snap = (Snap) mSdAdapter.getItem(i);
								if(currentSnap.getUserSeq().equals(snap.getUserSeq()) && currentSnap!=snap) {
									snap.setFollow(currentSnap.isFollow());
								}
							}
						}
					}
				};
				((FollowButton)view).execute(mRequestQueue, currentSnap, TimelineListFragment.this.getScreenName(), false, listener);
			}
		};

		/**
		 * レポートボタンのタップリスナー
		 */
		private View.OnClickListener onClickReportButton = new View.OnClickListener() {
			// State shared by every row, because one listener instance serves them all. snap and
			// holder belong to the last tapped row and are read by the later dialog callbacks; the
			// openActionPopup pair tracks the single open popup.
			private Snap snap;
			private ViewHolder holder;

			private Snap openActionPopupSnap;
			private ViewHolder openActionPopupHolder;

			@Override
			public void onClick(View v) {
				snap = (Snap) v.getTag();
				holder = (ViewHolder) v.getTag(R.string.tagid_holder);

				// The user's own snap gets a six-item menu whose order matches cases 0 to 5 below;
				// the first item's label follows the favourite state.
				if(snap.getUserSeq().equals(HostUser.USERSEQ)) {
					int[] myMenu = new int[]{
							snap.isFavorite()? R.string.favorite_delete : R.string.favorite_create,
							R.string.tl_report_menu_edittitle,
							R.string.tl_report_menu_edittag,
							R.string.tl_report_menu_editprivacy,
							R.string.tl_report_menu_save,
							R.string.tl_report_menu_delete};
					ItemDialog myDialog = ItemDialog.create(getContext(), 0, myMenu);
					myDialog.setOnItemDialogListener(new ItemDialog.OnItemDialogListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(which) {
							case 0:
								// お気に入り
								if(!snap.isFavorite()) {
									favoriteCreate(snap);
								} else {
									favoriteDelete(snap);
								}
								break;
							case 1:
								SnapEditTitleFragment editTitleFragment = SnapEditTitleFragment.newInstance(snap.getSnapSeq(), snap.getTitle());
								StandardActivity.open(getContext(), editTitleFragment);
								break;
							case 2:
								// タグ編集
								SnapEditTagFragment editTagFragment = SnapEditTagFragment.newInstance(snap.getSnapSeq(), snap.getHashtags());
								StandardActivity.open(getContext(), editTagFragment);
								break;
							case 3:
								showEditPrivacy();
								break;
							case 4:
								// Saving needs App.HAS_SD_CARD; otherwise an error dialog is
								// shown.
								if(App.HAS_SD_CARD) {
									new FullImageSaveTask(getContext(), snap.getSnapImageUrl()).run();
								} else {
									MainDialog.error(getContext(), R.string.no_sdcard).show(TimelineListFragment.this.getFragmentManager(), TAG);
								}
								break;
							case 5:
								MainDialog deleteDialog = MainDialog.create(getContext(), R.string.check, R.string.tl_snap_delete,
										R.string.btn_yes, R.string.btn_no);
								deleteDialog.setOnDialogListener(new MainDialog.OnDialogListener() {
									@Override
									public void onClickDialogBtn(int buttonNum) {
										if(buttonNum==100) snapDelete();
									}});
								deleteDialog.show(TimelineListFragment.this.getFragmentManager(), TAG);
								break;
							}
						}});
					myDialog.show(TimelineListFragment.this.getFragmentManager(), TAG);
				} else {
					// Opening a popup first closes any other open one. The report icon then turns
					// 90 degrees about its centre, and the popup grows horizontally from its right
					// edge to 1.03 and settles back by 0.97, after a 100 ms delay.
					if(holder.actionPopupLayout.getVisibility()==View.INVISIBLE){
						if(openActionPopupHolder != null && openActionPopupSnap != null)
							closeActionPopup(openActionPopupHolder, openActionPopupSnap);
						NotificationViewService.actionPoint(getContext(), 30, 30, "タイムラインのオプションメニューを開いた");
						NotificationViewService.open(getContext(), 5000, "タイムラインのオプションメニューを開いた");
						holder.actionPopupLayout.setVisibility(View.VISIBLE);
						openActionPopupHolder = holder;
						openActionPopupSnap = snap;
						snap.showActionPopup = true;

						int half = (int) (holder.snapReportBtn.getWidth()/2.0f);
						Animation anime = new RotateAnimation(0, 90, half, half);
						anime.setDuration(150);
						anime.setFillBefore(true);
						anime.setFillAfter(true);
						holder.snapReportBtn.startAnimation(anime);

						AnimationSet set = new AnimationSet(true);
						Animation anime1 = new ScaleAnimation(0, 1.03f, 1, 1,
								holder.actionPopupLayout.getWidth(), 0);
						anime1.setDuration(150);
						anime1.setInterpolator(new DecelerateInterpolator());
						set.addAnimation(anime1);
						Animation anime2 = new ScaleAnimation(1, 0.97f, 1, 1,
							holder.actionPopupLayout.getWidth(), 0);
						anime2.setStartOffset(100);
						anime2.setDuration(250);
						set.addAnimation(anime2);

						set.setStartOffset(100);
						set.setFillBefore(true);
						set.setFillAfter(true);
						holder.actionPopupLayout.startAnimation(set);
					}else{
						// Tapping again restores the report icon and closes this row's popup.
						holder.snapReportBtn.setImageResource(R.drawable.tl_btn_icon_report);
						closeActionPopup(holder, snap);
					}
				}
			}

			/**
			 * アクションポップアップを閉じる
			 */
			private void closeActionPopup(ViewHolder holder, Snap snap) {
				// Shrinks the popup toward its right edge and turns the icon back over 100 ms. The
				// popup is set invisible at once and the tracking fields and snap flag are
				// cleared, so a later rebind shows it closed.
				Animation anime = new ScaleAnimation(1, 0, 1, 1,
						holder.actionPopupLayout.getWidth(), 0);
				anime.setDuration(100);
				anime.setInterpolator(new DecelerateInterpolator());
				anime.setFillBefore(true);
				anime.setFillAfter(true);
				holder.actionPopupLayout.startAnimation(anime);

				int half = (int) (holder.snapReportBtn.getWidth()/2.0f);
				Animation anime1 = new RotateAnimation(90, 0, half, half);
				anime1.setDuration(100);
				anime1.setFillBefore(true);
				anime1.setFillAfter(true);
				holder.snapReportBtn.startAnimation(anime1);
				holder.actionPopupLayout.setVisibility(View.INVISIBLE);
				openActionPopupHolder = null;
				openActionPopupSnap = null;
				snap.showActionPopup = false;
			}

			// On success the snap is removed from this adapter only.
			private void snapDelete() {
				final ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_delete);
				Params apiParams = new Params();
				apiParams.put("userseq", HostUser.USERSEQ);
				apiParams.put("snapseq", snap.getSnapSeq());

				Api.ServerReturn listener = new Api.ServerReturn() {
					@Override
					public void result(int resultCode, JSONObject jsonObj, int errorCode) {
						pd.dismiss();
						if (getContext()!=null)
						{
							if (resultCode == 0) {
								final jp.co.dradanor.Snapeee.bean.Result result = jp.co.dradanor.Snapeee.bean.Result.newInstance(jsonObj);
								if (result.value) {
									MainDialog.create(getContext(), 0, R.string.delete_success).show(
											TimelineListFragment.this.getFragmentManager(), TAG);
									SnapListAdapter.this.remove(snap);
								} else {
									AppToast.makeText(getContext(), R.string.delete_failed).show();
								}
							} else {
								AppToast.error(getContext(), errorCode).show();
							}
						}
					}
				};

				SnapApi api = new SnapApi();
				api.delete(mRequestQueue, apiParams, listener);
			}

			// The chosen item index is the new private_kbn, in the order public, followers,
			// friends, private.
			private void showEditPrivacy() {
				int[] privacyIcon = new int[]{
						R.drawable.post_icon_public,
						R.drawable.post_icon_follower,
						R.drawable.post_icon_friend,
						R.drawable.post_icon_private};
				ItemDialog editPrivacyDialog = ItemDialog.create(getContext(), R.string.camera_post_privatesetting, privacyIcon,
						new int[]{
						R.string.camera_post_privatesetting_publish,
						R.string.camera_post_privatesetting_follower,
						R.string.camera_post_privatesetting_follow,
						R.string.camera_post_privatesetting_private});
				editPrivacyDialog.setOnItemDialogListener(new ItemDialog.OnItemDialogListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						chengePrivacy(which);
					}});
				editPrivacyDialog.show(TimelineListFragment.this.getFragmentManager(), TAG);
			}

			// Nothing is sent when the choice equals the current value. On success the snap and
			// the icon of the holder stored at tap time are updated directly, without notifying
			// the adapter.
			private void chengePrivacy(final int privateKbn) {
				if(privateKbn != snap.getPrivate_kbn()) {
					final ProgressDialog pd = AppProgressDialog.show(TimelineListFragment.this.getActivity(), R.string.loading_setting);
					Params apiParams = new Params();
					apiParams.put("userseq", HostUser.USERSEQ);
					apiParams.put("snapseq", snap.getSnapSeq());
					apiParams.put("private_kbn", String.valueOf(privateKbn));

					Api.ServerReturn listener = new Api.ServerReturn() {
						@Override
						public void result(int resultCode, JSONObject jsonObj, int errorCode) {
							pd.dismiss();
							if (getContext()!=null)
							{
								if (resultCode == 0) {
									Result result = Result.newInstance(jsonObj);
									if (result.value) {
										MainDialog.create(getContext(), R.string.check, R.string.save_success).show(TimelineListFragment.this.getFragmentManager(), TAG);
										snap.setPrivate_kbn(privateKbn);
										if(privateKbn == 0) {
											holder.snapPrivateIcon.setVisibility(View.GONE);
										} else {
											holder.snapPrivateIcon.setVisibility(View.VISIBLE);
											holder.snapPrivateIcon.setImageResource(snap.getPrivateIcon());
										}
									} else {
										AppToast.error(getContext()).show();
									}
								} else {
									AppToast.error(getContext(), errorCode).show();
								}
							}
						}
					};
					SnapApi api = new SnapApi();
					api.privateUpdate(mRequestQueue, apiParams, listener);
				}
			}
		};

		/**
		 * コメントボタンのタップリスナー
		 */
		private View.OnClickListener onClickCommentButton = new View.OnClickListener() {
			// Used both by the comment button and by the show-all comments link, both tagged with
			// the snap.
			@Override
			public void onClick(View v) {
				final Snap snap = (Snap) v.getTag();
				SnapCommentFragment commentList = SnapCommentFragment.newInstance(snap);
				StandardActivity.open(getContext(), commentList);
			}
		};

		/**
		 * お店のリンクボタン タップイベント
		 */
		private View.OnClickListener onClickBusinessButton = new View.OnClickListener() {
			// Logs the tap with the user seq from the keyed tag, then opens the shop URL from the
			// default tag.
			@Override
			public void onClick(View v) {
				GoogleAnalyticsUtil.sendEvent("gotoWebsite", "SnapItem_BusinessBtn", (String) v.getTag(R.string.tagid_userseq), 0);
				String url = (String)v.getTag();
				WebActivity.open(getContext(), url);
			}
		};

		/**
		 * スナップ タイトルを全文表示する クリックイベント
		 */
		private class SnapTitleShowAllClickableSpan extends ClickableSpan {
			/**
			 * Draws the show-all label as a link without an underline. A click replaces the
			 * shortened title with the full text from the view tag and adds links again.
			 */
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setUnderlineText(false);
			}

			@Override
			public void onClick(View v) {
				TextView textView = (TextView) v;
				String fullText = (String) v.getTag();
				textView.setText(fullText);
				LinkUtil.addLinks(getContext(), textView);
			}
		}

		/**
		 * スナップのユーザーネームのタップリスナー
		 */
		private View.OnClickListener onClickUsername = new View.OnClickListener()
		{
			// The tag is the bound Snap on a row header or a Comment on a comment line; both are
			// cast to UserManage.
			@Override
			public void onClick(View v) {
				UserManage user = (UserManage) v.getTag();
				Fragment fragment = ProfileListFragment.newInstance(user, false, false);
				StandardActivity.open(getContext(), fragment);
			}
		};

		/**
		 * いいねボタンのタップリスナー
		 */
		private View.OnClickListener onClickPush = new View.OnClickListener() {
			// Shared across rows like the report listener: the tapped view, snap, holder and
			// feeling are stored per tap and read by create, delete and their replies.
			private Snap snap;
			private int feelingId;
			private ViewHolder holder;
			private View view;
			@Override
			public void onClick(View v) {
				view = v;
				snap = (Snap) v.getTag(R.string.tagid_Snap);
				holder = (ViewHolder) v.getTag(R.string.tagid_SnapView);
				feelingId = (Integer) v.getTag(R.string.tagid_FeelingId);
				// Tapping on a snap that is not yet pushed pushes at once; on an already pushed
				// snap a confirmation is asked before the push is removed.
				if(snap.getPushself_feeling_id() == 0) {
					create();
				} else {
					final MainDialog deleteDialog = MainDialog.create(getContext(), R.string.check, R.string.tl_push_delete,
							R.string.btn_yes, R.string.btn_no);
					deleteDialog.setOnDialogListener(new MainDialog.OnDialogListener() {
						@Override
						public void onClickDialogBtn(int buttonNum) {
							if(buttonNum==100) delete();
						}
					});
					deleteDialog.show(TimelineListFragment.this.getFragmentManager(), TAG);
				}
			}
			// The interface is updated before the request: buttons are locked, the chosen feeling
			// is highlighted and animated, and the appeal box collapses. The request also sends
			// the screen id and, when set, the tag sequence.
			private void create() {
				holder.setPushBtnAllClickable(false);
				holder.setPushBtnAllImageResource(SnapListAdapter.PUSHED, feelingId);

				snap.setPushself_feeling_id(feelingId);
				Animation anime = AnimationUtils.loadAnimation(getContext(), R.anim.tl_push);
				switch(feelingId) {
				case 10: holder.snapPushGreatMark.startAnimation(anime); break;
				case 20: holder.snapPushCuteMark.startAnimation(anime); break;
				case 30: holder.snapPushYummyMark.startAnimation(anime); break;
				case 40: holder.snapPushLikeMark.startAnimation(anime); break;
				}
				if(holder.pushAppealLayout.getVisibility() == View.VISIBLE) {
					ObjectAnimator.ofFloat(holder.pushAppealLayout, "scaleY", 1f, 0f).
						setDuration(300).start();
				}

				Params apiParams = new Params();
				apiParams.put("userseq", HostUser.USERSEQ);
				apiParams.put("snapseq", snap.getSnapSeq());
				apiParams.put("feeling_id", String.valueOf(feelingId));
				apiParams.put("tmln_kbn", String.valueOf(screenId));
				if(Utils.isNotEmpty(mTagseq)) apiParams.put("tagseq", String.valueOf(mTagseq));

				SnapApi api = new SnapApi();
				api.pushCreate(mRequestQueue, apiParams, new Api.ServerReturn() {
					@Override
					public void result(int resultCode, JSONObject jsonObj, int errorCode) {
						if (getContext()!=null)
						{
							boolean isCurrent = false;
							// isCurrent checks that the tapped view still shows the same snap; a
							// recycled view now bound to another snap is left untouched.
							if(view.getTag(R.string.tagid_Snap)==snap) isCurrent = true;
							if(resultCode==0) {
								final Result result = Result.newInstance(jsonObj);
								// Success keeps the feeling, unlocks only the chosen button for
								// undo and sends analytics, with an extra event for official kinds
								// 1 and 2. Refusal or error resets the feeling to 0 and re-enables
								// all buttons.
								if(result.value) {
									GoogleAnalyticsUtil.sendEvent("プッシュした画面", getScreenName(), snap.getSnapSeq(), 0);
									if(snap.getUserOfficialKbn()==1 || snap.getUserOfficialKbn()==2)
										GoogleAnalyticsUtil.sendEvent("企業公式アカウントのプッシュ", snap.getUserName(), snap.getSnapSeq(), 0);
									snap.setPushself_feeling_id(feelingId);
									if(isCurrent) holder.setPushBtnAllClickable(false, feelingId);

									// Check Grant point
									GrantpointUtil.check(getActivity());
									NotificationViewService.actionPointByPush(getContext(), snap);
								} else {
									snap.setPushself_feeling_id(0);
									if(isCurrent) {
										holder.setPushBtnAllImageResource(SnapListAdapter.PUSH_ON);
										holder.setPushBtnAllClickable(true);
									}
									AppToast.error(getContext()).show();
								}
							} else {
								snap.setPushself_feeling_id(0);
								if(isCurrent) {
									holder.setPushBtnAllImageResource(SnapListAdapter.PUSH_ON);
									holder.setPushBtnAllClickable(true);
								}
								AppToast.error(getContext(), errorCode).show();
							}
						}
					}
				}, getContext());
			}
			// Shows unpushed images and locks every button behind a progress dialog. Only the
			// pushed feeling's button is clickable, so feelingId here equals the snap's current
			// feeling, and a failure restores exactly that state.
			private void delete() {
				holder.setPushBtnAllClickable(false);
				holder.setPushBtnAllImageResource(SnapListAdapter.PUSH_ON);

				final ProgressDialog pd = AppProgressDialog.show(TimelineListFragment.this.getActivity());

				Params apiParams = new Params();
				apiParams.put("userseq", HostUser.USERSEQ);
				apiParams.put("snapseq", snap.getSnapSeq());
				apiParams.put("is_pushed", "1");

				SnapApi api = new SnapApi();
				api.pushDelete(mRequestQueue, apiParams, new Api.ServerReturn() {
					@Override
					public void result(int resultCode, JSONObject jsonObj, int errorCode) {
						pd.dismiss();
						if (getContext()!=null)
						{
							boolean isCurrent = false;
							if(view.getTag(R.string.tagid_Snap)==snap) isCurrent = true;
							if(resultCode==0) {
								final jp.co.dradanor.Snapeee.bean.Result result = jp.co.dradanor.Snapeee.bean.Result.newInstance(jsonObj);
								if(result.value) {
									snap.setPushself_feeling_id(0);
									if(isCurrent)holder.setPushBtnAllClickable(true);
									MainDialog.create(getContext(), 0, R.string.cancel_success).show(
											TimelineListFragment.this.getFragmentManager(), TAG);
								} else {
									if(isCurrent) {
										holder.setPushBtnAllImageResource(SnapListAdapter.PUSHED, feelingId);
										holder.setPushBtnAllClickable(false, feelingId);
									}
									AppToast.makeText(getContext(), R.string.tl_push_delete_failed).show();
								}
							} else {
								if(isCurrent) {
									holder.setPushBtnAllImageResource(SnapListAdapter.PUSHED, feelingId);
									holder.setPushBtnAllClickable(false, feelingId);
								}
								AppToast.error(getContext(), errorCode).show();
							}
						}
					}
				});
			}
		};

		/**
		 * 写真のタップリスナー
		 */
		private View.OnClickListener onClickPhoto = new View.OnClickListener() {
			// Opens a preview sized by the snap's size class and awards preview points for the
			// owner.
			@Override
			public void onClick(View v) {
				String imageUrl = (String) v.getTag();
				String userseq = (String) v.getTag(R.string.tagid_userseq);
				int sizeKbn = (Integer) v.getTag(R.string.tagid_sizeKbn);
				PreviewDialog.create(mImageLoader, imageUrl, sizeKbn).show(getFragmentManager(), null);
				NotificationViewService.actionPointBySnapPreview(getContext(), userseq);
			}
		};

		/**
		 * Each item is cleared before the adapter drops it.
		 */
		@Override
		public void clear() {
			for(int i = 0; i < getCount(); i++) ((BeanManage)getItem(i)).clear();
			super.clear();
		}

		/**
		 * ビューホルダーを破棄する
		 */
		public void viewClear() {
			if(mViewHolderMap != null) {
				for(Map.Entry<View, ViewHolder> e : mViewHolderMap.entrySet()) {
					e.getValue().clear();
				}
				mViewHolderMap.clear();
				mViewHolderMap = null;
			}
		}

		/**
		 * 写真をsdカードに保存する
		 */
		public class FullImageSaveTask extends AppAsyncTask<String, Integer, Boolean> {
			/**
			 * Downloads the full-size image and hands it to PhotoSaver. Its result is true on
			 * success and null after any exception.
			 */
			private Context context;
			private String imageUrl;

			public FullImageSaveTask(Context context, String imageUrl) {
				this.context = context;
				this.imageUrl = imageUrl;
			}

			@Override
			protected Boolean doInBackground(String... param) {
				Boolean b = null;
				HttpURLConnection conn = null;
				InputStream stream = null;
				try {
					// The full-size URL is derived by text replacement: for example
					// ".../snp/SNP_1.jpg" becomes ".../snp_full/SNP_FULL_1.jpg".
					String fullImageUrl = imageUrl.replace("snp/", "snp_full/");
					fullImageUrl = fullImageUrl.replace("SNP_", "SNP_FULL_");
					URL url = new URL(fullImageUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.connect();
					stream = conn.getInputStream();
					// The decoder is asked for purgeable, input-sharing memory without dithering,
					// with a 16 KB scratch buffer.
					BitmapFactory.Options bfOptions = new BitmapFactory.Options();
					bfOptions.inDither = false;
					bfOptions.inPurgeable = true;
					bfOptions.inInputShareable = true;
					bfOptions.inTempStorage = new byte[16 * 1024];

					Bitmap image = BitmapFactory.decodeStream(stream, null, bfOptions);
					stream.close();
					conn.disconnect();
					PhotoSaver.save(context, image);
					b = true;
				}catch(Exception e){e.printStackTrace();}
				finally {
					if(stream != null) try { stream.close(); } catch(Exception e) {e.printStackTrace();}
					if(conn != null) conn.disconnect();
				}
				return b;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// Any non-null result shows success; null shows an error. The context is released
				// afterwards.
				if(SnapListAdapter.this.getContext()!=null) {
					if(result!=null) AppToast.makeText(context, R.string.save_success).show();
					else AppToast.error(context).show();
					context = null;
				}
			}
		}

		private class ViewHolder {
			RelativeLayout snapUserLayout;
			TextView snapUserName;
			DLImageView snapUserImg;
			/**
			 * The image containers are kept so the next bind can cancel their requests.
			 */
			ImageLoader.ImageContainer userImageContainer;
			ImageView officialMark;
			DLImageView snapPhoto;
			ImageLoader.ImageContainer snapImageContainer;
			TextView snapTitle;
			TextView snapTimeText;

			LinearLayout businessLayout;
			TextView businessItemName;
			TextView businessPrice;
			LinearLayout businessBtn;

			ImageView snapPrivateIcon;
			ImageView snapFavoriteIcon;
			ImageButton snapReportBtn;

			LinearLayout actionPopupLayout;
			ImageView actionViolateBtn;
			ImageView actionFavoriteBtn;
			FollowButton actionFollowBtn;

			ImageView snapCommentBtn;

			View pushAppealLayout;
			ImageView snapPushGreat;
			ImageView snapPushCute;
			ImageView snapPushYummy;
			ImageView snapPushLike;

			ImageView snapPushGreatMark;
			ImageView snapPushCuteMark;
			ImageView snapPushYummyMark;
			ImageView snapPushLikeMark;

			LinearLayout snapPushNotification;
			TextView snapPushNotificationText;

			LinearLayout snapCommentLayout;
			LinearLayout commentList;

			LinearLayout snapTagLayout;
			LinearLayout snapTagList;

			/**
			 * Set by clear(); afterwards the two button helpers below do nothing, so late request
			 * replies cannot touch released views.
			 */
			boolean isClear = false;

			/**
			 * Drops every view reference after emptying the comment and tag lists.
			 */
			public void clear() {
				isClear = true;
				snapUserLayout = null;
				snapUserName = null;
				snapUserImg = null;
				officialMark = null;
				snapPhoto = null;
				snapTitle = null;
				snapTimeText = null;
				businessLayout = null;
				businessItemName = null;
				businessPrice = null;
				businessBtn = null;
				snapPrivateIcon = null;
				snapFavoriteIcon = null;
				snapReportBtn = null;
				actionPopupLayout = null;
				actionViolateBtn = null;
				actionFavoriteBtn = null;
				actionFollowBtn = null;
				snapCommentBtn = null;
				pushAppealLayout = null;
				snapPushGreat = null;
				snapPushCute = null;
				snapPushYummy = null;
				snapPushLike = null;
				snapPushGreatMark = null;
				snapPushCuteMark = null;
				snapPushYummyMark = null;
				snapPushLikeMark = null;
				snapPushNotification = null;
				snapPushNotificationText = null;
				commentList.removeAllViews();
				commentList = null;
				snapTagLayout = null;
				snapTagList.removeAllViews();
				snapTagList = null;
			}
			public void setPushBtnAllClickable(boolean clickable) {
				setPushBtnAllClickable(clickable, 0);
			}
			/**
			 * Sets all four buttons at once; when disabling with a feeling id, that one is
			 * re-enabled. For example, false with 20 leaves only the cute button clickable.
			 */
			public void setPushBtnAllClickable(boolean clickable, int feelingId) {
				if(!isClear) {
					snapPushGreat.setClickable(clickable);
					snapPushCute.setClickable(clickable);
					snapPushYummy.setClickable(clickable);
					snapPushLike.setClickable(clickable);
					if(!clickable && feelingId != 0) {
						switch(feelingId){
						case 10: snapPushGreat.setClickable(true); break;
						case 20: snapPushCute.setClickable(true); break;
						case 30: snapPushYummy.setClickable(true); break;
						case 40: snapPushLike.setClickable(true); break;
						}
					}
				}
			}
			public void setPushBtnAllImageResource(int imageType) {
				setPushBtnAllImageResource(imageType, 0);
			}
			/**
			 * For example, pushed with 20 gives pushed images on all four and hides the marks,
			 * then restores the cute icon and its mark.
			 */
			public void setPushBtnAllImageResource(int imageType, int onFeelingId) {
				if(!isClear) {
					switch(imageType) {
					case 0: // on
						snapPushGreat.setImageResource(R.drawable.tl_icon_push_great);
						snapPushCute.setImageResource(R.drawable.tl_icon_push_cute);
						snapPushYummy.setImageResource(R.drawable.tl_icon_push_yummy);
						snapPushLike.setImageResource(R.drawable.tl_icon_push_like);
						snapPushGreatMark.setVisibility(View.VISIBLE);
						snapPushCuteMark.setVisibility(View.VISIBLE);
						snapPushYummyMark.setVisibility(View.VISIBLE);
						snapPushLikeMark.setVisibility(View.VISIBLE);
						break;
					case 1: // pushed
						snapPushGreat.setImageResource(R.drawable.tl_icon_pushed_great);
						snapPushCute.setImageResource(R.drawable.tl_icon_pushed_cute);
						snapPushYummy.setImageResource(R.drawable.tl_icon_pushed_yummy);
						snapPushLike.setImageResource(R.drawable.tl_icon_pushed_like);
						snapPushGreatMark.setVisibility(View.INVISIBLE);
						snapPushCuteMark.setVisibility(View.INVISIBLE);
						snapPushYummyMark.setVisibility(View.INVISIBLE);
						snapPushLikeMark.setVisibility(View.INVISIBLE);
						switch(onFeelingId){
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
					case 2: // off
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
			}
		}
	}

	/**
	 * 写真のサムネイルからタイムラインを開くリストアダプター
	 */
	private class ThumbnailListAdapter extends ArrayAdapter<BeanManage>{
		/**
		 * Shows three thumbnails per row. Each item is a SnapRow built by addData.
		 */
		public ThumbnailListAdapter(Context context) {
			super(context, R.layout.snap_thumbnail);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			SnapRow thumbRow = (SnapRow) getItem(position);
			// Each cell is a third of the window minus 4 dp. With a 1080-pixel window and 4 dp = 8
			// px, that is (1080-8)/3 = 357, and cells are 1.2 times as tall, 428.
			final int layoutWidth = (App.WINDOW_WIDTH - Tool.dp2px(getContext(), 4))/3;
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.snap_thumbnail, parent, false);
				holder = new ViewHolder();

				int[] layoutIds = new int[]{R.thumbnail.layout1, R.thumbnail.layout2, R.thumbnail.layout3};
				int[] selectIds = new int[]{R.thumbnail.select1, R.thumbnail.select2, R.thumbnail.select3};
				int[] imageIds = new int[]{R.thumbnail.layout1_image, R.thumbnail.layout2_image, R.thumbnail.layout3_image};

				int[] pushCntLayoutIds = new int[]{R.thumbnail.layout1_pushCntLayout, R.thumbnail.layout2_pushCntLayout, R.thumbnail.layout3_pushCntLayout};
				int[] pushIconIds = new int[]{R.thumbnail.layout1_pushIcon, R.thumbnail.layout2_pushIcon, R.thumbnail.layout3_pushIcon};
				int[] pushCntIds = new int[]{R.thumbnail.layout1_pushCnt, R.thumbnail.layout2_pushCnt, R.thumbnail.layout3_pushCnt};

				int[] commentCntLayoutIds = new int[]{R.thumbnail.layout1_commentCntLayout, R.thumbnail.layout2_commentCntLayout, R.thumbnail.layout3_commentCntLayout};
				int[] commentCntIds = new int[]{R.thumbnail.layout1_commentCnt, R.thumbnail.layout2_commentCnt, R.thumbnail.layout3_commentCnt};

				final int layoutHeight = (int)(layoutWidth*1.2f);
				for(int i = 0; i < 3; i++){
					holder.layout[i] = (FrameLayout) convertView.findViewById(layoutIds[i]);
					ViewGroup.LayoutParams lp = holder.layout[i].getLayoutParams();
					lp.width = layoutWidth;
					lp.height = layoutHeight;
					holder.layout[i].setLayoutParams(lp);

					holder.select[i] = convertView.findViewById(selectIds[i]);
					holder.select[i].setOnClickListener(onClickThumbnail);
					holder.image[i] = (DLImageView) convertView.findViewById(imageIds[i]);

					// Push and comment counters each take half a cell minus 10 dp.
					int cntLayoutSize = layoutWidth/2 - Tool.dp2px(getContext(), 10);

					LinearLayout pushCntLayout = (LinearLayout) convertView.findViewById(pushCntLayoutIds[i]);
					LinearLayout.LayoutParams pushCntLayoutLP = (LinearLayout.LayoutParams) pushCntLayout.getLayoutParams();
					pushCntLayoutLP.width = cntLayoutSize;
					pushCntLayout.setLayoutParams(pushCntLayoutLP);
					holder.pushIcon[i] = (ImageView) convertView.findViewById(pushIconIds[i]);
					holder.pushCnt[i] = (TextView) convertView.findViewById(pushCntIds[i]);

					LinearLayout commentCntLayout = (LinearLayout) convertView.findViewById(commentCntLayoutIds[i]);
					LinearLayout.LayoutParams commentCntLayoutLP = (LinearLayout.LayoutParams) commentCntLayout.getLayoutParams();
					commentCntLayoutLP.width = cntLayoutSize;
					commentCntLayout.setLayoutParams(commentCntLayoutLP);
					holder.commentCnt[i] = (TextView) convertView.findViewById(commentCntIds[i]);
				}
				// Unlike the snap adapter, this holder is kept in the view tag.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only non-empty cells load images; the last row of a page can hold fewer than three
			// snaps.
			for(int i = 0; i < thumbRow.getRow().length; i++) {
				if(thumbRow.getRow()[i] != null) {
					if(holder.snapImageContainer[i] != null) holder.snapImageContainer[i].cancelRequest();
					holder.snapImageContainer[i] = mImageLoader.get(
							thumbRow.getRow()[i].getThumbImageUrl(),
							ImageLoaderUtil.getSnapImageListener(holder.image[i]));
				}
			}

			// The SnapRow applies its snaps to the three cells; onClickThumbnail reads a Snap from
			// each select view's tag.
			thumbRow.setTag(holder.select);
			thumbRow.setVisible(holder.layout);

			// Image sizing uses the cell width minus 8 dp.
			int basesizeWidth = layoutWidth - Tool.dp2px(getContext(), 8);
			thumbRow.setSizeKbn(basesizeWidth, holder.image);
			thumbRow.setPushcnt(holder.pushCnt);
			thumbRow.setCommentcnt(holder.commentCnt);
			return convertView;
		}
		/**
		 * Opens the single timeline for the tapped snap, keeping this screen's tag sequence.
		 */
		private View.OnClickListener onClickThumbnail = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SingleTimelineListFragment userTl = SingleTimelineListFragment.newInstance((Snap)v.getTag(), mTagseq);
				StandardActivity.open(getContext(), userTl);
			}
		};

		/**
		 * Arrays are indexed by cell position 0 to 2, matching SnapRow.getRow().
		 */
		private class ViewHolder {
			FrameLayout[] layout = new FrameLayout[3];
			View[] select = new View[3];
			DLImageView[] image = new DLImageView[3];
			ImageView[] pushIcon = new ImageView[3];
			TextView[] pushCnt = new TextView[3];
			TextView[] commentCnt = new TextView[3];
			ImageLoader.ImageContainer[] snapImageContainer = new ImageLoader.ImageContainer[3];
		}

		 /**
		  * Clears each row item before the adapter drops it.
		  */
		 @Override
		public void clear() {
			 for(int i = 0;i < getCount();i++) ((BeanManage)getItem(i)).clear();
			 super.clear();
		 }
	}

	/**
	 * First visible index from the previous call; it gives the scroll direction.
	 */
	private int mScrollPrevFirstNum = 0;

	/**
	 * スクロール時の追加読み込みとボタン表示の切り替え
	 */
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		// Calls that do not change the first visible row are ignored. A NullPointerException
		// during the checks is printed, and the stored index is still updated.
		try {
			if(firstVisibleItem==mScrollPrevFirstNum || isDetached()) return;
			// The next page loads when the visible window is within two rows of the end. For
			// example, with 20 rows, first 15 and 4 visible, 21 > 20 triggers loadNext. The list
			// view's adapter count includes header and footer rows.
			if(!isDetached() && getListView()!=null && getListView().getAdapter()!=null &&
					firstVisibleItem + visibleItemCount + 2 > getListView().getAdapter().getCount() && mIsNext && mIsNext && !mIsRefresh) {
				loadNext();
			}
			// Scrolling down hides the go-top button. Scrolling up shows it while rows remain
			// below the visible window, and reaching the top hides it and the new-data marker.
			if(!isDetached() && mScrollPrevFirstNum<firstVisibleItem){
				onScrollToDown();
				if(firstVisibleItem>0) hideGoTop();
			} else {
				onScrollToUp();
				if(!isDetached() && getListAdapter().getCount() - 1 > firstVisibleItem+visibleItemCount){
					showGoTop();
					if(firstVisibleItem==0){
						hideNewData();
						hideGoTop();
					}
				}
			}
		} catch(NullPointerException e){e.printStackTrace();}
		mScrollPrevFirstNum = firstVisibleItem;
	}
	/**
	 * Scroll state changes are not used; paging relies on onScroll alone.
	 */
	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {}

	@Override
	public ArrayAdapter<Snap> getListAdapter() {
		// Narrows the element type so inserts, removes and getItem return Snap; the cast is
		// unchecked.
		return (ArrayAdapter<Snap>) super.getListAdapter();
	}


	/**
	 * The subclass sends its request with mApiParams and must call the listener with the result
	 * code, JSON and error code.
	 */
	protected abstract void executeApi(Api.ServerReturn listener);

	// アナリティクス
	protected boolean mTimeAnalytics = true;
	/**
	 * Network type recorded when the first load starts and sent with the load-time event.
	 */
	private String mNetworkType;

	/**
	 * Start time of the first load in milliseconds; -1 means no measurement is pending.
	 */
	private long mAnalyticsStart = -1;

	/**
	 * フラグメントを閉じる処理
	 */
	@Override
	public void onPause()
	{
		// Cancels the load-time measurement so a reply that arrives after leaving is not reported.
		mAnalyticsStart = -1;
		super.onPause();
	}


	/**
	 * Draws and checks the native ad rows mixed into the snap adapter.
	 */
	protected NativeAdController mAdController = new NativeAdController();

	/**
	 * Destory
	 */
	@Override
	public void onDestroy() {
		// Releases parameters, header, footer and both adapters, clearing their items, and
		// detaches the list before asking for a garbage collection.
		if(mApiParams!=null){
			mApiParams.clear();
			mApiParams = null;
		}
		mHeaderView = null;
		mFooterView = null;
		mDataList = null;
		if(mSdAdapter != null){
			mSdAdapter.clear();
			mSdAdapter = null;
		}
		if(mTmAdapter != null){
			mTmAdapter.clear();
			mTmAdapter = null;
		}
		setListAdapter(null);
		System.gc();
		super.onDestroy();
	}
}
