package jp.co.dradanor.Snapeee;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.service.NotificationViewService;
import jp.co.dradanor.Snapeee.utility.NotificationObserver;

/**
 * Robolectric keeps the app's own static fields from one test to the next, where a device would
 * start a new process. reset() puts back the first values of those that carry the signed-in user
 * and the state of shown dialogs and overlays, so one test's user or open dialog does not reach
 * into the next test.
 */
public final class AppProcess {
    private AppProcess() {
    }

    public static void reset() throws Exception {
        Method clearSession = HostUser.class.getDeclaredMethod("clearSession");
        clearSession.setAccessible(true);
        clearSession.invoke(null);
        set(NotificationObserver.class, "mInstance", null);
        set(NotificationViewService.class, "mInstance", null);
        set(NotificationViewService.class, "mIsShow", false);
        set(NotificationViewService.class, "mUser", null);
        set(NotificationViewService.class, "mWaitTime", -1L);
        set(NotificationViewService.class, "mDisable", false);
        NotificationViewService.mShowFlg = false;
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
