/*
 * Robolectric tests of what a user can do with a snap from a main timeline row: push and take back
 * a push, favourite, report, view the photo enlarged, save it, edit its title, tags and privacy,
 * and delete it. setUp has the signed-in user follow a second user, seeds two of that user's snaps
 * and one of their own, and waits for the timeline to list them. Each action goes through tap(),
 * which clicks a view in the named row and lets pending work run. Results are checked on the stub
 * server's snap records through onServer() and on the row beans through bean().
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.Screens;
import jp.co.dradanor.Snapeee.ServerCalls;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.bean.Snap;
import jp.co.dradanor.Snapeee.context.App;
import stubserver.Server;

/** What a user does with a snap from a timeline row (the main timeline here; every timeline shares it). */
@RunWith(RobolectricTestRunner.class)
public class TimelineListFragmentTest {

    @After
    public void tearDown() throws Exception {
        Screens.signOut();
    }

    /**
     * The stub server and the timeline list are shared by every helper and are rebuilt for each
     * test.
     */
    private Server server;
    private JSONObject me, bob, sunset, moon, lunch;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        me = ServerCalls.signUp("hana");
        bob = ServerCalls.signUp("bob");
        // Following the poster is what puts the other user's snaps on the signed-in user's main
        // timeline.
        ServerCalls.call(me, "user/follow/create", "target_userseq", bob.getString("userseq"));
        sunset = ServerCalls.post(bob, "sunset", "hashtags", "sky,sea");
        moon = ServerCalls.post(bob, "moon");
        lunch = ServerCalls.post(me, "my lunch");
        list = Screens.<MainTimelineListFragment>tab(Screens.host(me), HostActivity.TIMELINE).getListView();
        assertTrue(Screens.until(list, "sunset"));
    }

    private stubserver.Snap onServer(JSONObject snap) {
        // Returns the server's record for the snap, or null once it has been deleted, which the
        // delete test relies on.
        return server.state.snaps.get(snap.optString("snapseq"));
    }

    private String mine() {
        return me.optString("userseq");
    }

    private View tap(String title, int id) {
        // Finds the row by its title text and clicks a view in it; TestServer.idle() then runs
        // pending work before the caller checks anything.
        View v = Screens.row(list, title).findViewById(id);
        v.performClick();
        TestServer.idle();
        return v;
    }

    private Snap bean(String title) {
        // Looks the bean up by title in the adapter, so it holds the fields of the last load.
        return (Snap) list.getAdapter().getItem(Screens.position(list, i -> i instanceof Snap && title.equals(((Snap) i).getTitle())));
    }

    @Test
    public void pushAndUndo() throws Exception {
        // The cute button stores feeling 20 and the like button stores 40, as the next two checks
        // show.
        tap("sunset", R.timeline.snapPushCute);
        tap("moon", R.timeline.snapPushLike);
        assertTrue(TestServer.until(() -> Integer.valueOf(40).equals(onServer(moon).pushes.get(mine())), 5000));
        assertEquals(Integer.valueOf(20), onServer(sunset).pushes.get(mine()));

        // Tapping the same push again asks for confirmation, and the positive answer removes the
        // push from the server.
        tap("sunset", R.timeline.snapPushCute);
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(TestServer.until(() -> !onServer(sunset).pushes.containsKey(mine()), 5000));
        // The push buttons on the user's own snap cannot be clicked.
        assertFalse(Screens.row(list, "my lunch").findViewById(R.timeline.snapPushGreat).isClickable());

        // Pulling to refresh reloads the beans, so their push counts and own feeling id come from
        // the server again.
        Screens.pull(list);
        assertTrue(TestServer.until(() -> bean("moon").getPush_cnt() == 1 && bean("sunset").getPush_cnt() == 0, 5000));
        assertEquals(40, bean("moon").getPushself_feeling_id());
    }

    @Test
    public void favouriteAndUnfavourite() throws Exception {
        // On someone else's snap the report button opens an action popup in the row.
        tap("sunset", R.timeline.reportBtn);
        assertEquals(View.VISIBLE, Screens.row(list, "sunset").findViewById(R.timeline.actionPopupLayout).getVisibility());
        tap("sunset", R.timeline.actionFavoriteBtn);
        assertTrue(TestServer.until(() -> onServer(sunset).favoritedBy.contains(mine()), 5000));
        // On the user's own snap the same button shows a pick list instead, and its first entry
        // favourites the snap.
        tap("my lunch", R.timeline.reportBtn);
        Screens.pick(0);
        assertTrue(TestServer.until(() -> onServer(lunch).favoritedBy.contains(mine()), 5000));

        // Tapping favourite again on a favourited snap removes it.
        tap("sunset", R.timeline.actionFavoriteBtn);
        assertTrue(TestServer.until(() -> !onServer(sunset).favoritedBy.contains(mine()), 5000));
        assertFalse(bean("sunset").isFavorite());
    }

    @Test
    public void report() throws Exception {
        tap("moon", R.timeline.reportBtn);
        tap("moon", R.timeline.actionViolateBtn);
        // The first report is cancelled, so only the confirmed one reaches the server, stored as
        // "android" under the reporting user.
        Screens.answer(AlertDialog.BUTTON_NEGATIVE);
        tap("sunset", R.timeline.reportBtn);
        tap("sunset", R.timeline.actionViolateBtn);
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(TestServer.until(() -> "android".equals(onServer(sunset).reports.get(mine())), 5000));
        assertTrue(onServer(moon).reports.isEmpty());
    }

    @Test
    public void enlargedPhoto() throws Exception {
        tap("sunset", R.timeline.snapPhoto);
        View preview = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ImageView image = preview.findViewById(R.preview.image);
        // The enlarged image is loaded after the dialog opens, so the test waits until it is a
        // bitmap.
        assertTrue(TestServer.until(() -> image.getDrawable() instanceof BitmapDrawable, 5000));
        ((View) image.getParent()).performClick();
        TestServer.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void saveFullSizeSnap() throws Exception {
        // The static SD card flag decides which path the save takes; with it off, the save shows
        // the no_sdcard message.
        App.HAS_SD_CARD = false;
        tap("my lunch", R.timeline.reportBtn);
        Screens.pick(4);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_sdcard), shadowOf(Screens.dialog()).getMessage());
        Screens.answer(AlertDialog.BUTTON_POSITIVE);

        App.HAS_SD_CARD = true;
        tap("my lunch", R.timeline.reportBtn);
        // The fifth entry of the own-snap menu saves the full-size photo.
        Screens.pick(4);
        File folder = new File(Environment.getExternalStorageDirectory(), "Snapeee");
        // The save must write exactly one non-empty file into the Snapeee folder on external
        // storage.
        assertTrue(TestServer.until(() -> folder.listFiles() != null && folder.listFiles().length == 1 && folder.listFiles()[0].length() > 0, 5000));
        // Registered with the gallery, and the app says it is saved.
        String saved = RuntimeEnvironment.getApplication().getString(R.string.save_success);
        assertTrue(TestServer.until(() -> saved.equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The saved file's path must be the only one handed to the media scanner.
        assertEquals(java.util.Set.of(folder.listFiles()[0].getPath()), ShadowMediaScannerConnection.getSavedPaths());
    }

    @Test
    public void editAndDeleteMySnap() throws Exception {
        tap("my lunch", R.timeline.reportBtn);
        Screens.pick(1);
        Activity title = Screens.next();
        // Saving the title screen without any change just finishes it.
        title.findViewById(R.actionbar.menu1).performClick();
        assertTrue(title.isFinishing());
        tap("my lunch", R.timeline.reportBtn);
        Screens.pick(1);
        title = Screens.next();
        Screens.find(title.getWindow().getDecorView(), EditText.class).setText("lunch at noon");
        title.findViewById(R.actionbar.menu1).performClick();
        assertTrue(TestServer.until(() -> "lunch at noon".equals(onServer(lunch).title), 5000));

        tap("my lunch", R.timeline.reportBtn);
        Screens.pick(2);
        Activity tags = Screens.next();
        // Tags typed with leading hashes are stored on the server without them.
        Screens.find(tags.getWindow().getDecorView(), EditText.class).setText("#cat #dog");
        tags.findViewById(R.actionbar.menu1).performClick();
        assertTrue(TestServer.until(() -> onServer(lunch).hashtags.equals(java.util.Arrays.asList("cat", "dog")), 5000));
        tap("my lunch", R.timeline.reportBtn);
        Screens.pick(2);
        tags = Screens.next();
        // Saving empty text clears every tag of the snap.
        Screens.find(tags.getWindow().getDecorView(), EditText.class).setText("");
        tags.findViewById(R.actionbar.menu1).performClick();
        assertTrue(TestServer.until(() -> onServer(lunch).hashtags.isEmpty(), 5000));

        tap("my lunch", R.timeline.reportBtn);
        // The first pick opens the privacy choices and the second pick chooses the one at index 3,
        // which the server stores as privateKbn 3.
        Screens.pick(3);
        Screens.pick(3);
        assertTrue(TestServer.until(() -> onServer(lunch).privateKbn == 3, 5000));
        assertTrue(Screens.untilDialog(R.string.save_success));
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        // A successful privacy change shows a success dialog, and the row then shows the private
        // icon.
        assertEquals(View.VISIBLE, Screens.row(list, "my lunch").findViewById(R.timeline.snapPrivateIcon).getVisibility());

        tap("my lunch", R.timeline.reportBtn);
        // The sixth menu entry deletes the snap after a confirmation, and its row then leaves the
        // timeline.
        Screens.pick(5);
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(TestServer.until(() -> onServer(lunch) == null, 5000));
        assertTrue(TestServer.until(() -> !Screens.titles(list).contains("my lunch"), 5000));
        assertNull(Screens.row(list, "my lunch"));
    }

    @Test
    public void aPushOnASnapDeletedMeanwhileIsTakenBack() throws Exception {
        // The snap is deleted on the server while its row is still shown, so the push below fails.
        ServerCalls.call(bob, "snap/delete", "snapseq", moon.getString("snapseq"));
        tap("moon", R.timeline.snapPushGreat);
        String error = RuntimeEnvironment.getApplication().getString(R.string.error);
        assertTrue(TestServer.until(() -> error.equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(0, bean("moon").getPushself_feeling_id());
        // After the failure the app shows the error toast, resets the own feeling id to 0 and
        // makes the button clickable again.
        assertTrue(Screens.row(list, "moon").findViewById(R.timeline.snapPushGreat).isClickable());
    }
}
