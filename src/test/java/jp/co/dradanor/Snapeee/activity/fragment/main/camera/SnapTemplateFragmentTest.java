/*
 * Robolectric test that drives the camera's arrange screen against the stub server. It applies the
 * built-in template, then stores the server's template list the way start-up does. It then
 * downloads and applies a paid template, checks that a template costing more than the points left
 * is refused, and checks that the post's log names the downloaded template. setUp starts the
 * server and signs in a user before each test, and tearDown closes the camera screens.
 * server.state is shared with the server's threads, so every read or write of it here happens
 * under its lock.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.Map;

import com.android.volley.toolbox.Volley;

import org.json.JSONObject;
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
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.CameraFlow;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.ItemApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.ListData;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.LocalImageManager;
import jp.co.dradanor.Snapeee.utility.PhotocodeUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.view.DecorationView;
import stubserver.Server;
import stubserver.User;

/** Templates ("photocodes"): the built-in one applied, a recommended one downloaded, then applied. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class SnapTemplateFragmentTest {
    /**
     * The stub server; its state object is locked whenever the test reads or changes it.
     */
    private Server server;
    private User me;
    /**
     * Robolectric's application context, used for preferences, saved images and the Volley queue.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The signed-in stub account whose points and items the test sets and reads back.
        me = CameraFlow.signIn(server);
    }

    @After
    public void tearDown() {
        CameraFlow.closeAll();
    }

    /** The template strip's item named so (its label). */
    public static View template(CameraActivity camera, String name) {
        // Walks the strip's direct children and compares each item's label text exactly; returns
        // null when none matches, so a caller that chains a call on the result throws if that
        // template is absent.
        ViewGroup strip = (ViewGroup) camera.findViewById(R.template.llthumbList);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View item = strip.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.template.thumbnailtextview)).getText().toString())) return item;
        }
        return null;
    }

    @Test
    public void downloadRecommendedTemplate() throws Exception {
        // Before any download the strip starts with the app's own template; applied, its frame edges the photo.
        CameraActivity first = CameraFlow.arrange(new Intent(app, CameraActivity.class), 600, 600);
        // Child 1 rather than 0: the next line asserts that the label lookup finds this same view,
        // so the built-in template must sit at index 1.
        View basic = ((ViewGroup) first.findViewById(R.template.llthumbList)).getChildAt(1);
        assertEquals(basic, template(first, "Basic"));
        // The thumbnail's tag holds the drawable resource id, so comparing it checks which icon
        // was bound.
        assertEquals(R.drawable.template_icon_basic_0, basic.findViewById(R.template.thumbnailimageview).getTag());
        basic.performClick();
        // Gives the click's asynchronous application 500 ms before moving on to the next screen.
        TestServer.settle(500);
        CameraFlow.next(first);
        // Pixel (2,2) is near the corner where the frame lies; a red channel above 150 shows the
        // frame was drawn into the saved post image.
        assertTrue(Color.red(LocalImageManager.get(app, "post_image").getPixel(2, 2)) > 150);

        // 100 points: the download below must leave 70, so it costs 30, and "Mono" later must cost
        // more than 70.
        synchronized (server.state) {
            me.points = 100;
        }
        // The daily start-up (InitializeService) keeps the server's template list, read as it does.
        Params params = new Params();
        params.put("userseq", HostUser.USERSEQ);
        // Sends the same list request the start-up service sends and stores the entities under the
        // preference key the strip reads; until then the strip knows only the built-in template.
        new ItemApi().readCoordinationList(Volley.newRequestQueue(app), params, new Api.ServerReturn() {
            @Override
            public void result(int result, JSONObject json, int errorCode) {
                PreferenceUtil.write(app, PhotocodeUtil.PRE_INITIALIZE_PHOTOCODE, ListData.newInstance(json).getEntities());
            }
        });
        // Waits up to 5000 ms for the callback to have written the preference.
        TestServer.until(() -> PreferenceUtil.read(app, PhotocodeUtil.PRE_INITIALIZE_PHOTOCODE) != null, 5000);

        // A fresh arrange screen, so its strip is built from the stored list.
        CameraActivity camera = CameraFlow.arrange(new Intent(app, CameraActivity.class), 600, 600);
        // The arrange screen opens on the templates; "Pop" is offered for download.
        View pop = template(camera, "Pop");
        // The download badge marks a template that is not yet on the device.
        assertEquals(View.VISIBLE, pop.findViewById(R.template.dlBatch).getVisibility());
        pop.performClick();
        TestServer.settle(300);
        // Confirms the purchase dialog that the tap opens.
        CameraFlow.answer(true);
        // After the download the strip rebuilds its items, so the view labelled "Pop" becomes a
        // new object; waits up to 8000 ms for that.
        TestServer.until(() -> template(camera, "Pop") != pop, 8000);

        // Downloaded: unzipped on the storage, paid for, and applied when tapped.
        File tpl = new File(Environment.getExternalStorageDirectory(), "jp.co.dradanor.Snapeee/photocode01/photocode01/3_photocode/0/item_manage.tpl");
        assertTrue(tpl.exists());
        synchronized (server.state) {
            // The server recorded item "201" for the user and took 30 of the 100 points.
            assertTrue(me.items.contains("201"));
            assertEquals(70, me.points);
        }
        View downloaded = template(camera, "Pop");
        assertEquals(View.GONE, downloaded.findViewById(R.template.dlBatch).getVisibility());
        downloaded.performClick();
        TestServer.settle(500);
        // Applying the template adds a step to the decoration view's undo history.
        assertTrue(DecorationView.getInstance().isUndoable());

        // "Mono" costs more points than are left: the server refuses and nothing is fetched.
        template(camera, "Mono").performClick();
        TestServer.settle(300);
        CameraFlow.answer(true);
        TestServer.settle(1500);
        assertEquals(app.getString(R.string.error_network_invailable), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "jp.co.dradanor.Snapeee/photocode02").exists());

        // The post names the template in its arrange log.
        int logs;
        // Counts the logs before posting so that the wait below can tell when the post's log
        // arrives.
        synchronized (server.state) {
            logs = server.state.logs.size();
        }
        CameraFlow.next(camera);
        CameraFlow.post(camera);
        // runService waits until the server holds more logs than the count taken above.
        CameraFlow.runService(() -> {
            synchronized (server.state) {
                return server.state.logs.size() > logs;
            }
        });
        synchronized (server.state) {
            // The newest log belongs to the post; on failure the assertion message shows the
            // "items" text.
            Map<String, String> log = server.state.logs.get(server.state.logs.size() - 1);
            assertTrue(log.get("items"), log.get("items").contains("photocode_Pop"));
        }
        assertNotNull(pop);
    }
}
