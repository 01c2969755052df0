package jp.co.dradanor.Snapeee.decoration.Attach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jp.co.dradanor.Snapeee.R;

/** A stamp's place, scale, turn and the hit tests of it and its three buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResizableAttachTest {

    /** A built-in 16x16 stamp at scale 2 centred on (100, 100): it covers 84..116. */
    private static ResizableAttach stamp() {
        ResizableAttach a = new ResizableAttach(RuntimeEnvironment.getApplication().getResources(), 2f, false);
        a.setAttachData(R.drawable.joyful_item_sun, new PointF(100, 100));
        return a;
    }

    @Test
    public void insideTheScaledRectangleOnly() {
        ResizableAttach a = stamp();
        a.setIsActive(false);
        assertTrue(a.isClicked(new PointF(100, 100)));
        assertTrue(a.isClicked(new PointF(115, 85)));
        assertFalse(a.isClicked(new PointF(120, 100)));
        // The buttons sit on the corners and count as the stamp only while it is active.
        assertFalse(a.isClicked(new PointF(84 - 30, 84 - 30)));
        a.setIsActive(true);
        assertTrue(a.isClicked(new PointF(84 - 30, 84 - 30)));
    }

    @Test
    public void buttonsOnTheCorners() {
        ResizableAttach a = stamp();
        assertTrue(a.hitTestTrushIcon(new PointF(84, 84)));
        assertTrue(a.hitTestMirrorIcon(new PointF(116, 84)));
        assertTrue(a.hitTestResizeIcon(new PointF(116, 116)));
        assertFalse(a.hitTestResizeIcon(new PointF(84, 84)));
        assertFalse(a.hitTestTrushIcon(new PointF(200, 200)));
    }

    @Test
    public void theCornerFollowsTheFinger() {
        ResizableAttach a = stamp();
        // Dragging the resize corner twice as far from the centre doubles the scale, turning it
        // by the angle it moved (from 45 to 90 degrees here: a quarter turn less an eighth).
        a.changeScaleAndRotateByPoint(new PointF(100, 100 + 32 * (float) Math.sqrt(2)));
        assertEquals(4f, a.mScale, 0.01f);
        assertEquals(45f, a.mRotate, 0.01f);
        // Turned 45 degrees, the stamp now reaches straight down to 100 + 32 * sqrt 2.
        assertTrue(a.isClicked(new PointF(100, 140)));
        assertTrue(a.hitTestResizeIcon(new PointF(100, 100 + 32 * (float) Math.sqrt(2))));
        // Moving keeps the size.
        a.setPos(new PointF(300, 300));
        assertTrue(a.isClicked(new PointF(300, 300)));
        assertFalse(a.isClicked(new PointF(100, 100)));
        a.toggleMirrored();
        assertTrue(a.mMirrored);
    }
}
