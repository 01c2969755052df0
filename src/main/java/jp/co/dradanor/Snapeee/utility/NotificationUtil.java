/*
 * Cancels a posted notification by id through the system NotificationManager, and ID_GCM is one
 * such id.
 */
package jp.co.dradanor.Snapeee.utility;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtil {

    public static final int ID_GCM = 1000;

    public static void deleteIcon( Context cxt, int id ){
        // 通知のキャンセル
        NotificationManager notificationManager = (NotificationManager) cxt.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }
}
