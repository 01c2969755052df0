// Stand-in for the Fabric SDK core (io.fabric.sdk.android), which no registry serves:
// Fabric.with(context, kits...) keeps the application context and the kits it was given and logs
// them. Nothing is sent anywhere.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric singleton;

    private final Context context;
    private final Kit[] kits;

    private Fabric(Context context, Kit[] kits) {
        this.context = context;
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            singleton = new Fabric(context.getApplicationContext(), kits);
            for (Kit kit : kits) {
                Log.i(TAG, "Initializing " + kit.getClass().getName());
            }
        }
        return singleton;
    }
}
