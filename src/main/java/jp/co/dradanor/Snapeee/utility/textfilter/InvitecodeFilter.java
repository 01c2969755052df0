/*
 * Input filter that keeps an insert only if every character is a digit or an uppercase ASCII
 * letter.
 */
package jp.co.dradanor.Snapeee.utility.textfilter;

import android.text.InputFilter;
import android.text.Spanned;

public class InvitecodeFilter implements InputFilter {
	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		String sourceStr = null;
		// 処理対象文字列を格納
		sourceStr = source.toString();
		// The whole chunk is rejected, not just its bad characters: pasting "AB1c" inserts
		// nothing.
		if (sourceStr.matches("[0-9A-Z]*") == false) {
			return "";
		}
		return source;

	}

}
