/*
 * Logs any uncaught exception, hands it to the handler that was the default when this object was
 * built, then calls HostActivity.allfInish(true).
 */
package jp.co.dradanor.Snapeee;

import android.content.Context;
import android.util.Log;

import jp.co.dradanor.Snapeee.activity.HostActivity;

/**
 * キャッチされなかった例外をハンドリングするため{@link Thread.UncaughtExceptionHandler}を実装するクラス。
 */
public class MyUncaughtExceptionHandler implements
		Thread.UncaughtExceptionHandler {

	private Thread.UncaughtExceptionHandler mDefaultUEH;

	private Context mCxt;

	/**
	 * 
	 * @param cxt
	 *            the context
	 */
	public MyUncaughtExceptionHandler(Context cxt) {
		// Captured at construction, so an instance built after another handler is installed chains
		// to that handler.
		mDefaultUEH = Thread.getDefaultUncaughtExceptionHandler();
		mCxt = cxt;
	}

	/**
	 * exceptionログを出力し、アプリケーションを終了するコード。
	 * 
	 * @param thread
	 * @param ex
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("強制終了", getClass().getName(), ex);
		mDefaultUEH.uncaughtException(thread, ex);
		HostActivity.allfInish(true);
	}
}
