/*
 * Makes a snap post fail by removing the session token from the stub server while SnapPostService
 * runs, then drives the retry dialog that the failure notification opens. failedPost takes a
 * 600x600 photo through CameraFlow and posts it. It runs the queued service until the failure
 * notification appears, then puts the token back so a retry can succeed. The test retries two
 * failures, then gives up on a third and checks that the notification and the kept photo are gone.
 */
package jp.co.dradanor.Snapeee.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.CameraFlow;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.service.dialogActivity.SnapRepostDialogActivity;
import jp.co.dradanor.Snapeee.utility.LocalImageManager;
import stubserver.Server;
import stubserver.Snap;
import stubserver.User;

/** A failed post, its notification and the retry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class SnapPostServiceTest {
    private Server server;
    private User me;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        me = CameraFlow.signIn(server);
    }

    @After
    public void tearDown() {
        CameraFlow.closeAll();
    }

    private List<Snap> snapsOfMe() {
        synchronized (server.state) {
            List<Snap> list = new ArrayList<>();
            // Copies the user's snaps into a new list under the lock, so callers never iterate the
            // live map.
            for (Snap s : server.state.snaps.values()) if (s.userSeq.equals(me.seq)) list.add(s);
            return list;
        }
    }

    /** Posts with the server refusing the session for a while: the service's failure path. */
    private Intent failedPost(String title) throws Exception {
        CameraActivity camera = CameraFlow.arrange(new Intent(app, CameraActivity.class), 600, 600);
        CameraFlow.next(camera);
        String token;
        synchronized (server.state) {
            token = HostUser.AUTHTOKEN;
            // Without its token, the server refuses this user's requests until the token is put
            // back.
            server.state.tokens.remove(token);
        }
        CameraFlow.post(camera);
        // Posting only queues the service; runService executes it until the failure notification
        // is posted.
        Intent service = CameraFlow.nextServiceIntent();
        CameraFlow.runService(service, () -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(SnapPostService.NOTIFICATION_ID) != null);
        synchronized (server.state) {
            // Puts the same token back for the same user, so the retry authenticates as before.
            server.state.tokens.put(token, me.seq);
        }
        return service;
    }

    @Test
    public void retryFailedPost() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 2; i++) {
            failedPost("try " + i);
            // The failed post added nothing: 0 snaps before the first retry, 1 before the second.
            assertTrue(snapsOfMe().size() == i);
            Notification n = shadowOf(nm).getNotification(SnapPostService.NOTIFICATION_ID);
            assertNotNull(n);
            // The notification opens the retry dialog with the post's params.
            Intent repost = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(SnapRepostDialogActivity.class.getName(), repost.getComponent().getClassName());
            CameraFlow.open(SnapRepostDialogActivity.class, repost);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            TestServer.settle(300);
            // Confirming the retry clears the notification before the service runs again.
            assertNull(shadowOf(nm).getNotification(SnapPostService.NOTIFICATION_ID));
            final int count = i + 1;
            // count is copied to a final local for the lambda; the wait ends once the server holds
            // i + 1 snaps.
            CameraFlow.runService(() -> snapsOfMe().size() == count);
            assertEquals(count, snapsOfMe().size());
        }
        // Giving up clears the notification and the photo kept for the retry.
        Intent service = failedPost("given up");
        Notification n = shadowOf(nm).getNotification(SnapPostService.NOTIFICATION_ID);
        CameraFlow.open(SnapRepostDialogActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        // The negative button gives the post up instead of retrying it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestServer.settle(300);
        assertNull(shadowOf(nm).getNotification(SnapPostService.NOTIFICATION_ID));
        // The path of the kept photo comes from the failed service intent's SAVE_IMAGEPATH extra;
        // no image is left there.
        assertFalse(LocalImageManager.haveImage(app, service.getStringExtra(SnapPostService.SAVE_IMAGEPATH)));
        // Still two snaps: the post that was given up never reached the server.
        assertEquals(2, snapsOfMe().size());
    }
}
