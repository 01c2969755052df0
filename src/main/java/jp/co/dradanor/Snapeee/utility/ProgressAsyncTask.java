/*
 * Runs a subclass's doInBackgroundTask while a spinner ProgressDialog, stored in the activity's
 * shared mProgress field, is on screen. onPreExecute creates the dialog, and onPostExecute or
 * onCancelled dismisses it before dropping the activity reference. The result goes to onTaskResult
 * on the UI thread, or to onCancelTaskResult on the worker thread if the task was cancelled.
 * mMessageId, mCancelable and mShowProgress are read in onPreExecute, so they must be set before
 * execute.
 */
package jp.co.dradanor.Snapeee.utility;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.AppActivity;

/**
 * ProgressDialogを表示するAsyncTask。 dialogはdoInBackgroundの開始から終了まで表示される。
 *
 * @see AppAsyncTask
 */
public abstract class ProgressAsyncTask<Result> extends
        AppAsyncTask<Void, Void, Result> {

    /**
     * Set to null once the task ends or is cancelled, after which dismissDialog does nothing.
     */
    private AppActivity mActivity;
    public int mMessageId = R.string.loading;
    public boolean mCancelable = true;
    public boolean mShowProgress = true;

    public ProgressAsyncTask(AppActivity activity) {
        this.mActivity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // A finishing activity gets no dialog; the task is cancelled instead.
        if (mActivity.isFinishing()) {
            cancel(true);

        } else if (mShowProgress) {
            // From API 14 on, the Holo light dialog theme is used with a fully transparent window
            // background (ColorDrawable(0)).
            if (Build.VERSION.SDK_INT >= 14) {
                mActivity.mProgress = new ProgressDialog(mActivity,
                        android.R.style.Theme_Holo_Light_Dialog);

                mActivity.mProgress.getWindow().setBackgroundDrawable(
                        new ColorDrawable(0));

            } else {
                mActivity.mProgress = new ProgressDialog(mActivity);
            }

            mActivity.mProgress.setMessage(mActivity.getString(mMessageId));
            mActivity.mProgress
                    .setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Backing out of a cancelable dialog cancels the task with interruption.
            mActivity.mProgress
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            cancel(true);
                        }
                    });

            if (Build.VERSION.SDK_INT >= 14) {
                mActivity.mProgress.setCanceledOnTouchOutside(false);
            }

            mActivity.mProgress.setCancelable(mCancelable);
            mActivity.mProgress.show();
        }
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
        mActivity = null;
        super.onCancelled();
    }

    @Override
    protected final void onCancelled(Result result) {
        super.onCancelled(result);
    }

    @Override
    protected final Result doInBackground(Void... params) {
        Result result = doInBackgroundTask();
        // onCancelTaskResult runs here on the background thread, and null is then returned in
        // place of the result.
        if (this.isCancelled()) {
            // cancelされた場合のRequest処理用にcancel時にonCancelTaskResultを呼ぶ
            onCancelTaskResult(result);
            result = null;
        }
        return result;
    }

    @Override
    protected final void onPostExecute(Result result) {
        dismissDialog();
        onTaskResult(result);
        mActivity = null;
    }

    protected abstract Result doInBackgroundTask();

    protected abstract void onTaskResult(Result result);

    protected abstract void onCancelTaskResult(Result result);

    /**
     * Activityを閉じる際にダイアログを手動で閉じる場合に利用
     */
    public void dismissDialog() {
        if (mActivity != null && mActivity.mProgress != null) {
            // When mShowProgress is false this task created no dialog, so a dialog owned by
            // another task is left alone.
            if (mShowProgress) {
                mActivity.mProgress.dismiss();
                mActivity.mProgress = null;
            }
        }
    }

}
