package jp.co.dradanor.Snapeee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for services: Robolectric only records startService, so this starts each
 * recorded service as the platform would (onCreate, then onStartCommand with the intent).
 */
public final class StartedServices {
    private StartedServices() {
    }

    /** Starts every service the app asked for so far; returns how many. */
    public static int run() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        int n = 0;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() == null) {
                continue; // no app service takes it (an implicit intent for a service elsewhere)
            }
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, ++n);
        }
        return n;
    }
}
