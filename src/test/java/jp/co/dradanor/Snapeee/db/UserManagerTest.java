/*
 * Checks UserManager's storage of the signed-in user (empty, insert, read, delete) and the scaling
 * pixel copy of NdkFilterManager.copyBitmap.
 */
package jp.co.dradanor.Snapeee.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import jp.co.dradanor.Snapeee.filter.NdkFilterManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the camera tests' sandbox: the JVM loads libarrangephoto into one class loader only
public class UserManagerTest {

    @Test
    public void keepsTheSignedInUserInSqlite() throws Exception {
        UserManager manager = UserManager.getInstance();
        manager.open(RuntimeEnvironment.getApplication());
        assertNull(manager.getData());
        manager.insert(new JSONObject().put("userseq", "12").put("user_nm", "hana"));
        assertEquals(1, manager.getUserCount());
        assertEquals("hana", manager.getData().getString("user_nm"));
        // delete(null) empties the table here: the count goes from 1 to 0.
        manager.delete(null);
        assertEquals(0, manager.getUserCount());
        manager.close();
    }

    @Test
    public void nativeCopyScalesThePixelsIntoTheDestination() {
        // A 2x1 source copied into 4x2 scales each pixel to a 2x2 block. The red left pixel covers
        // (0..1, 0..1), so (1,1) is red; the blue right one covers x 2..3, so (2,0) is blue.
        Bitmap src = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        src.setPixel(0, 0, 0xFFFF0000);
        src.setPixel(1, 0, 0xFF0000FF);
        Bitmap dst = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        NdkFilterManager.copyBitmap(src, dst);
        assertEquals(0xFFFF0000, dst.getPixel(1, 1));
        assertEquals(0xFF0000FF, dst.getPixel(2, 0));
    }
}
