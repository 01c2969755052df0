/*
 * Abstract user bean that adds a snap sequence, a size kind and an attached image URL to the
 * UserManage fields; the size kind can only be set by subclasses, as its setter is protected.
 */
package jp.co.dradanor.Snapeee.bean.prototype;

public abstract class SnapManage extends UserManage{

	//写真サイズ
	public static final int PHOTO_WIDTH = 550;
	public static final int PHOTO_HEIGHT = 550;

	//snapseq
	private String snapSeq;
	//サイズ区分
	private int sizeKbn;
	//snap添付写真URL
	private String snapImageUrl;

	public final String getSnapSeq() {
		return snapSeq;
	}

	public final void setSnapSeq(String snapSeq) {
		this.snapSeq = snapSeq;
	}

	public final int getSizeKbn() {
		return sizeKbn;
	}

	protected final void setSizeKbn(int sizeKbn) {
		this.sizeKbn = sizeKbn;
	}

	public final String getSnapImageUrl() {
		return snapImageUrl;
	}

	public final void setSnapImageUrl(String snapImageUrl) {
		this.snapImageUrl = snapImageUrl;
	}


	@Override
	public void clear() {
	}

}
