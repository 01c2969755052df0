/*
 * Tests of the photo decoration screen, run with native graphics on a 480x800 dp screen. Each test
 * signs in on the stub server through CameraFlow, opens a CameraActivity on an arranged photo of a
 * given size, and drives the arrange view's buttons, the filter panel and the palette's tabs.
 * DecorationView.getInstance() exposes the undo and redo state that is checked after each step.
 * postAndReadLog posts the photo, waits for a "log/arrange" request to reach the server and
 * returns its items field. The palette history databases are opened directly to read what each
 * palette kept. tearDown calls CameraFlow.closeAll after every test.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TabHost;

import java.io.File;
import java.util.Map;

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
import jp.co.dradanor.Snapeee.activity.fragment.main.camera.palette.PaletteHostFragment;
import jp.co.dradanor.Snapeee.db.BrushHistoryDB;
import jp.co.dradanor.Snapeee.db.FrameHistoryDB;
import jp.co.dradanor.Snapeee.db.StampHistoryDB;
import jp.co.dradanor.Snapeee.db.WordHistoryDB;
import jp.co.dradanor.Snapeee.decoration.Element.BrushElementView;
import jp.co.dradanor.Snapeee.decoration.Element.FrameElementView;
import jp.co.dradanor.Snapeee.decoration.Element.PaletteElementView;
import jp.co.dradanor.Snapeee.decoration.Element.WordElementView;
import jp.co.dradanor.Snapeee.view.DecorationView;
import stubserver.Server;

/** Decorating the photo: filters and colour, the palette's stamps, brush, frames and words. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class SnapArrangeFragmentTest {
    /**
     * The stub server's state is also used by the app's request threads, so every read of
     * server.state below holds its lock.
     */
    private Server server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        CameraFlow.signIn(server);
    }

    @After
    public void tearDown() {
        CameraFlow.closeAll();
    }

    private static View arrangeView(CameraActivity camera) {
        return CameraFlow.shown(camera).getView();
    }

    /** Posts the decorated photo and returns the arrange log the server got with it. */
    private String postAndReadLog(CameraActivity camera) throws Exception {
        // The log count before posting; the scans below start at this index, so entries from
        // earlier posts in the same test are never matched.
        int logs;
        synchronized (server.state) {
            logs = server.state.logs.size();
        }
        CameraFlow.next(camera);
        CameraFlow.post(camera);
        // Runs the post service until a new arrange log appears. The lambda may only capture
        // effectively final locals, which is why logs is assigned once.
        CameraFlow.runService(() -> {
            synchronized (server.state) {
                for (int i = logs; i < server.state.logs.size(); i++) {
                    if ("log/arrange".equals(server.state.logs.get(i).get("path"))) return true;
                }
                return false;
            }
        });
        // A second locked scan returns the items of the first new arrange log.
        synchronized (server.state) {
            for (int i = logs; i < server.state.logs.size(); i++) {
                Map<String, String> log = server.state.logs.get(i);
                if ("log/arrange".equals(log.get("path"))) return log.get("items");
            }
        }
        // Reached only when no entry added since the post has path log/arrange.
        throw new AssertionError("no arrange log");
    }

    /**
     * Sends a straight-line drag: down at (x0, y0), five moves 20 ms apart, then up 200 ms after
     * the down. For 100,200 to 300,250 each move adds (40, 10), so the first move lands at (140,
     * 210) and the fifth at (300, 250).
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** The palette's items of a kind that can be tapped, in the order shown. */
    private static <T extends View> java.util.List<T> shownItems(CameraActivity camera, Class<T> type) {
        java.util.List<T> items = new java.util.ArrayList<>();
        // getTouchables returns only the views that can take a touch now, in view-tree order, so
        // items of hidden tabs are left out and index 0 is the first item on screen.
        for (View v : camera.getWindow().getDecorView().getTouchables()) {
            if (type.isInstance(v)) items.add(type.cast(v));
        }
        return items;
    }

    private static View filterButton(CameraActivity camera, String name) {
        // Filter buttons are looked up by name among the "filter" resource ids, so "sepia" finds
        // the view whose id is R.filter.sepia.
        return camera.findViewById(camera.getResources().getIdentifier(name, "filter", camera.getPackageName()));
    }

    private static void release(SeekBar bar, int progress) {
        bar.setProgress(progress);
        // setProgress alone never calls onStopTrackingTouch; calling the listener directly stands
        // for the finger lifting off the bar.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void filterAndColour() throws Exception {
        CameraActivity camera = CameraFlow.arrange(new Intent(app, CameraActivity.class), 600, 600);
        arrangeView(camera).findViewById(R.arrange.filterBtn).performClick();
        // Waits up to five seconds for the sepia button's tag to be set before any filter is
        // tapped.
        TestServer.until(() -> filterButton(camera, "sepia").getTag() != null, 5000);

        filterButton(camera, "cinema").performClick();
        filterButton(camera, "sepia").performClick();
        camera.findViewById(R.filter.openBtn).performClick();
        SeekBar brightness = (SeekBar) camera.findViewById(R.filter.seek_brightness);
        // The bar's starting value, remembered so the reset can be checked against it; the first
        // release raises it by 20.
        int initial = brightness.getProgress();
        release(brightness, initial + 20);
        release((SeekBar) camera.findViewById(R.filter.seek_saturation), 10);
        // Reset puts the sepia's colour back as it was.
        camera.findViewById(R.filter.cancelBtn).performClick();
        // After cancel the brightness bar is back at its starting value, even though it was moved
        // 20 up.
        assertEquals(initial, brightness.getProgress());
        release(brightness, initial + 10);
        // Moving the bar again after the reset leaves the photo with something to undo.
        assertTrue(DecorationView.getInstance().isUndoable());

        // The filters replace one another: the post names only the last one.
        assertEquals("filter_sepia", postAndReadLog(camera));
    }

    @Test
    @Config(qualifiers = "+ja")
    public void decorateFromPalette() throws Exception {
        // A 600x600 photo; settle(1500) below gives the palette time to load before its TabHost is
        // looked up.
        CameraActivity camera = CameraFlow.arrange(new Intent(app, CameraActivity.class), 600, 600);
        View arrange = arrangeView(camera);
        DecorationView deco = DecorationView.getInstance();
        arrange.findViewById(R.arrange.paletteBtn).performClick();
        TestServer.settle(1500);
        TabHost tabs = CameraFlow.find(camera.getWindow().getDecorView(), TabHost.class);

        // Two stamps.
        assertEquals(String.valueOf(PaletteHostFragment.STAMP), tabs.getCurrentTabTag());
        // The first stamp is tapped, then the palette is opened again before the second stamp is
        // tapped.
        shownItems(camera, PaletteElementView.class).get(0).performClick();
        arrange.findViewById(R.arrange.paletteBtn).performClick();
        TestServer.settle(800);
        shownItems(camera, PaletteElementView.class).get(1).performClick();

        // Undo takes the second stamp off, redo puts it back.
        arrange.findViewById(R.arrange.undoBtn).performClick();
        // One undo leaves something to redo, and one redo uses it up.
        assertTrue(deco.isRedoable());
        arrange.findViewById(R.arrange.redoBtn).performClick();
        assertFalse(deco.isRedoable());

        // A frame, then a brush drawn across the photo.
        arrange.findViewById(R.arrange.paletteBtn).performClick();
        TestServer.settle(800);
        // The TabHost is looked up again each time the palette is reopened, rather than reusing
        // the earlier reference.
        tabs = CameraFlow.find(camera.getWindow().getDecorView(), TabHost.class);
        tabs.setCurrentTab(PaletteHostFragment.FRAME);
        TestServer.settle(1500);
        CameraFlow.find(camera.getWindow().getDecorView(), FrameElementView.class).performClick();
        arrange.findViewById(R.arrange.paletteBtn).performClick();
        TestServer.settle(800);
        tabs = CameraFlow.find(camera.getWindow().getDecorView(), TabHost.class);
        tabs.setCurrentTab(PaletteHostFragment.BRUSH);
        TestServer.settle(1500);
        CameraFlow.find(camera.getWindow().getDecorView(), BrushElementView.class).performClick();
        // Picking a brush must show the brush size control before the drag draws with it.
        assertEquals(View.VISIBLE, arrange.findViewById(R.arrange.brush_resizer).getVisibility());
        drag(deco, 100, 200, 300, 250);

        // A word stamp: its text typed on the word screen.
        arrange.findViewById(R.arrange.paletteBtn).performClick();
        TestServer.settle(800);
        tabs = CameraFlow.find(camera.getWindow().getDecorView(), TabHost.class);
        tabs.setCurrentTab(PaletteHostFragment.WORD);
        TestServer.settle(800);
        // The app's five fonts, copied from its assets at start (a Japanese phone shows the Japanese ones too).
        java.util.Set<String> fonts = new java.util.HashSet<>();
        // Collects the file names of the shown word fonts; containsAll still passes if more fonts
        // are shown than the five named.
        for (WordElementView w : shownItems(camera, WordElementView.class)) fonts.add(new File(w.fontPath).getName());
        assertTrue(fonts.toString(), fonts.containsAll(java.util.List.of("chunkfive.otf", "lobster.otf", "dancingscript.ttf", "fui.ttf", "mplus-bold.ttf")));
        // The first word item is used, and its fontPath is later matched against the newest entry
        // in the word history.
        WordElementView word = shownItems(camera, WordElementView.class).get(0);
        word.performClick();
        TestServer.settle(500);
        ((EditText) camera.findViewById(R.arrange.textWordInput)).setText("hello");
        camera.findViewById(R.arrange.wordcolor5).performClick();
        camera.findViewById(R.arrange.checkBtn).performClick();
        TestServer.settle(500);

        // Each palette keeps what was used, newest first.
        StampHistoryDB stamps = StampHistoryDB.newInstance();
        stamps.open(app);
        assertEquals(2, stamps.getData().size());
        stamps.close();
        FrameHistoryDB frames = FrameHistoryDB.newInstance();
        frames.open(app);
        assertEquals(1, frames.getData(0).size());
        frames.close();
        BrushHistoryDB brushes = BrushHistoryDB.newInstance();
        brushes.open(app);
        assertEquals(1, brushes.getData().size());
        brushes.close();
        WordHistoryDB words = WordHistoryDB.newInstance();
        words.open(app);
        assertEquals(word.fontPath, words.getData().get(0).fontpath);
        words.close();

        // Clear asks first: "cancel" keeps everything, "clear" takes it all off.
        arrange.findViewById(R.arrange.clearBtn).performClick();
        TestServer.settle(300);
        // Answering "cancel" to the clear dialog must leave the decorations, so undo stays
        // possible.
        CameraFlow.answer(false);
        assertTrue(deco.isUndoable());
        // The log must name the lace frame and hold at least four comma-separated items.
        String log = postAndReadLog(camera);
        assertTrue(log, log.contains("girlygirl_frame_lace"));
        assertTrue(log, log.split(",").length >= 4);

        // A second CameraActivity, to check what the palette remembers between screens.
        CameraActivity again = CameraFlow.arrange(new Intent(app, CameraActivity.class), 600, 600);
        arrangeView(again).findViewById(R.arrange.paletteBtn).performClick();
        TestServer.settle(1500);
        // The palette opens on the tab last shown; its history tab holds what was used.
        TabHost againTabs = CameraFlow.find(again.getWindow().getDecorView(), TabHost.class);
        // It opens on the word tab, the tab last shown before.
        assertEquals(String.valueOf(PaletteHostFragment.WORD), againTabs.getCurrentTabTag());
        againTabs.setCurrentTab(PaletteHostFragment.HISTORY);
        TestServer.settle(1500);
        // The history tab shows exactly the two stamps used earlier.
        assertEquals(2, shownItems(again, PaletteElementView.class).size());
        shownItems(again, PaletteElementView.class).get(0).performClick();
        arrangeView(again).findViewById(R.arrange.clearBtn).performClick();
        TestServer.settle(300);
        // Answering "clear" removes everything, so nothing is left to undo.
        CameraFlow.answer(true);
        assertFalse(DecorationView.getInstance().isUndoable());
    }

    @Test
    public void undoRedoAndTheRedoTail() throws Exception {
        // Stamps are added straight through createToolStamp here, so the undo stack is built
        // without opening the palette.
        CameraActivity camera = CameraFlow.arrange(new Intent(app, CameraActivity.class), 600, 600);
        View arrange = arrangeView(camera);
        DecorationView deco = DecorationView.getInstance();
        // Three sun stamps, so the stack holds three items and nothing to redo.
        for (int i = 0; i < 3; i++) deco.createToolStamp(false, R.drawable.joyful_item_sun, null);
        // Nothing to redo yet; two undos leave one stamp and two to redo.
        assertFalse(deco.isRedoable());
        // Two undos leave one stamp on the photo and two to redo, and the redo button must be
        // tappable.
        arrange.findViewById(R.arrange.undoBtn).performClick();
        arrange.findViewById(R.arrange.undoBtn).performClick();
        assertTrue(deco.isUndoable());
        assertTrue(deco.isRedoable());
        assertTrue(arrange.findViewById(R.arrange.redoBtn).isClickable());
        // A new stamp drops what could be redone.
        deco.createToolStamp(false, R.drawable.joyful_item_gem, null);
        // Two undos empty the photo; two redos bring back sun and gem and leave nothing to redo.
        arrange.findViewById(R.arrange.undoBtn).performClick();
        arrange.findViewById(R.arrange.undoBtn).performClick();
        assertFalse(deco.isUndoable());
        arrange.findViewById(R.arrange.redoBtn).performClick();
        arrange.findViewById(R.arrange.redoBtn).performClick();
        assertFalse(deco.isRedoable());
        // With nothing drawn, undo and clear cannot be tapped.
        arrange.findViewById(R.arrange.undoBtn).performClick();
        arrange.findViewById(R.arrange.undoBtn).performClick();
        assertFalse(arrange.findViewById(R.arrange.undoBtn).isClickable());
        assertFalse(arrange.findViewById(R.arrange.clearBtn).isClickable());
    }
}
