/*
 * Reacts to a broadcast by loading app and user state, then shows a big-picture reminder
 * notification. The reminder is shown only when the app has been opened before, the notification
 * setting is on and no camera post was made today. onReceive prepares App, HostUser and
 * GoogleAnalyticsUtil before setMessage runs, because the checks and the analytics event depend on
 * that state. showNotification adds one more gate, a stop flag in preferences, and then posts a
 * notification whose tap opens SplashActivity with an extra marking the launch as alarm-driven.
 */
package jp.co.dradanor.Snapeee.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.SplashActivity;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

public class AlarmPackIncentiveReceiver extends BroadcastReceiver
{
    /**
     * Extra key put on the tap intent; AlarmReceiver defines the same string, so SplashActivity
     * can read one key for launches from either receiver.
     */
    public final static String SAVE_OPEN_BYALARM = "save_openByAlarm";

  @Override
  public void onReceive(Context context, Intent intent) {
    
      // Runs the service-path initialization only when IS_INITED is false, so repeated broadcasts
      // do not initialize twice.
      if(!App.IS_INITED){
          App.initByService(context);
      }
      // Loads the user from the database when USERSEQ compares equal to the empty literal, so
      // later code sees HostUser state.
      if(HostUser.USERSEQ=="")HostUser.loginByDatabase(context);
	  // Set before setMessage because showNotification sends an analytics event.
	  GoogleAnalyticsUtil.setContext(context);
      setMessage(context);
  }

  public void setMessage(Context context){
      //１日に一度もカメラ投稿が無い場合に通知を表示する。
      if (PreferenceUtil.readBoolean(context, "preference_application", "isOpened")
              && PreferenceUtil.readBoolean(context, "pre_notificationSnapeee")
              && !CameraActivity.isTodayPosted(context)) {
          // Reached only when all three checks pass: app opened, notification setting true, and
          // CameraActivity reporting no post today.
          showNotification(context);
      }
  }
  private void showNotification(Context context) {
      // A true stop flag suppresses both the notification and the analytics event.
      boolean isStop = PreferenceUtil.readBoolean(context, "preference_application", "pre_serverNotificationStop");
      if(!isStop){
          NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
          //icon
          builder.setSmallIcon(R.drawable.notification_icon_default);
          GoogleAnalyticsUtil.sendEvent("毎日通知", "通知する", "", 0L);
          //Title
          builder.setContentTitle(context.getString(R.string.alert_packincentive_title));
          //text
          builder.setContentText(context.getString(R.string.alert_packincentive_text));
          // The expanded view shows the bundled image, while the collapsed view keeps the title
          // and text.
          NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
          Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.alert_packincentive_image);
          bigPictureStyle.bigPicture(bmp);
          builder.setStyle(bigPictureStyle);

          NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

          Notification notification = builder.build();

          // LED and vibration are set on the built Notification rather than through the builder:
          // green, 300 ms on and 1000 ms off. FLAG_SHOW_LIGHTS below is what makes these LED
          // fields take effect.
          notification.ledARGB = Color.GREEN;
          notification.ledOnMS = 300;
          notification.ledOffMS = 1000;

          // LEDを点滅させる
          notification.flags |= Notification.FLAG_SHOW_LIGHTS;

          // Pattern of 0 ms delay, then 300 ms of vibration.
          long[] vibrate_ptn = {0, 300};
          notification.vibrate = vibrate_ptn;

          // 通知をタップした際の処理
          Intent intent = new Intent(context, SplashActivity.class);
          intent.putExtra(SAVE_OPEN_BYALARM, true);
          PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
          notification.contentIntent = contentIntent;

          // Id 1000 is also used by AlarmReceiver, so a newer notification from either receiver
          // replaces the one on screen.
          mNotificationManager.notify(1000, notification);
      }
  }

}
