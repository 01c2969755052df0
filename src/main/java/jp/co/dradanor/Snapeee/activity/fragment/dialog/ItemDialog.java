/*
 * Builds a list-choice dialog from an optional title, optional icon resource ids and item texts,
 * all carried in the fragment arguments. The resource-id factory overloads turn ids into strings
 * and pass them on to create(String, int[], String[]), which fills the Bundle. onCreateDialog
 * reads the Bundle back and picks an icon-and-text or text-only SimpleAdapter.
 * show(FragmentManager, String) does not display anything; it stores the manager and registers
 * with the NotificationObserver singleton, and the dialog appears only when showNotification is
 * called back. onDismiss reports OnDismissNotification to the same observer.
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
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.utility.NotificationObserver;

public class ItemDialog extends DialogFragment implements
		NotificationObserver.OnNotificationListener {
	/**
	 * Bundle keys for the arguments. TITLE is protected so subclasses can read the same entry.
	 */
	private static final String TEXTS = "texts";
	private static final String IMAGE_IDS = "imageResIds";
	protected static final String TITLE = "title";

	/**
	 * The listeners are plain fields and are not saved in the arguments, so a fragment recreated
	 * by the system starts with all of them null.
	 */
	protected OnItemDialogListener mItemListener;
	protected DialogInterface.OnDismissListener mDismissListener;
	protected DialogInterface.OnCancelListener mCancelListener;
	/**
	 * Set by show(FragmentManager, String) and read later by showNotification. It stays null until
	 * show is called.
	 */
	private FragmentManager mFragmentManager;

	public interface OnItemDialogListener {
		public void onClick(DialogInterface dialog, int id);
	}

	public void setOnItemDialogListener(OnItemDialogListener l) {
		mItemListener = l;
	}

	/**
	 * オブジェクトの消去イベントのリスナーを登録
	 * 
	 * @param listener
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mDismissListener = listener;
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
	public static ItemDialog create(Context context, int resTitleId,
			String[] strings) {

		// A resource id of 0 means no title. The title stays null and the final create leaves
		// TITLE out of the Bundle.
		String title = null;
		if (resTitleId != 0) {
			title = context.getString(resTitleId);
		}

		return create(title, null, strings);
	}

	public static ItemDialog create(Context context, int resTitleId,
			int... resTextIds) {

		String title = null;
		if (resTitleId != 0) {
			title = context.getString(resTitleId);
		}

		// Passes a null image array, so onCreateDialog uses the text-only adapter.
		return create(context, title, null, resTextIds);
	}

	public static ItemDialog create(Context context, int resTitleId,
			int[] resImageIds, int[] resTextIds) {

		String title = null;
		if (resTitleId != 0) {
			title = context.getString(resTitleId);
		}

		return create(context, title, resImageIds, resTextIds);
	}

	public static ItemDialog create(Context context, String title,
			int[] resImageIds, int[] resStringIds) {

		// Each id is resolved through context.getString in order. A null resStringIds throws
		// NullPointerException at .length.
		String[] strings = new String[resStringIds.length];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = context.getString(resStringIds[i]);
		}
		return create(title, resImageIds, strings);
	}

	public static ItemDialog create(String title, int[] resImageIds,
			String[] strings) {

		ItemDialog dialog = new ItemDialog();
		Bundle saveData = new Bundle();

		// Null or empty values are left out of the Bundle, so onCreateDialog reads them back as
		// null.
		if (title != null && title.length() != 0) {
			saveData.putString(TITLE, title);
		}

		if (resImageIds != null && resImageIds.length != 0) {
			saveData.putIntArray(IMAGE_IDS, resImageIds);
		}

		if (strings != null && strings.length != 0) {
			saveData.putStringArray(TEXTS, strings);
		}

		dialog.setArguments(saveData);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getArguments is null unless the instance came from a create overload, so building one
		// with new ItemDialog() fails here.
		String title = getArguments().getString(TITLE);
		int[] resImageIds = getArguments().getIntArray(IMAGE_IDS);
		String[] strings = getArguments().getStringArray(TEXTS);
		// Missing texts become an empty array, so the list shows zero rows instead of throwing.
		if (strings == null) {
			strings = new String[0];
		}

		AlertDialog.Builder builder;
		// On API 14 and later the activity is wrapped in the Holo light dialog theme. Older
		// versions use the activity theme.
		if (Build.VERSION.SDK_INT >= 14) {
			builder = new AlertDialog.Builder(new ContextThemeWrapper(
					getActivity(), android.R.style.Theme_Holo_Light_Dialog));
		} else {
			builder = new AlertDialog.Builder(getActivity());
		}
		if (title != null && title.length() != 0) {
			builder.setTitle(title);
		}

		// One listener is shared by every row and forwards the row position as the id. For
		// example, tapping the third row calls onClick(dialog, 2).
		DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mItemListener != null) {
					mItemListener.onClick(dialog, which);
				}
			}
		};

		if (resImageIds != null && resImageIds.length != 0) {
			builder.setAdapter(getIconTextListAdapter(getActivity(),
					resImageIds, strings), dialogListener);

		} else {
			builder.setAdapter(getTextListAdapter(getActivity(), strings),
					dialogListener);
		}

		Dialog dialog = builder.create();
		return dialog;
	}

	private SimpleAdapter getTextListAdapter(Context context,
			String[] menuNameArray) {

		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		// Each text becomes a one-entry map under "text", which the adapter binds to
		// R.list.itemText.
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("text", menuNameArray[i]);
			data.add(map);
		}

		SimpleAdapter simperAdapter = new SimpleAdapter(context, data,
				R.layout.dialog_list_text, new String[] { "text" },
				new int[] { R.list.itemText });

		return simperAdapter;
	}

	private SimpleAdapter getIconTextListAdapter(Context context,
			int[] imageResourceArray, String[] menuNameArray) {

		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// The loop length comes from the texts, so imageResourceArray needs at least as many
		// entries. With fewer, an ArrayIndexOutOfBoundsException is thrown; extra images are
		// ignored.
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// The int is autoboxed to Integer, which SimpleAdapter applies to an ImageView as a
			// drawable resource id.
			map.put("image", imageResourceArray[i]);
			map.put("text", menuNameArray[i]);
			data.add(map);
		}

		SimpleAdapter simperAdapter = new SimpleAdapter(context, data,
				R.layout.dialog_list_icon_text, new String[] { "image", "text" },
				new int[] { R.list.itemImage, R.list.itemText });

		return simperAdapter;
	}

	@Override
	public void onResume() {
		super.onResume();
		// After recreation or a destroyed view the item listener is null. The dialog then closes
		// itself rather than showing rows whose taps would reach nobody.
		if (mItemListener == null) {
			dismiss();
		}
	}

	@Override
	public void onDestroyView() {
		// Cleared here, which pairs with the null check in onResume.
		mItemListener = null;
		super.onDestroyView();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The observer is told first, then the caller's dismiss listener, then the framework.
		NotificationObserver.getInstance().OnDismissNotification();

		if (mDismissListener != null) {
			mDismissListener.onDismiss(dialog);
		}
		super.onDismiss(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (mCancelListener != null) {
			mCancelListener.onCancel(dialog);
		}
		super.onCancel(dialog);
	}

	/**
	 * 表示されるのを待つ
	 * 
	 * @param manager
	 * @param tag
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		// Does not call super.show. It only records the manager and registers with the observer,
		// and the tag is dropped.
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
		// Shows with a null tag through the saved manager. Nothing happens if
		// show(FragmentManager, String) was never called.
		if (mFragmentManager != null) {
			super.show(mFragmentManager, null);
		}
	}
}
