/*
 * Handles a broadcast by loading app and user state, creating a Volley request queue and choosing
 * which local reminder to post. A user who has never opened the app gets a start prompt. Otherwise
 * the reminder is shown only when notifications are enabled and getElapsedDay reports at least one
 * day since the stored date. The queue lives in the mRequestQueue field and is stopped at the end
 * of onReceive; showNotification(Context) and showNextDayNotification pass it to
 * NoticeApi.dailyNotice with a userseq and a notification_type. The static isRepeatNextDay and
 * isPrevDay both answer whether a timestamp falls on the calendar day before today.
 */
package jp.co.dradanor.Snapeee.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Calendar;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.SplashActivity;
import jp.co.dradanor.Snapeee.api.NoticeApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Utils;

public class AlarmReceiver extends BroadcastReceiver
{
	/** Volley用 */
	private RequestQueue mRequestQueue;

    /**
     * Same extra key as AlarmPackIncentiveReceiver, so SplashActivity sees one flag for launches
     * from either receiver.
     */
    public final static String SAVE_OPEN_BYALARM = "save_openByAlarm";

	/**
	 * Runs the same decision as onReceive, but without initialization or creating the request
	 * queue.
	 */
	public void testCall(Context context){
		setMessage(context);
	}

  @Override
  public void onReceive(Context context, Intent intent) {
    
      // Initializes through the service path only when IS_INITED is false.
      if(!App.IS_INITED){
          App.initByService(context);
      }
      if(HostUser.USERSEQ=="")HostUser.loginByDatabase(context);

      // A new queue is created per broadcast and stored in the field, because the server-call
      // paths read it from there rather than taking it as a parameter.
      mRequestQueue = Volley.newRequestQueue(context);
	  GoogleAnalyticsUtil.setContext(context);
      
      setMessage(context);
      mRequestQueue.stop();
      
  }

  public void setMessage(Context context){
		boolean isOpened = PreferenceUtil.readBoolean(context, "preference_application","isOpened");
	
      //アプリがまだ起動されていない。
	  if (!isOpened) {
        
        		  // The int overload resolves both string resources and then delegates to the
        		  // String overload.
        		  showNotification(context,R.string.notification_start_snapeee,R.string.notification_start_snapeee_text);
	  } else {
			//通知が有効で、最終日付から1日以上経過している。
			boolean pre_noti0 = PreferenceUtil.readBoolean(context,"pre_notificationSnapeee");
			
			// Example: with notifications on and a stored date of 3/14 checked on 3/15,
			// getElapsedDay returns 1 and the reminder is posted; with no stored date it returns
			// 999, which also passes.
			if (pre_noti0 && getElapsedDay(context) >=1) {
                showNotification(context,R.string.app_name,R.string.notification_get_point);  			
			}
	  }
  }
  //保存された最終日付（"月/日"）からの経過日数を概算する
  private int getElapsedDay(Context context){
	  // The stored value is read as month/day: after the split, index 0 is the month and index 1
	  // is the day.
	  String lastDate = PreferenceUtil.read(context, "InitializeService_lastDete");
	  // 999 stands for no recorded date and passes the one-day check in setMessage.
	  int days = 999;
	  if(lastDate!=null){
          String[] getLastDateArray = lastDate.split("/");
	      // Each month counts as 30 days, turning a date into one ordinal; 3/14 gives 3*30+14 =
	      // 104.
	      int last = Integer.parseInt(getLastDateArray[0])*30 + Integer.parseInt(getLastDateArray[1]);
          Calendar calendar = Calendar.getInstance();
	      // Calendar.MONTH is zero-based, hence the +1 to match the stored month; 3/15 gives 105,
	      // so days is 1.
	      int now = (calendar.get(Calendar.MONTH)+1)*30 + calendar.get(Calendar.DAY_OF_MONTH);
	      days = now - last;
	      // Wraps across the year end: stored 12/30 (390) and today 1/2 (32) give -358, and adding
	      // 360 gives 2.
	      if(days < 0) days += 12*30;
	  }
	  return days;
  }
  /**
   * Posts no local notification. After the stop check it asks the server through
   * NoticeApi.dailyNotice with notification_type "0", relying on mRequestQueue having been set in
   * onReceive.
   */
  private void showNotification(Context context) {
	  boolean isStop = PreferenceUtil.readBoolean(context, "preference_application","pre_serverNotificationStop");
      if (!isStop) {
          new NotificationCompat.Builder(context)
          //icon
          .setSmallIcon(R.drawable.notification_icon);
          GoogleAnalyticsUtil.sendEvent("毎日通知", "通知する","", 0L);

          Params params = new Params();
	  		  
          params.put("userseq", HostUser.USERSEQ);
          params.put("notification_type", "0");

          NoticeApi api = new NoticeApi();
          api.dailyNotice(mRequestQueue, params, null);

      } else {
          // The opposite event is logged when the stop flag is set, so both outcomes are counted.
          GoogleAnalyticsUtil.sendEvent("毎日通知", "通知しない","", 0L);
      }
  }

  private void showNotification(Context context, int title, int text){
	    showNotification(context, context.getString(title), context.getString(text));
  }

  /**
   * Shared builder for the local reminders; a title or text that Utils.isNotEmpty rejects is left
   * off the notification.
   */
  private void showNotification(Context context, String title, String text) {
	  boolean isStop = PreferenceUtil.readBoolean(context, "preference_application","pre_serverNotificationStop");

	  if(!isStop){
		  NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		  //icon
		  builder.setSmallIcon(R.drawable.notification_icon);
		  GoogleAnalyticsUtil.sendEvent("毎日通知", "通知する","", 0L);
		  //Title
		  if(Utils.isNotEmpty(title))builder.setContentTitle(title);
		  //text
		  if(Utils.isNotEmpty(text))builder.setContentText(text);
		  NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	
		  Notification notification = builder.build();

	      // Green LED, 300 ms on and 1000 ms off, enabled by FLAG_SHOW_LIGHTS on the built
	      // notification.
	      notification.ledARGB = Color.GREEN;
	      notification.ledOnMS = 300;
	      notification.ledOffMS = 1000;
		  
		  // LEDを点滅させる
		  notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		  
	      // Holds only a zero delay with no vibrate segment, unlike the 300 ms pattern in
	      // AlarmPackIncentiveReceiver.
	      long[] vibrate_ptn = {0};
		  notification.vibrate = vibrate_ptn;
		
	      // 通知をタップした際の処理
	      Intent intent = new Intent(context, SplashActivity.class);
          intent.putExtra(SAVE_OPEN_BYALARM, true);
	      PendingIntent contentIntent = PendingIntent.getActivity(context,0, intent, 0);
		  notification.contentIntent = contentIntent;

	      	// Id 1000 is shared with AlarmPackIncentiveReceiver, so each post replaces the other.
	      	mNotificationManager.notify(1000, notification);
	  } else {
          GoogleAnalyticsUtil.sendEvent("毎日通知", "通知しない","", 0L);
	  }
  }

  /**
   * Adds one day to preTime and compares year, month and day with now in the default time zone. It
   * is true only when preTime fell on yesterday's date, and a non-positive time returns false.
   * Adding through DAY_OF_MONTH rolls over months and years, so Dec 31 plus one day becomes Jan 1.
   */
  public static boolean isRepeatNextDay( long preTime ) {
	  boolean result = false;
	  if (preTime > 0) {
		  Calendar calendar = Calendar.getInstance();
		  calendar.setTimeInMillis(preTime);
		  calendar.add(Calendar.DAY_OF_MONTH, 1);
		  int preYear = calendar.get(Calendar.YEAR);
		  int preMonth = calendar.get(Calendar.MONTH);
		  int preDay = calendar.get(Calendar.DAY_OF_MONTH);

		  calendar.setTimeInMillis(System.currentTimeMillis());
		  int NowYear = calendar.get(Calendar.YEAR);
		  int NowMonth = calendar.get(Calendar.MONTH);
		  int NowDay = calendar.get(Calendar.DAY_OF_MONTH);
		  if (preYear == NowYear && preMonth == NowMonth && preDay == NowDay) {
			  result = true;
		  }
	  }
	  return result;
  }
  /**
   * Picks a server notification_type from yesterday's activity, checked in priority order: a post
   * or save first, then an item download, then a push, and otherwise "100".
   */
  private void showNextDayNotification(Context context) {
      Params params = new Params();
      params.put("userseq", HostUser.USERSEQ);

      long lastSnappostTime = PreferenceUtil.readLong(context, "pre_analytics_snapPosted");
      boolean isSnappostYesterday = isPrevDay(lastSnappostTime);
      long lastSnapsaveTime = PreferenceUtil.readLong(context, "pre_analytics_snapSaved");
      boolean isSnapsaveYesterday = isPrevDay(lastSnapsaveTime);
      long lastSnapPushTime = PreferenceUtil.readLong(context, "pre_analytics_snapPush");
      boolean isSnapPushYesterday = isPrevDay(lastSnapPushTime);

      long lastItemDLTime = PreferenceUtil.readLong(context, "pre_analytics_itemDownload");
      boolean isItemDLYesterday = isPrevDay(lastItemDLTime);
      if (isSnappostYesterday || isSnapsaveYesterday) {
          params.put("notification_type", "110");
      } else if (isItemDLYesterday) {
          params.put("notification_type", "120");
      } else if (isSnapPushYesterday) {
          params.put("notification_type", "130");
      } else {
          params.put("notification_type", "100");
      }
      NoticeApi api = new NoticeApi();
      // Uses the field queue, so this must run while the queue created in onReceive is still
      // alive.
      api.dailyNotice(mRequestQueue, params, null);

  }
  /**
   * Same computation as isRepeatNextDay: true only when preDayTime lies on the day before today,
   * for example a time on Mar 14 checked on Mar 15.
   */
  public static boolean isPrevDay( long preDayTime ) {
      boolean result = false;
      if (preDayTime > 0) {
          Calendar calendar = Calendar.getInstance();
          calendar.setTimeInMillis(preDayTime);
          calendar.add(Calendar.DAY_OF_MONTH, 1);
          int preYear = calendar.get(Calendar.YEAR);
          int preMonth = calendar.get(Calendar.MONTH);
          int preDay = calendar.get(Calendar.DAY_OF_MONTH);

          calendar.setTimeInMillis(System.currentTimeMillis());
          int NowYear = calendar.get(Calendar.YEAR);
          int NowMonth = calendar.get(Calendar.MONTH);
          int NowDay = calendar.get(Calendar.DAY_OF_MONTH);
          if (preYear == NowYear && preMonth == NowMonth && preDay == NowDay) {
              result = true;
          }
      }
      return result;
  }

}
