/*
 * Item row holding word element views, which the adapter moves into the row's item line whenever
 * the row is bound.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera.palette;

import java.util.ArrayList;

import jp.co.dradanor.Snapeee.decoration.Element.WordElementView;

public class PackLineWordElement extends PackLine {
	  private ArrayList<WordElementView> items = new ArrayList<WordElementView>();

	  public PackLineWordElement(String packName, boolean isTitile) {
		  super(packName, isTitile);
	  }

	  @Override
	  public ArrayList<?> getItems() {
		  return items;
	  }

	  public void addItem(WordElementView view){
		  items.add(view);
	  }

	@Override
	public void clear() {
		// Leaves items null, so this row must not be read or filled after clear.
		items.clear();
		items = null;
	}
}
