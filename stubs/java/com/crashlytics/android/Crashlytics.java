// Stand-in for the Crashlytics kit (com.crashlytics.android), which no registry serves: a kit
// to hand to Fabric.with(). It reports no crashes anywhere (ACRA stays the app's crash reporter).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
