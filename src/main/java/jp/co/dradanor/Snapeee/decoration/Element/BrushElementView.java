/*
 * Thumbnail cell for a paint brush in the decoration palette. A tap asks the shared DecorationView
 * to build a brush tool, from the downloaded file or from the bundled resource, and then runs the
 * common ImageElement selection step.
 */
package jp.co.dradanor.Snapeee.decoration.Element;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.view.DecorationView;

/**
 * デコレーション ペイント　ブラシ
 */
public class BrushElementView extends ImageElement implements OnClickListener {
	public BrushElementView(Context context, String shumbnail, Boolean sdCard_flg) {
		super(context, shumbnail, sdCard_flg);
		setOnClickListener(this);
		setSize();
	}

	private void setSize() {
		// This replaces the square width set by ImageElement with a wide cell. For example, a 1080
		// px window with a 30 px gap gives 525 px, and the height is fixed at 60 dp.
		mThumbWidth = (App.WINDOW_WIDTH - Tool.dp2px(getContext(), 10)) / 2;
		int height = Tool.dp2px(getContext(), 60);
		setLayoutParams(new ViewGroup.LayoutParams(mThumbWidth, height));
	}
	public void setImage(){
		super.setImage();
		// This runs after super.setImage, so it replaces that padding with four times the side
		// padding.
		setPadding(mThumbPadding * 4, 0, mThumbPadding * 4, 0);
	}
	
	@Override
	public void onClick(View v) {
		if (isDownload) {
			// A downloaded brush has no resource ID, so it passes 0 and the full item path.
			DecorationView.getInstance().createToolBrush(isDownload, 0, mSDFilePath);
		} else {
			DecorationView.getInstance().createToolBrush(isDownload, mThumbResID, mThumbFileName);
		}
		super.onClick(v);
	}

}
