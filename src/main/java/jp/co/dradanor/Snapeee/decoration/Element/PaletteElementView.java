/*
 * Stamp thumbnail cell. A tap asks DecorationView to create a stamp tool from the item's resource
 * or downloaded file, then runs the common ImageElement selection step.
 */
package jp.co.dradanor.Snapeee.decoration.Element;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import jp.co.dradanor.Snapeee.view.DecorationView;

/**
 * デコレーション スタンプ
 */
public class PaletteElementView extends ImageElement implements OnClickListener {
	
	/**
	 * Bar-type values meant for the barType constructor and read back through getBarType.
	 */
	public final static int PREIN_BAR = 1;
	public final static int DOWNLOAD_BAR = 2;
	

	public PaletteElementView(Context context, String shumbnail, Boolean sdCard_flg) {
		super(context, shumbnail, sdCard_flg);
		setOnClickListener(this);
	}
	/**
	 * This constructor registers no click listener, so the cell does not react to taps.
	 */
	public PaletteElementView(Context context, int barType) {
		super(context,barType);
	}
	

	@Override
	public void onClick(View v) {
		DecorationView.getInstance().createToolStamp(isDownload, mAttachResID, mSDFilePath);
		super.onClick(v);
	}

}
