/*
 * Uploads a snap through SnapApi.create to a stub server that each test starts, then reads back
 * what the server stored. setUp signs in through CameraFlow. The create helper blocks until the
 * callback has filled reply. The server's state is only read under its lock, because the server
 * writes to it from its own thread.
 */
package jp.co.dradanor.Snapeee.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.activity.CameraFlow;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;
import stubserver.Server;
import stubserver.Snap;

/** The multipart body Api.postImage writes (snap/create), as the server reads it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SnapApiTest {
    private Server server;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * reply[0] holds the callback's result and reply[1] its error code; the callback writes them
     * while the test thread polls.
     */
    private final int[] reply = new int[2];

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        CameraFlow.signIn(server);
    }

    @org.junit.After
    public void tearDown() {
        CameraFlow.closeAll();
    }

    private void create(Params params, byte[] jpeg) throws InterruptedException {
        // -9 is the "no answer yet" mark that the wait below polls for. Without resetting it
        // before each call, a previous result would end the wait at once.
        reply[0] = -9;
        new SnapApi().create(params, jpeg, new Api.ServerReturn() {
            @Override
            public void result(int result, JSONObject json, int errorCode) {
                reply[0] = result;
                reply[1] = errorCode;
            }
        }, app);
        // Waits up to 5000 ms for the callback to overwrite the mark.
        TestServer.until(() -> reply[0] != -9, 5000);
    }

    private Snap last() {
        synchronized (server.state) {
            Snap s = null;
            // Keeps whichever snap the map's iteration yields last, or null when the map is empty.
            for (Snap x : server.state.snaps.values()) s = x;
            return s;
        }
    }

    @Test
    public void textPartsAndTheJpegArriveWhole() throws Exception {
        Params params = new Params();
        params.put("userseq", HostUser.USERSEQ);
        // Written with writeUTF (modified UTF-8): accents and a character outside the BMP.
        params.put("title", "Café \uD83C\uDF70 ☀");
        params.put("hashtags", "tea,cake");
        params.put("private_kbn", "2");
        byte[] jpeg = CameraFlow.jpeg(700, 500);
        create(params, jpeg);
        assertEquals(Api.ServerReturn.SUCCESS, reply[0]);
        Snap s = last();
        assertEquals("Café \uD83C\uDF70 ☀", s.title);
        assertEquals(java.util.List.of("tea", "cake"), s.hashtags);
        assertEquals(2, s.privateKbn);
        assertEquals(2, s.sizeKbn);
        // The stored image keeps the 700x500 size of the JPEG that was sent.
        assertArrayEquals(new int[] {700, 500}, server.images.size(s.imageId));
    }

    @Test
    public void noImageIsRefused() throws Exception {
        Params params = new Params();
        params.put("userseq", HostUser.USERSEQ);
        int before;
        synchronized (server.state) {
            // The count is taken before the request, so the check after it shows that the refused
            // upload stored nothing.
            before = server.state.snaps.size();
        }
        create(params, null);
        assertEquals(Api.ServerReturn.FAILED, reply[0]);
        // A null image comes back as FAILED with error code 1000, and no snap row is added.
        assertEquals(1000, reply[1]);
        synchronized (server.state) {
            assertEquals(before, server.state.snaps.size());
        }
    }
}
