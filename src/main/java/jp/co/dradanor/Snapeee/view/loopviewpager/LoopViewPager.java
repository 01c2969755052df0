/*
 * Lets a ViewPager wrap from its last page back to its first. It wraps the caller's adapter in one
 * that repeats the real pages many times and starts near the middle of that run. Positions coming
 * in through setCurrentItem are mapped by toInner to the nearest repeated copy. Positions going
 * out through getCurrentItem, listener calls and adapter calls are reduced by toReal to real page
 * numbers. With zero or one real page nothing repeats, and positions pass through unchanged.
 */
package jp.co.dradanor.Snapeee.view.loopviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 端から端へループするViewPager
 * 実際のページを繰り返し並べ、その中ほどから始める。
 * アダプター・リスナー・getCurrentItem/setCurrentItem の位置はすべて実際のページ番号。
 */
public class LoopViewPager extends ViewPager {

	// 繰り返したページ数の上限
	private static final int MAX_PAGES = 100000;

	/**
	 * Null while no adapter is set; this wrapper, not the caller's adapter, is what the superclass
	 * pages over.
	 */
	private LoopAdapterWrapper mWrapper;
	/**
	 * The caller's listener; only mInnerListener is registered with the superclass, and it relays
	 * to this one.
	 */
	private OnPageChangeListener mOuterListener;
	// setAdapter 中の初期位置合わせは通知しない
	private boolean mIsSilent = false;

	public LoopViewPager(Context context) {
		super(context);
		init();
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Calls super because this class's own override only stores the outer listener.
		super.setOnPageChangeListener(mInnerListener);
	}

	@Override
	public void setAdapter(android.support.v4.view.PagerAdapter adapter) {
		if (mWrapper != null) {
			// Stops the previous adapter's changes from reaching the old wrapper.
			mWrapper.release();
		}
		mWrapper = adapter != null ? new LoopAdapterWrapper(adapter) : null;
		super.setAdapter(mWrapper);
		// 中ほどの先頭ページから始める
		int count = getRealCount();
		if (count > 1) {
			// Keeps the start-position jump from being reported to the outer listener as a page
			// selection.
			mIsSilent = true;
			// Example with 3 real pages: the inner count is 99999, and 99999 / 3 / 2 * 3 = 49998,
			// which is real page 0.
			super.setCurrentItem(getInnerCount() / count / 2 * count, false);
			mIsSilent = false;
		}
	}

	@Override
	public android.support.v4.view.PagerAdapter getAdapter() {
		// Hands back the caller's adapter, not the wrapper.
		return mWrapper != null ? mWrapper.mAdapter : null;
	}

	@Override
	public int getCurrentItem() {
		return toReal(super.getCurrentItem());
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(toInner(item));
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(toInner(item), smoothScroll);
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOuterListener = listener;
	}

	private int getRealCount() {
		return mWrapper != null ? mWrapper.mAdapter.getCount() : 0;
	}

	private int getInnerCount() {
		int count = getRealCount();
		if (count <= 1) return count;
		// Rounds MAX_PAGES down to a multiple of count, so inner % count stays aligned across the
		// whole run; 7 pages give 99995. The max keeps one full set when count is above MAX_PAGES.
		return Math.max(count, MAX_PAGES / count * count);
	}

	private int toReal(int inner) {
		int count = getRealCount();
		if (count <= 1) return inner;
		// Example with 3 pages: inner 49999 gives real page 1.
		return inner % count;
	}

	// 今の位置から一番近い、そのページの位置
	private int toInner(int item) {
		int count = getRealCount();
		if (count <= 1) return item;
		int current = super.getCurrentItem();
		// Example with 5 pages, current 12 (real 2) and item 0: (0 - 12) % 5 is -2 in Java, which
		// becomes 3. That is more than half of 5, so it becomes -2, giving inner 10. The pager
		// moves back two pages rather than forward three.
		int delta = (item - current) % count;
		if (delta < 0) delta += count;
		if (delta > count / 2) delta -= count;
		int inner = current + delta;
		// Keeps the result inside 0 to getInnerCount() - 1 when the nearest copy falls off either
		// end.
		if (inner < 0) inner += count;
		if (inner >= getInnerCount()) inner -= count;
		return inner;
	}

	private final OnPageChangeListener mInnerListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			if (mIsSilent) return;
			if (mOuterListener != null) {
				mOuterListener.onPageSelected(toReal(position));
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mOuterListener != null) {
				mOuterListener.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mOuterListener != null) {
				// The scroll state is not a position, so it passes through unmapped.
				mOuterListener.onPageScrollStateChanged(state);
			}
		}
	};

	/**
	 * 実際のアダプターを繰り返した位置で見せる
	 */
	private class LoopAdapterWrapper extends android.support.v4.view.PagerAdapter {
		private final android.support.v4.view.PagerAdapter mAdapter;

		// 元のアダプターの変更をViewPagerへ伝える
		private final DataSetObserver mObserver = new DataSetObserver() {
			@Override
			public void onChanged() {
				// The wrapper's own notification makes the ViewPager reread its count and
				// positions.
				notifyDataSetChanged();
			}
		};

		LoopAdapterWrapper(android.support.v4.view.PagerAdapter adapter) {
			mAdapter = adapter;
			// Registered here and removed in release, which setAdapter calls before replacing this
			// wrapper.
			mAdapter.registerDataSetObserver(mObserver);
		}

		void release() {
			mAdapter.unregisterDataSetObserver(mObserver);
		}

		@Override
		public int getCount() {
			return getInnerCount();
		}

		@Override
		public void startUpdate(ViewGroup container) {
			mAdapter.startUpdate(container);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Several inner positions map to the same real page, so the real adapter is asked for
			// page toReal(position) each time.
			return mAdapter.instantiateItem(container, toReal(position));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mAdapter.destroyItem(container, toReal(position), object);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			mAdapter.setPrimaryItem(container, toReal(position), object);
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			mAdapter.finishUpdate(container);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return mAdapter.isViewFromObject(view, object);
		}

		@Override
		public int getItemPosition(Object object) {
			// 同じページが何度も並ぶので位置の付け替えはせず、作り直させる
			int position = mAdapter.getItemPosition(object);
			return position >= 0 ? POSITION_NONE : position;
		}
	}
}
