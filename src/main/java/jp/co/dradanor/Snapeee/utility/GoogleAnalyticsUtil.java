/*
 * Thin wrappers around the EasyTracker singleton, plus helpers that return label strings.
 * setContext or sendView must give the tracker a context before getTracker is used. sendView and
 * sendEvent catch the tracker's runtime exceptions, so a missing context does not propagate to the
 * caller. The remaining helpers describe the current network type, the local hour and a duration
 * bucket.
 */
package jp.co.dradanor.Snapeee.utility;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

/**
 * GoogleAnalytics操作クラス.
 */
public class GoogleAnalyticsUtil {

    @SuppressWarnings("unused")
    private static final String TAG        = "GoogleAnalytics";

    /**
     * Flurryキー.
     */
    private static final String FLURRY_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * trackerにコンテキストをセット.
     * 
     * @param context
     *            コンテキスト
     */
    public static void setContext(final Context context) {
        // Needed before sendEvent when no activity has set a context, as settingNotification does
        // before sending its event.
        EasyTracker.getInstance().setContext(context);
    }

    /**
     * ビューを送信（コンテキストとしてもセットする）.
     * 
     * @param activty
     *            Activaty
     * @param view
     *            ビュー名
     */
    public static void sendView(final Activity activty, final String view) {
        try {
            // Setting the context first lets this be the first tracker call from an activity; an
            // IllegalStateException from the tracker is only logged.
            EasyTracker.getInstance().setContext(activty);
            EasyTracker.getTracker().sendView(view);
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * トラッキング停止.
     * 
     * @param activity
     *            Activity
     */
    public static void closePage(final Activity activity) {
        EasyTracker.getInstance().activityStop(activity);
    }

    /**
     * イベント送信用メソッド.
     * 
     * @param category
     *            イベントのカテゴリ
     * @param action
     *            イベントの種類
     * @param label
     *            イベントの詳細情報
     * @param value
     *            イベントの数値情報
     */
    public static void sendEvent(final String category, final String action,
            final String label, final long value) {
        try {
            // NullPointerException and IllegalStateException from the tracker are logged and
            // dropped, so the event is lost instead of the caller failing.
            EasyTracker.getTracker().sendEvent(category, action, label, value);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public static String getNewtworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null and falls through to その他, as does any type other than
        // mobile or Wi-Fi; every mobile type is reported as 3G.
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return "3G";
            case ConnectivityManager.TYPE_WIFI:
                return "WiFi";
            }
        }
        return "その他";
    }
    
    public static int getHour() {
        Calendar calendar = Calendar.getInstance();
        // Hour 0 to 23 in the device's default time zone.
        return calendar.get(Calendar.HOUR_OF_DAY);
    }
    
    public static String timeRounding(int sec) {
        // Buckets whole seconds into labels. Below 3 each second is its own bucket, so 2 gives 2秒
        // ~ 2.99秒; 45 gives 40秒 ~ 1分, and 1200 or more gives 20分以上.
        String label;
        // Negative input also lands here, for example -1 gives -1秒 ~ -1.99秒.
        if (sec < 3)
        {
            label = sec + "秒 ~ " + sec + ".99秒";
        } else if (sec < 5)
        {
            label = "3秒 ~ 4.99秒";
        } else if (sec < 8)
        {
            label = "5秒 ~ 7.99秒";
        } else if (sec < 12)
        {
            label = "8秒 ~ 11.99秒";
        } else if (sec < 20)
        {
            label = "12秒 ~ 19.99秒";
        } else if (sec < 30)
        {
            label = "20秒 ~ 29.99秒";
        } else if (sec < 40)
        {
            label = "30秒 ~ 39.99秒";
        } else if (sec < 60)
        {
            label = "40秒 ~ 1分";
        } else if (sec < 120)
        {
            label = "1分 ~ 2分";
        } else if (sec < 180)
        {
            label = "2分 ~ 3分";
        } else if (sec < 300)
        {
            label = "3分 ~ 5分";
        } else if (sec < 480)
        {
            label = "5分 ~ 8分";
        } else if (sec < 720)
        {
            label = "8分 ~ 12分";
        } else if (sec < 1200)
        {
            label = "12分 ~ 20分";
        } else
        {
            label = "20分以上";
        }
        return label;
    }
    
}
