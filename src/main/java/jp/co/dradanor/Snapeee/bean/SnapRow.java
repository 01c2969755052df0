/*
 * Groups up to three snaps shown side by side in one grid row and applies them to parallel arrays
 * of views, where index i of each array belongs to row[i]. Each method walks the three cells and
 * skips null ones, except setVisible, which hides them.
 */
package jp.co.dradanor.Snapeee.bean;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.utility.SnapUtil;
import jp.co.dradanor.Snapeee.view.DLImageView;

public class SnapRow extends BeanManage {
	@Override
	public String getSeq() {
		return null;
	}

	@Override
	public void setSeq(String seq) {
	}

	public static final int LINE = 3;
	private Snap[] row = new Snap[LINE];

	public Snap[] getRow() {
		return row;
	}

	public void setRow(Snap[] row) {
		this.row = row;
	}

	/**
	 * Size code 1 fixes the height to baseSize and gets the width from SnapUtil; any other code
	 * fixes the width and gets the height. Each view must use FrameLayout.LayoutParams, or the
	 * cast fails.
	 */
	public void setSizeKbn(int baseSize, DLImageView[] layouts) {
		for (int i = 0; i < LINE; i++) {
			if (row[i] != null) {
				FrameLayout.LayoutParams snapPhotoLP = (FrameLayout.LayoutParams) layouts[i]
						.getLayoutParams();
				if (row[i].getSizeKbn() == 1) {
					snapPhotoLP.width = SnapUtil.getWidth(row[i].getSizeKbn(), baseSize);
					snapPhotoLP.height = baseSize;
				} else {
					snapPhotoLP.width = baseSize;
					snapPhotoLP.height = SnapUtil.getHeight(row[i].getSizeKbn(), baseSize);
				}
				layouts[i].setLayoutParams(snapPhotoLP);
			}
		}
	}

	public void setPushcnt(TextView[] pushcnts) {
		for (int i = 0; i < LINE; i++) {
			if (row[i] != null) {
				pushcnts[i].setText(String.valueOf(row[i].getPush_cnt()));
			}
		}
	}

	public void setCommentcnt(TextView[] commentcnts) {
		for (int i = 0; i < LINE; i++) {
			if (row[i] != null) {
				commentcnts[i].setText(String.valueOf(row[i].getCommentCnt()));
			}
		}
	}

	public void setTag(View[] layouts) {
		for (int i = 0; i < LINE; i++) {
			if (row[i] != null) {
				layouts[i].setTag(row[i]);
			}
		}
	}

	/**
	 * INVISIBLE keeps an empty cell's space, so the remaining cells stay in place.
	 */
	public void setVisible(View[] layouts) {
		for (int i = 0; i < LINE; i++) {
			if (row[i] == null) {
				layouts[i].setVisibility(View.INVISIBLE);
			} else {
				layouts[i].setVisibility(View.VISIBLE);
			}
		}
	}
}
