package jp.co.dradanor.Snapeee.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.co.dradanor.Snapeee.context.App;

/** The trim rectangle: its start, its limits while dragged or resized, and the size it cuts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrimmingViewTest {
    private TrimmingView view;

    @Before
    public void setUp() {
        // A 480x800 screen without status bar: the view's canvas is 480 x (800 - 48 footer).
        App.WINDOW_WIDTH = 480;
        App.WINDOW_HEIGTH = 800;
        App.STATUSBAR_HEIGHT = 0;
        view = new TrimmingView(RuntimeEnvironment.getApplication());
        // 1200x800 fits as 480x320, centred: the photo spans y 216..536.
        view.setOriginalImage(Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888), 2);
    }

    private Rect box() throws ReflectiveOperationException {
        Field tool = TrimmingView.class.getDeclaredField("tool");
        tool.setAccessible(true);
        Object t = tool.get(view);
        Field rect = t.getClass().getDeclaredField("rect");
        rect.setAccessible(true);
        return new Rect((Rect) rect.get(t));
    }

    private void drag(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void theBoxStartsCentredAndFillsThePhotosShortSide() throws Exception {
        assertEquals(216f, view.bounds.top, 0.5f);
        assertEquals(536f, view.bounds.bottom, 0.5f);
        Rect wide = box();
        assertEquals(320, wide.height());
        assertEquals(426, wide.width());
        assertEquals(240, wide.centerX());
        view.changeBoxSize(0);
        assertEquals(320, box().width());
        assertEquals(320, box().height());
        view.changeBoxSize(1);
        assertEquals(320, box().height());
        assertEquals(240, box().width());
    }

    @Test
    public void aDraggedBoxStopsAtThePhotosEdge() throws Exception {
        view.changeBoxSize(0);
        drag(240, 376, -500, 900);
        Rect r = box();
        assertEquals(0, r.left);
        assertEquals(536, r.bottom);
        assertEquals(320, r.width());
    }

    @Test
    public void tooSmallABoxIsRefused() throws Exception {
        view.changeBoxSize(0);
        Rect before = box();
        // The right grip dragged to the centre: a box under a third of the photo's width is refused.
        drag(before.right, before.centerY(), before.centerX() + 10, before.centerY());
        assertEquals(before, box());
        // Dragged outwards only as far as the photo allows.
        drag(box().right, box().centerY(), 2000, box().centerY());
        assertTrue(box().height() <= 320);
        assertEquals(box().width(), box().height());
    }

    @Test
    public void theCutHasTheSnapsSize() {
        Bitmap wide = view.createTrimmedBitmap();
        assertEquals(856, wide.getWidth());
        assertEquals(642, wide.getHeight());
        view.changeBoxSize(0);
        assertEquals(642, view.createTrimmedBitmap().getHeight());
        // Turned a quarter, the photo stands tall and the tall box fills its width.
        view.rotate();
        view.changeBoxSize(1);
        Bitmap tall = view.createTrimmedBitmap();
        assertEquals(642, tall.getWidth());
        assertEquals(856, tall.getHeight());
    }
}
