/*
 * Checks with Robolectric that the first-use guides each appear once. finishSignUp() signs in,
 * builds DummyTimelineActivity and ends sign-up through finishCreate. It discards the first
 * started intent and returns the second. The test checks that sign-up sets every screen's
 * showGuide flag, and that the camera's first screen shows its snapshot guide on the tutorial
 * layer and clears that flag. It also checks that the first post ends on the finish guide, whose
 * OK button opens HostActivity and clears the first-guide flag. A second post then shows no finish
 * guide.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.TestUsers;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.DummyTimelineActivity;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class FirstGuideFragmentsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    /** Sign-up ends as its flow ends it; returns the camera screen it opens (over the main screen). */
    private Intent finishSignUp() throws Exception {
        TestUsers.signIn("hana");
        DummyTimelineActivity dummy = Robolectric.buildActivity(DummyTimelineActivity.class).setup().get();
        dummy.finishCreate();
        // The first started intent is dropped here so that the following read returns the
        // camera's.
        shadowOf(dummy).getNextStartedActivity();
        return shadowOf(dummy).getNextStartedActivity();
    }

    /** The guide dialog the camera shows after a post, or null. */
    private static Fragment finishGuide(CameraActivity camera) throws Exception {
        // Gives the guide dialog time to be added; only a finish guide that is actually added
        // counts.
        TestServer.settle(200);
        for (Fragment f : camera.getSupportFragmentManager().getFragments()) {
            if (f instanceof FirstGuideFragmentCameraFinish && f.isAdded()) return f;
        }
        return null;
    }

    @Test
    public void firstUseGuidesShowOnce() throws Exception {
        Intent cameraIntent = finishSignUp();
        // Each screen's flag is stored under "pre_" plus its name plus "_showGuide", and all seven
        // must be true right after sign-up.
        for (String screen : new String[] {"HostActivity", "SnapFragment", "SnapTrimmingFragment", "SnapArrangeFragment",
                "SnapPostFragment", "CameraActivity", "MainTimelineFragment"}) {
            assertTrue(screen, PreferenceUtil.readBoolean(app, "pre_" + screen + "_showGuide"));
        }
        // the camera's first screen explains itself over the tutorial layer, once
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        TestServer.settle(200);
        assertTrue(camera.getSupportFragmentManager().findFragmentById(R.id.tutorialLayout) instanceof FirstGuideFragmentSnapshot);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.tutorialLayout).getVisibility());
        // Showing the snapshot guide clears its flag, so it will not appear on a later visit.
        assertFalse(PreferenceUtil.readBoolean(app, "pre_SnapFragment_showGuide"));

        // the first post (a day after sign-up) ends on the camera's finish guide, which leads home
        camera.onFinishPost();
        Fragment guide = finishGuide(camera);
        guide.getView().findViewById(R.popup.okBtn).performClick();
        assertEquals(HostActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        // OK also clears the first-guide flag, which is why the second post below gets no guide.
        assertFalse(PreferenceUtil.readBoolean(app, CameraActivity.PRE_SHOW_FIRST_GUIDE));

        camera.onFinishPost();
        assertNull(finishGuide(camera));
    }
}
