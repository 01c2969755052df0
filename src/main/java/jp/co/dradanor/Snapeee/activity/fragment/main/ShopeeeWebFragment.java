/*
 * Shows the shop's web pages in a WebView and turns in-page "action=" links into app actions. The
 * static factories build a shop URL that carries user, locale, app and referrer query fields and
 * store it under SAVE_URL. onCreate reads it into mUrl, and onCreateView builds the WebView and
 * loads it. Links go three ways: action links pass through parseAction to onClickAction, shop URLs
 * load in place, and everything else opens in WebActivity. A download runs as a chain:
 * paletteCreate, then readUserAllItems (saved to the "items" preference), then the file download,
 * then a page reload. The Volley queue is started in onResume, stopped in onPause and cancelled in
 * onStop.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.AppActivity;
import jp.co.dradanor.Snapeee.activity.ShopeeeActivity;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.ShopeeeTrialDialog;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.ItemApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.ListData;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppLog;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.ItemDownloadUtil;
import jp.co.dradanor.Snapeee.utility.MarketUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.PurchaseUtil;

import org.json.JSONObject;

/**
 * Shopeee（ショップ）画面
 * <p>
 * サーバーのショップページをWebViewで表示します。ページ内の「action=...,itemid=...」形式の
 * リンクはアプリの処理（商品詳細、お試し、ダウンロード等）に置き換えます。
 * </p>
 */
public class ShopeeeWebFragment extends AppFragment {

	/**
	 * Argument key holding the first URL; newInstanceByUrl writes it and onCreate reads it.
	 */
	private static final String SAVE_URL = "save_url";

	/** ショップページのパス（API_PREからの相対） */
	private static final String SHOP_PATH = "shop/";

	// リンクのパラメータ
	private static final String ACTION = "action";
	/**
	 * Keys that parseAction extracts from an action link; each link holds comma-separated
	 * key=value pairs.
	 */
	private static final String ITEMID = "itemid";
	private static final String IMAGE_URL = "image_url";
	private static final String DOWNLOAD_URL = "download_url";
	// アクション
	private static final String ITEM = "item";
	private static final String CATEGORY = "category";
	private static final String TRIAL = "trial";
	private static final String DOWNLOAD = "download";
	private static final String URL = "url";

	/**
	 * mWebView and mProgress exist only between onCreateView and onDestroyView, so callbacks and
	 * public methods check them for null.
	 */
	private WebView mWebView;
	private ProgressBar mProgress;
	private RequestQueue mRequestQueue;
	/** 最初に表示するURL */
	private String mUrl;
	/** 読み込み完了時に履歴を消す */
	private boolean mClearHistory = false;

	/**
	 * ショップのトップを表示するフラグメントを作成します。
	 *
	 * @param from 遷移元（解析用）
	 */
	public static ShopeeeWebFragment newInstance(String from) {
		// The from value is URL-encoded into the query; the page loaded first is the shop top with
		// no mode.
		return newInstanceByUrl(getUrlAddUserinfo(from));
	}

	private static ShopeeeWebFragment newInstanceByUrl(String url) {
		ShopeeeWebFragment fragment = new ShopeeeWebFragment();
		Bundle args = new Bundle();
		args.putString(SAVE_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * ショップのトップを開きます。
	 */
	public static void open(Context context, String from) {
		ShopeeeActivity.open(context, newInstance(from));
	}

	/**
	 * 商品詳細を開きます。
	 */
	public static void openItem(Context context, String itemseq, String from) {
		// getUrlAddUserinfo always ends inside a query, so more parameters are added with "&". A
		// null itemseq becomes an empty value through encode.
		String url = getUrlAddUserinfo(from) + "&mode=detail&itemseq=" + encode(itemseq);
		ShopeeeActivity.open(context, newInstanceByUrl(url));
	}

	/**
	 * 商品グループ（カテゴリ）を開きます。
	 */
	public static void openItemGroup(Context context, String itemGroupId, String from) {
		String url = getUrlAddUserinfo(from) + "&mode=group&item_group_id=" + encode(itemGroupId);
		ShopeeeActivity.open(context, newInstanceByUrl(url));
	}

	/**
	 * ユーザー情報を付けたショップのURLを返します。末尾はクエリなので「&」で続けられます。
	 *
	 * @param from 遷移元（解析用）
	 */
	public static String getUrlAddUserinfo(String from) {
		// Same user and device fields as Api.setLogAnalysisParams, so the shop knows who is buying.
		return Api.API_PRE + SHOP_PATH
				+ "?userseq=" + encode(HostUser.USERSEQ)
				+ "&authtoken=" + encode(HostUser.AUTHTOKEN)
				+ "&country=" + encode(App.COUNTRY)
				+ "&langcd=" + encode(App.LANGUAGE)
				+ "&appid=" + MarketUtil.APP_ANDROID
				+ "&appversion=" + encode(App.VERSION)
				+ "&from=" + encode(from);
	}

	/**
	 * A null value becomes an empty parameter such as "from=" instead of the text "null".
	 */
	private static String encode(String value) {
		if (value == null) return "";
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset that every Java runtime must support, so this branch is not
			// reached in practice.
			throw new RuntimeException(e);
		}
	}

	@Override
	protected String getScreenName() {
		return "Shopeee画面";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each fragment gets its own request queue, and both API calls in the download chain go
		// through it.
		mRequestQueue = Volley.newRequestQueue(getActivity());
		// The fragment has to be created through a factory that sets the arguments. mUrl is kept
		// so that showFirst can reload the top page.
		mUrl = getArguments().getString(SAVE_URL);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		FrameLayout view = new FrameLayout(getActivity());
		mWebView = new WebView(getActivity());
		view.addView(mWebView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mProgress = new ProgressBar(getActivity());
		view.addView(mProgress, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		// 横幅640の場合を100とする
		mWebView.setInitialScale((int) ((float) App.WINDOW_WIDTH / 640 * 100));
		// With the scale set above, a 1080px-wide window gives 1080 / 640 * 100 = 168.75, which is
		// truncated to an initial scale of 168.
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AppLog.i("URL", url);
				// App actions use the same "action=...,itemid=..." links as the event pages.
				int listHead = url.lastIndexOf(ACTION + "=");
				// The last "action=" anywhere in the URL wins, and everything after it is parsed.
				// For example, "...?a=1&action=item,itemid=42" becomes "action=item,itemid=42".
				// This check runs before the shop-prefix check, so shop URLs with such a parameter
				// are also handled as actions.
				if (listHead != -1) {
					onClickAction(parseAction(url.substring(listHead)));
					return true;
				}
				// Shop pages stay in this WebView; any other page opens in the in-app browser.
				if (url.startsWith(Api.API_PRE + SHOP_PATH)) {
					// Returning false lets the WebView load the shop page itself, which keeps it
					// in this view's back history.
					return false;
				}
				// Returning true cancels the load in this WebView after handing the URL to the
				// in-app browser screen.
				WebActivity.open(getContext(), url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Page callbacks can arrive after onDestroyView has cleared mProgress.
				if (mProgress != null) mProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (mProgress != null) mProgress.setVisibility(View.GONE);
				// showFirst: the top page becomes the first history entry.
				if (mClearHistory) {
					// Clearing after the top page finishes leaves it as the only history entry, so
					// canGoBack is false and Back closes the screen.
					view.clearHistory();
					mClearHistory = false;
				}
			}
		});
		mWebView.loadUrl(mUrl);

		return view;
	}

	/**
	 * "action=item,itemid=42" 形式をキーと値に分けます。値の中の「=」はそのまま残します。
	 */
	private HashMap<String, String> parseAction(String link) {
		// Worked example: "key=a=b,flag" gives key -> "a=b", and "flag" is dropped. A value cannot
		// contain a comma, and a repeated key keeps its last value.
		HashMap<String, String> params = new HashMap<String, String>();
		String[] pairs = link.split(",");
		for (String pair : pairs) {
			int eq = pair.indexOf('=');
			// Pairs with no '=', an empty key such as "=x", or an empty value such as "k=" are
			// skipped.
			if (eq > 0 && eq < pair.length() - 1) {
				params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}

	/**
	 * ページ内リンクのアクション
	 */
	private void onClickAction(HashMap<String, String> params) {
		String action = params.get(ACTION);
		String itemId = params.get(ITEMID);
		// A link without an action, or one that arrives after the view is gone, does nothing.
		// Unknown action names fall through every branch below.
		if (action == null || mWebView == null) return;

		// Item and category links reload this same WebView with fresh user fields, using this
		// screen's name as the referrer.
		if (action.equals(ITEM)) {
			// 商品詳細
			mWebView.loadUrl(getUrlAddUserinfo(getScreenName()) + "&mode=detail&itemseq=" + encode(itemId));
		} else if (action.equals(CATEGORY)) {
			// 商品グループ
			mWebView.loadUrl(getUrlAddUserinfo(getScreenName()) + "&mode=group&item_group_id=" + encode(itemId));
		} else if (action.equals(TRIAL)) {
			// お試し（写真に重ねて表示）
			String imageUrl = params.get(IMAGE_URL);
			// A trial link without image_url shows nothing.
			if (imageUrl != null) {
				ShopeeeTrialDialog.create(imageUrl).show(getFragmentManager(), null);
			}
		} else if (action.equals(DOWNLOAD)) {
			// ポイントで取得してダウンロード
			String downloadUrl = params.get(DOWNLOAD_URL);
			// Both the item id and the file URL are required; if either is missing, nothing is
			// bought or downloaded.
			if (itemId != null && downloadUrl != null) {
				itemDownload(itemId, downloadUrl);
			}
		} else if (action.equals(URL)) {
			// For the "url" action, itemid carries the address to open.
			WebActivity.open(getContext(), itemId);
		}
	}

	/**
	 * 商品をパレットに追加（サーバー側でポイント消費）し、ダウンロードします。
	 */
	private void itemDownload(final String itemseq, final String downloadUrl) {
		// This single dialog covers both requests. The failure and detached paths below dismiss
		// it, and otherwise updateItemList does.
		final ProgressDialog pd = AppProgressDialog.show(getActivity());
		final String marketId = String.valueOf(MarketUtil.APP_ANDROID);
		Params params = new Params();
		params.put("userseq", HostUser.USERSEQ);
		params.put("itemseq", itemseq);
		params.put("market_id", marketId);
		new ItemApi().paletteCreate(mRequestQueue, params, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				// A fragment detached while the request was running only closes the dialog.
				if (getActivity() == null) {
					pd.dismiss();
					return;
				}
				// A result code of 0 means the server added the item, so the owned-item list is
				// refreshed before the download starts.
				if (resultCode == 0) {
					updateItemList(pd, downloadUrl);
				} else {
					// 残高不足（810）などの購入エラー：購入エラーの文言とサポートへのメール
					pd.dismiss();
					PurchaseUtil.purchaseSuppurtMail(getActivity(), itemseq, marketId);
				}
			}
		}, getContext());
	}

	/**
	 * 所持アイテム一覧を更新してからダウンロードします。
	 */
	private void updateItemList(final ProgressDialog pd, final String downloadUrl) {
		Params params = new Params();
		params.put("userseq", HostUser.USERSEQ);
		new ItemApi().readUserAllItems(mRequestQueue, params, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				// The dialog closes here on every outcome, before the file download, which
				// ItemDownloadUtil runs on its own.
				pd.dismiss();
				if (getActivity() == null) return;
				// A failed request and an unparsable response both end in the same error toast,
				// with nothing saved.
				ListData listData = (resultCode == 0) ? ListData.newInstance(jsonObj) : null;
				if (listData == null) {
					AppToast.error(getContext(), errorCode).show();
					return;
				}
				// The palette lists an item only when it is in "items" and its folder exists.
				PreferenceUtil.write(getContext(), "items", listData.getEntities());
				// The hosting activity has to be an AppActivity for this cast.
				ItemDownloadUtil.downloadTask((AppActivity) getActivity(), downloadUrl, new ItemDownloadUtil.OnItemDownloadListener() {
					@Override
					public void onDownloadFinish(int result, File file) {
						if (getActivity() == null) return;
						// A result of 0 is success; any other value only shows a generic error.
						if (result == 0) {
							AppToast.makeText(getContext(), R.string.shop_item_download_success).show();
							// ポイント表示と所持状態を更新
							updatePoint();
						} else {
							AppToast.error(getContext()).show();
						}
					}
				});
			}
		});
	}

	/**
	 * ショップのトップへ戻ります。
	 */
	public void showFirst() {
		if (mWebView != null) {
			// The flag has to be set before loadUrl so that the onPageFinished of this very load
			// clears the history.
			mClearHistory = true;
			mWebView.loadUrl(mUrl);
		}
	}

	/**
	 * 表示中のページを読み直し、サーバーのポイント表示を最新にします。
	 */
	public void updatePoint() {
		// Before the view exists (tab not built yet) there is nothing to refresh.
		if (mWebView != null && mWebView.getUrl() != null) {
			// reload only repeats the current page, so it keeps the user's place in the shop.
			mWebView.reload();
		}
	}

	/**
	 * 戻るキー：ページ履歴があれば戻り、無ければ画面を閉じます。
	 */
	public void onBackPressed() {
		// Same rule as dispatchKeyEvent: page history first, and only when it is empty is the
		// activity finished.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else if (getActivity() != null) {
			getActivity().finish();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// In ShopeeeActivity and StandardActivity back goes through the page history first.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
			// Consuming the event stops the host from also handling Back.
			mWebView.goBack();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starting the queue again lets requests that waited during onPause run.
		if (mRequestQueue != null) {
			mRequestQueue.start();
		}
	}

	@Override
	public void onPause() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Only requests tagged with this fragment are cancelled. The callbacks above check
		// getActivity for responses that still arrive.
		mRequestQueue.cancelAll(this);
	}

	@Override
	public void onDestroyView() {
		if (mWebView != null) {
			// The WebView is destroyed before the reference is dropped, so later calls find null
			// and return early.
			mWebView.destroy();
			mWebView = null;
		}
		mProgress = null;
		super.onDestroyView();
	}
}
