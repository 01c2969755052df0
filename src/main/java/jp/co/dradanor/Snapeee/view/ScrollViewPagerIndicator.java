/*
 * Draws a row of equal boxes, one per pager page, and slides a highlighted box over them as a
 * ViewPager it listens to scrolls. Every move goes through updateMarkPosition, which reads the
 * left edge of the matching box, so the mark needs the boxes laid out; onLayout re-places it once
 * they are.
 */
package jp.co.dradanor.Snapeee.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.Tool;

/**
 * ViewPagerに連動するインジケーター
 */
public class ScrollViewPagerIndicator extends FrameLayout implements ViewPager.OnPageChangeListener {
	/**
	 * Row with one box per item; the left edges of its children are the positions the mark moves
	 * to.
	 */
	private LinearLayout mContainer;
	/**
	 * Added after mContainer, so it is drawn over the row of boxes.
	 */
	private ImageView mMark;
	private int mCurrentPosition;
	private int mCount;
	/**
	 * Last state from onPageScrollStateChanged; onPageSelected moves the mark only while this is
	 * idle.
	 */
	private int mScrollingState = ViewPager.SCROLL_STATE_IDLE;

	public ScrollViewPagerIndicator(Context context) {
		this(context, null);
	}

	public ScrollViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContainer = new LinearLayout(context);
		mContainer.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		mContainer.setGravity(Gravity.CENTER_HORIZONTAL);
		mContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(mContainer);

		mMark = new ImageView(context);
		mMark.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mMark);
	}

	/**
	 * 項目数を設定
	 * 
	 * @param count
	 *            項目数
	 */
	public void setCount(int count) {
		mCount = count;
		// Each box takes an equal share of the window width, e.g. 1080 wide and 4 items gives
		// 270-pixel boxes, with any remainder dropped.
		int boxWidth = App.WINDOW_WIDTH / count;
		int boxHeight = Tool.dp2px(getContext(), 3f);

		mContainer.removeAllViews();
		for (int i = 0; i < count; i++) {
			ImageView iv = new ImageView(getContext());
			// mutate() gives this box its own drawable state, so setSize does not resize other
			// drawables loaded from the same resource.
			GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.indicator_normal).mutate();
			drawable.setSize(boxWidth, boxHeight);
			iv.setImageDrawable(drawable);

			mContainer.addView(iv);
		}

		GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.indicator_selected).mutate();
		drawable.setSize(boxWidth, boxHeight);
		mMark.setImageDrawable(drawable);

		// -1 is clamped to 0 when there are items, so the mark starts on the first box.
		setCurrentPosition(-1);
	}

	/**
	 * 位置を設定
	 * 
	 * @param position
	 *            位置
	 */
	public void setCurrentPosition(int position) {
		// Clamps into 0..mCount-1; with mCount 0 the position ends as -1 and the check below
		// returns without touching the mark.
		if (position >= mCount) {
			position = mCount - 1;
		}
		if (position < 0) {
			position = mCount > 0 ? 0 : -1;
		}

		if (position < 0 || position >= mCount) {
			return;
		}
		updateMarkPosition(position, 0);
	}

	@Override
	public void onPageSelected(int position) {
		// While dragging or settling, onPageScrolled already moves the mark, so this handles only
		// selections made with no scroll.
		if (mScrollingState == ViewPager.SCROLL_STATE_IDLE) {
			updateMarkPosition(position, 0);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollingState = state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		updateMarkPosition(position, positionOffset);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Box positions exist only after layout, so a changed layout puts the mark back on the
		// last position with no offset.
		if (mCurrentPosition >= 0 && mCurrentPosition < mCount && changed) {
			updateMarkPosition(mCurrentPosition, 0);
		}
	}

	@TargetApi(11)
	private void updateMarkPosition(int position, float positionOffset) {
		mCurrentPosition = position;
		View view = mContainer.getChildAt(position);

		// E.g. box left 270, width 270 and offset 0.5 give 405, halfway to the next box.
		int indicatorLeft = (int) (view.getLeft() + view.getWidth() * positionOffset);

		// API levels above 11 move the mark with setX; older ones shift its image with left
		// padding instead.
		if (Build.VERSION.SDK_INT > 11) {
			mMark.setX(indicatorLeft);
		} else {
			mMark.setPadding(indicatorLeft, 0, 0, 0);
		}
	}
}
