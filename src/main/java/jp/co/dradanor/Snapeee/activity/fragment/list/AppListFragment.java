/*
 * Abstract base for the app's list screens. In onCreate it gives each fragment its own Volley
 * request queue and image loader. The queue follows the lifecycle: it starts on resume, stops on
 * pause, and on stop it cancels requests tagged with this fragment. The fragment registers with a
 * hosting AppActivity between attach and detach. It reports screen views to Google Analytics under
 * the name from getScreenName. It sets the action bar title and menu from a stored menu resource
 * id. It turns repeated up/down scroll callbacks into one start event per direction change.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app._ListFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.activity.AppActivity;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.service.NotificationViewService;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapLruCache;
import jp.co.dradanor.Snapeee.view.AppActionbar;

public abstract class AppListFragment extends _ListFragment implements AppActionbar.OnActionbarListener {

	public int screenId = 0;

	/**
	 * Read by onCreateMenu. It stays 0 until setMenu or setMainMenu changes it.
	 */
	private int menuResId = 0;

	/**
	 * Created in onCreate and shared by the image loader, so image fetches pause and resume with
	 * list requests.
	 */
	protected RequestQueue mRequestQueue;

	protected ImageLoader mImageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Volley Setup
		mRequestQueue = Volley.newRequestQueue(getActivity());
		// A new BitmapLruCache per fragment, so cached bitmaps are not shared between list
		// screens.
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());

		setHasOptionsMenu(true);
		// Subclasses override setTitle() to show a fixed title. The default shows the logo.
		setTitle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Initialises the static App state the first time any list view is built.
		if (!App.IS_INITED) {
			App.init(getActivity());
		}

		// ユーザー情報が無い場合、DBより復元します
		if ("".equals(HostUser.USERSEQ)) {
			HostUser.loginByDatabase(getActivity());
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Resets both flags, so the first scroll in either direction after returning fires its
		// start hook again.
		resetScroll();

		// Google Analytics
		GoogleAnalyticsUtil.sendView(getActivity(), getScreenName());
	}

	@Override
	public void onAttach(Activity activity) {
		// アクティビティにフラグメントを登録
		if (activity instanceof AppActivity) {
			((AppActivity) activity).addFragment(this);
		}
		super.onAttach(activity);
	}

	@Override
	public void onResume() {
		// The adapter refresh below assumes the list adapter is already set and is an
		// ArrayAdapter.
		super.onResume();

		// リクエストキューを再開
		if (mRequestQueue != null) {
			mRequestQueue.start();
		}

		((ArrayAdapter) getListAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		// リクエストキューを停止
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onPause();
	}

	@Override
	public void onDetach() {
		// アクティビティからフラグメントを登録解除
		Activity activity = getActivity();
		if (activity instanceof AppActivity) {
			((AppActivity) activity).removeFragment(this);
		}
		super.onDetach();
	}

	@Override
	public void onStop() {
		super.onStop();

		// リクエストキューの破棄
		if (mRequestQueue != null) {
			// Cancels only queued requests whose tag is this fragment instance.
			mRequestQueue.cancelAll(this);
		}

		// Google Analytics
		GoogleAnalyticsUtil.closePage(getActivity());
	}

	protected abstract String getScreenName();

	protected void setTitle() {
		if (getActionBar() != null) {
			getActionBar().setLogo();
		}
	}

	protected final void setTitle(int titleResId) {
		if (getActionBar() != null) {
			getActionBar().setTitle(titleResId);
		}
	}

	protected final void setTitle(String title) {
		if (getActionBar() != null) {
			getActionBar().setTitle(title);
		}
	}

	protected AppActionbar getActionBar() {
		final Activity activity = getActivity();
		// Returns null when the host is not an AppActivity, including before attach and after
		// detach, which is why every caller checks for null.
		return (activity instanceof AppActivity) ? ((AppActivity) activity).getSupportActionBar() : null;
	}

	@Override
	public void onCreateMenu() {
		if (getActionBar() != null) {
			// A hook whose default resets the id to 0. Subclasses override it to call setMenu(id)
			// or setMainMenu before the id is read below.
			setMenu();
			// 999 はデフォルトメニューを示す
			if (this.menuResId == 999) {
				getActionBar().setDefaultMenu();
			} else {
				getActionBar().setMenu(this.menuResId);
			}
		}
	}

	protected void setMenu() {
		setMenu(0);
	}

	protected void setMenu(int menuResId) {
		this.menuResId = menuResId;
	}

	protected void setMainMenu() {
		this.menuResId = 999;
	}


	@Override
	public void onClickHome() {
		Intent intent = new Intent(getContext(), HostActivity.class);
		// CLEAR_TOP removes activities above an existing HostActivity, and SINGLE_TOP reuses that
		// instance instead of creating a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void onClickHeaderNext() {
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes no key events.
		return false;
	}

	public Context getContext() {
		// Returns the application context, not the activity, and null once the fragment is
		// detached.
		return getActivity() != null ? getActivity().getApplicationContext() : null;
	}

	/***********************************************************************************************
	 * スクロール処理
	 **********************************************************************************************/
	private boolean mIsScrollUp = true;
	/**
	 * Both flags start true, so the first scroll in either direction fires its start hook.
	 */
	private boolean mIsScrollDown = true;

	// スクロール状態リセット
	public void resetScroll() {
		mIsScrollUp = true;
		mIsScrollDown = true;
	}

	@Override
	public void showGoTop() {
		// The go-to-top button is suppressed while NotificationViewService reports its view as
		// shown.
		if (!NotificationViewService.isShow(getContext())) {
			super.showGoTop();
		}
	}

	// アップスクロール時コール
	public void onScrollToUp() {
		// Fires only on a direction change. For example, down, down, up calls startScrollToDown
		// once, then startScrollToUp once. A further up does nothing because mIsScrollDown is now
		// false.
		if (mIsScrollDown) {
			startScrollToUp();
		}
		mIsScrollUp = true;
		mIsScrollDown = false;
	}

	// override
	public void startScrollToUp() {
	}

	// ダウンスクロール時コール
	public void onScrollToDown() {
		if (mIsScrollUp) {
			startScrollToDown();
		}
		mIsScrollUp = false;
		mIsScrollDown = true;
	}

	// override
	public void startScrollToDown() {
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

}
