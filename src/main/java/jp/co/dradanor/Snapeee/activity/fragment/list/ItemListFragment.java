/*
 * Abstract base for paged list fragments that fetch items from the server and show them with a
 * header, a footer and a tap-to-reload empty view. onActivityCreated builds the list and starts
 * the first load when the adapter is empty. Every load goes through getData. It may first call an
 * initialize API, then readyApi sets the cursor parameter and calls the subclass's executeApi.
 * mServerListener parses the reply with json2Bean, updates cursor and isNext, and hands the items
 * to setView, which appends them or inserts newer ones at the top. The flags isLoading, isNext,
 * isRefresh and isReload are shared by these steps and by onScroll, which starts loadNext near the
 * end of the list.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.view.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ItemListFragment extends AppListFragment implements
		AbsListView.OnScrollListener {

	/**
	 * Key under which the paging cursor is written on save and read from the fragment arguments on
	 * creation.
	 */
	private static final String SAVE_CURSOR = "savecursor";

	private ArrayAdapter<BeanManage> adapter;
	/**
	 * null requests the first page; a cursor of "0" from the server means there is no further
	 * page.
	 */
	private String cursor;
	/**
	 * Last applied result; a reply that returns the very same object is treated as carrying no new
	 * data.
	 */
	private DataList<?> dataList;
	private View footerView;
	private View headerView;
	private BeanManage initializeData;
	protected Params mApiParams;

	/**
	 * When true, first loads and refreshes call getInitializeApi before the list request.
	 */
	protected boolean isGetInitializeData = false;
	protected boolean showFooter = true;
	/**
	 * When false, onActivityCreated never starts a fetch by itself.
	 */
	protected boolean isCallSnapeeeServer = true;
	private int footerBgResId = R.color.tl_bg;
	/**
	 * isNext means another page exists; isLoading blocks new loads while a request is pending;
	 * isRefresh reloads from the first page; isReload puts newer items on top.
	 */
	protected boolean isNext = false;
	protected boolean isLoading = false;
	protected boolean isRefresh = false;
	protected boolean isReload = false;
	/**
	 * First visible index from the previous onScroll call, used to tell the scroll direction and
	 * to skip repeated calls.
	 */
	private int scrollPrevFirstNum = 0;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(SAVE_CURSOR, cursor);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getArguments() != null) {
			cursor = getArguments().getString(SAVE_CURSOR);
		}
		// Adding a header after an adapter is set can throw IllegalStateException on older
		// platform versions, hence the detach here and the catches below.
		if (!(getListView() instanceof PullToRefreshListView)) {
			setListAdapter(null);
			headerView = null;
		}
		getListView().setScrollingCacheEnabled(false);
		getListView().setFadingEdgeLength(0);

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setLoadingView(inflater.inflate(R.layout.loading_default, null));

		// リストスクロールリスナー
		getListView().setOnScrollListener(this);

		// ヘッダー
		if (headerView == null) {
			headerView = getHeaderView();
			if (headerView != null) {
				try {
					getListView().addHeaderView(headerView);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		} else {
			// A pull-to-refresh list keeps the header it already had and only attaches it again to
			// the new view.
			if (getListView() instanceof PullToRefreshListView) {
				try {
					getListView().addHeaderView(headerView);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}

		// 空のリスト時のビュー設定
		setEmptyText(null);

		// フッタビューの設定
		if (showFooter) {
			// The footer is inflated once and reused when the view is rebuilt.
			if (footerView == null) {
				footerView = getFooterView();
				getListView().addFooterView(footerView);
			} else {
				try {
					getListView().addFooterView(footerView);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}

		// アダプター設定
		if (adapter == null)
			adapter = getAdapter();
		// Loading shows until data arrives. With cached items, for example an adapter kept while
		// the view was rebuilt, the list is shown at once without a fetch.
		setListAdapter(adapter);
		setListShown(false);
		if (getListAdapter().getCount() == 0 && isCallSnapeeeServer) {
			if (!isLoading)
				getData();
		} else
			setListShown(true);

	}

	protected BeanManage json2BeanForInitialize(JSONObject jsonObj) {
		return null;
	}

	protected void getInitializeApi(Api.ServerReturn listener) {
	}

	protected void initializeSetting() {
	}

	protected BeanManage getInitializeData() {
		return initializeData;
	}

	protected View getHeaderView() {
		return null;
	}

	/**
	 * The footer holds the pageEnd marker and the pageFooterLoad indicator that setView and the
	 * listeners toggle.
	 */
	private View getFooterView() {
		View footer = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.timeline_footer, null);
		footer.setBackgroundResource(footerBgResId);
		footer.setClickable(false);
		return footer;
	}

	public void setFooterBg(int resId) {
		if (showFooter && footerView != null)
			footerView.setBackgroundResource(resId);
		// Stored so a footer inflated later also gets this background.
		footerBgResId = resId;
	}

	/**
	 * The text argument is ignored. A tap-to-reload view is inflated, added to the list's parent
	 * and used as the empty view.
	 */
	@Override
	public void setEmptyText(CharSequence text) {
		View main = ((LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.timeline_data_nothing, null);
		LinearLayout refreshBtn = (LinearLayout) main
				.findViewById(R.timeline.tapReloadBtn);
		refreshBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				refresh();
			}
		});
		ViewParent v = getListView().getParent();
		if (v instanceof ViewGroup) {
			((ViewGroup) v).addView(main);
		}
		getListView().setEmptyView(main);
	}

	public void refresh() {
		try {
			// setListShown can throw before the content view exists; the exception is caught so
			// the reload still starts.
			setListShown(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		loadRefresh();
	}

	protected void addData(List<?> objs) {
		if (getListAdapter() != null && objs != null) {
			for (int i = 0; i < objs.size(); i++) {
				getListAdapter().add((BeanManage) objs.get(i));
			}
		}
	}

	/**
	 * Walks the new items in order, inserting each at index i until one has the same seq as the
	 * current top row. For example, top seq 10 and new [12, 11, 10, 9] inserts 12 at 0 and 11 at
	 * 1, then stops, returning 2. An empty list simply gets all items appended.
	 */
	protected int insertData(List<?> objs) {
		int count = 0;
		if (objs != null && objs.size() > 0) {
			if (getListAdapter().getCount() > 0) {
				BeanManage d = (BeanManage) getListAdapter().getItem(0);
				for (int i = 0; i < objs.size(); i++) {
					BeanManage s = (BeanManage) objs.get(i);
					if (d.getSeq().equals(s.getSeq())) {
						break;
					} else {
						getListAdapter().insert(s, i);
						count++;
					}
				}
			} else {
				for (int i = 0; i < objs.size(); i++) {
					BeanManage s = (BeanManage) objs.get(i);
					getListAdapter().add(s);
					count++;
				}
			}
			BeanManage lastId = (BeanManage) objs.get(objs.size() - 1);
		}
		return count;
	}

	/**
	 * Clears the old beans, drops the cursor so the next request starts at page one, and installs
	 * a new adapter.
	 */
	protected final void listClear() {
		if (getListAdapter() != null) {
			getListAdapter().clear();
			cursor = null;
			adapter = getAdapter();
			setListAdapter(adapter);
		}
	}

	/**
	 * The footer shows the loading indicator while more pages exist and the end marker otherwise.
	 * objs is emptied after its items are copied into the adapter.
	 */
	protected void setView(List<?> objs) {
		if (showFooter && footerView != null) {
			if (isNext) {
				footerView.findViewById(R.timeline.pageEnd).setVisibility(
						View.INVISIBLE);
				footerView.findViewById(R.timeline.pageFooterLoad)
						.setVisibility(View.VISIBLE);
			} else {
				footerView.findViewById(R.timeline.pageEnd).setVisibility(
						View.VISIBLE);
				footerView.findViewById(R.timeline.pageFooterLoad)
						.setVisibility(View.INVISIBLE);
			}
		}
		int addCount = 0;
		if (objs != null) {
			if (isReload) {
				addCount = insertData(objs);
			} else {
				addData(objs);
			}
			objs.clear();
		}
		if (getView() != null) {
			if (isResumed()) {
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}

			if (isRefresh || isReload) {
				if (getListView() instanceof PullToRefreshListView) {
					((PullToRefreshListView) getListView()).completeRefreshing();
				} else {
					getListAdapter().notifyDataSetChanged();
				}
			}
			// Keeps the same row in view after inserting on top: for example, first visible 5 with
			// addCount 2 selects row 7 at the same offset. At the very top, new items move the
			// selection to addCount + 1 at 100 px so the new rows stay above, and showNewData is
			// called.
			if (isReload && getListAdapter().getCount() > 0) {
				int position = getListView().getFirstVisiblePosition();
				int y = 0;
				if (getListView().getChildAt(0) != null) {
					y = getListView().getChildAt(0).getTop();
				}
				if (position != 0) {
					getListView()
							.setSelectionFromTop(position + addCount, y);
				} else {
					if (addCount != 0) {
						getListView().setSelectionFromTop(addCount + 1, 100);
					}
				}
				if (addCount > 0) {
					showNewData();
				}
			}

			// The flags are reset only when a view exists to show the result.
			isRefresh = false;
			isReload = false;
		}
	}

	protected final void loadNext() {
		if (!isLoading) {
			// The cursor is kept, so readyApi sends it and the next page is fetched.
			if (showFooter)
				footerView.findViewById(R.timeline.pageFooterLoad)
						.setVisibility(View.VISIBLE);
			getData();
		}
	}

	protected final void loadRefresh() {
		if (!isLoading) {
			// The old rows stay until the reply arrives, when the list is cleared and refilled.
			isRefresh = true;
			cursor = null;
			getData();
		}
	}

	protected final void loadNew() {
		if (!isLoading) {
			// readyApi then omits the cursor and setView inserts the result at the top.
			isReload = true;
			getData();
		}
	}

	private void getData() {
		// The initialize call runs when there is no next page yet (first load) or on refresh;
		// next-page loads go straight to the list request.
		if (isGetInitializeData && (!isNext || isRefresh)) {
			getInitializeApi(mInitializeListener);
		} else {
			// 画面から外れている場合はAPIを呼ばない
			if (getActivity() != null) {
				readyApi();
			}
		}
	}

	/**
	 * The list request runs even when the initialize reply yields no bean. On refresh the list is
	 * cleared here, which is why mServerListener skips its own clear when isGetInitializeData is
	 * set.
	 */
	private Api.ServerReturn mInitializeListener = new Api.ServerReturn() {

		@Override
		public void result(int state, JSONObject data, int type) {
			if (getActivity() != null) {
				BeanManage init = json2BeanForInitialize(data);
				if (init != null && getActivity() != null) {
					initializeData = init;
					if (isRefresh) {
						listClear();
						if (showFooter) {
							footerView.findViewById(R.timeline.pageEnd)
									.setVisibility(View.INVISIBLE);
							footerView.findViewById(R.timeline.pageFooterLoad)
									.setVisibility(View.VISIBLE);
						}
					}
					initializeSetting();
				}
				readyApi();
			}

		}
	};

	private void readyApi() {
		// isLoading is cleared only in mServerListener. Clearing isNext here keeps onScroll from
		// asking for the same page again before the reply sets it.
		isLoading = true;
		if (isNext && !isRefresh)
			isNext = false;

		// The old cursor is always removed first, so a reload or first page never carries a stale
		// one.
		mApiParams.remove("cursor");
		if (!isReload && cursor != null) {
			mApiParams.put("cursor", cursor);
		}

		executeApi(mServerListener);
	}

	private Api.ServerReturn mServerListener = new Api.ServerReturn() {

		@Override
		public void result(int state, JSONObject data, int type) {
			if (getActivity() != null) {
				// State 0 is success; any other state shows an error toast for the given type.
				if (state == 0) {
					isLoading = false;
					// Raw JSON hook, called before parsing and before the DataList hook.
					resultData(data);
					DataList<?> dataList = null;
					try {
						dataList = json2Bean(data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A null result, a null item list or the same object as last time counts as no
					// data: the footer is hidden and any refresh animation is stopped.
					if (dataList != null && dataList.getDataList() != null
							&& dataList != ItemListFragment.this.dataList) {
						ItemListFragment.this.dataList = dataList;
						resultData(ItemListFragment.this.dataList);
						// Cleared here only when the initialize listener has not already done it.
						if (isRefresh && !isGetInitializeData) {
							listClear();
						}
						// A reload fetches the newest items, so it keeps the cursor of the pages
						// already appended.
						if (!isReload)
							cursor = ItemListFragment.this.dataList.getCursor();
						// カーソル"0"は次ページなし
						if (cursor != null
								&& !cursor.equals("0"))
							isNext = true;
						else
							isNext = false;
						List<?> list = convertData(ItemListFragment.this.dataList
								.getDataList());
						setView(list);
					} else {
						if (showFooter) {
							footerView.findViewById(R.timeline.pageEnd)
									.setVisibility(View.INVISIBLE);
							footerView.findViewById(R.timeline.pageFooterLoad)
									.setVisibility(View.INVISIBLE);
						}
						setListShown(true);
						if (getListView() instanceof PullToRefreshListView) {
							((PullToRefreshListView) getListView())
									.completeRefreshing();
						}
						isRefresh = false;
						isReload = false;
					}
				} else {
					isLoading = false;
					// After a failure isNext is recomputed from the kept cursor, so scrolling can
					// try the same page again.
					isNext = cursor != null && !cursor.equals("0");
					AppToast.error(getContext(), type).show();
					setListShown(true);
					if (getListView() instanceof PullToRefreshListView) {
						((PullToRefreshListView) getListView())
								.completeRefreshing();
					}
					isRefresh = false;
					isReload = false;
				}
			}
		}
	};

	protected void resultData(JSONObject data) {
	}

	protected abstract DataList<?> json2Bean(JSONObject data) throws JSONException;

	protected void resultData(DataList<?> result) {
	}

	/**
	 * Hook for subclasses to reshape items before display; the default passes them through.
	 */
	protected List<?> convertData(List<?> list) {
		return list;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		try {
			// The platform calls onScroll repeatedly with the same first row; those calls are
			// skipped.
			if (firstVisibleItem == scrollPrevFirstNum || isDetached()) {
				return;
			}
			// Loads the next page within two rows of the end: first 15, visible 8 and count 24
			// give 25 > 24.
			if (!isDetached() && getListView() != null && getListView().getAdapter() != null && firstVisibleItem + visibleItemCount + 2 > getListView().getAdapter().getCount() && isNext) {
				if (isNext && showFooter && !isRefresh) {
					loadNext();
				}
			}
			// Scrolling down hides the go-top control. Scrolling up shows it when more than one
			// row lies below the visible ones, and at the very top both indicators are hidden.
			if (!isDetached() && scrollPrevFirstNum < firstVisibleItem) {
				onScrollToDown();
				if (firstVisibleItem > 0) {
					hideGoTop();
				}
			} else {
				onScrollToUp();
				if (!isDetached() && getListAdapter().getCount() - 1 > firstVisibleItem + visibleItemCount) {
					showGoTop();
					if (firstVisibleItem == 0) {
						hideNewData();
						hideGoTop();
					}
				}
			}
		} catch (java.lang.NullPointerException e) {
			e.printStackTrace();
		}
		// Updated even after a caught exception, so the next call compares against this position.
		scrollPrevFirstNum = firstVisibleItem;
	}

	protected abstract void executeApi(Api.ServerReturn listener);

	protected abstract ArrayAdapter<BeanManage> getAdapter();

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onDestroyView() {
		// The adapter is detached from the dying view but kept in the field, so a rebuilt view
		// reuses its items.
		setListAdapter(null);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (mApiParams != null) {
			mApiParams.clear();
			mApiParams = null;
		}
		initializeData = null;
		if (headerView != null)
			headerView = null;
		if (footerView != null)
			footerView = null;
		if (dataList != null)
			dataList = null;
		if (adapter != null) {
			// The adapter's clear may also release each bean, as the invite adapter's clear does.
			adapter.clear();
			adapter = null;
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public ArrayAdapter<BeanManage> getListAdapter() {
		// Unchecked cast; this returns null after onDestroyView, which is why callers test for
		// null.
		return (ArrayAdapter<BeanManage>) super.getListAdapter();
	}

}
