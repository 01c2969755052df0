/*
 * Drives CameraActivity under Robolectric with the JpegCamera shadow in place of the device
 * camera. Each test starts the in-process server and signs in through CameraFlow, then opens the
 * camera through intents and reads which fragment it shows, the toasts, the picture sizes and the
 * server's user records. takePhoto goes through the shutter, chooseFromGallery and
 * trimRotateResize through gallery picks, and afterPost through posting and the popups that
 * follow. The JpegCamera.empty flag is reset in setUp, and every screen is closed in tearDown, so
 * no test inherits another's camera state.
 */
package jp.co.dradanor.Snapeee.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.fragment.main.camera.SnapArrangeFragment;
import jp.co.dradanor.Snapeee.activity.fragment.main.camera.SnapFragment;
import jp.co.dradanor.Snapeee.activity.fragment.main.camera.SnapTrimmingFragment;
import jp.co.dradanor.Snapeee.utility.LocalImageManager;
import stubserver.Server;

/** The camera's way in: taking, picking and trimming the photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = JpegCamera.class, qualifiers = "w480dp-h800dp")
public class CameraActivityTest {
    private Server server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        CameraFlow.signIn(server);
        JpegCamera.empty = false;
    }

    @After
    public void tearDown() {
        CameraFlow.closeAll();
    }

    /**
     * Found by position rather than by id: the fragment view's first child, its second child, then
     * that child's second child; any change to the layout's nesting breaks this lookup.
     */
    private static View shutter(SnapFragment f) {
        ViewGroup root = (ViewGroup) ((ViewGroup) f.getView()).getChildAt(0);
        return ((ViewGroup) root.getChildAt(1)).getChildAt(1);
    }

    /**
     * Reads the picture the trimming step stores under the key trimming_image.
     */
    private Bitmap trimmed() {
        return LocalImageManager.get(app, "trimming_image");
    }

    @Test
    public void takePhoto() throws Exception {
        // The action bar's camera button on the home screen.
        org.robolectric.android.controller.ActivityController<HostActivity> home =
                org.robolectric.Robolectric.buildActivity(HostActivity.class, new Intent(app, HostActivity.class)).create().start();
        // The click only records the camera intent; the home screen is stopped and destroyed
        // before the camera is built from that intent.
        home.get().findViewById(R.actionbar.menu1).performClick();
        home.stop().destroy();
        Intent cameraIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), cameraIntent.getComponent().getClassName());

        // A phone's back camera is turned 90 degrees: the 1280x960 picture comes out tall; unturned it stays wide.
        for (int orientation : new int[] {90, 0}) {
            // Run twice: with 90 the 1280x960 picture must come out tall, with 0 it must stay
            // wide.
            CameraFlow.backCamera(orientation);
            CameraActivity camera = CameraFlow.camera(cameraIntent);
            SnapFragment snap = (SnapFragment) CameraFlow.shown(camera);

            // With empty set, the shutter must only show the error toast and leave the snap screen
            // in place.
            JpegCamera.empty = true;
            shutter(snap).performClick();
            TestServer.settle(500);
            assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
            assertTrue(CameraFlow.shown(camera) instanceof SnapFragment);

            JpegCamera.empty = false;
            shutter(snap).performClick();
            // The longer wait covers taking and decoding the picture before the trimming screen
            // appears.
            TestServer.settle(2500);
            assertTrue(CameraFlow.shown(camera) instanceof SnapTrimmingFragment);
            Bitmap original = camera.getOriginalBitmap();
            assertEquals(orientation == 90, original.getWidth() < original.getHeight());
        }
    }

    /**
     * Arranges a 600x600 picture, moves to the next step and posts it; returns the activity so the
     * popup it shows can be found.
     */
    private CameraActivity postOne() throws Exception {
        CameraActivity camera = CameraFlow.arrange(new Intent(app, CameraActivity.class), 600, 600);
        CameraFlow.next(camera);
        CameraFlow.post(camera);
        return camera;
    }

    /**
     * Searches every fragment of the activity because popups are not in a fixed container; returns
     * the first match, or null.
     */
    private static android.support.v4.app.Fragment popup(CameraActivity camera, Class<?> type) {
        for (android.support.v4.app.Fragment f : camera.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f;
        }
        return null;
    }

    @Test
    public void afterPost() throws Exception {
        // A fresh account is asked for a login id and password after posting.
        stubserver.User fresh = CameraFlow.signIn(server, false);
        CameraActivity camera = postOne();
        View idPass = popup(camera, jp.co.dradanor.Snapeee.activity.fragment.dialog.SettingIdPassPopup.class).getView();
        ((android.widget.EditText) idPass.findViewById(R.popup.loginId)).setText("fresh" + fresh.seq);
        ((android.widget.EditText) idPass.findViewById(R.popup.password)).setText("pass1");
        ((android.widget.EditText) idPass.findViewById(R.popup.passwordRecheck)).setText("pass2");
        idPass.findViewById(R.popup.settingBtn).performClick();
        // The two passwords differ, so only the mismatch toast appears and the account is not
        // changed.
        assertEquals(app.getString(R.string.error_password_not_equals), ShadowToast.getTextOfLatestToast());
        ((android.widget.EditText) idPass.findViewById(R.popup.passwordRecheck)).setText("pass1");
        idPass.findViewById(R.popup.settingBtn).performClick();
        // Up to five seconds are allowed for the call to finish the camera; the user is then read
        // under the state lock the server's threads use.
        TestServer.until(camera::isFinishing, 5000);
        synchronized (server.state) {
            assertEquals("fresh" + fresh.seq, fresh.userId);
            assertEquals("pass1", fresh.password);
        }

        // With a password but no icon, the icon is asked for next.
        camera = postOne();
        // The same account, now holding a password, is asked for an icon on its next post.
        assertNotNull(popup(camera, jp.co.dradanor.Snapeee.activity.fragment.dialog.SettingIconPopup.class));
        CameraFlow.closeAll();

        // With both, the post goes straight back home.
        CameraFlow.signIn(server);
        camera = postOne();
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Intents for other activities may be queued ahead of it; each is removed until one for
        // HostActivity comes up or none is left.
        while (home != null && !HostActivity.class.getName().equals(home.getComponent().getClassName())) {
            home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(home);
    }

    @Test
    public void chooseFromGallery() throws Exception {
        Intent intent = new Intent(app, CameraActivity.class).putExtra(CameraActivity.START_MODE, CameraActivity.GALLERY);
        // 1200x800 is wide and 600x900 is tall; the original bitmap must keep that orientation.
        for (int[] size : new int[][] {{1200, 800}, {600, 900}}) {
            CameraActivity camera = CameraFlow.camera(intent);
            CameraFlow.pick(camera, CameraFlow.galleryPicture("p" + size[0], size[0], size[1]));
            assertTrue(CameraFlow.shown(camera) instanceof SnapTrimmingFragment);
            assertEquals(size[0] > size[1], camera.getOriginalBitmap().getWidth() > camera.getOriginalBitmap().getHeight());
        }
        // Backing out of the picker closes the camera.
        CameraActivity cancelled = CameraFlow.camera(intent);
        // A null pick acts as backing out of the picker.
        CameraFlow.pick(cancelled, null);
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void trimRotateResize() throws Exception {
        Intent intent = new Intent(app, CameraActivity.class).putExtra(CameraActivity.START_MODE, CameraActivity.GALLERY);
        CameraActivity camera = CameraFlow.camera(intent);
        CameraFlow.pick(camera, CameraFlow.galleryPicture("trim", 1200, 800));
        View trimming = CameraFlow.shown(camera).getView();

        // A wide photo starts as a wide box; turned once it is trimmed tall.
        trimming.findViewById(R.trimming.rotateBtn).performClick();
        trimming.findViewById(R.trimming.tallBtn).performClick();
        trimming.findViewById(R.trimming.checkBtn).performClick();
        TestServer.settle(2500);
        // The width is 642 for both boxes; only the height differs, 856 for the tall box (3:4) and
        // 642 for the square.
        assertEquals(642, trimmed().getWidth());
        assertEquals(856, trimmed().getHeight());
        assertTrue(CameraFlow.shown(camera) instanceof SnapArrangeFragment);

        // The square box, back from the arrange screen.
        camera.getSupportFragmentManager().popBackStackImmediate();
        TestServer.settle(300);
        trimming = CameraFlow.shown(camera).getView();
        trimming.findViewById(R.trimming.squareBtn).performClick();
        trimming.findViewById(R.trimming.checkBtn).performClick();
        TestServer.settle(2500);
        assertEquals(642, trimmed().getWidth());
        assertEquals(642, trimmed().getHeight());

        // The icon setting trims square only: the shape buttons are not offered.
        CameraActivity icon = CameraFlow.camera(new Intent(app, CameraActivity.class).putExtra(CameraActivity.START_MODE, CameraActivity.GALLERY)
                .putExtra(CameraActivity.POST_MODE, CameraActivity.SETTING).putExtra(CameraActivity.TRIMMING_MODE, CameraActivity.SQUARE_ONLY)
                .putExtra(CameraActivity.ARRANGE_MODE, CameraActivity.TRIMMING_ONLY).putExtra(CameraActivity.RETURN_SIZE, CameraActivity.ICON_SIZE));
        CameraFlow.pick(icon, CameraFlow.galleryPicture("icon", 900, 600));
        trimming = CameraFlow.shown(icon).getView();
        // The shape button is kept INVISIBLE, not GONE, so it still holds its place in the layout.
        assertEquals(View.INVISIBLE, trimming.findViewById(R.trimming.tallBtn).getVisibility());
        trimming.findViewById(R.trimming.checkBtn).performClick();
        TestServer.settle(2500);
        // In setting mode the check finishes the camera and leaves the trimmed picture in
        // BitmapManager's setting image.
        assertTrue(icon.isFinishing());
        assertNotNull(jp.co.dradanor.Snapeee.utility.bitmap.BitmapManager.getSettingImage());
    }
}
