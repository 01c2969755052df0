/*
 * Callbacks through which Controller.load reports an ad, no ad, or a failure.
 */
package jp.daldalor.iqon.ad;

public interface OnLoadListener {

    public void onEmpty(String message);
    public void onFailed(String message);
    public void onSucess(Unit adData);
}
