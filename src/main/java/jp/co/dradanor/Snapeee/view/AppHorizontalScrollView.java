/*
 * Horizontal scroll view that treats its content as a row of equal-width slots and tells a
 * listener which slot indexes come into view as the user scrolls. Slot width comes from the view's
 * first styleable attribute or defaults to 60dp. From that width and App.WINDOW_WIDTH it derives
 * how many slots fit on screen, plus two. firstLoad reports the first slots and needs a listener
 * set beforehand; onScrollChanged then reports each slot the right edge crosses.
 */
package jp.co.dradanor.Snapeee.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.Tool;

public class AppHorizontalScrollView extends HorizontalScrollView {
	/**
	 * Default slot width in dp, converted to pixels before use.
	 */
	private static final int DEFAULT_CONTENT_WIDTH = 60;

	private ScrollViewListener mScrollViewListener = null;
	private float mContentWidth;
	private int mShowContentCnt;
	private int mIndexPrev;

	public AppHorizontalScrollView(Context context) {
		super(context);
		setContentWidth(Tool.dp2px(context, DEFAULT_CONTENT_WIDTH));
	}

	public AppHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public AppHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AppHorizontalScrollView);
		int N = typedArray.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attrId = typedArray.getIndex(i);
			switch (attrId) {
				case 0: // コンテンツ幅
					setContentWidth(typedArray.getDimension(attrId, Tool.dp2px(context, DEFAULT_CONTENT_WIDTH)));
					break;
			}
			
		}

		if (N == 0) {
			setContentWidth(Tool.dp2px(context, DEFAULT_CONTENT_WIDTH));
		}

		typedArray.recycle();
	}

	private void setContentWidth(float contentWidth) {
		mContentWidth = contentWidth;
		// Example: window 1080px and width 180px give 1080 / 180 = 6, so 8 slots are tracked and
		// the right edge starts in slot 6.
		mShowContentCnt = (int) (App.WINDOW_WIDTH / contentWidth) + 2;
		mIndexPrev = (int) (App.WINDOW_WIDTH / mContentWidth);
	}

	/**
	 * Sends slots 0 to showCount - 1 with -1 as the third argument; the listener is used without a
	 * null check, so setScrollViewListener must be called first.
	 */
	public void firstLoad() {
		for (int i = 0; i < mShowContentCnt; i++) {
			mScrollViewListener.onScrollChanged(i, mShowContentCnt, -1);
		}
	}

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
         mScrollViewListener = scrollViewListener;
    }

    @Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mScrollViewListener != null) {
			// Slot indexes are measured at the right edge of the visible window, not at the left
			// scroll offset.
			int right = l + App.WINDOW_WIDTH;
			int oldright = oldl + App.WINDOW_WIDTH;
			int index = (int) (right / mContentWidth);
			if (index != mIndexPrev) {
				if (right > oldright) {
					// Scrolling right reports each newly reached slot i + 1 with i - showCount as
					// the third argument. Example: prev 6, index 8, count 8 calls (7, 8, -2) then
					// (8, 8, -1).
					for (int i = mIndexPrev; i < index; i++) {
						mScrollViewListener.onScrollChanged(i + 1, mShowContentCnt, i - mShowContentCnt);
					}
				} else {
					// Scrolling left reports slot i - showCount coming back with i + 1 as the
					// third argument, walking down from mIndexPrev - 1 to index.
					for (int i = mIndexPrev - 1; i > index - 1; i--) {
						mScrollViewListener.onScrollChanged(i - mShowContentCnt, mShowContentCnt, i + 1);
					}
				}
				
			}
			// Updated on every scroll, even with no slot change, so the next call compares against
			// the latest edge.
			mIndexPrev = index;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public interface ScrollViewListener {
		public void onScrollChanged(int index, int showCount, int expressionIndex);
	}
}
