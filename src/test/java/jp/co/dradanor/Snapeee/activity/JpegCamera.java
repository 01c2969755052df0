package jp.co.dradanor.Snapeee.activity;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/** Test device: Robolectric's camera, but its jpeg callback gets a real picture (a 1280x960 JPEG) instead of no bytes. */
@Implements(Camera.class)
public class JpegCamera extends ShadowCamera {
    /** When set, the picture is empty as with Robolectric's own camera (a failed capture). */
    public static boolean empty;

    @RealObject
    private Camera camera;

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        if (jpeg != null) jpeg.onPictureTaken(empty ? new byte[0] : picture(1280, 960), camera);
    }

    static byte[] picture(int w, int h) {
        return CameraFlow.jpeg(w, h);
    }
}
