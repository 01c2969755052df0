/*
 * Runs the main four-tab screen. A TabHost footer and a ViewPager are kept on the same index by
 * TabsAdapter, which serves four fragments built once per onCreate and swaps each footer icon
 * between its on and off image. When started for logout, onCreate only redirects to
 * DummyTimelineActivity. Otherwise it does the once-a-day startup work, builds the tabs, and
 * registers two receivers: one drives an upload progress banner from broadcasts, the other stops
 * NotificationViewService when system dialogs close. Each resume polls a news count for the
 * PROFILE badge and, when stored timestamps allow, refetches recommendation data; a static
 * mActivity lets the static forceLogout and allfInish reach the live instance.
 */
package jp.co.dradanor.Snapeee.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.activity.fragment.list.AppListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.CategoryListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.MainTimelineListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.NewsMainListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.main.ShopeeeWebFragment;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Event;
import jp.co.dradanor.Snapeee.bean.PickupFollowUser;
import jp.co.dradanor.Snapeee.bean.Snap;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.service.InitializeService;
import jp.co.dradanor.Snapeee.service.NotificationViewService;
import jp.co.dradanor.Snapeee.utility.AppAsyncTask;
import jp.co.dradanor.Snapeee.utility.AppLog;
import jp.co.dradanor.Snapeee.utility.GCMUtil;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.GrantpointUtil;
import jp.co.dradanor.Snapeee.utility.LocalImageManager;
import jp.co.dradanor.Snapeee.utility.NotificationUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Utils;
import jp.co.dradanor.Snapeee.view.ScrollViewPagerIndicator;

import org.json.JSONException;
import org.json.JSONObject;

public class HostActivity extends AppActivity {

	public static final String TAG = "HostActivity";
	private static final String APPLICATION_CODE = "YOUR_APPLICATION_CODE";
	/**
	 * Intent extra holding the tab index shown first; onCreate falls back to 0, the TIMELINE tab,
	 * when it is absent.
	 */
	public static final String SAVE_FRISTTAB = "save_firstTab";

	/** ログアウトのフラグ */
	public static final String SAVE_ISLOGOUT = "isLogout";
	private boolean mHideBanner;
	private boolean mHasBanner;
	/** 初回ログインフラグ */
	public static final String SAVE_ISFIRSTLOGIN = "isFirstLogin";

	/**
	 * Written as true under preference_application in every onCreate that does not take the logout
	 * branch.
	 */
	public static final String PRE_OPENED = "isOpened";

	//フラグ管理
	public static final String PRE_SHOW_FIRST_GUIDE = "pre_HostActivity_showGuide";
	public static final String PRE_ISSHOWN_UPDATE_GUIDE = "pre_HostActivity_showUpdateGuide_ver2.5.0";

	public static final String PRE_NEWS_CURSOR = "pre_HostActivity_newsCursor";

	/**
	 * Created in onCreate, started in onResume and stopped in onPause, and handed to every UserApi
	 * call made here.
	 */
	protected RequestQueue mRequestQueue;
	/**
	 * Public static flags; onResume jumps to tab 0 when reloadFlg_timeline is set and then clears
	 * it, and simply clears reloadFlg_profile.
	 */
	public static boolean reloadFlg_timeline = false;
	public static boolean reloadFlg_profile = false;
	private SnapPostReceiver mReceiver;
	private ImageView mSnapPostThumb;
	private RelativeLayout mSnapPostLayout;
	private ImageView mSnapPostBg;
	private ImageView mSnapPostClose, mSnapPostCheck;
	private ProgressBar mSnapPostProgress;
	private TextView mSnapPostText;
	/**
	 * Kept as fields so onDestroy can cancel the upload banner's progress task and completion
	 * task.
	 */
	private AppAsyncTask<Integer, Integer, Boolean> mTask1;
	private AppAsyncTask<Integer, Void, Boolean> mTask2;
	private HomeButtonReceive mHomeButtonReceive;
	/**
	 * Set only outside the logout branch of onCreate. onDestroy clears it only while it still
	 * points at that instance, and forceLogout clears it after finishing, so the static methods do
	 * nothing once it is null.
	 */
	private static HostActivity mActivity;

	private TabHost mTabHost;
	private ViewPager mViewPager;
	private ScrollViewPagerIndicator mViewPagerIndicator;
	/**
	 * Bounds getCount and every loop over footer children, so it has to equal the number of addTab
	 * calls and the length of both icon arrays.
	 */
	public static final int TAB_COUNT = 4;
	private AppListFragment mTimelineFragment;
	private AppListFragment mCategoryFragment;
	private ShopeeeWebFragment mShopeeeFragment;
	private NewsMainListFragment mNewsFragment;
	/**
	 * Both hold epoch milliseconds written after a successful recommendation fetch: the earliest
	 * time for the next fetch, and the time after which a fetch happens regardless.
	 */
	public static final String PRE_NEXTGETTIME = "pre_notificationView_nextGetTime";
	public static final String PRE_UPDATETIME = "pre_notificationView_dataUpdateTime";

	/** タブタイプ */
	public static final int TIMELINE = 0;
	/**
	 * These indexes serve at once as TabHost order, ViewPager position, icon array index and, as
	 * decimal text, the tab tag, so the addTab order in onCreate must follow them.
	 */
	public static final int CATEGORY = 1;
	public static final int SHOPEEE = 2;
	public static final int PROFILE = 3;

	/** タブアイコン */
	public static final int[] TAB_ICON_ON = {
			R.drawable.main_tab_timeline_on, R.drawable.main_tab_event_on,
			R.drawable.main_tab_shopeee_on, R.drawable.main_tab_profile_on };
	/**
	 * Indexed by tab index; onTabChanged sets the ON drawable on the selected tab and the OFF
	 * drawable on each other one.
	 */
	public static final int[] TAB_ICON_OFF = {
			R.drawable.main_tab_timeline_off, R.drawable.main_tab_event_off,
			R.drawable.main_tab_shopeee_off, R.drawable.main_tab_profile_off };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tabs);
		mRequestQueue = Volley.newRequestQueue(this);

		/** ActionBar */
		getSupportActionBar().setLogo();
		NotificationUtil.deleteIcon(this, 1000);

		mAllowChangeMenuFromFragment = false;
		getSupportActionBar().setDefaultMenu();

		// The logout branch finishes straight away, so none of the tabs, receivers or mActivity
		// below are set up for that instance.
		if (getIntent().getBooleanExtra("isLogout", false)) {
			// 確実にログアウトし、ログイン画面へ遷移
			Intent intent = new Intent(this, DummyTimelineActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();

		} else {

			mActivity = this;
			PreferenceUtil.write(HostActivity.this, "preference_application",
					PRE_OPENED, true);

			// --------------------------------------------------------------
			if (isDayFirstStart()) {
				// その日の初回起動の場合
				// アカウント登録翌日の場合はGAイベントを送信
				checkRepeat();
				// 端末に残っている画像をクリア
				LocalImageManager
						.deleteAll(HostActivity.this.getApplicationContext());
				// Runs only on a day's first start, after local images are deleted, and starts the
				// service through the application context rather than this activity.
				Intent intent = new Intent(HostActivity.this
						.getApplicationContext(), InitializeService.class);
				HostActivity.this.getApplicationContext().startService(intent);
			}
			// --------------------------------------------------------------

			createFragment();

			mTabHost = (TabHost) findViewById(android.R.id.tabhost);
			mTabHost.setup();

			mViewPager = (ViewPager) findViewById(R.id.pager);

			// The constructor registers the adapter as page change and tab change listener,
			// linking the two widgets before any tab exists.
			TabsAdapter tabsAdapter = new TabsAdapter(this,
					getSupportFragmentManager(), mTabHost, mViewPager);

			mViewPager.setAdapter(tabsAdapter);

			// Adding in index order makes each tab's tag equal to its index, which onTabChanged
			// parses back with Integer.valueOf.
			tabsAdapter.addTab(setIndicator(TIMELINE));
			tabsAdapter.addTab(setIndicator(CATEGORY));
			tabsAdapter.addTab(setIndicator(SHOPEEE));
			tabsAdapter.addTab(setIndicator(PROFILE));
			// Must follow all four addTab calls because it fetches each footer child by index and
			// calls setTag on it; called earlier, it would find no child and throw.
			tabsAdapter.setOnclickListener();

			mViewPagerIndicator = (ScrollViewPagerIndicator) findViewById(R.id.indicator);
			mViewPagerIndicator.setCount(TAB_COUNT);

			int first_tab = getIntent().getIntExtra(SAVE_FRISTTAB, 0);
			// Setting the tab that is already current raises no change event. So when first_tab
			// already is current, as with the default 0, onTabChanged is called directly to paint
			// the icons, title and badge state.
			if (mTabHost.getCurrentTab() != first_tab) {
				mTabHost.setCurrentTab(first_tab);
			} else {
				tabsAdapter.onTabChanged(String.valueOf(first_tab));
			}

			GrantpointUtil.check(HostActivity.this);

			/** Post Layout */
			mSnapPostLayout = (RelativeLayout) findViewById(R.host.SnapPostLayout);
			// Hidden until the first upload broadcast; hideSnapPostLayout later fades it out
			// instead of setting it GONE again.
			mSnapPostLayout.setVisibility(View.GONE);
			mSnapPostBg = (ImageView) findViewById(R.host.SnapPostBg);
			mSnapPostClose = (ImageView) findViewById(R.host.SnapPostClose);
			mSnapPostProgress = (ProgressBar) findViewById(R.host.SnapPostIndicator);
			mSnapPostThumb = (ImageView) findViewById(R.host.SnapPostThumb);
			mSnapPostCheck = (ImageView) findViewById(R.host.SnapPostCheck);
			mSnapPostText = (TextView) findViewById(R.host.SnapPostText);
			mSnapPostClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					hideSnapPostLayout();
				}
			});
			/** Registor receiver */
			mReceiver = new SnapPostReceiver();
			// Broadcasts with this action drive SnapPostReceiver; both receivers registered here
			// are unregistered in onDestroy.
			IntentFilter filter = new IntentFilter("SnapPostService_snapPost");
			registerReceiver(mReceiver, filter);

			// Home Button
			mHomeButtonReceive = new HomeButtonReceive();
			IntentFilter iFilter = new IntentFilter();
			// The system sends this action when system dialogs close, for example on a home button
			// press, which HomeButtonReceive reacts to.
			iFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			registerReceiver(mHomeButtonReceive, iFilter);

			// ポイント報酬通知
			NotificationViewService.initialize();
			NotificationViewService.actionPointByOpen(getApplicationContext());

			// GCM アクションが起動した場合
			Intent parentIntent = getIntent();
			// When opened from a push message, the action id (default -1) and content pick a
			// follow-up screen. A null intent from GCMUtil means nothing extra is started;
			// otherwise the flag is passed on to that screen.
			if (parentIntent.getBooleanExtra("save_openByGCM", false)) {
				int actionId = parentIntent.getIntExtra("action_id", -1);
				String content = parentIntent.getStringExtra("content");
				Intent intent = GCMUtil.openScreenByGcm(
						getApplicationContext(), actionId, content);
				if (intent != null) {
					intent.putExtra("save_openByGCM", true);
					startActivity(intent);
				}
			}

		}
	}

	/**
	 * Restarts the queue stopped in onPause before the two API calls below use it.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mRequestQueue != null) {
			mRequestQueue.start();
		}
		//お知らせのバッチ更新
		getNewsCnt();
		
		// 次へのデータを再取得
		getPickupFollowUserData();

		// Position 3 is PROFILE; with a non-empty HostUser.USER_ID the action bar shows it as a
		// title, otherwise the logo.
		if (mViewPager.getCurrentItem() == 3 && HostUser.USER_ID != null
				&& HostUser.USER_ID.length() != 0) {
			getSupportActionBar().setTitle("ID：" + HostUser.USER_ID);
		}else {
			getSupportActionBar().setLogo();
		}

		if (reloadFlg_timeline) {
			// タイムライン更新
			mTabHost.setCurrentTab(0);
			reloadFlg_timeline = false;
		}

		if (reloadFlg_profile) {
			reloadFlg_profile = false;
		}

	}

	/**
	 * Requests the count of unread news since the stored cursor and puts it on the PROFILE badge;
	 * without a stored cursor no request is made at all.
	 */
	private void getNewsCnt(){
		//make an API call
		final String cursor = PreferenceUtil.read(getApplicationContext(), PRE_NEWS_CURSOR);
		
		if(!Utils.isEmpty(cursor)){
			Params param = new Params();
			param.put("userseq", HostUser.USERSEQ);
			param.put("cursor", cursor);
			
			UserApi API = new UserApi();
			
			API.newsReadCntSummary(mRequestQueue, param, new Api.ServerReturn() {
				@Override
				public void result(int resultCode, JSONObject jsonObj, int errorCode) {
					if (resultCode == 0) {
						int cnt = 0;
						String new_cursor = null;
						try {
							// Both keys are read before anything is saved, so a response missing
							// either one throws JSONException and leaves the stored cursor and
							// badge unchanged.
							new_cursor = jsonObj.getString("cursor");
							cnt = jsonObj.getInt("summary_cnt");
							
							PreferenceUtil.write(getApplicationContext(), PRE_NEWS_CURSOR, new_cursor);
							
							// A count of 0 only advances the cursor and does not hide a badge
							// already showing; that is left to deleteProfileBatch. Example:
							// summary_cnt 3 shows "3" on the PROFILE tab.
							if(cnt >= 1){
								TextView tv = getBatchView(PROFILE);
								if(tv != null){
									tv.setVisibility(View.VISIBLE);
									tv.setText(String.valueOf(cnt));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Hides the PROFILE badge; called when the already-selected PROFILE tab or the home action is
	 * used while the badge shows.
	 */
	public void deleteProfileBatch(){
		TextView tv = getBatchView(PROFILE);
		if(tv != null){
			tv.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns the badge TextView of the PROFILE footer tab, or null when mTabHost, the child or
	 * the view is missing; below API 14 the child index is doubled, so PROFILE maps to child 6.
	 */
	private TextView getBatchView(int position){
		TextView tv = null;
		if (null != mTabHost) {
			View view;
			if (Build.VERSION.SDK_INT >= 14) {
				view = mTabHost.getTabWidget().getChildAt(PROFILE);
			} else {
				view = mTabHost.getTabWidget().getChildAt(PROFILE * 2);
			}
			if (view != null) {
				tv = (TextView) view.findViewById(R.id.tabNewBatch);
			}
		}
		return tv;
	}
	
	/**
	 * Built once per onCreate; TabsAdapter.getItem returns these same instances, and onClickHome
	 * and onClick cast the first two to their concrete list classes.
	 */
	private void createFragment() {
		mTimelineFragment = MainTimelineListFragment.newInstance();
		mCategoryFragment = CategoryListFragment.newInstance();
		mShopeeeFragment = ShopeeeWebFragment.newInstance("メイン画面のタブ内");
		mNewsFragment = NewsMainListFragment.newInstance();

	}

	/**
	 * Inflates a footer view and returns a spec tagged with the index as text, e.g. "2". Index 2
	 * starts with its badge shown when the pre_initialize_newItem_show preference is true;
	 * onTabChanged clears it when that tab is selected.
	 */
	private TabHost.TabSpec setIndicator(int i) {
		View view = LayoutInflater.from(mTabHost.getContext()).inflate(
				R.layout.tab_widget_view, null);
		String text = String.valueOf(i);

		if(i == 2){
			if(PreferenceUtil.readBoolean(getApplicationContext(), 
					"pre_initialize_newItem_show")){
				view.findViewById(R.id.tabNewBatch).setVisibility(View.VISIBLE);
			}
		}

		return mTabHost.newTabSpec(text).setIndicator(view);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mTabHost != null) {
			outState.putString("tab", mTabHost.getCurrentTabTag());
		}
	}

	/**
	 * True when no date is stored, or when the stored month or day differs from App.MONTH or
	 * App.DAY; the year is not compared. Example: a stored value whose day part differs from
	 * App.DAY gives true.
	 */
	private boolean isDayFirstStart() {
		boolean result = false;
		final String lastDate = PreferenceUtil.read(
				this.getApplicationContext(),
				"InitializeService_lastDete");
		if (lastDate != null) {
			// 「月/日」の形で入っている日付を分割
			final String[] tempDate = lastDate.split("/");
			if (App.MONTH != Integer.parseInt(tempDate[0])
					|| App.DAY != Integer.parseInt(tempDate[1])) {
				result = true;
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Does nothing when no instance is registered. Otherwise it shows a dialog on the live
	 * instance. Button number 100 deletes local images, logs HostUser out, opens
	 * DummyTimelineActivity with CLEAR_TOP and SINGLE_TOP, finishes, and clears mActivity.
	 */
	public static void forceLogout(int message) {
		if (mActivity == null) {
			return;
		}
		MainDialog dialog = MainDialog.create(HostActivity.mActivity,
				R.string.check, R.string.withdrawal_finish);
		dialog.setOnDialogListener(new MainDialog.OnDialogListener() {

			@Override
			public void onClickDialogBtn(int btnNum) {
				if (btnNum == 100) {
					LocalImageManager.deleteAll(mActivity);
					HostUser.logout(mActivity.getApplicationContext());
					Intent intent = new Intent(
							HostActivity.mActivity,
							DummyTimelineActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					HostActivity.mActivity.startActivity(intent);
					HostActivity.mActivity.finish();
					HostActivity.mActivity = null;
				}
			}
		});
		// With cancel turned off, the back key and outside touches cannot dismiss the dialog; only
		// its buttons close it.
		dialog.setCancelable(false);
		dialog.show(mActivity.getSupportFragmentManager(), null);
	}

	/**
	 * Sends the whole task to the background; with flg false, the Android call only acts when this
	 * activity is the task root.
	 */
	public static void allfInish(boolean flg) {
		if (mActivity == null) {
			return;
		}
		mActivity.moveTaskToBack(flg);
	}

	/**
	 * Returns the current tab's fragment to its start through showFirst. On PROFILE it also
	 * refreshes the news list and hides the badge when the badge is showing; onClick applies the
	 * same rules to a re-tapped tab.
	 */
	@Override
	public void onClickHome() {

		switch (mTabHost.getCurrentTab()) {
		case TIMELINE:
			((MainTimelineListFragment) mTimelineFragment).showFirst();
			break;
		case CATEGORY:
			((CategoryListFragment) mCategoryFragment).showFirst();
			break;
		case SHOPEEE:
			mShopeeeFragment.showFirst();
			break;
		case PROFILE:
			mNewsFragment.showFirst();
			View view = getBatchView(PROFILE);
			if(view != null && view.getVisibility() == View.VISIBLE){
				mNewsFragment.refresh();
				deleteProfileBatch();
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		// Stopping the queue holds pending requests until onResume starts it again.
		super.onPause();
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
	}

	/** 送信後の表示を終了処理 */
	private void hideSnapPostLayout() {
		// The null-animation check stops a fade that is running or finished from restarting;
		// SnapPostReceiver clears the animation before showing the banner again.
		if (mSnapPostLayout != null && mSnapPostLayout.getAnimation() == null) {
			AlphaAnimation anime = new AlphaAnimation(1, 0);
			anime.setDuration(500);
			// fillAfter keeps the layout at alpha 0 after 500 ms while it stays VISIBLE. That is
			// why its click listener is removed and clicks are turned off right below.
			anime.setFillAfter(true);
			mSnapPostLayout.startAnimation(anime);
			mSnapPostLayout.setOnClickListener(null);
			mSnapPostLayout.setClickable(false);
		}
	}

	/**
	 * Deletes the last-open preference and stops NotificationViewService first. The rest is torn
	 * down inside try blocks, so one failed unregister cannot skip the remaining cleanup or
	 * super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
		PreferenceUtil.delete(getApplicationContext(),
				"pre_app_lastOpenTime");
		stopService(new Intent(this, NotificationViewService.class));
		// unregisterReceiver throws for a receiver that was never registered, as after the logout
		// branch of onCreate, so the exception is swallowed here.
		try {
			unregisterReceiver(mHomeButtonReceive);
		} catch (Exception e) {

		}
		try {
			LocalImageManager.deleteTopName(this, "onetime_");
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
				mReceiver = null;
			}

			if (mTabHost != null) {
				mTabHost.clearAllTabs();
				mTabHost = null;
			}

			if (mViewPager != null) {
				mViewPager.setAdapter(null);
				mViewPager = null;
			}

			if (mTask1 != null) {
				mTask1.cancel(true);
				mTask1 = null;
			}
			if (mTask2 != null) {
				mTask2.cancel(true);
				mTask2 = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mTimelineFragment = null;
		mCategoryFragment = null;
		mShopeeeFragment = null;
		mNewsFragment = null;
		// Clears the static handle only when it is this instance, so a newer HostActivity
		// registered meanwhile keeps its reference.
		if (mActivity == this) {
			mActivity = null;
		}

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results for request code 10001 are passed on to the fragment on the SHOPEEE tab; others
		// go only to the superclass.
		if (requestCode == 10001) {
			mShopeeeFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the SHOPEEE tab the back key is always consumed and handed to that fragment; other
		// tabs and other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			switch (mTabHost.getCurrentTab()) {
			case SHOPEEE:
				mShopeeeFragment.onBackPressed();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Drives the upload banner from broadcasts whose int extra is 0 to start, 1 for success with
	 * the result JSON, and 2 for failure. The three fields carry the outcome of later broadcasts
	 * into the progress task that action 0 starts.
	 */
	private class SnapPostReceiver extends BroadcastReceiver {

		/** SnapPost成功フラグ */
		private boolean isPostSuccess = false;
		/** SnapPost失敗フラグ */
		private boolean isPostFaild = false;
		/** SnapPostしたSNAPデータ */
		private Snap postSnap = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Business users and business testers get no banner; every broadcast is ignored for
			// them.
			if (!HostUser.IS_BUSINESSUSER && !HostUser.IS_BUSINESSTEST) {
				if (mSnapPostLayout != null && mSnapPostClose != null
						&& mSnapPostThumb != null && mSnapPostCheck != null
						&& mSnapPostText != null && mSnapPostProgress != null) {

					// Every broadcast, whatever its action, first resets the banner to its
					// in-progress look: animation cleared, progress shown, close and check hidden,
					// stored thumbnail and loading text set.
					mSnapPostLayout.setAnimation(null);
					mSnapPostLayout.setClickable(true);
					mSnapPostBg.setImageResource(R.drawable.post_indicator_bg);
					mSnapPostProgress.setVisibility(View.VISIBLE);
					mSnapPostClose.setVisibility(View.GONE);
					mSnapPostCheck.setVisibility(View.GONE);

					mSnapPostThumb.setImageBitmap(LocalImageManager.get(
							getApplicationContext(),
							"post_image_thumb"));
					mSnapPostText.setText(R.string.loading_send);

					final int action = intent.getIntExtra(
							"Bcas_SnapPostService_param", 0);

					switch (action) {
					case 0:
						// Post開始 / 画像読込み開始 / dialog Show
						// プログレス処理＆画像に対してプログレスエフェクトを実装
						isPostSuccess = false;
						// Resetting all three fields stops an earlier upload's outcome from ending
						// this one's progress early.
						isPostFaild = false;
						postSnap = null;

						mTask1 = new AppAsyncTask<Integer, Integer, Boolean>() {

							@Override
							protected void onPreExecute() {
								mSnapPostLayout.setVisibility(View.VISIBLE);
							}

							@Override
							protected Boolean doInBackground(Integer... params) {
								// Sleeps 50 ms per step, so the bar reaches 80 after about four
								// seconds. It then holds until action 1 sets isPostSuccess and
								// climbs to 100 in about one more second; failure or an interrupt
								// returns false.
								for (int i = 0; i <= 100; i++) {
									// それっぽい感じで暫くプログレスがループし
									// 送信完了を検知できたらバーの表示を終了し、width100%を設定する

									try {
										// 画面にすぐ終わり過ぎる感を出さないように休ませる
										Thread.sleep(50);
									} catch (InterruptedException e) {
										e.printStackTrace();
										return false;
									}
									// 80%を超えたらPOST送信完了を待ち、
									// 完了を検知した場合は残りのバーを表示させる
									if (i > 80 && !isPostSuccess) {
										// Example: at i = 81 without success, i drops to 80 and
										// the loop increment brings it back to 81. Nothing is
										// published, so the bar stays at 80, rechecked every 50 ms
										// until success or failure.
										i--;
									} else {
										// 進捗を反映
										publishProgress(i);
									}
									
									//FAILデリゲートを受け取った場合
									if(isPostFaild){
										// Checked on every step, including while holding at 80, so
										// action 2 ends the task within one sleep.
										return false;
									}
								}
								return true;
							}

							@Override
							protected void onProgressUpdate(
									Integer... progress) {
								mSnapPostProgress.setProgress(progress[0]);
							}

							@Override
							protected void onPostExecute(Boolean result) {
								// false (failure or interrupt) just fades the banner; true
								// switches it to its finished state.
								if(!result){
									//表示を終了
									hideSnapPostLayout();
								}else{
								
									mTask2 = new AppAsyncTask<Integer, Void, Boolean>() {
										// 完了画面を暫くスリープ後、終了
										@Override
										protected Boolean doInBackground(
												Integer... params) {
											try {
												// The finished banner stays for ten seconds before
												// this task fades it, unless the close button or a
												// genre tap hides it first.
												Thread.sleep(10000);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											return null;
										}
	
										@Override
										protected void onPostExecute(Boolean res) {
											super.onPostExecute(res);
											hideSnapPostLayout();
										}
									};
									mTask2.run();
		
									// The uploaded Snap, parsed in action 1, is handed to the
									// timeline list when both exist.
									if (mTimelineFragment != null
											&& postSnap != null) {
										((MainTimelineListFragment) mTimelineFragment)
												.setPostData(postSnap);
									}
	
									mSnapPostClose.setVisibility(View.VISIBLE);
									mSnapPostCheck.setVisibility(View.VISIBLE);
	
									String sendFinishText = getString(R.string.camera_post_success);
	
									if (postSnap != null
											&& postSnap.getCategories() != null
											&& postSnap.getCategories().size() > 0) {
										final Event cat = postSnap
												.getCategories().get(0);
										// When the Snap has categories, the first one's name
										// replaces {{genre}} in the appended line. Tapping the
										// banner then opens SnapeeeChannelActivity with that
										// category's tagseq and fades the banner.
										sendFinishText = sendFinishText
												+ "\n"
												+ getString(R.string.see_everyone_genre_snaps);
	
										sendFinishText = sendFinishText
												.replace("{{genre}}",
														cat.getName());
										mSnapPostLayout
												.setOnClickListener(new View.OnClickListener() {
	
													@Override
													public void onClick(
															View v) {
														SnapeeeChannelActivity
																.open(getApplicationContext(),
																		0,
																		cat.getTagseq());
														hideSnapPostLayout();
													}
												});
									}
	
									mSnapPostText.setText(sendFinishText);
									mSnapPostProgress.setVisibility(View.GONE);

								}
							}
						};
						mTask1.run();
						break;
					case 1:
						// Success only sets the flag the running task polls; a non-empty result
						// string is parsed into postSnap for the finished banner.
						isPostSuccess = true;
						final String httpResult = intent
								.getStringExtra("Bcas_SnapPostService_result");
						if (Utils.isNotEmpty(httpResult)) {
							postSnap = Snap.newInstance(httpResult);
						}
						break;
					case 2:
						// Ends the running task at its next check.
						isPostFaild = true;
						break;
					default:
						break;
					}
				}
			}

		}
	}

	// フッターのクリック処理
	public class TabsAdapter extends FragmentPagerAdapter implements
			View.OnClickListener, TabHost.OnTabChangeListener,
			ViewPager.OnPageChangeListener {
		private final Context context;
		private final ViewPager viewPager;

		/**
		 * Keeps TabHost and ViewPager in step. Tab changes move the pager in onTabChanged, page
		 * selections set the tab in onPageSelected, and footer taps go through onClick.
		 */
		public TabsAdapter(Context context, FragmentManager fm,
				TabHost tabHost, ViewPager viewPager) {
			super(fm);
			this.context = context;
			this.viewPager = viewPager;
			this.viewPager.setAdapter(this);
			this.viewPager.setOnPageChangeListener(this);

			tabHost.setOnTabChangedListener(this);
		}

		/**
		 * Each tab gets an empty view from DummyTabFactory, since TabHost needs content for every
		 * tab while the visible pages come from the ViewPager.
		 */
		public void addTab(TabHost.TabSpec tabSpec) {
			tabSpec.setContent(new DummyTabFactory(context));
			mTabHost.addTab(tabSpec);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return TAB_COUNT;
		}

		/**
		 * Moves the pager to the current tab, then for each footer child picks the on or off icon
		 * and moves the indicator. When the selected tab's badge is showing, it clears and saves
		 * false for SHOPEEE, or refreshes the news list for PROFILE. Example: tag "3" gives
		 * selectedTab 3, so only child 3 gets TAB_ICON_ON[3].
		 */
		@Override
		public void onTabChanged(String text) {
			int position = mTabHost.getCurrentTab();
			viewPager.setCurrentItem(position);
			int selectedTab = Integer.valueOf(text);

			for (int i = 0; i< TAB_COUNT; i++){
				View view;
				if (Build.VERSION.SDK_INT >= 14) {
					view = mTabHost.getTabWidget().getChildAt(i);
				} else {
					view = mTabHost.getTabWidget().getChildAt((i * 2));
				}

				if (view != null) {
					ImageView icon = (ImageView) view.findViewById(R.id.tabIcon);
					TextView newBatch = (TextView) view.findViewById(R.id.tabNewBatch);

					int iconId;
					if (i == selectedTab) {
						iconId = TAB_ICON_ON[i];
						if(newBatch.getVisibility() == View.VISIBLE){
							switch(selectedTab){
							case SHOPEEE:
								newBatch.setVisibility(View.GONE);
								PreferenceUtil.write(context, "pre_initialize_newItem_show", false);
								break;
							case PROFILE:
								if(mNewsFragment != null){
									mNewsFragment.refresh();
								}
								break;
							}
						}
					} else {
						iconId = TAB_ICON_OFF[i];
					}
					icon.setImageResource(iconId);
					if(mViewPagerIndicator != null){
						mViewPagerIndicator.setCurrentPosition(position);
					}
				}
			}



			// マイページはIDを表示する
			if (selectedTab == PROFILE && HostUser.USER_ID != null
					&& HostUser.USER_ID.length() != 0) {
				getSupportActionBar().setTitle("ID：" + HostUser.USER_ID);
			}else {
				getSupportActionBar().setLogo();
			}
			// Calls updatePoint on that fragment each time its tab is selected.
			if(selectedTab == SHOPEEE){
				mShopeeeFragment.updatePoint();
			}
			
			NotificationViewService.open(getApplicationContext(), 5000, true, "メイン画面でタブを変更した");
		}
		
		/**
		 * Returns the instances built in createFragment; a position outside 0 to 3 gets null.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch (position) {
			case TIMELINE:
				fragment = mTimelineFragment;
				break;
			case CATEGORY:
				fragment = mCategoryFragment;
				break;
			case SHOPEEE:
				fragment = mShopeeeFragment;
				break;
			case PROFILE:
				fragment = mNewsFragment;
				break;
			}

			return fragment;
		}

		/**
		 * Skipping the superclass for SHOPEEE keeps its fragment attached when the pager drops
		 * that page, so its view is not torn down; other pages are destroyed normally.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (position != SHOPEEE) {
				super.destroyItem(container, position, object);
			}
		}

		class DummyTabFactory implements TabHost.TabContentFactory {

			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		/**
		 * These three callbacks forward to the indicator only above API 11; onTabChanged still
		 * sets its position on every version.
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if (Build.VERSION.SDK_INT > 11) {
				mViewPagerIndicator.onPageScrolled(position, positionOffset,
						positionOffsetPixels);
			}
		}

		/**
		 * A swipe selects the matching footer tab, which in turn runs onTabChanged for icons and
		 * title.
		 */
		@Override
		public void onPageSelected(int position) {
			mTabHost.setCurrentTab(position);
			if (Build.VERSION.SDK_INT > 11) {
				mViewPagerIndicator.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (Build.VERSION.SDK_INT > 11) {
				mViewPagerIndicator.onPageScrollStateChanged(state);
			}
		}

		/**
		 * Tags each footer child with its index and sets this adapter as its click listener, so
		 * footer taps reach onClick.
		 */
		public void setOnclickListener() {
			for (int i = 0; i < TAB_COUNT; i++) {
				View view;
				if (Build.VERSION.SDK_INT >= 14) {
					view = mTabHost.getTabWidget().getChildAt(i);
				} else {
					view = mTabHost.getTabWidget().getChildAt((i * 2));
				}
				view.setTag(i);
				view.setOnClickListener(this);
			}
		}

		/**
		 * A tap on another tab switches to it; a tap on the current tab returns it to its start,
		 * with the same PROFILE badge handling as onClickHome.
		 */
		@Override
		public void onClick(View v) {
			int i = (Integer) v.getTag();

			if (mTabHost.getCurrentTab() != i) {
				mTabHost.setCurrentTab(i);
			} else {
				// 選択中のタブを再度タップした場合は先頭へ戻す
				switch (i) {
				case TIMELINE:
					((MainTimelineListFragment) mTimelineFragment).showFirst();
					break;
				case CATEGORY:
					((CategoryListFragment) mCategoryFragment).showFirst();
					break;
				case SHOPEEE:
					mShopeeeFragment.showFirst();
					break;
				case PROFILE:
					mNewsFragment.showFirst();
					View view = getBatchView(PROFILE);
					if(view != null && view.getVisibility() == View.VISIBLE){
						mNewsFragment.refresh();
						deleteProfileBatch();
					}
					break;
				}
			}

		}

	}

	/**
	 * Cancels queued requests whose tag is this activity.
	 */
	@Override
	protected void onStop() {
		mRequestQueue.cancelAll(this);
		super.onStop();
	}

	/*
	 * 次へタブに表示されるレコメンドデータの取得
	 */
	private void getPickupFollowUserData() {
		// Both times come from preferences written after the last successful fetch.
		final long nextGetTime = PreferenceUtil.readLong(
				getApplicationContext(), HostActivity.PRE_NEXTGETTIME);
		final long updateTime = PreferenceUtil.readLong(
				getApplicationContext(), HostActivity.PRE_UPDATETIME);
		final long currentTime = System.currentTimeMillis();

		final boolean update = updateTime < currentTime;

		// Waits only when updateTime is still ahead and nextGetTime is set and ahead; otherwise it
		// fetches. Example: a fetch when HostUser.IS_WAKABA_USER is false sets both 24 hours
		// ahead, so a resume 2 hours later waits. When it is true, nextGetTime is 6 hours ahead,
		// so a resume 7 hours later fetches while updateTime is still ahead.
		if (!update && nextGetTime > 0 && nextGetTime > currentTime) {
			// Remaining wait in whole minutes, truncated: 150 seconds left gives 2.
			final long time = (nextGetTime - System.currentTimeMillis()) / 1000 / 60;
			final String msg = "待ち時間中：残り" + time + "分";
			AppLog.i("オススメユーザーの通知", msg);
			AppLog.showToast(msg);
		} else {
			AppLog.i("オススメユーザーの通知", "レコメンドデータ取得開始");
			AppLog.showToast("レコメンドデータ取得開始");
			// 次へタブに表示出来るレコメンドデータがある場合は保存
			// 若葉ユーザーは6時間、それ以外は24時間待ち
			Params params = new Params();
			params.put("userseq", HostUser.USERSEQ);

			UserApi api = new UserApi();
			api.followReadPickUser(mRequestQueue, params, new Api.ServerReturn() {

				@Override
				public void result(int resultCode, JSONObject jsonObj,
						int errorCode) {
					if (resultCode == 0) {
						PickupFollowUser pf = PickupFollowUser
								.newInstance(jsonObj);
						// The JSON is saved only when it parses to a PickupFollowUser whose user
						// sequence is non-empty and not "0". Either way the timestamps below are
						// renewed, so an empty answer still starts a new wait.
						if (pf != null && Utils.isNotEmpty(pf.getUserSeq())
								&& !pf.getUserSeq().equals("0")) {

							AppLog.i("オススメユーザーの通知", jsonObj.toString());
							PreferenceUtil.write(getApplicationContext(),
									"pre_recommendFollow_pickupFollowUser",
									jsonObj.toString());
						}

						final Calendar cal = Calendar.getInstance();
						cal.setTimeInMillis(System.currentTimeMillis());
						cal.add(Calendar.HOUR_OF_DAY, HostUser.IS_WAKABA_USER ? 6 : 24);
						final long nextGetTime = cal.getTimeInMillis();

						PreferenceUtil.write(getApplicationContext(),
								HostActivity.PRE_NEXTGETTIME, nextGetTime);

						// updateTime is always 24 hours past this response, so the first resume
						// more than a day after the last success fetches again.
						cal.setTimeInMillis(System.currentTimeMillis());
						cal.add(Calendar.HOUR_OF_DAY, 24);
						final long deleteTime = cal.getTimeInMillis();

						PreferenceUtil.write(getApplicationContext(),
								HostActivity.PRE_UPDATETIME, deleteTime);
						AppLog.i("オススメユーザーの通知", "レコメンドデータ取得完了");
						AppLog.showToast("レコメンドデータ取得完了");

					}
				}
			});
		}
	}

	/**
	 * 指定日時の翌日が今日であるかどうか
	 */
	public static boolean isRepeatNextDay(long dateTime) {

		// Adds one calendar day to dateTime in the default time zone and compares year, month and
		// day with now. Calendar.add rolls month and year, so a value on a month's last day
		// matches the first of the next month; zero or negative input gives false.
		boolean continueDate = false;
		if (dateTime > 0) {
			// 日付を取得するインスタンス取得
			final Calendar cal = Calendar.getInstance();

			cal.setTimeInMillis(dateTime);// 基準日時をセット

			cal.add(Calendar.DATE, 1);
			final int year = cal.get(Calendar.YEAR);
			final int month = cal.get(Calendar.MONTH);
			final int day = cal.get(Calendar.DATE);

			cal.setTimeInMillis(System.currentTimeMillis());

			if ((year == cal.get(Calendar.YEAR))
					&& (month == cal.get(Calendar.MONTH))
					&& (day == cal.get(Calendar.DATE))) {
				continueDate = true;
			}
		}
		return continueDate;
	}

	/**
	 * アカウント登録翌日の起動の場合はGA送信
	 */
	private void checkRepeat() {
		// Uses the stored account creation time; the analytics event goes out only on the calendar
		// day after it, and only from that day's first start.
		long dateTime = PreferenceUtil.readLong(HostActivity.this,
				"pre_accountCreateTime");
		boolean isRepeat = HostActivity.isRepeatNextDay(dateTime);
		if (isRepeat) {
			GoogleAnalyticsUtil.sendEvent("会員登録翌日の起動", "起動", "", 0);
		}
	}

	/** ホームボタンを押すとService落とす */
	public class HomeButtonReceive extends BroadcastReceiver {

		/**
		 * Deletes the last-open preference and stops NotificationViewService, the same two steps
		 * onDestroy begins with.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			PreferenceUtil.delete(getApplicationContext(),
					"pre_app_lastOpenTime");
			stopService(new Intent(HostActivity.this,
					NotificationViewService.class));
		}

	}
}
