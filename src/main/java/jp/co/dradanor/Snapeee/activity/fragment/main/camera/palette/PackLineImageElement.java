/*
 * Item row that holds image elements in the order they were added and can release all their
 * bitmaps through recycleBitmap.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera.palette;

import java.util.ArrayList;

import jp.co.dradanor.Snapeee.decoration.Element.ImageElement;

class PackLineImageElement extends PackLine {
	private ArrayList<ImageElement> items = new ArrayList<ImageElement>();

	PackLineImageElement(String packName, boolean isTitile) {
		super(packName, isTitile);
	}
	
	@Override
	public ArrayList<?> getItems(){
		return items;
	}
	
	/**
	 * アイテム追加
	 * @param elm
	 */
	public void addItem(ImageElement elm){
		items.add(elm);
	}

	/**
	 * アイテムのビットマップを全て解放
	 */
	public void recycleBitmap() {
		for(int i = 0; i < items.size(); i++){
			items.get(i).recycle();
		}
	}

	@Override
	public void clear() {
		// After clear the list is null, so getItems returns null and addItem or recycleBitmap
		// would throw; the row must not be reused.
		items.clear();
		items = null;
	}

}
