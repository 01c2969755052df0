/*
 * Registers the device for push messages and turns each received JSON payload into a status-bar
 * notification. settingNotification parses the payload and, when the stored stop flag is set, only
 * sends an analytics event. Otherwise it builds a notification, but only for the action ids
 * declared here. It chooses the screen the notification opens from the login state and from
 * whether the app is open, delegating to openScreenByGcm when it is. openScreenByGcm maps an
 * action id and the payload's object string to an Intent, or to null when no screen should open.
 */
package jp.co.dradanor.Snapeee.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMRegistrar;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.GcmPopupActivity;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.SnapeeeChannelActivity;
import jp.co.dradanor.Snapeee.activity.SplashActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.context.HostUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GCM操作クラス.
 */
public class GCMUtil {

    /**
     * 通知Id = 未設定.
     */
    public static final int    ACTION_DEFAULT      = 0;
    /**
     * 通知Id = USER.
     */
    public static final int    ACTION_USER         = 60;
    /**
     * 通知Id = AppDriver.
     */
    public static final int    ACTION_APPDRIVER    = 20;
    /**
     * 通知Id = Shopeee.
     */
    public static final int    ACTION_SHOPEEE      = 30;
    /**
     * 通知Id = Pack.
     */
    public static final int    ACTION_PACK         = 31;
    /**
     * 通知Id = Snapeeeイベントチャンネル.
     */
    public static final int    ACTION_SNAPEEEEVENT = 40;
    /**
     * 通知Id = ニッポンカワイイチャンネル.
     */
    public static final int    ACTION_JAPANKAWAII  = 41;
    /**
     * 通知Id = スナップ.
     */
    public static final int    ACTION_SNAP         = 50;
    /**
     * 通知Id = プッシュ.
     */
    public static final int    ACTION_PUSH         = 51;
    /**
     * 通知Id = つぶやき.
     */
    public static final int    ACTION_COMMENT      = 52;
    /**
     * ステータスバーを押下して初めて開くか.
     */
    public static final String SAVE_OPNE_BYGCM     = "save_openByGCM";
    /**
     * 通知 通知しないフラグキー.
     */
    public static final String PRE_SERVER_NOTIFICATION_STOP = "pre_serverNotificationStop";

    /**
     * レジスターID取得.
     * 
     * @param cxt
     *            コンテキスト
     * @return レジスターID
     */
    public static String getRegistrationId(final Context cxt) {
        // When no id is stored yet this starts registration but still returns the empty string it
        // just read, so callers must handle an empty id.
        String reg = GCMRegistrar.getRegistrationId(cxt);
        if (reg.length() == 0) {
            GCMRegistrar.register(cxt, "YOUR_GCM_SENDER_ID");
        }
        return reg;
    }

    /**
     * GCM登録.
     * 
     * @param cxt
     *            コンテキスト
     */
    public static void regist(final Context cxt) {
        // Sends the C2DM REGISTER request straight to the Google services package; the broadcast
        // PendingIntent identifies this app and the sender extra names the project to register
        // with.
        Intent registrationIntent = new Intent(
                "com.google.android.c2dm.intent.REGISTER");
        registrationIntent.setPackage("com.google.android.gsf");
        registrationIntent.putExtra("app",
                PendingIntent.getBroadcast(cxt, 0, new Intent(), 0));
        registrationIntent.putExtra("sender", "YOUR_GCM_SENDER_ID");
        cxt.startService(registrationIntent);
    }

    /**
     * 通知表示設定.
     * 
     * @param context
     *            コンテキスト
     * @param content
     *            通知内容
     */
    public static void settingNotification(final Context context,
            final String content) {
        try {
            // A JSONException from any field read before notify ends the method with nothing
            // shown; one from is_stand after notify only skips the popup.
            JSONObject json = new JSONObject(content);

            // A stored true flag suppresses every notification; only the analytics event in the
            // else branch is sent.
            if (!PreferenceUtil.readBoolean(context, 
            		"preference_application", PRE_SERVER_NOTIFICATION_STOP)) {

                // A missing title falls back to a string resource; a missing message stays null,
                // so no content text is set.
                final String title = json.has("title") ? json.getString("title") : context.getString(R.string.switch_news_for_you);
                final String msg = json.has("message") ? json
                        .getString("message") : null;
                // アイコン画像
                final String iconUrl = json.has("icon_url") ? json
                        .getString("icon_url") : null;
                // 大きい画像
                final String bigPictrue = json.has("bp") ? json
                        .getString("bp") : null;

                // vb : 1のとき、アプリを開いていなければバイブレーションする
                final int vibrate = json.has("vb") ? json.getInt("vb") : 0;
                // A missing action_id becomes -1, which matches no case below, so such a payload
                // produces no notification at all.
                final int actionId = json.has("action_id") ? json.getInt("action_id") : -1;
                                
                // -----------------------------------------------
                // ■ GoogleAnalytics.
                GoogleAnalyticsUtil.setContext(context);
                GoogleAnalyticsUtil.sendEvent("GCM受け取り", "通知する", "actionID = " + actionId, 0l);

                // Only the declared ids reach the builder; any other value leaves the switch
                // without showing anything.
                switch (actionId) {
                case ACTION_DEFAULT:
                case ACTION_USER:
                case ACTION_APPDRIVER:
                case ACTION_SHOPEEE:
                case ACTION_PACK:
                case ACTION_SNAPEEEEVENT:
                case ACTION_JAPANKAWAII:
                case ACTION_SNAP:
                case ACTION_PUSH:
                case ACTION_COMMENT:
                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.notification_icon);
                    if (Utils.isNotEmpty(title))
                        mBuilder.setContentTitle(title);
                    if (Utils.isNotEmpty(msg))
                        mBuilder.setContentText(msg);
                    
                    // Both images are optional: a null bitmap from BitmapUtil.url2Image leaves the
                    // notification without that image instead of failing.
                    if (Utils.isNotEmpty(iconUrl)) {
                        Bitmap iconBitmap = BitmapUtil.url2Image(iconUrl);
                        if (iconBitmap != null)
                            mBuilder.setLargeIcon(iconBitmap);
                    }
                    
                    if (Utils.isNotEmpty(bigPictrue)) {
                        Bitmap mBigPicture = BitmapUtil.url2Image(bigPictrue);
                        if (mBigPicture != null) {
                            NotificationCompat.BigPictureStyle mBpStyle = new NotificationCompat.BigPictureStyle();
                            mBpStyle.bigPicture(mBigPicture);
                            mBuilder.setStyle(mBpStyle);
                        }
                    }
                    
                    NotificationManager mNotificationManager = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);

                    android.app.Notification myNotification = mBuilder.build();
                    // Green LED blinking 300 ms on and 1000 ms off; FLAG_SHOW_LIGHTS is OR-ed in
                    // so flags already set by the builder are kept.
                    myNotification.ledARGB = Color.GREEN;
                    myNotification.ledOnMS = 300;
                    myNotification.ledOffMS = 1000;
                    myNotification.flags |= Notification.FLAG_SHOW_LIGHTS;

                    // サウンドとバイブレータ
                    if (!Utils.isOpen(context) && vibrate == 1) {
                        // Default vibration is used only when vb is 1 and the app is not open; for
                        // example, vb=1 with the app open takes the else branch.
                        myNotification.defaults = Notification.DEFAULT_VIBRATE;
                    } else {
                        // A pattern holding a single zero delay has no on-period, so the
                        // notification does not vibrate.
                        long[] vibrate_ptn = { 0 };
                        myNotification.vibrate = vibrate_ptn;
                    }

                    Intent intent = null;
                    String content2 = json.has("object") ? json.getString("object") : null;
                    // Restores the login state from the database so that isLogin below reflects
                    // the stored user.
                    HostUser.loginByDatabase(context);
                    
                    if (!HostUser.isLogin()) {
                        // Logged-out users are sent to the splash screen, with the extra marking
                        // that it was opened from a notification.
                        intent = new Intent(context, SplashActivity.class);
                        intent.putExtra(SAVE_OPNE_BYGCM, true);
                    } else {
                        if (Utils.isOpen(context)) {
                            // Foreground case: openScreenByGcm picks the screen and returns null
                            // for ACTION_DEFAULT or an unlisted id while the app is open.
                            intent = openScreenByGcm(context, actionId, content2);
                        } else {
                            // Background case: HostActivity receives the raw action id and object
                            // string instead of a resolved screen.
                            intent = new Intent(context, HostActivity.class);
                            intent.putExtra(SAVE_OPNE_BYGCM, true);
                            intent.putExtra("action_id", actionId);
                            intent.putExtra("content", content2);
                        }
                    }

                    if (intent != null) {
                        // Request code 0 with FLAG_UPDATE_CURRENT updates the extras of an earlier
                        // matching pending intent, so tapping delivers the latest payload.
                        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                        myNotification.contentIntent = contentIntent;
                    } else {
                        // With no target intent, devices below API 11 still get a HostActivity
                        // intent; on newer versions the notification has no content intent.
                        if(Build.VERSION.SDK_INT < 11) {
                            Intent hIntent = new Intent(context, HostActivity.class);
                            hIntent.putExtra(SAVE_OPNE_BYGCM, true);

                            PendingIntent hContentIntent = PendingIntent.getActivity(context, 0,
                                    hIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            myNotification.contentIntent = hContentIntent;
                        }
                    }

                    // The fixed id 1000 makes each new push replace the previous notification
                    // instead of stacking.
                    mNotificationManager.notify(1000, myNotification);

                    // A missing is_stand counts as 0; a popup is shown in addition to the
                    // notification only for 1 while the app is not open.
                    int isStand = json.has("is_stand") ? json.getInt("is_stand") : 0;
                    // アプリを起動していない場合はポップアップも表示
                    if (isStand == 1 && !Utils.isOpen(context)) {
                        GcmPopupActivity.open(context, title, msg, actionId, content2, true);
                    }
                    break;
                }
            } else {
                // -----------------------------------------------
                // ■ GoogleAnalytics.
                GoogleAnalyticsUtil.sendEvent("GCM受け取り", "通知しない", "", 0l);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * GCM表示用.
     * 
     * @param context
     *            コンテキスト
     * @param actionId
     *            取得action_id
     * @param paramObj
     *            受け接続してきたJsonデータ
     * @return GCM起動時の実行インタント
     */
    public static Intent openScreenByGcm(final Context context,
            final int actionId, final String paramObj) {
        Intent intent = null;
        try {
            String paramTagseq;
            JSONObject paramJson;

            // Unlisted ids reach default, which behaves like ACTION_DEFAULT: HostActivity when the
            // app is not open, otherwise null.
            switch (actionId) {
            case ACTION_DEFAULT:
                if (!Utils.isOpen(context)) {
                    intent = new Intent(context, HostActivity.class);
                    intent.putExtra(SAVE_OPNE_BYGCM, true);
                } else {
                    intent = null;
                }
                break;
            case ACTION_USER:
            case ACTION_APPDRIVER:
            case ACTION_SHOPEEE:
            case ACTION_PACK:
            case ACTION_SNAP:
            case ACTION_PUSH:
            case ACTION_COMMENT:
                intent = new Intent(context, StandardActivity.class);
                intent.putExtra(SAVE_OPNE_BYGCM, true);
                intent.putExtra("action_id", actionId);

                // A null object string becomes an empty JSON object. A malformed one throws after
                // the intent was created, so the intent is still returned, without the content
                // extra.
                paramJson = new JSONObject(paramObj != null ? paramObj : "{}");
                intent.putExtra("content", paramJson.toString());
                break;
            case ACTION_SNAPEEEEVENT:
                // Here a malformed object string throws before the intent is created, so null is
                // returned.
                paramJson = new JSONObject(paramObj != null ? paramObj : "{}");
                paramTagseq = paramJson.has("tagseq") ? paramJson.getString("tagseq") : null;

                intent = new Intent(context, SnapeeeChannelActivity.class);
                intent.putExtra(SAVE_OPNE_BYGCM, true);
                // The value 1 is passed for ACTION_SNAPEEEEVENT and 2 for ACTION_JAPANKAWAII;
                // save_tagseq is null when the object has no tagseq.
                intent.putExtra("save_eventKbn", 1);
                intent.putExtra("save_tagseq", paramTagseq);
                break;
                
            case ACTION_JAPANKAWAII:
                paramJson = new JSONObject(paramObj != null ? paramObj : "{}");
                paramTagseq = paramJson.has("tagseq") ? paramJson.getString("tagseq") : null;

                intent = new Intent(context, SnapeeeChannelActivity.class);
                intent.putExtra(SAVE_OPNE_BYGCM, true);
                intent.putExtra("save_eventKbn", 2);
                intent.putExtra("save_tagseq", paramTagseq);
                break;
                
            default:
                if (!Utils.isOpen(context)) {
                    intent = new Intent(context, HostActivity.class);
                    intent.putExtra(SAVE_OPNE_BYGCM, true);
                } else {
                    intent = null;
                }
                break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return intent;
    }
}
