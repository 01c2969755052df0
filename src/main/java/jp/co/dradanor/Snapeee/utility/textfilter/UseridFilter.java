/*
 * Input filter that keeps an insert only if every character is an ASCII letter, digit, underscore
 * or hyphen; otherwise the whole insert is dropped.
 */
package jp.co.dradanor.Snapeee.utility.textfilter;

import android.text.InputFilter;
import android.text.Spanned;

public class UseridFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		String sourceStr = null;
		// 処理対象文字列を格納
		sourceStr = source.toString();
		if (sourceStr.matches("[0-9A-Za-z_-]*") == false) {
			return "";
		}
		return source;

	}

}
