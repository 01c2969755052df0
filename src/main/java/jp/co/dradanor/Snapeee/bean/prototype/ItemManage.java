/*
 * An abstract bean that adds an item sequence, an icon URL and a group id to the BeanManage
 * fields. getUserImageUrl returns the icon URL, so code that asks any bean for a user image gets
 * the item icon.
 */
package jp.co.dradanor.Snapeee.bean.prototype;

/**
 * アイテム共通項目（itemseq、アイコンURL、グループID）
 */
public abstract class ItemManage extends BeanManage {

	//itemseq
	private String itemseq;
	//アイテムアイコンURL
	private String itemImageUrl;
	//アイテムグループID
	private String groupId;

	public String getItemseq() {
		return itemseq;
	}

	public void setItemseq(String itemseq) {
		this.itemseq = itemseq;
	}

	public String getItemImageUrl() {
		return itemImageUrl;
	}

	public void setItemImageUrl(String itemImageUrl) {
		this.itemImageUrl = itemImageUrl;
	}

	/**
	 * 一覧表示用の画像URL。アイテムにはユーザ画像が無いのでアイコンURLを返す
	 */
	public String getUserImageUrl() {
		// This is the same field as getItemImageUrl, so setItemImageUrl changes both results.
		return itemImageUrl;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
