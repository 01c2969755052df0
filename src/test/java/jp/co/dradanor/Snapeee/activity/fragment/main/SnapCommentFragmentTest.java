/*
 * Tests the comment screen for a timeline snap, using helpers that sign up users and post through
 * the server. The test signs up a user who follows the poster and opens the comments from the
 * timeline row's comment button. It then sends a plain comment, a reply and a comment with a
 * picked image, checking each on the server's snap. Finally it copies a comment through the
 * context menu and deletes the user's own comment in delete mode. The sign-out after each test
 * keeps signed-in state from leaking into the next.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.Screens;
import jp.co.dradanor.Snapeee.ServerCalls;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.MainTimelineListFragment;
import jp.co.dradanor.Snapeee.bean.Comment;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapManager;
import stubserver.Server;

@RunWith(RobolectricTestRunner.class)
public class SnapCommentFragmentTest {

    @After
    public void tearDown() throws Exception {
        Screens.signOut();
    }

    private static Predicate<Object> comment(String text) {
        return c -> c instanceof Comment && text.equals(((Comment) c).getComment());
    }

    /** Types the text and sends it, saying yes to the confirmation; then closes the "posted" message. */
    private static void send(Activity screen, String text) throws InterruptedException {
        ((EditText) screen.findViewById(R.comment.postText)).setText(text);
        // The first answer confirms the send. The wait then catches the "posted" dialog, which the
        // second answer closes.
        screen.findViewById(R.comment.sendBtn).performClick();
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(Screens.untilDialog(R.string.tl_comment_posted));
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
    }

    /** The reply bar above the input (the rows have views of the same id, so it is looked up beside the input). */
    private static View replyBar(Activity screen) {
        // Scans only the children of the footer's parent, so a row's view with the same id is
        // never returned.
        ViewGroup root = (ViewGroup) screen.findViewById(R.comment.footer).getParent();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i).getId() == R.comment.repLayout) return root.getChildAt(i);
        }
        return null;
    }

    @Test
    public void commentReplyCopyDelete() throws Exception {
        Server server = TestServer.start();
        JSONObject me = ServerCalls.signUp("hana");
        JSONObject bob = ServerCalls.signUp("bob");
        ServerCalls.call(me, "user/follow/create", "target_userseq", bob.getString("userseq"));
        // bob's snap with bob's own first comment, so the list has a row before any sending.
        JSONObject sunset = ServerCalls.post(bob, "sunset");
        JSONObject first = ServerCalls.call(bob, "snap/comment/create", "snapseq", sunset.getString("snapseq"), "comment", "first!");
        stubserver.Snap onServer = server.state.snaps.get(sunset.getString("snapseq"));
        ListView timeline = Screens.<MainTimelineListFragment>tab(Screens.host(me), HostActivity.TIMELINE).getListView();
        assertTrue(Screens.until(timeline, "sunset"));
        Screens.row(timeline, "sunset").findViewById(R.timeline.snapCommentBtn).performClick();
        Activity screen = Screens.next();
        ListView list = screen.findViewById(R.comment.list);
        assertTrue(Screens.position(list, comment("first!")) >= 0);

        screen.findViewById(R.comment.sendBtn).performClick();
        // With an empty input, the send button opens no dialog.
        assertNull(Screens.dialogShowing());
        send(screen, "lovely");
        // The server now holds bob's comment and "lovely".
        assertEquals(2, onServer.comments.size());

        Screens.row(list, comment("first!")).findViewById(R.comment.repBtn).performClick();
        View replyBar = replyBar(screen);
        assertEquals("bob", ((android.widget.TextView) replyBar.findViewById(R.comment.repUsername)).getText().toString());
        assertEquals(View.VISIBLE, replyBar.getVisibility());
        send(screen, "thanks");
        // The third comment, at index 2, replies to bob's first comment.
        assertEquals(first.getString("commentseq"), onServer.comments.get(2).replyCommentSeq);

        screen.findViewById(R.comment.postImage).performClick();
        // Picks the option at index 1, which starts the gallery for a result. The image then comes
        // from BitmapManager.
        Screens.pick(1);
        Intent gallery = shadowOf(screen).getNextStartedActivityForResult().intent;
        BitmapManager.setSettingImage(Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888));
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent());
        send(screen, "with a photo");
        // The fourth comment carries an uploaded image.
        assertNotNull(onServer.comments.get(3).imageId);

        list.showContextMenuForChild(Screens.row(list, comment("lovely")));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The context menu on a comment leaves that comment's text on the clipboard.
        assertEquals("lovely", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The action bar button switches the rows into delete mode.
        screen.findViewById(R.actionbar.menu1).performClick();
        View mine = Screens.row(list, comment("lovely"));
        ((ToggleButton) mine.findViewById(R.comment.checkDelete)).setChecked(true);
        mine.findViewById(R.comment.deleteBtn).performClick();
        assertTrue(Screens.untilDialog(R.string.tl_comment_deleted));
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        // Three comments remain after "lovely" is removed.
        assertEquals(3, onServer.comments.size());
        // bob's comment shows no delete checkbox to this user in delete mode.
        assertEquals(View.GONE, Screens.row(list, comment("first!")).findViewById(R.comment.checkDelete).getVisibility());
    }
}
