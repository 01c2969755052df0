/*
 * Tests the lists that show, hide and fetch again the palette packs and photocodes reached from
 * the camera. setUp signs in, adds four owned items to the user on the stub server, and stores the
 * owned list under "items" in the preferences the way start-up does. Each test downloads one
 * pack's zip, opens the edit list from the camera, toggles rows, and checks the result on disk, in
 * the preferences or in the activity started. Downloaded folders live under sd, and hiding renames
 * a folder with a "_Hide" suffix.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;

import java.io.File;

import org.json.JSONObject;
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
import jp.co.dradanor.Snapeee.activity.AppActivity;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.CameraFlow;
import jp.co.dradanor.Snapeee.activity.PaletteEditHostActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.main.camera.SnapTemplateFragmentTest;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.ItemApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.ListData;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.ItemDownloadUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import stubserver.Server;
import stubserver.User;

/** Managing my palette packs and my photocodes: show, hide, fetch again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class PaletteEditListFragmentTest {
    private Server server;
    private User me;
    /**
     * The application context, used for preferences, strings and the request queue.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The app's folder on external storage, where downloaded packs are unpacked.
     */
    private File sd;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        me = CameraFlow.signIn(server);
        sd = new File(Environment.getExternalStorageDirectory(), "jp.co.dradanor.Snapeee");
        // Owned on the server: two palette packs and two photocodes.
        synchronized (server.state) {
            me.items.add("371929");
            me.items.add("101");
            me.items.add("201");
            me.items.add("202");
        }
        // The owned list as the start-up keeps it.
        Params params = new Params();
        // Asks for the signed-in user's items.
        params.put("userseq", HostUser.USERSEQ);
        new ItemApi().readUserAllItems(Volley.newRequestQueue(app), params, new Api.ServerReturn() {
            @Override
            public void result(int result, JSONObject json, int errorCode) {
                // Stores the response's entities under "items"; result and errorCode are not
                // looked at.
                PreferenceUtil.write(app, "items", ListData.newInstance(json).getEntities());
            }
        });
        // Waits up to 5 s for the list to be stored before any test runs.
        TestServer.until(() -> PreferenceUtil.read(app, "items") != null, 5000);
    }

    @After
    public void tearDown() {
        CameraFlow.closeAll();
    }

    /** Fetches a pack's zip as the shop does after buying it. */
    private void download(AppActivity on, String pack) throws InterruptedException {
        // A one-element array so the lambda can set the flag.
        boolean[] done = {false};
        // The URL points at the stub server's port; done turns true only for result 0.
        ItemDownloadUtil.downloadTask(on, "http://127.0.0.1:" + server.port() + "/item/" + pack + ".zip",
                (result, file) -> done[0] = result == 0);
        // Waits up to 5 s for the zip to arrive.
        TestServer.until(() -> done[0], 5000);
    }

    /** The row whose name is shown so, in the list of the screen. */
    private static View row(AppActivity screen, String name) {
        // Only children that are laid out are searched; null comes back if no visible name
        // matches.
        ListView list = (ListView) screen.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = (TextView) list.getChildAt(i).findViewById(R.palette_edit.txt_itemnm);
            if (t != null && t.getVisibility() == View.VISIBLE && name.equals(t.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }

    private static String button(View row) {
        // The submit button's label, which the tests compare with string resources.
        return ((TextView) row.findViewById(R.palette_edit.submit)).getText().toString();
    }

    @Test
    public void managePalettePacks() throws Exception {
        CameraActivity camera = CameraFlow.arrange(new Intent(app, CameraActivity.class), 600, 600);
        download(camera, "firstpost01");
        // The palette's "edit" opens the pack list.
        CameraFlow.shown(camera).getView().findViewById(R.arrange.paletteBtn).performClick();
        TestServer.settle(1000);
        camera.findViewById(R.palette.paletteEditBtn).performClick();
        // Takes the intent the edit button started and opens that screen itself.
        Intent editIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PaletteEditHostActivity edit = CameraFlow.open(PaletteEditHostActivity.class, editIntent);
        TestServer.settle(1000);

        // A built-in and a downloaded pack hide; the downloaded pack's folder is put aside.
        // Each button tells the pack's state and turns it over.
        View addict = row(edit, app.getString(R.string.packname_addict));
        // Starts as palette_show; one click turns it to palette_hide and sets is_display_addict
        // true.
        assertEquals(app.getString(R.string.palette_show), button(addict));
        addict.findViewById(R.palette_edit.submit).performClick();
        assertEquals(app.getString(R.string.palette_hide), button(addict));
        assertTrue(PreferenceUtil.readBoolean(app, "is_display_addict"));
        // Colorful Days is the downloaded firstpost01 pack.
        View colorful = row(edit, "Colorful Days");
        colorful.findViewById(R.palette_edit.submit).performClick();
        // One click renames the folder to firstpost01_Hide; a second click renames it back.
        assertTrue(new File(sd, "firstpost01_Hide").isDirectory());
        colorful.findViewById(R.palette_edit.submit).performClick();
        assertTrue(new File(sd, "firstpost01").isDirectory());

        // A pack owned but not on the phone: its button opens the shop's page for it.
        View shapes = row(edit, "Shapes");
        // Shapes is owned but was never downloaded, so its button offers the redownload.
        assertEquals(app.getString(R.string.shop_item_redownload), button(shapes));
        shapes.findViewById(R.palette_edit.submit).performClick();
        Intent shop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(shop);
        // Only checks that some other screen was started.
        assertFalse(PaletteEditHostActivity.class.getName().equals(shop.getComponent().getClassName()));
    }

    @Test
    public void manageMyPhotocodes() throws Exception {
        CameraActivity camera = CameraFlow.arrange(new Intent(app, CameraActivity.class), 600, 600);
        download(camera, "photocode01");
        // The template strip's "edit".
        ((android.view.ViewGroup) camera.findViewById(R.template.llthumbList)).getChildAt(
                ((android.view.ViewGroup) camera.findViewById(R.template.llthumbList)).getChildCount() - 1).performClick();
        Intent editIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        StandardActivity edit = CameraFlow.open(StandardActivity.class, editIntent);
        TestServer.settle(1500);

        View pop = row(edit, "Pop");
        assertEquals(app.getString(R.string.palette_show), button(pop));
        pop.findViewById(R.palette_edit.submit).performClick();
        // Hiding Pop renames its 3_photocode folder inside photocode01/photocode01.
        assertTrue(new File(sd, "photocode01/photocode01/3_photocode_Hide").isDirectory());
        // The built-in template hides by a setting: the next strip goes without it.
        row(edit, "Basic").findViewById(R.palette_edit.submit).performClick();
        // The built-in Basic row now reads palette_hide.
        assertEquals(app.getString(R.string.palette_hide), button(row(edit, "Basic")));
        CameraActivity again = CameraFlow.arrange(new Intent(app, CameraActivity.class), 600, 600);
        // A new camera screen leaves out both hidden templates.
        assertNull(SnapTemplateFragmentTest.template(again, "Basic"));
        assertNull(SnapTemplateFragmentTest.template(again, "Pop"));

        // Owned but not downloaded: fetched again from here.
        View mono = row(edit, "Mono");
        // Mono is owned but not on the phone, so it shows the redownload label.
        assertEquals(app.getString(R.string.shop_item_redownload), button(mono));
        mono.findViewById(R.palette_edit.submit).performClick();
        TestServer.settle(300);
        // After the click, the dialog is answered yes to start the fetch.
        CameraFlow.answer(true);
        // Waits up to 5 s for photocode02 to be unpacked; the template file inside is checked
        // next.
        TestServer.until(() -> new File(sd, "photocode02/photocode02/3_photocode").isDirectory(), 5000);
        assertTrue(new File(sd, "photocode02/photocode02/3_photocode/0/item_manage.tpl").exists());
    }
}
