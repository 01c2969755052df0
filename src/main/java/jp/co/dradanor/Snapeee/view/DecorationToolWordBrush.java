/*
 * Brush tool that paints text along the finger path; the word, font and color are static, so every
 * instance shares them.
 */
package jp.co.dradanor.Snapeee.view;

import android.graphics.PointF;

public class DecorationToolWordBrush extends DecorationToolBrush {
	public static String mWordStr;
	public static String mWordFont;
	public static int mWordColor;

	public DecorationToolWordBrush(DecorationView view) {
		super(view);
		mDecorateType = 5;
	}
	
	public boolean isValid() {
		return super.isValid();
	}

	/**
	 * Unlike the parent, a down first loads the shared text settings into mBrushAtt and then
	 * records the start point.
	 */
	public void onTouchDown(float x, float y) {
		mBrushAtt.setAttachData(mWordStr, mWordColor, mWordFont);
		mBrushAtt.add(new PointF(x, y));
		mOwner.addAttach(mBrushAtt);
		mBrushX = x;
		mBrushY = y;
	}

	public void onTouchMove(float x, float y) {
		super.onTouchMove(x, y);
	}

	public void onTouchUp(float x, float y, long downTime) {
		super.onTouchUp(x, y, downTime);
	}
}
