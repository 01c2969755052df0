/*
 * Input filter that refuses a new line break once the EditText already holds maxLine - 1 breaks,
 * capping the text at maxLine lines; other input passes unchanged.
 */
package jp.co.dradanor.Snapeee.utility.textfilter;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LineLimitFilter implements InputFilter {
	private int maxLine = 0;
	private EditText edittext;

	public LineLimitFilter(EditText textView, int aMaxLines) {
		edittext = textView;
		maxLine = aMaxLines;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		// Only an insert that is exactly one break (CRLF, LFCR, LF or CR) is checked against the
		// limit.
		String regularExpression = "(\r\n|\n\r|\n|\r)";

		// 改行の場合のみ行数チェック
		if (source.toString().matches(regularExpression)) {

			// すでに入力されている文字列を取得する。
			String splitString = edittext.getText().toString();

			// 改行文字の検索
			Pattern p = Pattern.compile(regularExpression);
			Matcher m = p.matcher(splitString);
			int cnt = 0;

			// 改行の数をカウントする。
			while (m.find()) {
				cnt++;
			}

			// 最大行数に達していれば、空文字をセット。
			if ((cnt) >= (maxLine - 1)) {
				// Example: with maxLine 3 and two breaks already in the field, cnt 2 >= 2, so the
				// new break is dropped.
				source = "";
			}
		}
		return source;
	}
}
