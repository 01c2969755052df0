/*
 * ImageView with the two standard constructors and a recycle() method whose body is empty, so
 * calling it frees nothing.
 */
package jp.co.dradanor.Snapeee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class DLImageView extends ImageView {

	public DLImageView(Context context) {
		super(context);
	}

	public DLImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void recycle() {
	}

}
