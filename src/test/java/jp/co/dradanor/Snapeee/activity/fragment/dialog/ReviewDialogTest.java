/*
 * Checks the store review prompt with Robolectric. snapPushedBy() places a snap for the user
 * straight into the stub state, under its lock, with pushes from that many newly made users.
 * startedReview() waits up to 5000 for ReviewDialog to be the next started activity, then drains
 * started intents until it returns that one. The test gives the user eleven pushers, starts
 * HostActivity, runs the dialog and checks its message. After the positive button it expects a
 * market intent for the app and the current version code saved under writeReview.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.TestUsers;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import stubserver.Server;
import stubserver.Snap;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class ReviewDialogTest {
    private Server server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** A snap of the user's that this many others have pushed. */
    private void snapPushedBy(User owner, int pushers) {
        synchronized (server.state) {
            // The snap's seq comes from the state's own counter, and an image is stored so the
            // snap has one to show.
            Snap s = new Snap(server.state.next("snap"), owner.seq);
            s.imageId = server.images.putPlain(200);
            server.state.snaps.put(s.seq, s);
            for (int i = 0; i < pushers; i++) {
                // Each pusher is a separate user, fan0, fan1 and so on, so the count of pushers
                // equals the count of pushes, each of value 10.
                s.pushes.put(TestUsers.make("fan" + i).seq, 10);
            }
        }
    }

    private Intent startedReview() throws Exception {
        TestServer.until(() -> {
            // peek leaves the intent queued, so the loop below can still consume it.
            Intent i = shadowOf(app).peekNextStartedActivity();
            return i != null && i.getComponent().getClassName().equals(ReviewDialog.class.getName());
        }, 5000);
        // Other screens may have started earlier, so intents are consumed until the review one is
        // found; null if the queue runs out first.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ReviewDialog.class.getName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void ratePromptAfterManyPushes() throws Exception {
        User me = TestUsers.signIn("hana");
        // Eleven pushers on one snap is the case in which HostActivity must start the prompt.
        snapPushedBy(me, 11);
        Robolectric.buildActivity(HostActivity.class).setup();
        Intent review = startedReview();
        Robolectric.buildActivity(ReviewDialog.class, review).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(jp.co.dradanor.Snapeee.R.string.alert_write_review_push), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.settle(100);
        // The positive button opens the app's market: page.
        assertEquals("market://details?id=jp.co.dradanor.Snapeee", shadowOf(app).getNextStartedActivity().getDataString());
        // After the user chooses to review, the preference holds the current version code.
        assertEquals(App.VERSION_CODE, PreferenceUtil.readInt(app, "writeReview"));
    }
}
