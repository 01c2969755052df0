/*
 * Checks the free first-day pack guide in the camera flow, run with native graphics on a 480 by
 * 800 dp screen. Setup starts the stub server, signs in through CameraFlow, and writes preferences
 * for an account created now with first guides on. postOne() arranges a 600 by 600 image, moves on
 * and posts it. After that first post the download guide must appear, fetch the pack and report
 * success. The pack is then recorded on the server user, in the items preference and on external
 * storage, and shows on the palette as a downloaded pack. A second session with the saved
 * last-post time gets the plain finish guide instead.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.io.File;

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
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.CameraFlow;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.UserCreateFlowFragment;
import jp.co.dradanor.Snapeee.decoration.Element.PaletteElementView;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import stubserver.Server;
import stubserver.User;

/** The free first-day pack, offered after the first post of the sign-up day. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class FirstGuideFragmentColorfuldaysDLTest {
    private Server server;
    private User me;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        me = CameraFlow.signIn(server);
        // Signed up today, guides on, nothing posted yet.
        PreferenceUtil.write(app, UserCreateFlowFragment.PRE_ACCOUNT_CREATE_TIME, System.currentTimeMillis());
        PreferenceUtil.write(app, CameraActivity.PRE_SHOW_FIRST_GUIDE, true);
    }

    @After
    public void tearDown() {
        CameraFlow.closeAll();
    }

    /**
     * Searches the camera's fragments for either guide, returning the first match or null;
     * matching both lets the test tell which one appeared.
     */
    private static Fragment guide(CameraActivity camera) {
        for (Fragment f : camera.getSupportFragmentManager().getFragments()) {
            if (f instanceof FirstGuideFragmentColorfuldaysDL || f instanceof FirstGuideFragmentCameraFinish) return f;
        }
        return null;
    }

    private CameraActivity postOne() throws Exception {
        // Each post runs a fresh CameraActivity through arrange, next and post.
        CameraActivity camera = CameraFlow.arrange(new Intent(app, CameraActivity.class), 600, 600);
        CameraFlow.next(camera);
        CameraFlow.post(camera);
        return camera;
    }

    @Test
    public void freeFirstDayPack() throws Exception {
        CameraActivity camera = postOne();
        Fragment dl = guide(camera);
        assertTrue(dl instanceof FirstGuideFragmentColorfuldaysDL);
        TextView text = (TextView) dl.getView().findViewById(R.id.discription);
        // The download runs in the background; the guide's text changes to the success string when
        // it ends, awaited for up to 8000 before the exact check.
        TestServer.until(() -> app.getString(R.string.guide_colorfuldays_download_success).equals(text.getText().toString()), 8000);
        assertEquals(app.getString(R.string.guide_colorfuldays_download_success), text.getText().toString());
        // The server's user record is read under the state's lock, as the server may be writing to
        // it.
        synchronized (server.state) {
            assertTrue(me.items.contains("371929"));
        }
        // The client keeps its own record of the pack in the items preference as well.
        assertTrue(PreferenceUtil.read(app, "items").contains("firstpost01"));
        // The pack's files are unpacked under the app's folder on external storage; this stamp
        // thumbnail folder must exist as a directory.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "jp.co.dradanor.Snapeee/firstpost01/firstpost01/2_thumbnail/1_stomp").isDirectory());
        // Submit closes the guide; the short settle lets the dismissal finish before a new camera
        // opens.
        dl.getView().findViewById(R.id.submit).performClick();
        TestServer.settle(300);

        // The pack's stamps are on the palette now, as their own pack.
        CameraActivity next = CameraFlow.arrange(new Intent(app, CameraActivity.class), 600, 600);
        // After the palette opens and settles, a touchable PaletteElementView flagged isDownload
        // shows the pack is listed.
        CameraFlow.shown(next).getView().findViewById(R.arrange.paletteBtn).performClick();
        TestServer.settle(1500);
        boolean downloaded = false;
        for (android.view.View v : next.getWindow().getDecorView().getTouchables()) {
            if (v instanceof PaletteElementView && ((PaletteElementView) v).isDownload) downloaded = true;
        }
        assertTrue(downloaded);

        // Once posted today, the next post gets the plain finish guide instead.
        long postedAt = PreferenceUtil.readLong(app, CameraActivity.PRE_SNAPPOST_LASTTIME);
        CameraFlow.closeAll();
        CameraFlow.signIn(server);
        PreferenceUtil.write(app, UserCreateFlowFragment.PRE_ACCOUNT_CREATE_TIME, System.currentTimeMillis());
        PreferenceUtil.write(app, CameraActivity.PRE_SNAPPOST_LASTTIME, postedAt);
        PreferenceUtil.write(app, CameraActivity.PRE_SHOW_FIRST_GUIDE, true);
        assertTrue(guide(postOne()) instanceof FirstGuideFragmentCameraFinish);
    }
}
