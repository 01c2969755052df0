// Stand-in for the legacy GCM client library (gcm.jar from the old SDK extras), which no registry
// serves: the receiver the manifest names for GCM broadcasts. Like the library, it hands each
// intent on to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        intent.setClassName(context, GCMRegistrar.getDefaultIntentServiceClassName(context));
        context.startService(intent);
    }
}
