/*
 * Input filter that keeps an insert only if it is non-empty and made solely of ASCII letters,
 * digits, '#' or whitespace.
 */
package jp.co.dradanor.Snapeee.utility.textfilter;

import android.text.InputFilter;
import android.text.Spanned;

public class TagFildter implements InputFilter {
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		String sourceStr = null;
		// 処理対象文字列を格納
		sourceStr = source.toString();
		// Because of '+', an empty source fails the match and "" is returned.
		if (sourceStr.matches("^[a-zA-Z0-9#\\s]+$") == false) {
			return "";
		}
		return source;

	}

}
