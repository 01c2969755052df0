package jp.co.dradanor.Snapeee.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.TestServer;
import jp.co.dradanor.Snapeee.context.HostUser;
import stubserver.Server;
import stubserver.User;

/** Shared steps of the camera tests: a signed-in user, CameraActivity as the app opens it, and the screens' views. */
public final class CameraFlow {
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private CameraFlow() {
    }

    /** A new account with a password and an icon (so a post goes straight back home), signed in on the app. */
    public static User signIn(Server server) throws Exception {
        return signIn(server, true);
    }

    /**
     * One external storage for every test, mounted and emptied of the app's packs: PaletteUtil keeps
     * the path it saw first (a constant on a device), while Robolectric gives each test a storage of its own.
     */
    public static void sameSdCard() {
        java.io.File sd = new java.io.File(jp.co.dradanor.Snapeee.utility.PaletteUtil.SDPath).getParentFile();
        sd.mkdirs();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        delete(new java.io.File(sd, "jp.co.dradanor.Snapeee"));
    }

    private static void delete(java.io.File f) {
        java.io.File[] children = f.listFiles();
        if (children != null) for (java.io.File c : children) delete(c);
        f.delete();
    }

    /** A new account, signed in on the app; a fresh one has neither password nor icon. */
    public static User signIn(Server server, boolean settled) throws Exception {
        sameSdCard();
        User u;
        String token;
        synchronized (server.state) {
            u = server.state.newUser();
            u.name = "hana" + u.seq;
            if (settled) {
                u.userId = "hana" + u.seq;
                u.password = "secret";
                u.imageId = server.images.putPlain(64);
            }
            token = server.state.newToken(u);
        }
        HostUser.loginByJson(RuntimeEnvironment.getApplication(), new JSONObject(server.shapes.loginUser(u, token).toString()));
        return u;
    }

    /** The back camera, turned as a phone's is (90 degrees), so a 1280x960 picture becomes tall. */
    public static void backCamera(int orientation) {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(0, info);
    }

    public static <T extends android.app.Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(c);
        TestServer.settle(300);
        return c.get();
    }

    /** The screen turned: the camera is built again from its saved state, as the system does. */
    public static CameraActivity turn(CameraActivity camera) throws InterruptedException {
        for (ActivityController<?> c : OPENED) {
            if (c.get() == camera) {
                c.recreate();
                TestServer.settle(300);
                return (CameraActivity) c.get();
            }
        }
        throw new AssertionError("not opened by CameraFlow");
    }

    public static CameraActivity camera(Intent intent) throws InterruptedException {
        return open(CameraActivity.class, intent);
    }

    /** Ends every activity the test opened, so the next test starts without the views they hold. */
    public static void closeAll() {
        for (ActivityController<?> c : OPENED) {
            try {
                c.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already finished
            }
        }
        OPENED.clear();
        // The signed-in user is the process's (static): the next test starts signed out.
        HostUser.logout(RuntimeEnvironment.getApplication());
        // The app's dialog queue is one for the process: a dialog left open holds back the next test's.
        try {
            java.lang.reflect.Field f = jp.co.dradanor.Snapeee.utility.NotificationObserver.class.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fragment on the camera's content. */
    public static Fragment shown(CameraActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The first view of the type that is shown under root. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root) && root.isShown()) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** The latest dialog's view of that id. */
    public static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    /** Answers the latest confirmation (MainDialog): yes or the other button. */
    public static void answer(boolean yes) throws InterruptedException {
        android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(yes ? android.app.AlertDialog.BUTTON_POSITIVE : android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        TestServer.settle(500);
    }

    /** A JPEG of w x h: blue with a yellow disc. */
    public static byte[] jpeg(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(40, 120, 200));
        android.graphics.Paint p = new android.graphics.Paint();
        p.setColor(Color.YELLOW);
        c.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 4f, p);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** A gallery picture: its content Uri serves the JPEG, as the picker's provider would. */
    public static Uri galleryPicture(String name, int w, int h) {
        byte[] data = jpeg(w, h);
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(data));
        return uri;
    }

    /** Answers the gallery request the activity made with the picked Uri (or a cancel when null). */
    public static void pick(android.app.Activity a, Uri picked) throws InterruptedException {
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        if (!Intent.ACTION_GET_CONTENT.equals(request.getAction())) throw new AssertionError(request);
        shadowOf(a).receiveResult(request, picked == null ? android.app.Activity.RESULT_CANCELED : android.app.Activity.RESULT_OK,
                picked == null ? null : new Intent().setData(picked));
        TestServer.settle(2500);
    }

    /** A camera opened on the gallery (with the extras given), a picture picked and trimmed as proposed: the arrange screen. */
    public static CameraActivity arrange(Intent intent, int w, int h) throws InterruptedException {
        CameraActivity camera = camera(intent.putExtra(CameraActivity.START_MODE, CameraActivity.GALLERY));
        pick(camera, galleryPicture("photo" + w + "x" + h, w, h));
        shown(camera).getView().findViewById(R.trimming.checkBtn).performClick();
        TestServer.settle(2500);
        return camera;
    }

    /** The arrange screen's "next": the decorated photo goes to the post screen. */
    public static void next(CameraActivity camera) throws InterruptedException {
        shown(camera).getView().findViewById(R.arrange.nextBtn).performClick();
        TestServer.settle(2500);
    }

    /** The post screen's header button, then OK on the confirmation. */
    public static void post(CameraActivity camera) throws InterruptedException {
        camera.findViewById(R.actionbar.menu1).performClick();
        TestServer.settle(300);
        dialogView(R.popup.okBtn).performClick();
        TestServer.settle(500);
    }

    /** The next SnapPostService start the app asked for (other services are passed over). */
    public static Intent nextServiceIntent() {
        Intent i;
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (i != null && !jp.co.dradanor.Snapeee.service.SnapPostService.class.getName().equals(i.getComponent().getClassName()));
        return i;
    }

    /** Runs the service the app started last, as the system would, and pumps until its replies are in. */
    public static void runService(java.util.function.BooleanSupplier done) throws InterruptedException {
        Intent intent = nextServiceIntent();
        if (intent == null) throw new AssertionError("no service started");
        runService(intent, done);
    }

    public static void runService(Intent intent, java.util.function.BooleanSupplier done) throws InterruptedException {
        Robolectric.buildIntentService(jp.co.dradanor.Snapeee.service.SnapPostService.class, intent).create().handleIntent();
        TestServer.until(done, 8000);
        TestServer.settle(500);
    }
}
