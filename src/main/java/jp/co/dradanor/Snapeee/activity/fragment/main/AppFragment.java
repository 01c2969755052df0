/*
 * Base for the app's screens, tying each fragment to its AppActivity host and its action bar.
 * Attach and detach register and unregister the fragment with the host. onCreate applies the title
 * through the overridable setTitle hook. onCreateMenu runs the setMenu hook, which records a menu
 * id, then passes that id to the action bar. onStart and onStop bracket each visible period with
 * analytics calls, and onCreateView loads app state and the user before subclasses inflate.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.dradanor.Snapeee.activity.AppActivity;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.view.AppActionbar;

/**
 * アプリ標準のフラグメント
 * <p>
 * 各アプリ標準のフラグメントの親クラスとなります。
 * </p>
 */
public abstract class AppFragment extends Fragment
        implements AppActionbar.OnActionbarListener {

	/** 0時はメニューなし、999時はデフォルトメニュー、それ以外はそのmenuIdのみをメニューとする */
	private int menuResId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Restores global state when this fragment is created before App has been initialised or
		// the user has been loaded.
		if (!App.IS_INITED) {
			App.init(getActivity());
		}
		if (HostUser.USERSEQ == "") {
			HostUser.loginByDatabase(getActivity());
		}

		// The base Fragment returns null here. Subclasses call this only for its side effects and
		// inflate their own views.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * titleをタイトルとして設定します。未指定の場合はSnapeeeのロゴが表示されます
	 */
	protected void setTitle() {
		// Default hook called from onCreate: it shows the logo. Subclasses override it to call
		// setTitle(int) or setTitle(String).
		if (getActionBar() != null) {
			getActionBar().setLogo();
		}
	}

	/**
	 * titleをタイトルとして設定します
	 *
	 * @param titleResId
	 */
	protected final void setTitle(int titleResId) {
		if (getActionBar() != null) {
			getActionBar().setTitle(titleResId);
		}
	}

	/**
	 * titleをタイトルとして設定します
	 *
	 * @param title
	 */
	protected final void setTitle(String title) {
		if (getActionBar() != null) {
			getActionBar().setTitle(title);
		}
	}

	/**
	 * このフラグメントが持つアクションバーを返します
	 *
	 * @return
	 */
	protected AppActionbar getActionBar() {
		// Casts the host to AppActivity, so it must be the host whenever title or menu code runs.
		// A null action bar just skips those updates.
		return ((AppActivity) getActivity()).getSupportActionBar();
	}

	@Override
	public void onCreateMenu() {
		setMenu();

		if (getActionBar() != null) {
			// 999 comes from setMainMenu. Any other value, including the default 0, goes to
			// setMenu unchanged.
			if (menuResId == 999) {
				getActionBar().setDefaultMenu();
			} else {
				getActionBar().setMenu(menuResId);
			}
		}
	}

	/**
	 * このフラグメントで使用するヘッダーメニューを設定します。 このメソッドが@Overrideされていない
	 * または既定の呼び出しの場合、ヘッダーにメニューは表示されません
	 */
	protected void setMenu() {
		setMenu(0);
	}

	/**
	 * ヘッダーのメニューを設定します。 メニュー用画像をres/drawableに格納し、引数にresIdを指定します。 0時はメニューなしになります
	 *
	 * @param menuResId
	 */
	protected void setMenu(int menuResId) {
		this.menuResId = menuResId;
	}

	/**
	 * メイン画面でのデフォルトメニューが設定されます。
	 */
	protected void setMainMenu() {
		this.menuResId = 999;
	}

	@Override
	public void onClickHome() {
		Intent intent = new Intent(getContext(), HostActivity.class);
		// Together these flags bring an existing HostActivity to the front and finish the
		// activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	@Override
	public void onClickHeaderNext() {
	}

	@Override
	public void onStart() {
		super.onStart();
		GoogleAnalyticsUtil.sendView(getActivity(), getScreenName());
	}
	
	/**
	 * この画面の名称を返します。
	 * 
	 * @return
	 */
	protected abstract String getScreenName();

	@Override
	public void onAttach(Activity activity) {
		if (activity instanceof AppActivity) {
			((AppActivity) activity).addFragment(this);
		}
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		Activity activity = getActivity();
		if (activity instanceof AppActivity) {
			((AppActivity) activity).removeFragment(this);
		}
		super.onDetach();
	}

	@Override
	public void onStop() {
		super.onStop();
		GoogleAnalyticsUtil.closePage(getActivity());

	}

	/**
	 * Activityに含まれない場合NULLを返すgetActivity() と違い、 getApplicationContext()を返します
	 *
	 * @return
	 */
	public Context getContext() {
		// Returns null once the fragment is detached, for example inside late network callbacks.
		return getActivity() != null ? getActivity().getApplicationContext()
				: null;
	}

	/**
	 * キーイベントを直接ディスパッチするためにhostから呼ばれます。このメソッドを@Overrideし、
	 * trueを返した場合hostActivityはEventを処理しません
	 *
	 * @param event
	 *            発生したイベント
	 * @return イベントの処理を行った場合true
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// By default no event is handled, so the host processes every key.
		return false;
	}
}
