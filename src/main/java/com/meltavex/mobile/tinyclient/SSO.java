/*
 * Checks for an optional account-manager class by reflection and asks it for its status or its
 * accounts. Both methods load the class named by AM_CLS_NAME and build an instance with the
 * context, plus the API key and requested scopes read from RMConnectCenter. Each then invokes one
 * no-argument method on that instance. Any failure is caught and printed, so callers get false or
 * null instead of an exception. Such failures include the class being absent, the context not
 * being an Activity, or the invoked method throwing.
 */
package com.meltavex.mobile.tinyclient;

import android.app.Activity;
import android.content.Context;

import com.meltavex.mobile.rmsdk.core.RMConnectCenter;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class SSO {

    private static final String AM_CLS_NAME = "com.meltavex.renren_account_management.RenrenAccountManager";

    public static boolean isEnabled(Context context) {
        boolean isAmEnabled = false;
        try {
            Class<?> cls = Class.forName(AM_CLS_NAME);
            Constructor<?> constructor = cls.getConstructor(Activity.class, String.class,
                    String.class);
            RMConnectCenter acc = RMConnectCenter.getInstance(context);
            String apiKey = acc.getApiKey();
            String requestScope = acc.getRequestAccessScopes();
            // The constructor takes an Activity, so passing a plain Context makes newInstance
            // throw IllegalArgumentException, which ends in the catch below.
            Object instance = constructor.newInstance(context, apiKey, requestScope);
            Method hasAccountMgnt = cls.getMethod("hasAccountManager");
            Object obj = hasAccountMgnt.invoke(instance);
            // Only a Boolean result is used; any other type, or null, leaves the answer false.
            if (obj instanceof Boolean) {
                isAmEnabled = (Boolean) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAmEnabled;
    }

    public static String[] getAccounts(Context context) {
        try {
            Class<?> cls = Class.forName(AM_CLS_NAME);
            Constructor<?> constructor = cls.getConstructor(Activity.class, String.class,
                    String.class);
            RMConnectCenter acc = RMConnectCenter.getInstance(context);
            String apiKey = acc.getApiKey();
            String requestScope = acc.getRequestAccessScopes();
            Object instance = constructor.newInstance(context, apiKey, requestScope);
            Method hasAccountMgnt = cls.getMethod("getSSOAccounts");
            Object obj = hasAccountMgnt.invoke(instance);
            // Callers must handle null: it is returned for a null or non-String[] result and for
            // every caught failure.
            if (obj != null && obj instanceof String[]) {
                return (String[]) obj;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
