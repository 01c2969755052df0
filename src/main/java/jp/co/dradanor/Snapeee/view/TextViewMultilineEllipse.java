/*
 * Draws multi-line text that stops after a set number of lines, with an ellipsis closing the last
 * kept line. The setters change the shared TextPaint, the text or the line limit, and then request
 * a new measure. onMeasure builds the StaticLayout for the width it gets and stores it. onDraw
 * only paints that stored layout, so changes appear after the next measure pass.
 */
package jp.co.dradanor.Snapeee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

/**
 * 指定行数を超えた分を「…」で省略して描画する複数行テキスト
 */
public class TextViewMultilineEllipse extends View {

	private final TextPaint mPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private String mText = "";
	/**
	 * Integer.MAX_VALUE means no limit; zero or a negative value also turns truncation off in
	 * makeLayout.
	 */
	private int mMaxLines = Integer.MAX_VALUE;
	/**
	 * Built in onMeasure and read in onDraw; it stays null until the first measure, and onDraw
	 * draws nothing until then.
	 */
	private StaticLayout mLayout;

	public TextViewMultilineEllipse(Context context) {
		super(context);
		mPaint.setColor(Color.BLACK);
		setTextSize(14);
	}

	public void setText(String text) {
		mText = text == null ? "" : text;
		requestLayout();
		invalidate();
	}

	/**
	 * 文字サイズ(sp)
	 */
	public void setTextSize(int size) {
		// The size is taken in sp and turned into pixels with the display metrics, so it follows
		// the user's font scale.
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
				getResources().getDisplayMetrics()));
		requestLayout();
		invalidate();
	}

	public void setTextColor(int color) {
		mPaint.setColor(color);
		// Color does not change line breaks, so no new measure is requested.
		invalidate();
	}

	public void setMaxLines(int maxLines) {
		mMaxLines = maxLines;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (widthMode == MeasureSpec.UNSPECIFIED) {
			// With no width limit, the view asks for the width of the whole text drawn on one
			// line, plus padding.
			width = (int) Math.ceil(mPaint.measureText(mText)) + getPaddingLeft() + getPaddingRight();
		}
		// Clamped at zero when the padding is wider than the view.
		int textWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		mLayout = makeLayout(textWidth);

		int height = mLayout.getHeight() + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	// 最大行数に収まるように最終行を省略したレイアウトを作る
	private StaticLayout makeLayout(int width) {
		StaticLayout layout = newLayout(mText, width);
		// Example: mMaxLines 2 and a four-line layout. lastStart is where line index 1 begins.
		// Everything from there, with newlines turned into spaces, is cut to one line's width with
		// a trailing ellipsis. The text before lastStart plus that piece is then laid out again as
		// two lines.
		if (mMaxLines > 0 && layout.getLineCount() > mMaxLines) {
			int lastStart = layout.getLineStart(mMaxLines - 1);
			CharSequence last = TextUtils.ellipsize(mText.substring(lastStart).replace('\n', ' '), mPaint, width,
					TextUtils.TruncateAt.END);
			layout = newLayout(mText.substring(0, lastStart) + last, width);
		}
		return layout;
	}

	private StaticLayout newLayout(CharSequence text, int width) {
		return new StaticLayout(text, mPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLayout == null) return;
		canvas.save();
		// Shifts the canvas so the layout is drawn inside the padding; restore undoes the shift.
		canvas.translate(getPaddingLeft(), getPaddingTop());
		mLayout.draw(canvas);
		canvas.restore();
	}
}
