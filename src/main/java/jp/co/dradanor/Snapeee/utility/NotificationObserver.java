/*
 * Queues dialog-showing callbacks so that only one is on screen at a time, through a lazily
 * created single instance. addNotification shows a callback at once when nothing is showing and
 * queues it otherwise. OnDismissNotification, also reached through notifyDialog, clears the
 * showing flag and shows the oldest queued callback. When the queue is empty it instead tells
 * status listeners, one per dismissal, that the observer is free.
 */
package jp.co.dradanor.Snapeee.utility;

import java.util.ArrayList;

/**
 * ダイアログを格納し、表示するタイミングをハンデリングするクラス。
 *
 */
public class NotificationObserver {

    private static NotificationObserver mInstance;
    private boolean isShow;
    private ArrayList<OnNotificationListener> listeners;
    private ArrayList<OnNotificationStatusListener> statusListeners;

    private NotificationObserver(){
    	listeners = new ArrayList<OnNotificationListener>();
    	statusListeners = new ArrayList<OnNotificationStatusListener>();
    }

    public interface OnNotificationListener{
    	public void showNotification() throws IllegalStateException;
    }

    public interface OnNotificationStatusListener{
    	public void onFreeStatus();
    }

    /**
     * インスタンスを取得する。
     */
    public static NotificationObserver getInstance(){

    	if (mInstance == null)
    		mInstance = new NotificationObserver();

        return mInstance;
    }

    /**
     * 表示中でなければ通知を発行し、表示中ならリスナーを待ち行列に追加する。
     * @param listener
     */
    public void addNotification(OnNotificationListener listener){

    	if (isShow) {

    		listeners.add(listener);

    	}else{

    		// If showing throws IllegalStateException, the listener is queued and isShow stays
    		// false, so it is retried on the next dismissal.
    		try {
				listener.showNotification();
				isShow = true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				listeners.add(listener);
			}

    	}

    }

    public void addStatusListener(OnNotificationStatusListener listener){

    	statusListeners.add(listener);

    	if (!isShow && listeners.size() <= 0)
    		OnDismissNotification();

    }

    public void notifyDialog(){

    	OnDismissNotification();

    }

	/**
	 * ダイアログが閉じられた後、次の通知を表示する。
	 * 通知が無ければ、待機中のステータスリスナーに通知する。
	 */
	public void OnDismissNotification(){

		isShow = false;

		if (listeners.size() > 0) {
			try {
				// The listener is removed only after it shows. On IllegalStateException it stays
				// at the head of the queue and isShow stays false.
				listeners.get(0).showNotification();
				listeners.remove(0);
				isShow = true;
			} catch (IllegalStateException e) {
				// もしエラーが発生したら、状態を変えずに処理を続ける
				e.printStackTrace();
			}

		}else if (statusListeners.size() > 0){
			statusListeners.get(0).onFreeStatus();
			statusListeners.remove(0);
		}

	}

	public boolean isShow(){
		return isShow;
	}

}
