/*
 * Places image stamps on the owner view as ResizableAttach items, loaded from a resource id or,
 * for downloaded items, from a file path. create starts an active item at the view's center, and
 * the touch handlers then act on the current item. A touch down on the active item's trash, resize
 * or mirror icon sets a mode flag that onTouchMove follows; otherwise moving drags the item.
 * onTouchUp either places a new item on a quick tap or deactivates the current one, then clears
 * every flag.
 */
package jp.co.dradanor.Snapeee.view;

import android.graphics.PointF;

import jp.co.dradanor.Snapeee.decoration.Attach.ResizableAttach;

public class DecorationToolStamp extends DecorationTool {
	public int mStampResId = 0;
	public String mStampSDFilePath = null;

	protected boolean mIsNew = false;
	public boolean mChangeItem = false;
	private boolean mNewItem = false;
	protected boolean mChangeTrashMode = false;
	protected boolean mChangeScaleMode = false;
	protected boolean mChangeMirrorMode = false;

	public DecorationToolStamp(DecorationView view) {
		super(view);
		mDecorateType = 0;
	}

	/**
	 * Only one of resid and spath is stored, chosen by isDownload, and the other field keeps its
	 * earlier value. Any current item is deactivated and everything redrawn before the new item is
	 * added, so the previous stamp no longer shows as active.
	 */
	public void create(boolean isDownload, int resid, String spath) {
		mIsDownloadItem = isDownload;
		if (mIsDownloadItem) {
			mStampSDFilePath = spath;
		} else {
			mStampResId = resid;
		}

		float scale = 0.8F;
		boolean mirrored = false;

		if (mCurrentAtt != null) {
			inactivate();
		}
		mOwner.drawAllItems();

		mCurrentAtt = new ResizableAttach(
				DecorationView.getInstance().getResources(), scale, mirrored);
		float x = mOwner.getWidth() / 2;
		float y = mOwner.getHeight() / 2;
		PointF p = mOwner.calcPointOnViewCoodination(x, y);
		if (mIsDownloadItem) {
			((ResizableAttach) mCurrentAtt).setAttachData(mStampSDFilePath, p);
		} else {
			((ResizableAttach) mCurrentAtt).setAttachData(mStampResId, p);
		}
		((ResizableAttach) mCurrentAtt).setIsActive(true);
		mOwner.addAttach(mCurrentAtt);
		// savePrevCanvas runs only after the new item is added, and later touch handlers call
		// loadPrevCanvas before each drawItem.
		mOwner.savePrevCanvas();
		mOwner.drawItem();
	}

	public void inactivate() {
		if (mCurrentAtt != null) {
			mCurrentAtt.setIsActive(false);
		}
	}

	/**
	 * True when there is no current item, when it is inactive, or when the point misses it; a tap
	 * on the active item gives false.
	 */
	public boolean isNewItemRequired(PointF p) {
		return (mCurrentAtt == null || (mCurrentAtt.isActive() && ((ResizableAttach) mCurrentAtt)
				.isClicked(p)) == false);
	}

	public void newItem(PointF p) {
		mIsNew = true;

		if (mCurrentAtt == null) {
			mCurrentAtt = new ResizableAttach(mOwner.getResources(),
					0.8F, false);
		} else {
			inactivate();

			mOwner.drawAllItems();

			// The replacement keeps the previous item's scale and mirroring, because the arguments
			// are read from the old attach before the field is reassigned.
			mCurrentAtt = new ResizableAttach(mOwner.getResources(),
					((ResizableAttach) mCurrentAtt).mScale,
					((ResizableAttach) mCurrentAtt).mMirrored);
		}

		if (mIsDownloadItem) {
			((ResizableAttach) mCurrentAtt).setAttachData(mStampSDFilePath, p);
		} else {
			((ResizableAttach) mCurrentAtt).setAttachData(mStampResId, p);
		}
		mCurrentAtt.setIsActive(true);
		mOwner.addAttach(mCurrentAtt);
	}

	public boolean isValid() {
		return true;
	}

	public void onTouchDown(float x, float y) {
		PointF p = new PointF(x, y);

		// Icon checks apply only to an active item and run in the order trash, resize, mirror, so
		// the first icon hit wins.
		if (mCurrentAtt != null && mCurrentAtt.isActive()  && ((ResizableAttach) mCurrentAtt).hitTestTrushIcon(p)) {
			mChangeTrashMode = true;
			mOwner.trashItem(mCurrentAtt);
			clearAttatch();
		} else
		if (mCurrentAtt != null && mCurrentAtt.isActive() && ((ResizableAttach) mCurrentAtt).hitTestResizeIcon(p)) {
			mChangeScaleMode = true;
			((ResizableAttach) mCurrentAtt).changeScaleAndRotateByPoint(p);
			mOwner.loadPrevCanvas();
			mOwner.drawItem(mCurrentAtt);
		} else
		if (mCurrentAtt != null && mCurrentAtt.isActive() && ((ResizableAttach) mCurrentAtt).hitTestMirrorIcon(p)) {
			mChangeMirrorMode = true;
			((ResizableAttach) mCurrentAtt).toggleMirrored();
			mOwner.loadPrevCanvas();
			mOwner.drawItem(mCurrentAtt);
		} else
		if (mCurrentAtt != null) {
			// Touching an inactive item while mChangeItem is not set marks it, so onTouchUp places
			// a new item at the touch point.
			if (mCurrentAtt.isActive() == false && mChangeItem == false) {
				if (mCurrentAtt instanceof ResizableAttach 
						&& ((ResizableAttach) mCurrentAtt).isClicked(p)) {
					mNewItem = true;
				}
			}

			mOwner.loadPrevCanvas();
			mOwner.drawItem(mCurrentAtt);
		}
	}

	public void onTouchMove(float x, float y) {
		if (mChangeScaleMode) {
			PointF p = new PointF(x, y);
			((ResizableAttach) mCurrentAtt).changeScaleAndRotateByPoint(p);
			mOwner.loadPrevCanvas();
			mOwner.drawItem(mCurrentAtt);
		} else
		if (mChangeMirrorMode) {
			mOwner.loadPrevCanvas();
			mOwner.drawItem(mCurrentAtt);
		} else
		if (mCurrentAtt != null) {
			((ResizableAttach) mCurrentAtt).setPos(new PointF(x, y));
			mOwner.loadPrevCanvas();
			mOwner.drawItem(mCurrentAtt);
		}
	}

	public void onTouchUp(float x, float y, long downTime) {
		if (!mChangeTrashMode && !mChangeScaleMode && !mChangeMirrorMode) {
			// Only a down time under 100 counts as a tap; longer presses end a drag and change
			// nothing here.
			if (downTime < 100) { // Touch (Single Click)
				if (mCurrentAtt == null || mNewItem) { // No current item, or an inactive item was clicked
					newItem(new PointF(x, y));
					mOwner.drawAllItems();
					mOwner.drawItem(mCurrentAtt);
				} else { // Deactivate Current Item 
					mCurrentAtt.setIsActive(false);
					mCurrentAtt = null;
					mOwner.drawAllItems();
					mOwner.mCurrentAtt = null;
				}
			}
		}

		// Every flag is reset on each up, so no mode carries into the next gesture.
		mIsNew = false;
		mChangeItem = false;
		mNewItem = false;
		mChangeTrashMode = false;
		mChangeScaleMode = false;
		mChangeMirrorMode = false;
	}
}
