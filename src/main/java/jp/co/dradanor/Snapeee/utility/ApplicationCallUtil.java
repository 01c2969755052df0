/*
 * Opens an external Facebook page or Twitter profile, preferring the installed app and falling
 * back to WebActivity. Each open method first asks PackageManager for the app's package; if that
 * throws NameNotFoundException, the web URL is opened instead. If the package exists, findPackage
 * must also find a launcher activity in it before the app's own URI-scheme intent is started.
 */
package jp.co.dradanor.Snapeee.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import jp.co.dradanor.Snapeee.activity.WebActivity;

/**
 * 他アプリを起動する処理をまとめたUtilityクラス
 */
public class ApplicationCallUtil {

	/**
	 * FacebookのSnapeee公式ページを開く
	 *
	 * @param context
	 */
	public static void openSnapeeeFacebookPage(Context context) {
		openFacebookPage(context, "100000000000000");
	}

	/**
	 * Facebookページを開く
	 *
	 * @param context
	 * @param path ページID
	 */
	public static void openFacebookPage(Context context, String path) {

		final PackageManager pm = context.getPackageManager();

		// Facebookアプリのインストール状態確認
		try {
			// Only the exception matters here: the returned info is discarded, and the call serves
			// as the installed check.
			pm.getApplicationInfo("com.facebook.katana", 0);

			ComponentName cname = findPackage(context, "com.facebook.katana");

			// When the app is installed but has no launcher activity, nothing opens at all, since
			// the web fallback runs only from the catch block.
			if (cname != null) {

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + path));
				// NEW_TASK is required because context need not be an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

		} catch (PackageManager.NameNotFoundException e) {
			// Web起動
			WebActivity.open(context, "http://www.facebook.com/" + path);
		}
	}

	/**
	 * TwitterのSnapeee公式ページを開く
	 *
	 * @param context
	 */
	public static void openSnapeeeTwitterPage(Context context) {
		openTwitterPage(context, "example_account");
	}

	/**
	 * Twitterページを開く
	 *
	 * @param context
	 * @param account アカウント名
	 */
	public static void openTwitterPage(Context context, String account) {

		final PackageManager pm = context.getPackageManager();

		// Twitterアプリのインストール状態確認
		try {
			pm.getApplicationInfo("com.twitter.android", 0);

			ComponentName cname = findPackage(context, "com.twitter.android");

			if (cname != null) {

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + account));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

		} catch (PackageManager.NameNotFoundException e) {
			// Web起動
			WebActivity.open(context, "https://twitter.com/" + account);
		}
	}

	/**
	 * インストールされているアプリの中で、起動しようとするアプリのComponentNameを取得する
	 *
	 * @param context
	 * @param packageName : e.g.) com.facebook.katana
	 * @return 見つからない場合はnull
	 */
	private static ComponentName findPackage(Context context, String packageName) {
		final PackageManager pm = context.getPackageManager();

		Intent mainIntent = new Intent(Intent.ACTION_MAIN);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Scans every launcher activity on the device and returns the first whose package name
		// matches exactly. Callers use the result only to check that such an activity exists.
		List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);

		// 引数で渡したパッケージ名のアプリが存在するかをチェック
		for (ResolveInfo rinfo : pkgAppsList) {
			ActivityInfo ainfo = rinfo.activityInfo;
			String pname = ainfo.packageName;
			boolean hasFB = pname.equals(packageName);

			if (hasFB) {

				ComponentName cname = new ComponentName(ainfo.packageName, ainfo.name);
				return cname;
			}
		}
		return null;
	}
}
