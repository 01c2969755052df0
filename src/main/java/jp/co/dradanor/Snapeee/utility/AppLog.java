/*
 * Offers logging and lifecycle-trace calls shaped like android.util.Log. Every method body is
 * empty, so calls through this class have no effect, and the static context field is not read by
 * any of them.
 */
package jp.co.dradanor.Snapeee.utility;

import android.content.Context;

public class AppLog {
    /**
     * Public and static, so any assignment is shared across the whole process and keeps a Context
     * reference for as long as it stays set.
     */
    public static Context context = null;

    public static void showToast(String msg){

    }

    public static void showMemory() {
    }

    public static void i(String tag, String msg) {
    }

    public static void v(String TAG, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void d(String tag, String msg) {
    }

    public static void w(String tag, String msg) {

    }

    public static void onAttach(String str) {
    }

    public static void onCreate(String str) {
    }

    public static void onCreateView(String str) {
    }

    public static void onActivityCreated(String str) {
    }

    public static void onStart(String str) {
    }

    public static void onResume(String str) {
    }

    public static void onPause(String str) {
    }

    public static void onStop(String str) {
    }

    public static void onDestroyView(String str) {
    }

    public static void onDestroy(String str) {
    }

    public static void onDetach(String str) {
    }
}
