/*
 * Validates input strings; null or empty input gives false, since each check needs a non-null
 * string and at least one matching character.
 */
package jp.co.dradanor.Snapeee.utility;

import android.util.Patterns;

/**
 * 入力文字チェッククラス
 */
public class TextCheck {

	/**
	 * 半角英数字のみの場合true（ログインID・パスワード）
	 */
	public static boolean isAlphaNumeric(String str) {
		return str != null && str.matches("^[a-zA-Z0-9]+$");
	}

	/**
	 * メールアドレスの形式の場合true
	 */
	public static boolean isEmail(String str) {
		return str != null && Patterns.EMAIL_ADDRESS.matcher(str).matches();
	}

	/**
	 * タグに使える文字（半角英数字、確定用の空白）のみの場合true
	 */
	public static boolean isTag(String str) {
		return str != null && str.matches("^[a-zA-Z0-9\\s]+$");
	}
}
