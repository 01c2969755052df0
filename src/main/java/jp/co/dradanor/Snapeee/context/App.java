/*
 * Holds device and app facts in public static fields that the rest of the app reads directly.
 * Until an init method runs, the fields keep their defaults of 0, "" or false. init, called from
 * an Activity, reads screen metrics from the window's display, while initByService uses the
 * resources' metrics. Both then pass through setCommon, which overwrites every field on each call
 * and sets IS_INITED last.
 */
package jp.co.dradanor.Snapeee.context;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;

import jp.co.dradanor.Snapeee.context.theme.Lang;

/**
 * @brief アプリ全体で使う端末・アプリ情報クラス
 */
public class App {

	public static int     WINDOW_WIDTH     = 0;     // 画面幅(px)
	public static int     WINDOW_HEIGTH    = 0;     // 画面高さ(px)
	public static int     STATUSBAR_HEIGHT = 0;     // ステータスバーの高さ(px)
	public static String  PACKAGENAME      = "";    // パッケージ名
	public static String  VERSION          = "";    // バージョン名
	public static int     VERSION_CODE     = 0;     // バージョンコード
	public static String  COUNTRY          = "";    // 国コード
	public static String  LANGUAGE         = "";    // 言語コード
	public static String  IP_ADDRESS       = "";    // 端末のIPアドレス
	public static String  IDENTIFIER       = "";    // 端末識別子(ANDROID_ID)
	public static boolean HAS_SD_CARD      = false; // 外部ストレージがマウントされているか
	public static int     MONTH            = 0;     // 初期化した日の月(1-12)
	public static int     DAY              = 0;     // 初期化した日の日
	/**
	 * Set only on the final line of setCommon, so it becomes true only after a pass has run to the
	 * end.
	 */
	public static boolean IS_INITED        = false;

	/**
	 * Activityから初期化（画面サイズはWindowのDisplayから取得）
	 */
	public static void init(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		// Fills the metrics from the Activity's default display.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		setCommon(activity, metrics);
	}

	/**
	 * Receiver・Serviceから初期化（画面サイズはResourcesから取得）
	 */
	public static void initByService(Context context) {
		// Without a window, the resources' display metrics are used instead.
		setCommon(context, context.getResources().getDisplayMetrics());
	}

	private static void setCommon(Context context, DisplayMetrics metrics) {
		// 画面サイズ
		WINDOW_WIDTH = metrics.widthPixels;
		WINDOW_HEIGTH = metrics.heightPixels;

		// ステータスバーの高さ
		Resources res = context.getResources();
		// Looked up by name among the platform's resources. A result of 0 means not found, and
		// STATUSBAR_HEIGHT then keeps its previous value.
		int statusBarId = res.getIdentifier("status_bar_height", "dimen", "android");
		if (statusBarId > 0) {
			STATUSBAR_HEIGHT = res.getDimensionPixelSize(statusBarId);
		}

		// パッケージ名とバージョン
		PACKAGENAME = context.getPackageName();
		try {
			// On NameNotFoundException the stack trace is printed, VERSION and VERSION_CODE keep
			// their previous values, and setup carries on.
			PackageInfo info = context.getPackageManager().getPackageInfo(PACKAGENAME, 0);
			VERSION = info.versionName;
			VERSION_CODE = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 国と言語
		Lang.init();
		COUNTRY = Locale.getDefault().getCountry();
		LANGUAGE = Locale.getDefault().getLanguage();

		// 端末情報
		IP_ADDRESS = getIpAddress();
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Settings.Secure.getString can return null, so null is stored as "" and readers need no
		// null check.
		IDENTIFIER = (androidId != null) ? androidId : "";
		HAS_SD_CARD = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

		// 今日の日付
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from 0 for January, hence the + 1: a value of 2 becomes 3.
		MONTH = cal.get(Calendar.MONTH) + 1;
		DAY = cal.get(Calendar.DAY_OF_MONTH);

		IS_INITED = true;
	}

	/**
	 * ループバック以外で最初に見つかったIPv4アドレス、無い場合は""
	 */
	private static String getIpAddress() {
		// Walks the interfaces and their addresses in enumeration order and returns the first
		// address that is IPv4 and not loopback; IPv6 addresses are skipped.
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces returns null when the device has no interfaces, so this is
			// checked before iterating.
			while (interfaces != null && interfaces.hasMoreElements()) {
				Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Reached when no address matched or a SocketException was thrown.
		return "";
	}
}
