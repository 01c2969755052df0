/*
 * Static helpers for string emptiness, showing and hiding the soft keyboard, an API-level check
 * and a foreground test of this app's own process.
 */
package jp.co.dradanor.Snapeee.utility;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.List;

/**
 * 汎用関数を提供するクラス
 */
public class Utils {

	/**
	 * nullか空文字の場合true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * nullでも空文字でもない場合true
	 */
	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * ソフトキーボードを閉じる
	 */
	public static void hideSoftkeybord(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * EditTextにフォーカスしてソフトキーボードを開く
	 */
	public static void showSoftkeybord(Context context, EditText editText) {
		// Focus comes first because showSoftInput acts on the view that holds input focus.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Android 5.0(API 21)以上の場合true
	 */
	public static boolean hasLollipop() {
		return Build.VERSION.SDK_INT >= 21;
	}

	/**
	 * アプリが前面に表示されている（起動中）場合true
	 */
	public static boolean isOpen(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// The system may return null here, and that is read as not in the foreground.
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only this app's own process, matched by package name, at IMPORTANCE_FOREGROUND
			// counts; a process that is merely visible does not.
			if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& process.processName.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
