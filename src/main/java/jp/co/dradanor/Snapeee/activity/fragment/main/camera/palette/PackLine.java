/*
 * Models one row of the palette list. A row is either a title row, which carries a pack name and
 * an icon, or an item row, whose subclass supplies the items. The icon id stays 0 until setIconId
 * is called.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera.palette;

import java.util.ArrayList;

public abstract class PackLine {

	  private boolean isTitile = false;	//タイトル行として表示するか
	  private String packName;			//パック名
	  private int iconId;
	  private boolean isLastLine;

	  public PackLine(String packName, boolean isTitile){
		  this.isTitile = isTitile;
		  this.packName = packName;
	  }

	  public boolean isTitle(){
		  return isTitile;
	  }

	  public String getPackName(){
		  return packName;
	  }

	  public void setIconId(int resId){
		  iconId = resId;
	  }

	  public int getIconId(){
		  return iconId;
	  }

	  public abstract ArrayList<?> getItems();

	  public abstract void clear();

	public void setLastLine(boolean isLastLine) {
		this.isLastLine = isLastLine;
	}	  
	public boolean isLastLine(){
		return this.isLastLine;
	}
}
