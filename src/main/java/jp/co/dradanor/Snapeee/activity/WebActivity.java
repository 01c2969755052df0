package jp.co.dradanor.Snapeee.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.main.WithdrawalFragment;
import jp.co.dradanor.Snapeee.api.LogApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppLog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;

public class WebActivity extends AppActivity implements View.OnClickListener {
    /**
     * Extra key for the starting URL; it is read again when the network retry reloads.
     */
    public static final String WEBURL = "webUrl";

	private ConnectivityManager mConnectivityManager;

	private WebView webView;
	private View mLoadingView;
	private View mNodataView;

	private ImageView prevBtn;
	private ImageView nextBtn;
	private ImageView reloadBtn;
	private ImageView browserBtn;

    private RequestQueue mRequestQueue;
    /**
     * Set after the first page finishes, so the link log goes out only once per activity instance.
     */
    private boolean mIsLogSend = false;


	public static void open(Context appContext, String url) {
        // Null or empty URLs never start an activity.
        if (url == null || url.length() == 0) {
            AppToast.makeText(appContext, R.string.web_url_missing).show();
        } else {
            //マーケットのURLであれば市場アプリへ飛ばす
            if (isMarketUrl(url)) {
                Uri uri = Uri.parse(convertMarketUrl(url));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // New-task flag because appContext may be the application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            } else {
                Intent intent = new Intent(appContext, WebActivity.class);
                intent.putExtra(WEBURL, url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

        // The queue is started in onResume and stopped in onPause, and requests tagged with this
        // activity are cancelled in onStop.
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());

        getSupportActionBar().showBackArrow(true);

        mConnectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        setView();
	}

    private void setView() {
        webView = (WebView)findViewById(R.webview.main);
        // 「処理開始」時にWebViewにURLをセット＆表示
        webView.loadUrl(getIntent().getStringExtra(WEBURL));

        // 拡大縮小率の設定
        // 横幅640の場合を100とする
        int window_width = App.WINDOW_WIDTH;
        // Float division keeps the fraction: a width of 640 gives 100, 1080 gives (int)168.75 =
        // 168, and 320 gives 50.
        int siewSize = (int)((float)window_width/640*100);

        // setInitialScale takes a percentage, so 100 means unscaled.
        webView.setInitialScale(siewSize);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //webviewでlocalstorageを有効にする
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // このエレメントをWebViewClientにセット
        // これでページ遷移を上書きする。
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                AppLog.i("URL", url);
                // Returning true stops the WebView from loading the URL itself. A withdrawal link
                // when not logged in is not intercepted here and loads normally.
                if (url.startsWith("http://photo-app.example/withdraw/") && HostUser.isLogin()) {
                    WithdrawalFragment withdrawalFragment = new WithdrawalFragment();
                    StandardActivity.open(getApplicationContext(), withdrawalFragment);
                } else if (isMarketUrl(url)) {
                    //マーケットのURLであれば市場アプリへ飛ばす
                    Uri uri = Uri.parse(convertMarketUrl(url));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    // The default returns false, letting the WebView load the page.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can arrive after onDestroy has nulled webView, so it returns
                // early then.
                if(webView == null) return;
                if(mLoadingView != null) mLoadingView.setVisibility(View.GONE);

                // Buttons mirror the WebView history after every finished page. Reload and browser
                // stay disabled until the first page finishes.
                if (webView.canGoBack()) {
                    prevBtn.setImageResource(R.drawable.web_btn_prev);
                    prevBtn.setClickable(true);
                } else {
                    prevBtn.setImageResource(R.drawable.web_btn_prev_off);
                    prevBtn.setClickable(false);
                }
                if (webView.canGoForward()) {
                    nextBtn.setImageResource(R.drawable.web_btn_next);
                    nextBtn.setClickable(true);
                } else {
                    nextBtn.setImageResource(R.drawable.web_btn_next_off);
                    nextBtn.setClickable(false);
                }
                reloadBtn.setClickable(true);
                browserBtn.setClickable(true);

                // 最初のページ読み込み時のみリンクログを送る
                if (!mIsLogSend) {
                    Params params = new Params();
                    params.put("userseq", HostUser.USERSEQ);
                    // url is the page that finished loading, which can differ from the starting
                    // extra after redirects.
                    params.put("url", url);
                    // リンク種別
                    params.put("link_kbn", "814");
                    LogApi api = new LogApi();
                    api.link(mRequestQueue, params, null);
                    mIsLogSend = true;
                }
            }
        });
        // ローディング＆No Data View
        mLoadingView = findViewById(R.webview.loading);
        mNodataView = findViewById(R.webview.nodata);

        prevBtn = (ImageView) findViewById(R.webview.prevBtn);
        prevBtn.setOnClickListener(this);
        // All four buttons start disabled until onPageFinished enables them.
        prevBtn.setClickable(false);

        nextBtn = (ImageView) findViewById(R.webview.nextBtn);
        nextBtn.setOnClickListener(this);
        nextBtn.setClickable(false);

        reloadBtn = (ImageView) findViewById(R.webview.reloadBtn);
        reloadBtn.setOnClickListener(this);
        reloadBtn.setClickable(false);

        browserBtn = (ImageView) findViewById(R.webview.browserBtn);
        browserBtn.setOnClickListener(this);
        browserBtn.setClickable(false);
    }
    
    @Override
    protected void onResume() {
        super.onResume();

        //ネットワークに接続されていなければエラー表示にする
        NetworkInfo nInfo = mConnectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which also counts as
        // offline.
        if (nInfo == null || !(nInfo.isConnected())) {
            networkError();
        }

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
        // Requests tagged with this activity are cancelled; the queue was already stopped in
        // onPause.
        mRequestQueue.cancelAll(this);
    }

	//ネットワークエラー
	private void networkError() {
        // Hides the WebView and shows the no-data view with a network message. Its retry button
        // checks connectivity again: if still offline it shows an error toast; if online it
        // restores the WebView and loads the intent's URL rather than reloading whatever page was
        // current.
        if(mLoadingView != null) mLoadingView.setVisibility(View.GONE);

        if(mNodataView != null) {
            webView.setVisibility(View.GONE);
            mNodataView.setVisibility(View.VISIBLE);
            ((TextView)mNodataView.findViewById(R.timeline.nodataText)).setText(R.string.error_network_invailable);
            View tapReload = mNodataView.findViewById(R.timeline.tapReloadBtn);
            tapReload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NetworkInfo nInfo = mConnectivityManager.getActiveNetworkInfo();
                    if (nInfo == null || !(nInfo.isConnected())) {
                        AppToast.error(getApplicationContext(), R.string.error_network_invailable).show();
                    } else {
                        webView.setVisibility(View.VISIBLE);
                        mNodataView.setVisibility(View.GONE);
                        // webviewのリロードではなく、最初に渡されたURLを読み込み直す
                        String url = getIntent().getStringExtra(WebActivity.WEBURL);
                        webView.loadUrl(url);
                    }
                }
            });
        }
	}

    private static boolean isMarketUrl(final String url) {
        // Matches the market scheme and the http and https web store app prefixes.
        return (url.startsWith("market://") ||
                url.startsWith("http://play.google.com/store/apps/") ||
                url.startsWith("https://play.google.com/store/apps/"));
    }

    private static String convertMarketUrl(String url) {
        if (url.startsWith("http://play.google.com/store/apps/")) {
            return url.replace("http://play.google.com/store/apps/", "market://");
        }

        if (url.startsWith("https://play.google.com/store/apps/")) {
            return url.replace("https://play.google.com/store/apps/", "market://");
        }
        return url;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks the web history first. The activity's default back handling runs only on
            // the first page, or before the WebView exists.
            if(webView == null || !webView.canGoBack()) {
                return super.onKeyDown(keyCode, event);
            }
            webView.goBack();
            // Returning false reports the key as not consumed; other keys also return false
            // without reaching super.
            return false;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity, since one listener serves all four.
        if (v == prevBtn) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        } else if (v == nextBtn) {
            if (webView.canGoForward()) {
                webView.goForward();
            }
        } else if (v == reloadBtn) {
            webView.reload();
        } else if (v == browserBtn) {
            GoogleAnalyticsUtil.sendEvent("onClick", "WebActivity", "browserBtn", 0);
            // Opens the page currently shown, not the starting URL, in an outside app.
            Uri uri = Uri.parse(webView.getUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // setView runs again after a restore, loading the intent URL afresh and rewiring the
        // WebView client and buttons.
        setView();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Finishes on the action-bar home icon, then still passes the item to super.
            case android.R.id.home:
                // ActionBarのアプリアイコンを押した処理
                finish();
                break;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickHome() {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Teardown runs only when the WebView exists. Loading is stopped before destroy, and
        // nulling webView makes any late onPageFinished return early.
        if(webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
            mConnectivityManager = null;

            prevBtn.setOnClickListener(null);
            prevBtn.setTag(null);
            prevBtn = null;
            nextBtn.setOnClickListener(null);
            nextBtn.setTag(null);
            nextBtn = null;
            reloadBtn.setOnClickListener(null);
            reloadBtn.setTag(null);
            reloadBtn = null;
            browserBtn.setOnClickListener(null);
            browserBtn.setTag(null);
            browserBtn = null;
        }
        super.onDestroy();
    }
}
