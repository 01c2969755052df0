/*
 * Robolectric tests of the icon step of sign-up. One test picks a photo and uploads it as the
 * profile icon, earning its point bonus; the other skips the step. Both then use the finish
 * screen's camera button. setUp starts the stub server, signs up "hana" from the nickname screen
 * and swaps in the icon fragment, waiting for its submit button. Each test then drives that
 * fragment, and finishFlow checks the activities that the last screen starts.
 */
package jp.co.dradanor.Snapeee.activity.fragment.registlogin;

import static jp.co.dradanor.Snapeee.TestApp.app;
import static jp.co.dradanor.Snapeee.TestApp.me;
import static jp.co.dradanor.Snapeee.TestApp.nextStarted;
import static jp.co.dradanor.Snapeee.TestApp.shown;
import static jp.co.dradanor.Snapeee.TestServer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.TestApp;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.DummyTimelineActivity;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.GrantpointUtil;
import jp.co.dradanor.Snapeee.utility.LocalImageManager;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import stubserver.State;

/** Real pixels (NATIVE), so that the picked, trimmed and uploaded image can be looked at. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegistIconSettingFragmentTest {

    /**
     * The nickname screen's activity, which hosts each sign-up fragment in turn.
     */
    private DummyTimelineActivity dummy;

    /** Signed up, at the flow's icon step. */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        dummy = TestApp.nicknameScreen();
        TestApp.signUp("hana");
        dummy.replaceFragment(new RegistIconSettingFragment());
        // The fragment's views appear asynchronously, so the test waits up to 2000 ms.
        assertTrue(until(() -> dummy.findViewById(R.id.submit) != null, 2000));
    }

    /** The flow's last screen: the camera button, once it works, ends the flow. */
    private void finishFlow() throws Exception {
        View camera = dummy.findViewById(R.id.cameraStrong);
        // The button gets its listener only once the finish screen is ready; waits up to 20000 ms.
        assertTrue(until(camera::hasOnClickListeners, 20000));
        camera.performClick();
        // The camera opens over the host: the later start comes first.
        assertEquals(CameraActivity.class.getName(), nextStarted().getComponent().getClassName());
        Intent host = nextStarted();
        assertEquals(HostActivity.class.getName(), host.getComponent().getClassName());
        // The host is started with isLogin set.
        assertTrue(host.getBooleanExtra("isLogin", false));
    }

    @Test
    public void setAProfileIconWhileSigningUp() throws Exception {
        dummy.findViewById(999).performClick();
        Intent pick = nextStarted();
        // The picker is a GET_CONTENT request, which the test answers itself below.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(app().getCacheDir(), "picked.jpg");
        // An 800x600 solid red JPEG, so any trimmed part of it is still red.
        Bitmap red = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Hands the fragment the file's URI as the picker's result.
        shadowOf(dummy).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        GrantpointUtil.getGrantPoint(); // the new account's points, which the flow's earlier step showed
        dummy.findViewById(R.id.submit).performClick();
        // Confirms the dialog that submit opens; the flow then shows the finish fragment.
        TestApp.tapDialog(AlertDialog.BUTTON_POSITIVE);
        assertTrue(shown(dummy, R.id.registContent) instanceof RegistFlowFinishFragment);
        // The server sets imageId once the upload is stored; waits up to 10000 ms.
        assertTrue(until(() -> me().imageId != null, 10000));
        // The first icon earns its points: the server adds them and the flow shows them.
        assertEquals(100 + State.POINT_FIRST_ICON, me().points);
        // The bonus appears as a toast with a custom view, whose text must read the same amount
        // followed by "pt Get!".
        assertTrue(until(() -> ShadowToast.getLatestToast() != null && (State.POINT_FIRST_ICON + "pt Get!").equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.notification.text)).getText().toString()), 10000));
        assertTrue(until(() -> LocalImageManager.get(app(), "user_icon") != null, 5000));
        // Fetches the icon the server serves at the user's URL and checks that its centre pixel is
        // still red (red above 200, green below 60), which leaves room for JPEG loss.
        try (InputStream in = new URL(HostUser.USER_FULL_URL).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            int pixel = served.getPixel(served.getWidth() / 2, served.getHeight() / 2);
            assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
        }
        finishFlow();
    }

    @Test
    public void skippingLeavesTheIconForLater() throws Exception {
        // The skip button fades in; the test waits until its alpha reaches 1 before tapping.
        assertTrue(until(() -> dummy.findViewById(R.id.skipBtn).getAlpha() == 1f, 3000));
        dummy.findViewById(R.id.skipBtn).performClick();
        TestApp.tapDialog(AlertDialog.BUTTON_POSITIVE);
        finishFlow();
        // Skipping uploads no icon, and the preference flag is still set to true.
        assertNull(me().imageId);
        assertTrue(PreferenceUtil.readBoolean(app(), "pre_first_setting_profileImage"));
    }
}
