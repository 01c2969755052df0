/*
 * Gives each app task one start call, run(), that hides the API-level branch; params pass
 * unchanged to executeOnExecutor or execute.
 */
package jp.co.dradanor.Snapeee.utility;

import android.os.AsyncTask;
import android.os.Build;

/**
 * アプリ共通のAsyncTask。run()で実行する。
 *
 * API 11以上ではTHREAD_POOL_EXECUTORで並列に実行する（標準のexecuteは直列のため、
 * 待ち合わせをするタスクが他のタスクを止めないように）。
 */
public abstract class AppAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	/**
	 * タスクを実行する
	 */
	public void run(Params... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			execute(params);
		}
	}
}
