/*
 * Runs the app from its launcher activity against the in-process server and records what each
 * screen shows. run starts the server, then hands SplashActivity to follow, which builds each
 * activity in turn, pumps the main looper, starts the services it recorded and passes its window
 * to show. show prints the visible texts through print and writes a 480x800 PNG. With the push
 * property set, run then sends the message to the app's receiver and follows the notification's
 * intent, numbering its screens on from where the first chain stopped.
 */
package jp.co.dradanor.Snapeee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import jp.co.dradanor.Snapeee.activity.SplashActivity;
import stubserver.Server;

/**
 * The start, the host's part only: starts the replacement server, launches the launcher activity
 * under Robolectric, follows the activities it starts (running the services they start), and prints
 * what each screen shows (with a PNG of it under target/start/). Run: mvn test -Dtest=Start; with
 * -Dpush='{"title":"..","message":"..","action_id":0}' a push message then arrives and its
 * notification is tapped.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Start {

    @Test
    public void run() throws Exception {
        // Started before any activity is built, because start sets the system properties that
        // point the app at this server.
        Server server = TestServer.start();
        System.out.println("server: " + server.apiBase());
        Application app = RuntimeEnvironment.getApplication();
        // Screens are numbered from 1; follow returns the number the next screen would take, so
        // screens reached from the notification do not overwrite the first PNGs.
        int screen = follow(new Intent(app, SplashActivity.class), 1);
        String push = System.getProperty("push");
        if (push != null) {
            // GCM's part: the message (-Dpush='{"title":..,"message":..,"action_id":..}') reaches the
            // app's receiver; the user taps the notification it shows.
            Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
            message.addCategory(app.getPackageName());
            message.putExtra("data.message", push);
            app.sendBroadcast(message);
            // The first settle lets the receiver run, the services it started are then run, and
            // the second settle gives their calls time to post a notification.
            TestServer.settle(500);
            StartedServices.run();
            TestServer.settle(2000);
            // Only the notification posted under id 1000 is looked up; if none was posted, n is
            // null and the tap is skipped.
            Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1000);
            if (n != null) {
                System.out.println("== notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
                if (n.contentIntent != null) {
                    // getSavedIntent yields the intent the PendingIntent wraps, so the tapped
                    // screen is followed like the launcher chain.
                    follow(shadowOf(n.contentIntent).getSavedIntent(), screen);
                }
            }
        }
        server.stop();
    }

    /** Opens the screen and the ones it starts in turn, running the services they ask for; returns the next number. */
    private static int follow(Intent next, int screen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // last caps a chain at eight screens: starting at 1, screens 1 to 8 at most; the loop also
        // ends once no further activity was asked for, and screen ends one past the last shown.
        for (int last = screen + 7; next != null && screen <= last; screen++) {
            // The intent must name a component; an implicit intent has none and fails here.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            TestServer.settle(3000);
            // The extra wait is only spent when some service was started, giving its server calls
            // time to answer.
            if (StartedServices.run() > 0) {
                TestServer.settle(2000);
            }
            show(screen + "-" + type.getSimpleName(), activity.getWindow().getDecorView());
            // A dialog is drawn only while it is still showing, so a dismissed one is not captured
            // again.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                show(screen + "-" + type.getSimpleName() + "-dialog", dialog.getWindow().getDecorView());
            }
            // Taking the next started activity removes it from the record; null ends the chain.
            next = shadowOf(app).getNextStartedActivity();
        }
        return screen;
    }

    static void show(String name, View root) throws Exception {
        System.out.println("== " + name);
        print(root, "  ");
        // The exact 480x800 size matches the w480dp-h800dp-mdpi qualifiers, where 1 dp is 1 px.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target/start").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; children keep the same indent, so the output is a flat list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
