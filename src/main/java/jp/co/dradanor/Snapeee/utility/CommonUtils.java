/*
 * Hides the soft keyboard by asking the input method service to close input for the window that
 * holds the given EditText.
 */
package jp.co.dradanor.Snapeee.utility;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 共通関数クラス
 */
public class CommonUtils {

	/**
	 * ソフトキーボードを閉じる
	 */
	public static void hideSoftkeybord(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
}
