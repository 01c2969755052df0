/*
 * Shows the host user's news feed as a pull-to-refresh list under a profile header. It loads the
 * feed through UserApi.newsRead with the user's sequence. Each tapped entry is routed by its news
 * id to a dialog, profile, snap timeline, shop item, tag channel, popup or web page. onCreateView
 * swaps the base list for a PullToRefreshListView that keeps the android.R.id.list id, so later
 * getListView() calls and the cast in refresh() find it. After each load the news cursor is saved
 * to preferences, and on the first load or a refresh the host activity's profile badge is cleared;
 * follow buttons in rows change on screen first and roll back if the request fails.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.SnapeeeChannelActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.NewsPopup;
import jp.co.dradanor.Snapeee.activity.fragment.main.ShopeeeWebFragment;
import jp.co.dradanor.Snapeee.adapter.NewsMainListAdapter;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.NewsMain;
import jp.co.dradanor.Snapeee.bean.NewsMainList;
import jp.co.dradanor.Snapeee.bean.Result;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.service.NotificationViewService;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.view.NewsProfileHeaderView;
import jp.co.dradanor.Snapeee.view.PullToRefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsMainListFragment extends ItemListFragment implements AdapterView.OnItemClickListener {

	// プロフィール画像を選択する
	public static final int RESULT_SETICON = 10;
	
    private NewsProfileHeaderView mHeaderView;
	private NewsMainListAdapter mNewsMainListAdapter;

	// 初回判定
	private boolean mIsFirst = true;

	@Override
	protected String getScreenName() {
		return "メインタブ「お知らせ」";
	}

	@Override
	protected ArrayAdapter<BeanManage> getAdapter() {
		// Created on the first call and reused afterwards, so every call returns the same adapter
		// with the same item click listener.
		if (mNewsMainListAdapter == null) {
			mNewsMainListAdapter = new NewsMainListAdapter(getContext());
		}
		
		// リスナー設定
		mNewsMainListAdapter.setOnItemClickListener(onItemClickListener);
		return mNewsMainListAdapter;
	}

    /**
     * instance
     */
    public static NewsMainListFragment newInstance() {
        NewsMainListFragment fragment = new NewsMainListFragment();
        return fragment;
    }

    /**
     * on Create View
     */
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// The request parameters carry only the host user's sequence and are sent unchanged by
		// executeApi.
		mApiParams = new Params();
		mApiParams.put("userseq", HostUser.USERSEQ);

		// Init FrameBodyManage
		ViewGroup view = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

		// The base layout's list is found only to reach its FrameLayout parent; the replacement
		// takes over its id so list lookups resolve to the new view.
		View lvOld = view.findViewById(android.R.id.list);
		PullToRefreshListView listView = new PullToRefreshListView(getContext());
		listView.setId(android.R.id.list);
		listView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		// Pulltorefresh setting
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshListView listView) {
				// A pull reloads the list and, once the header exists, also reloads the profile
				// image it shows.
				loadRefresh();
				// プロフィール画像も一緒にリフレッシュ
				if (mHeaderView != null) {
					mHeaderView.refresh();
				}
			}
		});

		listView.setDrawSelectorOnTop(false);
		listView.setScrollingCacheEnabled(false);

		// ListViewのdivider修正
		listView.setDivider(getResources().getDrawable(R.drawable.tl_partition_line));
		listView.setDividerHeight(Tool.dp2px(getContext(), 1));
		listView.setFadingEdgeLength(0);

		// ListViewの機能変換
		FrameLayout parent = (FrameLayout) lvOld.getParent();
		// Every child of that parent is removed, not just the old list, so the pull-to-refresh
		// list becomes its only child.
		parent.removeAllViews();
		parent.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return view;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		getListView().setOnItemClickListener(this);
	}

	@Override
	protected void resultData(DataList<?> result) {
		super.resultData(result);
		// The cast relies on json2Bean returning a NewsMainList; its newsCntCursor is written
		// under a fixed preference key on every result.
		PreferenceUtil.write(getContext(), "pre_HostActivity_newsCursor", ((NewsMainList) result).newsCntCursor);

		// The badge is cleared only on the first result after creation or on a refresh, and only
		// under HostActivity; mIsFirst is then reset so later plain loads skip it.
		if ((mIsFirst || isRefresh) && getActivity() instanceof  HostActivity) {
			((HostActivity) getActivity()).deleteProfileBatch();
		}
		mIsFirst = false;
	}

	@Override
	public void setListShown(boolean shown) {
		// Whatever the caller passes, true is forwarded, so calls through this fragment never hide
		// the list.
		super.setListShown(true);
	}

	@Override
	public void setEmptyText(CharSequence text) {
	}

    /**
     * プロフィール画像
     */
    @Override
    protected View getHeaderView() {
    	// Built once with this fragment and the request queue, so the refresh, resume and
    	// icon-result paths all act on this same header.
    	if (mHeaderView == null) {
    		mHeaderView = new NewsProfileHeaderView(getActivity(), this, mRequestQueue);
    	}
		return mHeaderView;
    }

	@Override
	public void startScrollToDown() {
	}

	@Override
	public void onResume() {
		// The header resumes before the base fragment's own resume runs.
		if (mHeaderView != null) {
			mHeaderView.onResume();
		}
		super.onResume();
	}

	@Override
	public void refresh() {
		super.refresh();
		// loadingFromFirst runs after the base refresh; the cast holds because onCreateView
		// installed a PullToRefreshListView under the list id.
		if (getListView() != null) {
			((PullToRefreshListView)getListView()).loadingFromFirst();
		}
	}

	// *********
    // Api
    // *********
    @Override
    protected void executeApi(Api.ServerReturn listener) {
	   	new UserApi().newsRead(mRequestQueue, mApiParams, listener);
    }

	@Override
	protected DataList<?> json2Bean(JSONObject jsonObj) throws JSONException {
		return NewsMainList.newInstance(jsonObj);
	}

	/***
	 * 上位 Fragmentより上げる
	 */
	public void showFirst() {
		if (getListView() != null) {
			// Scrolls to position 0, the header row.
			getListView().setSelection(0);
		}
	}

	/** ******** プロフィール画像変更時にActivityからのリザルト ******* */
	/** プロフィール画像変更 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case RESULT_SETICON:
			// Only the profile icon request code is handled, passed to the header with the
			// original arguments; other codes are dropped.
			mHeaderView.userIconUpdateResult(requestCode, resultCode, data);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header分スキップ
		if (position == 0) {
			// Position 0 is the header, so the adapter index is position minus one: a tap at
			// position 3 reads adapter item 2.
			return;
		}
		// データ０をスキップ
		if (getListAdapter().getCount() == 0) {
			return;
		}
		// 存在チェック
		if (getListAdapter().getCount() > (position - 1)) {
			// 選択アイテムを取得
			NewsMain news = (NewsMain)getListAdapter().getItem(position - 1);
			// The news id picks the destination; ids not listed fall to default and do nothing.
			// Ids 40, 50 and 90 and ids 310 and 320 all open the single snap timeline, the last
			// two after calling actionPoint with 30 and 70.
			switch (news.getNewsId()) {
			// お知らせ
			case 0:
				MainDialog dialog = MainDialog.create(news.getText());
				dialog.show(getFragmentManager(), "daialog");
				break;
			// ユーザープロフィール
			case 10:
				Fragment memberlist = ProfileListFragment.newInstance(news.getUserSeq(), news.isBusinessUser(), news.isBusinessTest());
				StandardActivity.open(getContext(), memberlist);
				break;
			// スナップ
			case 40:
			case 50:
			case 90:
				Fragment singleTL = SingleTimelineListFragment.newInstance(news.getSnapSeq());
				StandardActivity.open(getContext(), singleTL);
				break;
			case 110:
			case 111:
			case 120:
			case 130:
			case 140:
			case 150:
				// These ids open the shop item screen with a fixed source label.
				ShopeeeWebFragment.openItem(getContext(), news.getItemSeq(), "お知らせ画面");
				break;
			// タグ
			case 210:
			case 220:
			case 230:
				// Opens the channel with the constant 1 and the entry's tag sequence.
				SnapeeeChannelActivity.open(getContext(), 1, news.getTagSeq());
				break;
			case 215:
				// Id 215 shows a popup built from the entry's URL as the image and its description
				// as the text.
				String imageUrl = news.getUrl();
				String txt = news.getDescription();
				NewsPopup popup = NewsPopup.newInstance(imageUrl, txt);
				popup.show(getFragmentManager(), "popup");
				break;
			// イベント
			case 310:
			case 320:
				NotificationViewService.actionPoint(getContext(),
						Float.valueOf(30),
						Float.valueOf(70),
						"お知らせ画面:イベントに選ばれた通知をタップした（newId = 310）");
				Fragment singleTL1 = SingleTimelineListFragment.newInstance(news.getSnapSeq());
				StandardActivity.open(getContext(), singleTL1);
				break;
			case 800:
				WebActivity.open(getContext(), news.getLinkUrl());
				break;
			default:
				break;
			}
		}
	}

	private NewsMainListAdapter.OnItemClickListener onItemClickListener = new NewsMainListAdapter.OnItemClickListener() {

		@Override
		public void followBtnOnClick(final NewsMain newsMain, final ImageView followBtn) {
			// The application context is taken once up front so the response callback never calls
			// getContext().
			final Context context = getContext().getApplicationContext();
			// 1.ボタン変更
			mNewsMainListAdapter.changeFollowBtn(followBtn, !newsMain.isFollow());
			followBtn.setClickable(false);

			// 2.パラメータ設定
			Params params = new Params();
			params.put("userseq", HostUser.USERSEQ);
			params.put("target_userseq", newsMain.getUserSeq());
			
			Api.ServerReturn listener = new Api.ServerReturn() {
				
				@Override
				public void result(int resultCode, JSONObject jsonObj, int errorCode) {
					// By the time this runs, the flag has already been flipped at the end of
					// followBtnOnClick, so isFollow() here is the requested state.
					if (resultCode == 0) {
						if (Result.newInstance(jsonObj).value) {
							// 成功の場合
							if (newsMain.isFollow()) {
								NotificationViewService.checkFollowAction(context, newsMain.getUserSeq());
								NotificationViewService.actionPoint(context, Float.valueOf(30), Float.valueOf(70), "ユーザーをフォローした");
								NotificationViewService.open(context, 3000, "ユーザーをフォローした");
							}

						} else {
							// 3.失敗の場合
							AppToast.error(context).show();
							// Rollback: !isFollow() is the state before the tap, so the button
							// shows it again, then the flag is flipped back. Example: tapping an
							// unfollowed user shows followed and sets the flag true; a rejected
							// reply shows unfollowed and sets it false.
							mNewsMainListAdapter.changeFollowBtn(followBtn, !newsMain.isFollow());
							newsMain.setFollow(!newsMain.isFollow() ? true : false);
						}
					} else {

						// Request-level failure gets the same rollback, with the toast built from
						// the error code.
						AppToast.error(context, errorCode).show();
						mNewsMainListAdapter.changeFollowBtn(followBtn, !newsMain.isFollow());
						newsMain.setFollow(!newsMain.isFollow() ? true : false);

					}

					// ボタンtrue
					followBtn.setClickable(true);
				}
			};
			// The flag still holds the state before the tap here, so true means this request is an
			// unfollow.
			if (newsMain.isFollow()) {

				// フォロー解除の場合
				UserApi userApi = new UserApi();
				userApi.followDelete(mRequestQueue, params, listener);
			} else {
				// フォローの場合
				// Google analytics ユーザーフォローした画面,<画面名>,<ユーザーシーケンス>,0
				GoogleAnalyticsUtil.sendEvent("ユーザーフォローした画面", getScreenName(), newsMain.getUserSeq(), 0L);

				// Google analytics 企業公式ユーザーのフォロー,<ユーザー名>,<画面名>,0
				if (newsMain.getUserOfficialKbn() == 1 || newsMain.getUserOfficialKbn() == 2) {
					// The second analytics event is sent only for official categories 1 and 2.
					GoogleAnalyticsUtil.sendEvent("企業公式ユーザーのフォロー", newsMain.getUserName(), getScreenName(), 0L);
				}

				// フォロー実行
				UserApi userApi = new UserApi();
				userApi.followCreate(mRequestQueue, params, listener);
			}
			// 3.フォロー状態を変更
			newsMain.setFollow(newsMain.isFollow() ? false : true);
		}
	};
}
