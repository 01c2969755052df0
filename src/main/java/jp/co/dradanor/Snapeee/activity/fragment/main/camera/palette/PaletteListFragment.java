/*
 * Shows a list of palette entries for one item type, loaded in the background, and restores a
 * saved scroll spot once. The creation arguments carry the type and scroll spot: onCreateView
 * reads them and builds the adapter, and onActivityCreated attaches the adapter and starts the
 * loader only if the adapter is empty. While the user scrolls, the bitmap of an image entry a few
 * rows outside the visible window is recycled, and onPause recycles the bitmaps of all image
 * entries. updateList clears the entries and reloads them; onDestroy clears them and drops the
 * adapter.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera.palette;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import jp.co.dradanor.Snapeee.R;

public class PaletteListFragment extends ListFragment implements AbsListView.OnScrollListener {
	private static final String SAVE_POSITION = "save_position";
	private static final String SAVE_POSITION_Y = "save_positionY";
	public static final String ITEM_TYPE = "itemType";

	private ArrayAdapter<PackLineWrapper> mAdapter;
	private int mItemType;
	private int mPrevPosition;
	private int mPrevPositionY;

	private int mPrevFirstNum = 0;
	
	/**
	 * Stores the type and scroll spot in the arguments, which are the only place onCreateView
	 * reads them from.
	 */
	public static PaletteListFragment newInstance(int itemType, int position, int positionY) {
		PaletteListFragment instance = new PaletteListFragment();

		final Bundle saveData = new Bundle();
		saveData.putInt(ITEM_TYPE, itemType);
		saveData.putInt(SAVE_POSITION, position);
		saveData.putInt(SAVE_POSITION_Y, positionY);
		instance.setArguments(saveData);

		return instance;
	}

	/* Create View */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mItemType = getArguments().getInt(ITEM_TYPE);
		mPrevPosition = getArguments().getInt(SAVE_POSITION);
		mPrevPositionY = getArguments().getInt(SAVE_POSITION_Y);
		
		// Reuses an adapter that survived view recreation, so its entries stay and
		// onActivityCreated skips the reload.
		if (mAdapter == null) {
			mAdapter = new PaletteItemAdapter(getActivity(), mItemType);
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setScrollingCacheEnabled(false);
		setEmptyText(getString(R.string.tl_data_nothing));

		getListView().setOnScrollListener(this);
		getListView().setDividerHeight(0);

		setListAdapter(mAdapter);
		// The list stays hidden until the loader delivers, unless the reused adapter already has
		// entries.
		setListShown(false);

		if (mAdapter.getCount() == 0) {
			getLoaderManager().restartLoader(0, null, mCallbacks);
		} else {
			setListShown(true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		recycleBitmap();
	}

	/**
	 * Replaces the adapter contents one item at a time. A null pack leaves the adapter empty, and
	 * after onDestroy (adapter null) nothing happens.
	 */
	protected final void setData(ArrayList<PackLineWrapper> pack) {
		if (mAdapter != null) {
			mAdapter.clear();
			if (pack != null) {
				for (int i = 0; i < pack.size(); i++) {
					mAdapter.add(pack.get(i));
				}
			}
		}
	}

	public void recycleBitmap() {
		if (getListAdapter() != null)
			for (int i = 0; i < getListAdapter().getCount(); i++) {
				final PackLineWrapper pack = (PackLineWrapper) getListAdapter().getItem(i);
				if (pack != null && pack.packline != null && pack.packline instanceof PackLineImageElement) {
					((PackLineImageElement) pack.packline).recycleBitmap();
				}
			}
	}

	/* Listener */
	@Override
	public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Acts only when the first visible row changes. Scrolling down from 10 to 11 recycles item
		// 6. Scrolling up from 11 to 10 with 8 rows visible recycles item 23 if there are more
		// than 23 items.
		if (firstVisibleItem != mPrevFirstNum) {
			try {
				if (getListView() != null) {
					PackLineWrapper pack = null;
					if (mPrevFirstNum < firstVisibleItem) {
						if (firstVisibleItem - 5 > -1) {
							pack = (PackLineWrapper) getListAdapter().getItem(firstVisibleItem - 5);
						}
					} else {
						if (getListAdapter().getCount() > firstVisibleItem + visibleItemCount + 5) {
							pack = (PackLineWrapper) getListAdapter().getItem(firstVisibleItem + visibleItemCount + 5);
						}
					}
					if (pack != null && pack.packline != null && pack.packline instanceof PackLineImageElement) {
						((PackLineImageElement) pack.packline).recycleBitmap();
					}
				}
			} catch (IllegalStateException e) {
				// getListView throws this when the content view is not yet created, so scrolling
				// during teardown is ignored.
				e.printStackTrace();
			}
			// Updated even after an exception, so the next scroll compares against the latest
			// index.
			mPrevFirstNum = firstVisibleItem;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/* Loader */
	private LoaderManager.LoaderCallbacks<ArrayList<PackLineWrapper>> mCallbacks = new LoaderManager.LoaderCallbacks<ArrayList<PackLineWrapper>>() {
		@Override
		public Loader<ArrayList<PackLineWrapper>> onCreateLoader(int id, Bundle args) {
			return new PaletteItemLoader(getActivity(), mItemType);
		}

		@Override
		public void onLoadFinished(Loader<ArrayList<PackLineWrapper>> loader, ArrayList<PackLineWrapper> datas) {
			// A null result still reveals the list, which then shows the empty text.
			if (datas == null) {
				setListShown(true);
			} else {
				setData(datas);
				// The entries are already held by the adapter, so emptying the loader's list does
				// not remove them from view.
				datas.clear();

				// Shows the list with an animation only while resumed; otherwise it is shown at
				// once.
				if (isResumed()) {
					setListShown(true);
				} else {
					setListShownNoAnimation(true);
				}

				// Restores the saved scroll spot when either value is nonzero, then zeroes
				// them so later reloads keep the current position.
				if (mPrevPosition != 0 || mPrevPositionY != 0) {
					getListView().setSelectionFromTop(mPrevPosition, mPrevPositionY);
					mPrevPosition = 0;
					mPrevPositionY = 0;
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<ArrayList<PackLineWrapper>> loader) {
			// Empties the adapter, which is a no-op once onDestroy has nulled it.
			setData(null);
		}
	};

	@Override
	public void onDestroy() {
		// Clears each entry's packline before dropping the adapter. Afterwards setData and
		// recycleBitmap do nothing.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			mAdapter.getItem(i).packline.clear();
		}
		mAdapter.clear();
		mAdapter = null;

		super.onDestroy();
	}

	/**
	 * Empties the entries like onDestroy but keeps the adapter, then restarts loader 0 so
	 * onLoadFinished refills it.
	 */
	public void updateList() {
		for (int i = 0; i < mAdapter.getCount(); i++) {
			mAdapter.getItem(i).packline.clear();
		}
		mAdapter.clear();
		getLoaderManager().restartLoader(0, null, mCallbacks);
	}
}
