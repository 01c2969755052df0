// Stand-in for Google Analytics for Android v2's EasyTracker (libGoogleAnalyticsV2.jar), which no
// registry serves: the v2 static API (getInstance(), setContext, activityStop, getTracker()).
// As in v2, getTracker() throws IllegalStateException until a context has been set.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {

    private static EasyTracker instance;

    private Context context;
    private Tracker tracker;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance() {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public synchronized void setContext(Context ctx) {
        if (ctx == null) {
            return;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (tracker == null) {
            tracker = new Tracker();
        }
    }

    public void activityStop(Activity activity) {
        setContext(activity);
    }

    public static Tracker getTracker() {
        EasyTracker easyTracker = getInstance();
        synchronized (easyTracker) {
            if (easyTracker.context == null) {
                throw new IllegalStateException(
                        "You must call EasyTracker.getInstance().setContext(context) before calling getTracker()");
            }
            return easyTracker.tracker;
        }
    }
}
