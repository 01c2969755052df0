/*
 * Tests of the post screen that follows the arrange screen, and of the service that sends the post
 * to the stub server. Each test opens a CameraActivity through CameraFlow, moves on to
 * SnapPostFragment, and sets the title, tags and visibility through their dialogs and the tag
 * screen. It then posts and lets the service run until the server's snaps for the signed-in user
 * show the result. The tests also cover saving to the device only, posting to an event from a list
 * fetched through SnapApi and kept in preferences, and the business flow, where the arrange
 * screen's next button posts after a confirm dialog.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.CameraFlow;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.SnapApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import stubserver.Server;
import stubserver.Snap;
import stubserver.State;
import stubserver.User;

import com.android.volley.toolbox.Volley;

/** Writing the post and sending it: post, save only, event post, business post. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class SnapPostFragmentTest {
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
        // businessPost sets this static flag; it is reset here so the other tests run as a normal
        // user.
        HostUser.IS_BUSINESSUSER = false;
        CameraFlow.closeAll();
    }

    /**
     * The signed-in user's snaps, collected under the state lock in the map's iteration order; the
     * tests index the result by post order.
     */
    private List<Snap> snapsOfMe() {
        synchronized (server.state) {
            List<Snap> list = new ArrayList<>();
            for (Snap s : server.state.snaps.values()) if (s.userSeq.equals(me.seq)) list.add(s);
            return list;
        }
    }

    private static void chooseVisibility(CameraActivity camera, int which) throws InterruptedException {
        // Taps the visibility setting and picks row `which` from the list dialog it opens; each
        // settle gives the dialog time to appear or close.
        CameraFlow.shown(camera).getView().findViewById(R.post.privateSetting).performClick();
        TestServer.settle(300);
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(list).clickOnItem(which);
        TestServer.settle(300);
    }

    private static void writeTitle(CameraActivity camera, String title) throws InterruptedException {
        // The title opens an edit dialog; the text is put in its field and confirmed with OK.
        CameraFlow.shown(camera).getView().findViewById(R.post.title).performClick();
        TestServer.settle(300);
        ((EditText) CameraFlow.dialogView(R.popup.editText)).setText(title);
        CameraFlow.dialogView(R.popup.okBtn).performClick();
        TestServer.settle(300);
    }

    /** The tag screen the post screen opens: each tag typed and confirmed, then its check button. */
    private static void writeTags(CameraActivity camera, String... tags) throws InterruptedException {
        CameraFlow.shown(camera).getView().findViewById(R.post.addTag).performClick();
        // The tag screen is started for a result, so it is brought up from that request's intent.
        ShadowActivity.IntentForResult request = shadowOf(camera).getNextStartedActivityForResult();
        StandardActivity tagScreen = CameraFlow.open(StandardActivity.class, request.intent);
        EditText text = (EditText) tagScreen.findViewById(R.tag.tagText);
        for (String tag : tags) {
            text.setText(tag);
            // An Enter key-down confirms each typed tag before the next one replaces the text.
            text.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        }
        tagScreen.findViewById(R.actionbar.menu1).performClick();
        // Robolectric does not pass a result from one activity to another by itself, so the tag
        // screen's result code and intent are handed to the camera screen here.
        shadowOf(camera).receiveResult(request.intent, shadowOf(tagScreen).getResultCode(), shadowOf(tagScreen).getResultIntent());
        TestServer.settle(300);
    }

    @Test
    public void writeAndPost() throws Exception {
        // The points before posting; a public post must raise them by State.POINT_SNAP_POST, and
        // the followers-only post must add nothing more.
        int points = me.points;
        for (int i = 0; i < 2; i++) {
            // A 900x600 photo, which the server stores with sizeKbn 2.
            CameraActivity camera = CameraFlow.arrange(new Intent(app, CameraActivity.class), 900, 600);
            CameraFlow.next(camera);
            assertTrue(CameraFlow.shown(camera) instanceof SnapPostFragment);
            writeTitle(camera, "picnic " + i);
            writeTags(camera, "sky", "park" + i);
            // Row 0 for the first post and row 1 for the second, and the server's privateKbn must
            // equal the row chosen.
            chooseVisibility(camera, i == 0 ? 0 : 1);
            CameraFlow.post(camera);
            // A final copy of the expected count for the lambda; the wait ends when the user's (i
            // + 1)th snap is stored.
            final int count = i + 1;
            CameraFlow.runService(() -> snapsOfMe().size() == count);

            Snap s = snapsOfMe().get(i);
            assertEquals("picnic " + i, s.title);
            assertEquals(List.of("sky", "park" + i), s.hashtags);
            assertEquals(i == 0 ? 0 : 1, s.privateKbn);
            assertEquals(2, s.sizeKbn);
            // A public snap earns its points, one for followers none.
            assertEquals(points + State.POINT_SNAP_POST, me.points);
        }
        // An empty title is the placeholder put back, and is sent as no title.
        CameraActivity camera = CameraFlow.arrange(new Intent(app, CameraActivity.class), 600, 600);
        CameraFlow.next(camera);
        // Clearing the title puts the placeholder text back on the button, and the post carries an
        // empty title.
        writeTitle(camera, "");
        assertEquals(app.getString(R.string.camera_post_addtitle), ((TextView) CameraFlow.shown(camera).getView().findViewById(R.post.title)).getText().toString());
        CameraFlow.post(camera);
        CameraFlow.runService(() -> snapsOfMe().size() == 3);
        assertEquals("", snapsOfMe().get(2).title);
        // Each post's photo is also kept in the gallery.
        assertEquals(3, ShadowMediaScannerConnection.getSavedPaths().size());

        // The other networks' list, open when the screen turns, comes back over the post screen.
        camera = CameraFlow.arrange(new Intent(app, CameraActivity.class), 600, 600);
        // The other-SNS list is opened before the screen turns.
        CameraFlow.next(camera);
        CameraFlow.shown(camera).getView().findViewById(R.post.otherSns).performClick();
        TestServer.settle(300);
        // turn recreates the activity, so the returned instance replaces camera, and the list
        // dialog must be showing again over the post screen.
        camera = CameraFlow.turn(camera);
        assertTrue(CameraFlow.shown(camera) instanceof SnapPostFragment);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void saveToDeviceOnly() throws Exception {
        CameraActivity camera = CameraFlow.arrange(new Intent(app, CameraActivity.class), 600, 900);
        CameraFlow.next(camera);
        // Row 4 of the visibility list saves to the device only; with it chosen the title button
        // is not clickable.
        chooseVisibility(camera, 4);
        // Saving greys out the title: it is not sent.
        assertFalse(CameraFlow.shown(camera).getView().findViewById(R.post.title).isClickable());
        int before;
        synchronized (server.state) {
            // The count of all snaps before saving, taken under the lock, so the check after the
            // service can see that none was added.
            before = server.state.snaps.size();
        }
        CameraFlow.post(camera);
        // The service intent must carry save_mode 1; the service is then run with that intent and
        // a condition that never becomes true.
        Intent service = CameraFlow.nextServiceIntent();
        assertEquals(1, service.getIntExtra("save_mode", -1));
        CameraFlow.runService(service, () -> false);
        synchronized (server.state) {
            // save_to_strage numbers the save but keeps no snap.
            assertEquals(before, server.state.snaps.size());
        }
        assertTrue(snapsOfMe().isEmpty());
        // The photo is written to the storage and registered with the gallery.
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        File photo = new File(ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        // The saved photo must sit in a "Snapeee" folder on external storage, be non-empty, and be
        // followed by the save_success toast.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Snapeee"), photo.getParentFile());
        assertTrue(photo.length() > 0);
        assertEquals(app.getString(R.string.save_success), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postToEvent() throws Exception {
        // The event tab keeps the events one can post to, as the app does after reading them.
        Params params = new Params();
        // Fetches the event list through SnapApi and writes the reply under the preference key the
        // app reads, then waits up to five seconds for the callback.
        params.put("userseq", HostUser.USERSEQ);
        final boolean[] saved = {false};
        new SnapApi().categoryReadPostList(Volley.newRequestQueue(app), params, new Api.ServerReturn() {
            @Override
            public void result(int resultCode, org.json.JSONObject json, int errorCode) {
                PreferenceUtil.write(app, "pre_categoryLeadPostList_result", json.toString());
                saved[0] = true;
            }
        });
        TestServer.until(() -> saved[0], 5000);
        List<String> events = new ArrayList<>();
        synchronized (server.state) {
            for (String tagseq : server.state.events.keySet()) {
                // Events with event_kbn at most 2 are used as postable; subList(0, 2) throws if
                // the server has fewer than two.
                if (server.state.events.get(tagseq).get("event_kbn").getAsInt() <= 2) events.add(tagseq);
            }
        }
        for (String tagseq : events.subList(0, 2)) {
            // The event's tagseq goes in through the launch intent's extra, and the wait ends when
            // the newest snap of the user carries it.
            CameraActivity camera = CameraFlow.arrange(new Intent(app, CameraActivity.class).putExtra(CameraActivity.EVENT_POST_TAGSEQ, tagseq), 600, 600);
            CameraFlow.next(camera);
            CameraFlow.post(camera);
            final String t = tagseq;
            CameraFlow.runService(() -> !snapsOfMe().isEmpty() && t.equals(snapsOfMe().get(snapsOfMe().size() - 1).tagseq));
            assertEquals(tagseq, snapsOfMe().get(snapsOfMe().size() - 1).tagseq);
        }
        // An event can only take public posts: choosing followers only drops it.
        CameraActivity camera = CameraFlow.arrange(new Intent(app, CameraActivity.class).putExtra(CameraActivity.EVENT_POST_TAGSEQ, events.get(0)), 600, 600);
        CameraFlow.next(camera);
        // Choosing followers only (row 1) on an event post must store the snap with no tagseq.
        chooseVisibility(camera, 1);
        CameraFlow.post(camera);
        int n = snapsOfMe().size();
        CameraFlow.runService(() -> snapsOfMe().size() == n + 1);
        assertNull(snapsOfMe().get(n).tagseq);
    }

    @Test
    public void businessPost() throws Exception {
        // With the business flag set, the arrange screen's next button posts directly after a
        // confirm dialog.
        HostUser.IS_BUSINESSUSER = true;
        for (int i = 0; i < 2; i++) {
            CameraActivity camera = CameraFlow.arrange(new Intent(app, CameraActivity.class), 600, 600);
            // A business account skips the post screen: it is asked once, then posts.
            CameraFlow.shown(camera).getView().findViewById(R.arrange.nextBtn).performClick();
            TestServer.settle(300);
            // The first round first answers "cancel", which must keep the arrange screen, then
            // taps next again.
            if (i == 0) {
                // "Cancel" keeps the photo on the arrange screen.
                CameraFlow.answer(false);
                assertTrue(CameraFlow.shown(camera) instanceof SnapArrangeFragment);
                CameraFlow.shown(camera).getView().findViewById(R.arrange.nextBtn).performClick();
                TestServer.settle(300);
            }
            // Answering "yes" starts the post; each round waits for the user's snap count to grow
            // by one.
            CameraFlow.answer(true);
            final int count = i + 1;
            CameraFlow.runService(() -> snapsOfMe().size() == count);
        }
        assertEquals(2, snapsOfMe().size());
    }
}
