package jp.co.dradanor.Snapeee;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.Server;

/** The replacement server in-process on 127.0.0.1, one for the whole test run, and the main looper pump. */
public final class TestServer {
    private static Server server;

    private TestServer() {
    }

    /** Starts the server once and points the app's Api at it (before Api is first loaded). */
    public static synchronized Server start() {
        if (server == null) {
            server = Server.start(Integer.getInteger("port", 0));
            System.setProperty("snapeee.api", server.apiBase());
            System.setProperty("snapeee.item", "http://127.0.0.1:" + server.port());
        }
        return server;
    }

    /** Runs the main looper until the condition holds (the app's network calls come back) or the time is up. */
    public static boolean until(BooleanSupplier done, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    /** Runs what the main looper has now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void settle(long millis) throws InterruptedException {
        until(() -> false, millis);
    }
}
