/*
 * Groups up to LINE items for one grid row and pushes their state onto parallel view arrays, where
 * slot i of each array matches row[i]; a null slot stands for an empty cell.
 */
package jp.co.dradanor.Snapeee.bean;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.view.DLImageView;

public class UserItemRow extends BeanManage{

	//一行の数
	public static final int LINE = 4;

	@Override
	public String getSeq() {
		return null;
	}

	@Override
	public void setSeq(String seq) {
	}

	/**
	 * Any array given to setRow, and every view array passed in, needs at least LINE entries or
	 * the loops throw ArrayIndexOutOfBoundsException.
	 */
	private UserItem[] row = new UserItem[4];

	public UserItem[] getRow() {
		return row;
	}

	public void setRow(UserItem[] row) {
		this.row = row;
	}

	public void setLabel(DLImageView[] icons, ImageView[] labels){
		for(int i = 0; i < LINE; i++){
			if(row[i] != null){
				if(row[i].isDistribute()){
					labels[i].setImageResource(R.drawable.itemlist_common_sale);
				}else{
					labels[i].setImageResource(R.drawable.itemlist_common_sold);
				}
			}
		}
	}

	public void setTag(DLImageView[] icons){
		for(int i = 0; i < LINE; i++){
			if(row[i] != null){
				icons[i].setTag(R.string.tagid_itemseq, row[i].getItemseq());
			}
		}
	}

	public void setVisible(RelativeLayout[] layouts){
		for(int i = 0; i < LINE; i++){
			if(row[i] == null){
				// INVISIBLE keeps the empty cell's space so filled cells stay in their columns.
				layouts[i].setVisibility(View.INVISIBLE);
			}else{
				layouts[i].setVisibility(View.VISIBLE);
			}
		}
	}

}
