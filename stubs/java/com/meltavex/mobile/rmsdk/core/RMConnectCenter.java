// Stand-in for the RMConnectCenter class of an au sign-in SDK (com.meltavex.mobile.rmsdk), which no
// registry serves. Sign-in services are not rebuilt: this build has no connection configured, so
// it answers with no API key and no access scopes (null).
package com.meltavex.mobile.rmsdk.core;

import android.content.Context;

public class RMConnectCenter {

    private static RMConnectCenter instance;

    private RMConnectCenter() {
    }

    public static synchronized RMConnectCenter getInstance(Context context) {
        if (instance == null) {
            instance = new RMConnectCenter();
        }
        return instance;
    }

    /** Not connected: no API key. */
    public String getApiKey() {
        return null;
    }

    /** Not connected: no access scopes. */
    public String getRequestAccessScopes() {
        return null;
    }
}
