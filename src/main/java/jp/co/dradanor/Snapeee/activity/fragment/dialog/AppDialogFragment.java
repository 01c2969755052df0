/*
 * Base class for the app's popup dialogs. It delays showing them through NotificationObserver and
 * reports screen views to Google Analytics. show(FragmentManager, tag) only stores the manager and
 * registers the fragment with the observer, and the actual show happens later in showNotification.
 * Subclasses set style and size in onCreate, which runs before onCreateDialog and
 * onActivityCreated read them. On dismissal the observer is told first, then a one-shot listener
 * runs.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.WindowManager;

import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.NotificationObserver;

public abstract class AppDialogFragment extends DialogFragment implements NotificationObserver.OnNotificationListener {
    /**
     * Theme resource handed to the Dialog constructor in onCreateDialog; stays 0 unless
     * setDialogStyle runs before that.
     */
    private int mDialogStyle = 0;
    /**
     * Defaults to the full App window size, so a subclass that never calls the size setters still
     * gets a full-window dialog.
     */
    private int mDialogWidth = App.WINDOW_WIDTH;
    private int mDialogHeight = App.WINDOW_HEIGTH;

    /**
     * Null until show(FragmentManager, tag) runs; showNotification does nothing while it is null.
     */
    private FragmentManager mFragmentManager;
    private DialogInterface.OnDismissListener mDismissListener;

    protected void setDialogStyle(int dialogStyleResId) {
        mDialogStyle = dialogStyleResId;
    }

    protected void setDialogWidth(int dialogWidth) {
        mDialogWidth = dialogWidth;
    }

    protected void setDialogHeight(int dialogHeight) {
        mDialogHeight = dialogHeight;
    }

    protected abstract String getScreenName();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dialog popup = getDialog();
        // The window exists only after the dialog is created, so the size is applied here rather
        // than in onCreateDialog.
        WindowManager.LayoutParams lp = popup.getWindow().getAttributes();

        lp.width = mDialogWidth;
        lp.height = mDialogHeight;

        popup.getWindow().setAttributes(lp);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            popup.setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new AppOriginalDialog(getActivity(), mDialogStyle);
        return dialog;
    }

    /**
     * Sends the back key to the fragment's onBackPressed, so the fragment's cancelable flag
     * decides what back does.
     */
    class AppOriginalDialog extends Dialog {
        public AppOriginalDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        public void onBackPressed() {
            AppDialogFragment.this.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with closePage in onStop, so each visible period is reported once under the
        // subclass's screen name.
        GoogleAnalyticsUtil.sendView(getActivity(), getScreenName());
    }

    @Override
    public void onStop() {
        super.onStop();
        GoogleAnalyticsUtil.closePage(getActivity());
    }

    public Context getContext() {
        // Returns the application context, not the activity, or null when the fragment is
        // detached.
        return getActivity() != null ? getActivity().getApplicationContext() : null;
    }

    /**
     * Set a listener to be invoked when the dialog is dismissed.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // The listener fires at most once, because onDismiss clears it after calling it.
        mDismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The observer hears of the dismissal before the listener does and before DialogFragment's
        // own handling.
        NotificationObserver.getInstance().OnDismissNotification();

        if (mDismissListener != null) {
            mDismissListener.onDismiss(dialog);
            mDismissListener = null;
        }
        super.onDismiss(dialog);
    }

    public void onBackPressed() {
        // After setCancelable(false) back presses are ignored; otherwise cancel leads on to
        // onDismiss.
        if (isCancelable()) {
            getDialog().cancel();
        }
    }

    // show ////////////////////////////////////////////////////////////////////

    @Override
    public void show(FragmentManager manager, String tag) {
        // Nothing appears yet. The observer later calls showNotification, which performs the real
        // show.
        mFragmentManager = manager;

        NotificationObserver notifi = NotificationObserver.getInstance();
        notifi.addNotification(this);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return 0;
    }

    @Override
    public void showNotification() throws IllegalStateException {
        if (mFragmentManager != null) {
            // Shows with a null tag, using the manager saved by show(FragmentManager, tag).
            super.show(mFragmentManager, null);
        }
    }
}
