/*
 * Builds an alert dialog with an optional title and message and up to three buttons. The arguments
 * hold a button text type: 0 reads the labels as resource ids, 1 reads them as strings. Button
 * clicks are reported to OnDialogListener as POSITIVE_BTN, NEGATIVE_BTN or NEUTRAL_BTN.
 * show(FragmentManager, String) defers display by registering with NotificationObserver, and
 * showNotification performs the real show later. showForce shows at once without registering; its
 * isShowForce flag makes the next onDismiss skip the observer notification and keep the listener.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.utility.NotificationObserver;
import jp.co.dradanor.Snapeee.utility.Utils;

public class MainDialog extends DialogFragment implements
		NotificationObserver.OnNotificationListener {

	/**
	 * Codes passed to onClickDialogBtn. They are unrelated to the DialogInterface.BUTTON_* values
	 * that the builder uses.
	 */
	public static final int POSITIVE_BTN = 100;
	public static final int NEGATIVE_BTN = 101;
	public static final int NEUTRAL_BTN = 102;

	protected static final String TITLE = "title";
	protected static final String MESSAGE = "message";
	protected static final String BTN_POSITIVE = "positiveBtn";
	protected static final String BTN_NEGATIVE = "negativeBtn";
	protected static final String BTN_NEUTRAL = "neutralBtn";
	protected static final String BTN_POSITIVE_STR = "strPositiveBtn";
	protected static final String BTN_NEGATIVE_STR = "strNegativeBtn";
	protected static final String BTN_NEUTRAL_STR = "strNeutral";
	/**
	 * Holds 0 for resource-id labels or 1 for string labels. create(String) stores no type, so
	 * getInt falls back to 0.
	 */
	protected static final String BTN_TEXT_TYPE = "btnTextType";

	protected OnDialogListener mListener;
	protected DialogInterface.OnCancelListener mCancelListener;
	private FragmentManager mFragmentManager;
	/**
	 * Set only by showForce and reset on every onDismiss.
	 */
	private boolean isShowForce = false;

	public void setOnDialogListener(OnDialogListener l) {
		mListener = l;
	}

	public interface OnDialogListener {
		public void onClickDialogBtn(int id);
	}

	/**
	 * オブジェクトのキャンセルイベントのリスナーを登録
	 * 
	 * @param listener
	 */
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		mCancelListener = listener;
	}

	/**************************************************
	 * create
	 **************************************************/
	public static MainDialog error(Context context, int resMsgId) {
		// Uses the R.string.error title and no button ids, so onCreateDialog falls back to a
		// single OK button.
		return create(context, R.string.error, resMsgId);
	}

	public static MainDialog create(Context context, int resTitleId, int resMsgId) {
		// A button id of 0 means the button is absent. With no positive id the dialog gets only
		// the default OK button.
		return create(context, resTitleId, resMsgId, 0);
	}

	public static MainDialog create(Context context, int resTitleId,
			int resMsgId, int resBtnId) {
		// For example, create(ctx, t, m, R.string.x) gives a positive button labelled x. Because
		// the negative id is 0, it also gets a btn_no button with no listener.
		return create(context, resTitleId, resMsgId, resBtnId, 0);
	}

	public static MainDialog create(String title, String message,
			int positiveBtnId, int negativeBtnId) {
		return create(title, message, positiveBtnId, negativeBtnId, 0);
	}

	public static MainDialog create(Context context, int resTitleId,
			int resMsgId, int positiveBtnId, int negativeBtnId) {

		String title = null;
		if (resTitleId != 0) {
			title = context.getString(resTitleId);
		}
		String message = null;
		if (resMsgId != 0) {
			message = context.getString(resMsgId);
		}

		// The neutral id is always 0 here, so this path never adds a neutral button.
		return create(title, message, positiveBtnId, negativeBtnId, 0);
	}

	/**
	 * Stores only the message, with no title and no button type. The dialog therefore takes the
	 * default branch and shows a lone OK button.
	 */
	public static MainDialog create(String message) {

		MainDialog dialog = new MainDialog();
		Bundle args = new Bundle();

		args.putString(MESSAGE, message);

		dialog.setArguments(args);
		return dialog;
	}

	public static MainDialog create(String title, String message,
			int positiveBtnId, int negativeBtnId, int neutralBtnId) {

		MainDialog dialog = new MainDialog();
		Bundle args = new Bundle();

		// A null title or message is stored as null and skipped when the dialog is built.
		args.putString(TITLE, title);
		args.putString(MESSAGE, message);

		args.putInt(BTN_TEXT_TYPE, 0);
		args.putInt(BTN_POSITIVE, positiveBtnId);
		args.putInt(BTN_NEGATIVE, negativeBtnId);
		args.putInt(BTN_NEUTRAL, neutralBtnId);

		dialog.setArguments(args);
		return dialog;
	}

	public static MainDialog create(String title, String message,
			String positiveBtnStr, String negativeBtnStr, String neutralStr) {

		MainDialog dialog = new MainDialog();
		Bundle args = new Bundle();

		args.putString(TITLE, title);
		args.putString(MESSAGE, message);

		// Type 1 makes onCreateDialog read the *_STR keys instead of the id keys.
		args.putInt(BTN_TEXT_TYPE, 1);
		args.putString(BTN_POSITIVE_STR, positiveBtnStr);
		args.putString(BTN_NEGATIVE_STR, negativeBtnStr);
		args.putString(BTN_NEUTRAL_STR, neutralStr);

		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String title = getArguments().getString(TITLE);
		String message = getArguments().getString(MESSAGE);

		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= 14) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(
					getActivity(), android.R.style.Theme_Holo_Light_Dialog));
		} else {
			builder = new AlertDialog.Builder(getActivity());
		}
		if (title != null && title.length() != 0) {
			builder.setTitle(title);
		}

		if (message != null && message.length() != 0) {
			builder.setMessage(message);
		}

		// A missing key reads as 0, so any value other than 1 uses the resource-id branch.
		int btnTexttype = getArguments().getInt(BTN_TEXT_TYPE);
		switch (btnTexttype) {
		case 1:

			String strPositiveBtn = getArguments().getString(BTN_POSITIVE_STR);
			String strNegativeBtn = getArguments().getString(BTN_NEGATIVE_STR);
			String strNeutralBtn = getArguments().getString(BTN_NEUTRAL_STR);

			// The negative and neutral labels are read only inside this branch. If
			// Utils.isNotEmpty rejects the positive label, they are ignored and only the OK button
			// is shown.
			if (Utils.isNotEmpty(strPositiveBtn)) {
				builder.setPositiveButton(strPositiveBtn,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (mListener != null) {
									mListener.onClickDialogBtn(POSITIVE_BTN);
								}
							}
						});

				if (Utils.isNotEmpty(strNegativeBtn)) {
					builder.setNegativeButton(strNegativeBtn,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (mListener != null) {
										mListener.onClickDialogBtn(NEGATIVE_BTN);
									}
								}
							});
				}

				if (Utils.isNotEmpty(strNeutralBtn)) {
					builder.setNeutralButton(strNeutralBtn,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (mListener != null) {
										mListener.onClickDialogBtn(NEUTRAL_BTN);
									}
								}
							});
				}

			} else {
				builder.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (mListener != null) {
									mListener.onClickDialogBtn(POSITIVE_BTN);
								}
							}
						});
			}
			break;
		default:

			// Resource ids where 0 means absent. They come from the create overloads that store
			// BTN_TEXT_TYPE 0.
			int positiveBtn = getArguments().getInt(BTN_POSITIVE);
			int negativeBtn = getArguments().getInt(BTN_NEGATIVE);
			int neutralBtn = getArguments().getInt(BTN_NEUTRAL);

			if (positiveBtn != 0) {
				builder.setPositiveButton(positiveBtn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (mListener != null) {
									mListener.onClickDialogBtn(POSITIVE_BTN);
								}
							}
						});
				// In id mode a missing negative id still adds a btn_no button. It has a null
				// listener, so it closes the dialog without calling mListener.
				if (negativeBtn != 0) {
					builder.setNegativeButton(negativeBtn,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (mListener != null) {
										mListener.onClickDialogBtn(NEGATIVE_BTN);
									}
								}
							});
				} else {
					builder.setNegativeButton(R.string.btn_no, null);
				}

				// Unlike the negative button, the neutral button has no fallback label and is
				// added only when its id is non-zero.
				if (neutralBtn != 0) {
					builder.setNeutralButton(neutralBtn,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (mListener != null) {
										mListener.onClickDialogBtn(NEUTRAL_BTN);
									}
								}
							});
				}

			} else {
				// With no positive id, any negative or neutral ids are ignored and a lone OK
				// button reports POSITIVE_BTN.
				builder.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if (mListener != null) {
									mListener.onClickDialogBtn(POSITIVE_BTN);
								}
							}
						});
			}
			break;
		}

		Dialog dialog = builder.create();
		return dialog;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The caller's cancel listener runs before the framework's cancel handling.
		if (mCancelListener != null) {
			mCancelListener.onCancel(dialog);
		}
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// A normal dismissal notifies the observer and drops the listener. A dismissal after
		// showForce skips both. The flag is then reset, so the next dismissal is treated as
		// normal.
		if (!isShowForce) {
			NotificationObserver.getInstance().OnDismissNotification();
			mListener = null;
		}
		isShowForce = false;
		super.onDismiss(dialog);
	}

	/**
	 * Calls super.show directly with the given tag, without registering with the
	 * NotificationObserver.
	 */
	public void showForce(FragmentManager manager, String tag) {
		isShowForce = true;
		super.show(manager, tag);
	}

	/**
	 * 表示されるのを待つ
	 * 
	 * @param manager
	 * @param tag
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		// Does not display the dialog. It only records the manager and registers for a later
		// showNotification call.
		mFragmentManager = manager;
		NotificationObserver.getInstance().addNotification(this);
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// This overload shows nothing and returns 0.
		return 0;
	}

	@Override
	public void showNotification() {
		// Shows with a null tag through the manager saved by show. Nothing happens if
		// show(FragmentManager, String) was never called.
		if (mFragmentManager != null) {
			super.show(mFragmentManager, null);
		}
	}
}
