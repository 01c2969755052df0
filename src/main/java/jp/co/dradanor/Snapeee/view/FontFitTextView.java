/*
 * Shrinks the text size in 1 px steps until every word fits the inner width and the wrapped text
 * fits the inner height, stopping at an 8 sp floor. It runs when the size changes and when
 * resize() is called. It only lowers the size from its current value and never raises it.
 */
package jp.co.dradanor.Snapeee.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 文字が枠に収まるまでフォントを小さくするTextView
 */
public class FontFitTextView extends TextView {

	// これより小さくはしない(px)
	private float mMinTextSize;

	public FontFitTextView(Context context) {
		super(context);
		init(context);
	}

	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// 8 sp in pixels; with scaledDensity 2 the floor is 16 px.
		mMinTextSize = 8 * context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * 今の大きさで文字を収め直す
	 */
	public void resize() {
		refitText(getWidth(), getHeight());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			refitText(w, h);
		}
	}

	private void refitText(int width, int height) {
		int availableWidth = width - getPaddingLeft() - getPaddingRight();
		int availableHeight = height - getPaddingTop() - getPaddingBottom();
		// Skips fitting until layout gives a real size, or when padding uses all the space.
		if (availableWidth <= 0 || availableHeight <= 0) return;

		CharSequence text = getText();
		if (text == null || text.length() == 0) return;

		TextPaint paint = new TextPaint(getPaint());
		float size = getTextSize();
		while (size > mMinTextSize) {
			paint.setTextSize(size);
			if (fits(text, paint, availableWidth, availableHeight)) break;
			size -= 1;
		}
		// The loop stops at or below the floor without testing that size: with a 16.5 px floor, 40
		// px steps down to 16.0 and is raised to 16.5.
		if (size < mMinTextSize) size = mMinTextSize;
		// Skips an unchanged size, avoiding a redundant setTextSize and the relayout it causes.
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	private boolean fits(CharSequence text, TextPaint paint, int width, int height) {
		// 一語でも幅を超えたら収まっていない
		String[] words = text.toString().split("\\s");
		for (String word : words) {
			if (paint.measureText(word) > width) return false;
		}
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
		return layout.getHeight() <= height;
	}
}
