/*
 * Exercises the home screen's post banner end to end: CameraFlow signs a user in, drives the
 * camera from a gallery pick through arrange and post, then runs SnapPostService against the stub
 * server until a new snap appears in its state. The test broadcasts a post event as a business
 * user, makes one post fail by dropping the session token, then posts to the timeline and to an
 * event, checking the banner's visibility, its text, the timeline's top snap and the channel
 * intent the banner starts. Every read or change of server.state here holds its lock.
 */
package jp.co.dradanor.Snapeee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.bean.Snap;
import jp.co.dradanor.Snapeee.context.HostUser;
import stubserver.Server;
import stubserver.User;

/** The post's progress banner on the home screen and its way to the genre's snaps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class HostActivityPostTest {
    private Server server;
    private User me;
    /**
     * Application context used to build intents, read strings and send the broadcast.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        me = CameraFlow.signIn(server);
    }

    @After
    public void tearDown() {
        // IS_BUSINESSUSER is static, so it is reset here as well, in case the test stopped between
        // setting and clearing it.
        HostUser.IS_BUSINESSUSER = false;
        CameraFlow.closeAll();
    }

    /**
     * Returns the first event tag, in the map's iteration order, whose event_kbn is at most 2, and
     * fails the test if there is none.
     */
    private String firstEvent() {
        synchronized (server.state) {
            for (String tagseq : server.state.events.keySet()) {
                if (server.state.events.get(tagseq).get("event_kbn").getAsInt() <= 2) return tagseq;
            }
        }
        throw new AssertionError("no event");
    }

    /** Posts one photo (to the event when given) and runs the service; returns the new snap's seq. */
    private String postOne(String tagseq) throws Exception {
        Intent intent = new Intent(app, CameraActivity.class);
        if (tagseq != null) intent.putExtra(CameraActivity.EVENT_POST_TAGSEQ, tagseq);
        // The camera opens on the gallery with a 600x600 picture, already trimmed, on the arrange
        // screen.
        CameraActivity camera = CameraFlow.arrange(intent, 600, 600);
        CameraFlow.next(camera);
        CameraFlow.post(camera);
        // The snap count is taken after the post but before the service runs, because the service
        // does the upload; the wait then ends on exactly one more snap.
        int before;
        synchronized (server.state) {
            before = server.state.snaps.size();
        }
        CameraFlow.runService(() -> {
            synchronized (server.state) {
                return server.state.snaps.size() == before + 1;
            }
        });
        synchronized (server.state) {
            String last = null;
            // The last key in the map's iteration order is taken as the seq of the snap just
            // added.
            for (String seq : server.state.snaps.keySet()) last = seq;
            return last;
        }
    }

    @Test
    public void postProgressBanner() throws Exception {
        // A snap on the timeline already, so the new one can go on top of it.
        postOne(null);
        // Opened through CameraFlow so closeAll ends it; the extra settle gives the timeline time
        // to load.
        HostActivity host = CameraFlow.open(HostActivity.class, new Intent(app, HostActivity.class));
        TestServer.settle(2000);
        View banner = host.findViewById(R.host.SnapPostLayout);
        TextView text = (TextView) host.findViewById(R.host.SnapPostText);
        // The success text the banner ends on; for an event post a second line follows it.
        String done = app.getString(R.string.camera_post_success);

        // A business account's post shows no banner.
        HostUser.IS_BUSINESSUSER = true;
        // The broadcast the banner listens for is sent by hand here, with param 0; with the
        // business flag set the banner must stay GONE.
        app.sendBroadcast(new Intent("SnapPostService_snapPost").putExtra("Bcas_SnapPostService_param", 0));
        TestServer.settle(500);
        assertEquals(View.GONE, banner.getVisibility());
        HostUser.IS_BUSINESSUSER = false;

        // A post the server refuses (its session dropped meanwhile): the banner goes away...
        CameraActivity refused = CameraFlow.arrange(new Intent(app, CameraActivity.class), 600, 600);
        CameraFlow.next(refused);
        synchronized (server.state) {
            // Without its token on the server the post is refused; the token is put back under
            // me.seq below so later posts pass again.
            server.state.tokens.remove(HostUser.AUTHTOKEN);
        }
        CameraFlow.post(refused);
        // The service run ends once the banner is no longer VISIBLE, which is the outcome this
        // step checks.
        CameraFlow.runService(() -> banner.getVisibility() != View.VISIBLE);
        synchronized (server.state) {
            server.state.tokens.put(HostUser.AUTHTOKEN, me.seq);
        }
        // ...and the next post's banner still ends in "posted".
        String plain = postOne(null);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // until waits for the text to begin with the success message; the exact equality after it
        // shows a plain post adds no second line.
        TestServer.until(() -> text.getText().toString().startsWith(done), 10000);
        assertEquals(done, text.getText().toString());
        // The first shown ListView under the window is taken as the timeline.
        ListView timeline = CameraFlow.find(host.getWindow().getDecorView(), ListView.class);
        Snap top = null;
        // Rows that are not Snap objects are passed over; the first Snap must be the plain post
        // just made.
        for (int i = 0; i < timeline.getCount() && top == null; i++) {
            if (timeline.getItemAtPosition(i) instanceof Snap) top = (Snap) timeline.getItemAtPosition(i);
        }
        assertEquals(plain, top.getSnapSeq());

        // Posted to an event: the banner offers the event's snaps.
        String tagseq = firstEvent();
        postOne(tagseq);
        // An event post's banner text gains a line break after the success message.
        TestServer.until(() -> text.getText().toString().contains("\n"), 10000);
        assertTrue(text.getText().toString().startsWith(done + "\n"));
        banner.performClick();
        Intent channel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Started activities other than SnapeeeChannelActivity are passed over until the channel
        // intent is found.
        while (channel != null && !SnapeeeChannelActivity.class.getName().equals(channel.getComponent().getClassName())) {
            channel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The channel receives the event's tag as save_tagseq.
        assertEquals(tagseq, channel.getStringExtra("save_tagseq"));

    }
}
