/*
 * Snap placeholder for an ad slot, with sequence ids "0" and favorite false.
 */
package jp.co.dradanor.Snapeee.bean;

public class SnapForAd extends Snap {
	
	public SnapForAd() {
		setupAdSnap();
	}
	
	private void setupAdSnap() {
		setSnapSeq("0");
		setUserSeq("0");
		setSnapSeq("0");
		setFavorite(false);
	}
}
