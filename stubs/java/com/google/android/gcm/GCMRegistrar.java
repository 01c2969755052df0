// Stand-in for the legacy GCM client library (gcm.jar from the old SDK extras), which no registry
// serves: keeps the registration id in SharedPreferences of its own. register() makes an id on
// the device (there is no GCM server here) and delivers it the way the platform would: a
// com.google.android.c2dm.intent.REGISTRATION intent with extra registration_id, started as a
// service to the app's <package>.GCMIntentService.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    static final String PREFERENCES = "com.google.android.gcm";
    static final String PROPERTY_REG_ID = "regId";

    static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    static final String EXTRA_UNREGISTERED = "unregistered";
    static final String EXTRA_ERROR = "error";

    private GCMRegistrar() {
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
        intent.setClassName(context, getDefaultIntentServiceClassName(context));
        context.startService(intent);
    }

    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    static String setRegistrationId(Context context, String regId) {
        SharedPreferences prefs = getPreferences(context);
        String oldRegistrationId = prefs.getString(PROPERTY_REG_ID, "");
        prefs.edit().putString(PROPERTY_REG_ID, regId).commit();
        return oldRegistrationId;
    }

    static String getDefaultIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
