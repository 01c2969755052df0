/*
 * Base activity that sets up shared app state and routes action-bar and key events to fragments.
 * onCreate initialises App and the logged-in HostUser if needed. Each setContentView call builds a
 * new AppActionbar. Fragments register as OnActionbarListener entries in a stack, and the last one
 * added receives home clicks, menu clicks and key-down events. The class also tracks whether the
 * activity is in the foreground, records a first-open time, and reports activate and deactivate to
 * Facebook app events.
 */
package jp.co.dradanor.Snapeee.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.AppEventsLogger;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.view.AppActionbar;

/**
 * ホストアクティビティ（ここからアクションを行う!!）
 *
 **/
public abstract class AppActivity extends FragmentActivity {
	/** 前回のアプリの最終起動時間カウントする変数**/
	public final static String PRE_APP_LAST_OPENTIME = "pre_app_lastOpenTime" ;

	/**
	 * Cancelled and cleared in onPause, so a dialog never outlives the foreground period.
	 */
	public ProgressDialog mProgress;

	private AppActionbar mActionbar;

	protected boolean mAllowChangeMenuFromFragment = true;
	/**
	 * Used as a stack: the last element is the listener that currently owns the menu and receives
	 * events.
	 */
	private List<AppActionbar.OnActionbarListener> mFragments = new ArrayList<AppActionbar.OnActionbarListener>();
	private boolean mIsShow = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!App.IS_INITED)App.init(this);
		if(HostUser.USERSEQ == "")HostUser.loginByDatabase(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// getSupportActionBar returns null until one of the setContentView overloads has run.
		mActionbar = new AppActionbar(this);

	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		mActionbar = new AppActionbar(this);
	}

	/**
	 *ActionBarサポート
	 * @return
	 */
	public AppActionbar getSupportActionBar(){
		return mActionbar;
	}

	//////////////////////////////
	//////サポートメソッド////////
	///どれも呼び出すのはフラグメントのも
	//////////////////////////////
	/**
	 * ミドルフラグメント
	 * @param fragment ミドルフラグメントのトップフラグメント
	 */
	public void addFragment(AppActionbar.OnActionbarListener fragment) {
		// When the flag is off, the fragment neither gets onCreateMenu nor joins the stack.
		if (mAllowChangeMenuFromFragment) {
			fragment.onCreateMenu();
			mFragments.add(fragment);
		}
	}
	public void removeFragment(AppActionbar.OnActionbarListener fragment) {
		if (mAllowChangeMenuFromFragment && mFragments != null) {
			// Matches by identity and removes only the first match. The new last entry then
			// rebuilds the menu: with stack [A, B], removing B calls A.onCreateMenu(). Removing A
			// instead leaves B on top, and B rebuilds.
			for(int i=0;i<mFragments.size();i++){
				if(mFragments.get(i)==fragment){
					mFragments.remove(i);
					if(mFragments.size()>0){
						mFragments.get(mFragments.size()-1).onCreateMenu();
					}
					return;
				}
			}
		}
	}
	/**
	 * サポートメソッド
	 * @param notice　お知らせフラグメント（ヘルプ画面）
	 */
	public void showNotice(Fragment notice) {
	}

	///////////////////////////
	//////要素イベント/////////
	//////////////////////////
	public void onClickHome() {
		if (mFragments != null && mFragments.size() > 0) {
			mFragments.get(mFragments.size() - 1).onClickHome();
		}
	}

	public void onClickMenu(int menu) {
		if (mFragments != null && mFragments.size() > 0) {
			// The top listener's onClickHeaderNext runs whatever value menu has.
			mFragments.get(mFragments.size() - 1).onClickHeaderNext();
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean intercept = false;
		// Only ACTION_DOWN is offered to the top listener; if it returns true, the event is
		// consumed and never reaches the framework.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& mFragments != null && mFragments.size() > 0) {
			intercept = mFragments.get(mFragments.size() - 1)
					.dispatchKeyEvent(event);
		}

		if (!intercept)
			return super.dispatchKeyEvent(event);
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mIsShow = true;
		// The current time is written only while the stored value is below 1, so an existing open
		// time is kept.
		if(PreferenceUtil.readLong(getApplicationContext(), PRE_APP_LAST_OPENTIME) < 1) PreferenceUtil.write(getApplicationContext(), PRE_APP_LAST_OPENTIME, System.currentTimeMillis());
		AppEventsLogger.activateApp(getApplicationContext(), getString(R.string.facebook_app_id));
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsShow = false;
		if(mProgress !=null){
			mProgress.cancel();
			mProgress=null;
		}
		AppEventsLogger.deactivateApp(this, getString(R.string.facebook_app_id));
	}

	public boolean isShow(){
		return mIsShow;
	}

	@Override
	protected void onDestroy() {
		// Set to null after clearing; the event methods above check for null, so late events after
		// destroy do nothing.
		if(mFragments!=null){
			mFragments.clear();
			mFragments = null;
		}
		mProgress=null;
		super.onDestroy();
	}
}
