/*
 * Text variant of the stamp tool, whose items carry a word, font and color instead of an image.
 * New items inherit the current item's scale and mirroring, and the stamp tool's touch handling is
 * reused with newItem replaced to place text.
 */
package jp.co.dradanor.Snapeee.view;

import android.graphics.PointF;

import jp.co.dradanor.Snapeee.decoration.Attach.ResizableAttach;
import jp.co.dradanor.Snapeee.utility.Utils;

public class DecorationToolWord extends DecorationToolStamp {
	public String mWordStr;
	public String mWordFont;
	public int mWordColor;
	
	public DecorationToolWord(DecorationView view) {
		super(view);
		mDecorateType = 4;
	}
	
	public boolean create(String word, String font, int color) {
		mWordStr = word;
		mWordFont = font;
		mWordColor = color;

		float scale = 0.8F;
		boolean mirrored = false;

		if (mCurrentAtt != null) { // Deactivate Current Item
			scale = ((ResizableAttach)mCurrentAtt).mScale;
			mirrored = ((ResizableAttach)mCurrentAtt).mMirrored;
			mCurrentAtt.setIsActive(false);
		}
		mOwner.drawAllItems();

		boolean ret = true;
		// An empty word still deactivates the current item and redraws, but adds nothing and
		// returns false.
		if (Utils.isEmpty(word)) {
			ret = false;
		} else {
			mCurrentAtt = new ResizableAttach(mOwner.getResources(), scale, mirrored);
			float x = mOwner.getWidth() / 2;
			float y = mOwner.getHeight() / 2;
			PointF p = mOwner.calcPointOnViewCoodination(x, y);
			((ResizableAttach)mCurrentAtt).setAttachData(mWordStr, mOwner.getResources().getColor(mWordColor), mWordFont, p);
			mCurrentAtt.setIsActive(true);
			mOwner.addAttach(mCurrentAtt);
			mOwner.savePrevCanvas();
			mOwner.drawItem();
		}

		return ret;
	}

	/**
	 * The tool counts as usable only after a non-empty word has been set.
	 */
	public boolean isValid() {
		return Utils.isNotEmpty(mWordStr);
	}

	public void newItem(PointF p) {
		mIsNew = true;

		// With no previous item, scale defaults to 0.8 and mirroring to off.
		if (mCurrentAtt == null) {
			mCurrentAtt = new ResizableAttach(mOwner.getResources(), 0.8F, false);
		} else {
			mCurrentAtt.setIsActive(false);

			mOwner.drawAllItems();

			mCurrentAtt = new ResizableAttach(mOwner.getResources(),
					((ResizableAttach)mCurrentAtt).mScale,
					((ResizableAttach)mCurrentAtt).mMirrored);
		}
		((ResizableAttach)mCurrentAtt).setAttachData(mWordStr, mOwner.getResources().getColor(mWordColor), mWordFont, p);
		mCurrentAtt.setIsActive(true);
		mOwner.addAttach(mCurrentAtt);
	}
}
