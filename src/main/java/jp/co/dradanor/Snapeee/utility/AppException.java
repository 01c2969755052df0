/*
 * Carries a numeric server or app error code and maps it to a user-facing string resource.
 * Creating one has a side effect: for the invalid-account or auth-key code, the constructor forces
 * a logout through HostActivity when a user is logged in. That logout uses a message chosen by
 * getLogoutMessageId. The static getErrorResId lets callers such as AppToast map a bare code
 * without building an exception.
 */
package jp.co.dradanor.Snapeee.utility;

import android.util.AndroidException;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.context.HostUser;

public class AppException extends AndroidException {

	public static final int SERVER_CONNECT = -1;

	/** 何か内部的に起きた時のエラー */
	public static final int AUTH_LOGIN_ERROR = 1000;

	public static final int AUTH_INVALID_USER = 110;
	public static final int AUTH_PASSWORD = 120;
	public static final int AUTH_AUTHKEY = 140;
	public static final int AUTH_APP_VERSION = 150;
	public static final int AUTH_DUPLICATE_USER = 160;
	public static final int AUTH_INVALIDACCOUNT = 170;
	public static final int AUTH_EMAIL = 180;

	public static final int INVALID_INVITECD = 190;

	public static final int PROFILE_FAVORITE_OVER = 260;

	public static final int SNS_POST_TARGET_TOKEN = 280;

	/** 残高不足エラー */
	public static final int PURCHASE_BALANCE = 810;
	/** 対象外商品エラー */
	public static final int PURCHASE_INVALID_TARGET = 820;
	/** nonce不一致エラー */
	public static final int PURCHASE_NONCE = 830;

	private static final long serialVersionUID = 1L;

	private int errorCode;

	/**
	 * Just constructing the exception with 170 or 140 while logged in logs the user out, even if
	 * the exception is never thrown.
	 */
	public AppException(int errorCode) {
		this.errorCode = errorCode;

		switch (errorCode) {
			case AUTH_INVALIDACCOUNT :
			case AUTH_AUTHKEY :
				if (HostUser.isLogin()) {
					HostActivity.forceLogout(getLogoutMessageId());
				}
				break;
		}
	}

	public int getErrorResId() {
		return getErrorResId(errorCode);
	}

	public static int getErrorResId(int errorCode) {
		switch (errorCode) {
			case AppException.AUTH_INVALID_USER :
				return R.string.error_user_not_exist;
			case AppException.AUTH_PASSWORD :
				return R.string.error_server_password;
			case AppException.AUTH_INVALIDACCOUNT :
				return R.string.error_user_withdrawal;
			case AppException.AUTH_DUPLICATE_USER :
				return R.string.regist_Check_Username_Exist;
			case AppException.AUTH_EMAIL :
				return R.string.regist_Email;
			case AppException.PROFILE_FAVORITE_OVER :
				return R.string.pb_favoriteuser_limit;
			case AppException.SERVER_CONNECT :
				return R.string.error_network_invailable;
			// Unlisted codes, for example 140 or 810, fall back to the same network-unavailable
			// message as SERVER_CONNECT.
			default :
				return R.string.error_network_invailable;
		}
	}

	private int getLogoutMessageId() {
		switch (errorCode) {
			case AUTH_INVALIDACCOUNT :
				return R.string.error_logout_invalidaccount;
			case AUTH_AUTHKEY :
				return R.string.error_logout_authtoken;
		}

		// Returns 0 for other codes, but the constructor calls this only for the two codes listed
		// above.
		return 0;
	}
}
