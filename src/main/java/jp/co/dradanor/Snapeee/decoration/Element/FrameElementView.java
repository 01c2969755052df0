/*
 * Square thumbnail cell for a photo frame. A tap asks DecorationView to create the frame tool,
 * records this cell as the fragment's current frameItem, refreshes the adjust buttons and then
 * runs the common ImageElement selection step. Neighbouring frame cells can be linked through
 * prevItem and nextItem, which other code sets with the setters.
 */
package jp.co.dradanor.Snapeee.decoration.Element;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import jp.co.dradanor.Snapeee.activity.fragment.main.camera.SnapArrangeFragment;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.view.DecorationView;

/**
 * デコレーション フレーム
 *
 */
public class  FrameElementView extends ImageElement  {

	/**
	 * Neighbour links start as null until the setters are called; nothing in this class fills
	 * them.
	 */
	private FrameElementView prevItem;

	private FrameElementView nextItem;
	/**
	 * Stored from the constructor and only read back through getSizekbn.
	 */
	private int sizeKbn ;

	public FrameElementView(Context context, String shumbnail, int sizeKbn ,Boolean sdCard_flg) {
		super(context, shumbnail, sdCard_flg);
		setOnClickListener(this);
		this.sizeKbn = sizeKbn;
		setSize();
	}

	private void setSize() {
		// Three cells span the window width less a 10 dp gap, for example (1080 - 30) / 3 = 350 px
		// square.
		mThumbWidth = (App.WINDOW_WIDTH - Tool.dp2px(getContext(), 10)) / 3;
		setLayoutParams(new ViewGroup.LayoutParams(mThumbWidth, mThumbWidth));
	}

	@Override
	public void onClick(View v) {
		// For a downloaded frame mAttachResID is still 0, so the frame is chosen by mSDFilePath.
		DecorationView.getInstance().createToolFrame(isDownload, mAttachResID, mSDFilePath);
		// frameItem is assigned before changeAdjustButtonsStatus runs, so that call already sees
		// this cell.
		SnapArrangeFragment.getInstance().frameItem = this;
		SnapArrangeFragment.getInstance().changeAdjustButtonsStatus();
		super.onClick(v);
	}

	public int  getSizekbn(){
		return sizeKbn;
	}

	public void setPrevItem(FrameElementView item){
		prevItem = item;
	}
	public ImageElement getPrevItem() {
		return prevItem;
	}

	public void setNextItem(FrameElementView item){
		nextItem = item;
	}
	public ImageElement getNextItem(){
		return nextItem;
	}

}
