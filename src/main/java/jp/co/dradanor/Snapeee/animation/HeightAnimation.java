/*
 * Animates a view's layout height linearly between two pixel values, writing the new height into
 * its LayoutParams on every frame.
 */
package jp.co.dradanor.Snapeee.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * ビューの高さを from から to へ変えるアニメーション
 */
public class HeightAnimation extends Animation {

	private final View mView;
	private final int mFromHeight;
	private final int mToHeight;

	public HeightAnimation(View view, int fromHeight, int toHeight) {
		mView = view;
		mFromHeight = fromHeight;
		mToHeight = toHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		ViewGroup.LayoutParams params = mView.getLayoutParams();
		// Example: from 100 to 300 at interpolatedTime 0.25 gives 100 + 200 * 0.25 = 150. The cast
		// truncates any fraction.
		params.height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
		// Editing the params alone does not resize the view; requestLayout makes the new height
		// take effect.
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
