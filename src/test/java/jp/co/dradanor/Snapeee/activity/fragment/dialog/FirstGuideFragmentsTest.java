package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.dradanor.Snapeee.AppProcess;
import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.TestUsers;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.DummyTimelineActivity;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import stubserver.User;

@RunWith(RobolectricTestRunner.class)
public class FirstGuideFragmentsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppProcess.reset();
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Sign-up ends as its flow ends it: the guides are armed and the camera opens over the main screen. */
    private CameraActivity finishSignUp() throws Exception {
        DummyTimelineActivity dummy = Robolectric.buildActivity(DummyTimelineActivity.class).setup().get();
        dummy.finishCreate();
        shadowOf(dummy).getNextStartedActivity();
        Intent camera = shadowOf(dummy).getNextStartedActivity();
        return Robolectric.buildActivity(CameraActivity.class, camera).setup().get();
    }

    private Fragment guide(CameraActivity camera) throws Exception {
        TestServer.settle(200);
        return camera.getSupportFragmentManager().getFragments().get(camera.getSupportFragmentManager().getFragments().size() - 1);
    }

    @Test
    public void firstPostOnSignUpDayGetsTheFreePack_J84() throws Exception {
        User me = TestUsers.signIn("hana");
        PreferenceUtil.write(app, "pre_accountCreateTime", System.currentTimeMillis());
        CameraActivity camera = finishSignUp();
        camera.onFinishPost();
        Fragment guide = guide(camera);
        assertTrue(guide instanceof FirstGuideFragmentColorfuldaysDL);
        View close = guide.getView().findViewById(R.id.submit);
        assertTrue(TestServer.until(() -> close.isClickable(), 5000));
        assertTrue(me.items.contains("371929"));
        assertEquals(app.getString(R.string.btn_close), ((android.widget.Button) close).getText().toString());
        close.performClick();
        assertEquals(HostActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PreferenceUtil.readBoolean(app, CameraActivity.PRE_SHOW_FIRST_GUIDE));
    }

    // --- the rules the guides rest on

    @Test
    public void aGuideShowsOnce() throws Exception {
        TestUsers.signIn("hana");
        CameraActivity camera = finishSignUp();
        camera.onFinishPost();
        Fragment guide = guide(camera);
        assertTrue(guide instanceof FirstGuideFragmentCameraFinish);
        guide.getView().findViewById(R.popup.okBtn).performClick();
        assertEquals(HostActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());

        camera.onFinishPost();
        assertFalse(guide(camera) instanceof FirstGuideFragmentCameraFinish);
    }
}
