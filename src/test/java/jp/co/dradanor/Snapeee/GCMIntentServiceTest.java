package jp.co.dradanor.Snapeee;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.context.HostUser;
import stubserver.Server;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    private Server server;
    private Application app;

    @Before
    public void setUp() {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    private User signIn(String name) throws Exception {
        User u;
        JsonObject login;
        synchronized (server.state) {
            u = server.state.newUser();
            u.name = name;
            login = server.shapes.loginUser(u, server.state.newToken(u));
        }
        HostUser.loginByJson(app, new JSONObject(login.toString()).put("result", true));
        return u;
    }

    private void appInBackground() {
        ActivityManager.RunningAppProcessInfo p = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        p.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(p));
    }

    private void push(String message) throws Exception {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.addCategory(app.getPackageName());
        intent.putExtra("data.message", message);
        app.sendBroadcast(intent);
        TestServer.settle(200);
        StartedServices.run();
        TestServer.settle(500);
    }

    @Test
    public void pushOpensTheScreenItNames_J79() throws Exception {
        signIn("hana");
        User other;
        synchronized (server.state) {
            other = server.state.newUser();
            other.name = "mika";
        }
        appInBackground();
        push(new JSONObject().put("title", "news").put("message", "mika followed you").put("action_id", 60)
                .put("object", new JSONObject().put("target_userseq", other.seq).toString()).toString());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1000);
        assertNotNull(n);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        System.out.println(tap + " " + tap.getExtras());
        HostActivity host = Robolectric.buildActivity(HostActivity.class, tap).setup().get();
        Intent next = shadowOf(host).getNextStartedActivity();
        System.out.println(next + " " + next.getExtras());
    }
}
