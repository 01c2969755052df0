/*
 * Gathers stateless static helpers: turning elapsed seconds into a unit string, converting between
 * dp and pixels, reading resource ID arrays, formatting millisecond timestamps through the Lang
 * date template, measuring text width and copying text to the clipboard. The helpers share no
 * state; timestampToString(String) builds on the two-argument version, and lengthOfWord passes its
 * measured width through dp2px.
 */
package jp.co.dradanor.Snapeee.utility;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import jp.co.dradanor.Snapeee.context.theme.Lang;

/**
 * 汎用関数を提供するクラス
 *
 */
public class Tool {

	/**
	 * 経過秒数を単位付きの文字列に変換して返す
	 * ex.) 120 => 2分
	 *
	 * @param elapsedsec
	 * @return
	 */
	public static String formatElapsedsec(String elapsedsec) {
		// Null, empty and non-numeric input all give an empty string rather than an exception.
		if (elapsedsec == null || elapsedsec.length() == 0)	return "";

		int time = 0;
		try{
			time = Integer.valueOf(elapsedsec);
		} catch (NumberFormatException e){
			e.printStackTrace();
			return "";
		}
		
		String ret = "";
		// Each branch divides by its unit with integer division, so values round down: 3599 gives
		// 59 minutes, 1,000,000 gives 1,000,000/60/60/24 = 11 days, then /7 = 1 week, and
		// 3,000,000 gives 34 days, then /30 = 1 month.
		if (time < (60)) {
			// This branch appends the original string, not the parsed int, so "05" stays "05";
			// negative values also land here.
			ret = elapsedsec + Lang.ELAPSED_SECOND; // 秒

		} else if (time < (60 * 60)) {
			ret = time / 60 + Lang.ELAPSED_MINUTE; // 分

		} else if (time < (60 * 60 * 24)) {
			ret = time / 60 / 60 + Lang.ELAPSED_HOUR; // 時

		} else if (time < (60 * 60 * 24 * 7)) {
			ret = time / 60 / 60 / 24 + Lang.ELAPSED_DAY; // 日

		} else if (time < (60 * 60 * 24 * 30)) {
			ret = time / 60 / 60 / 24 / 7 + Lang.ELAPSED_WEEK; // 週

		} else if (time < (60 * 60 * 24 * 365)) {
			// Months count as 30 days and years as 365, so 29 to 364 days map to 0 to 12 months.
			ret = time / 60 / 60 / 24 / 30 + Lang.ELAPSED_MONTH; // 月

		} else {
			ret = time / 60 / 60 / 24 / 365 + Lang.ELAPSED_YEAR; // 年
			
		}
		return ret;
	}

	/**
	 * formatElapsedsecと同じ結果を返す
	 *
	 * @param elapsedsec
	 * @return
	 */
	public static String formatElapsedsecLong(String elapsedsec) {
		return formatElapsedsec(elapsedsec);
	}

	/**
	 * デバイス非依存なピクセルサイズをピクセル単位に変換する
	 *
	 * @param context
	 * @param dp
	 * @return
	 */
	public static int dp2px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
		// density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * ピクセル単位をデバイス非依存なピクセルサイズに変換する
	 *
	 * @param context
	 * @param px
	 * @return
	 */
	public static int px2dip(Context context, float px) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding the other way: 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, cast to 3 dp.
		return (int)(px / scale + 0.5f);
	}

	/**
	 * intリソースIDの配列を返却
	 * 
	 * @param res
	 *            Resources
	 * @param id
	 *            arrayのリソースID
	 * @return int array
	 */
	public static int[] getIntArray(Resources res, int id) {
		TypedArray ar = res.obtainTypedArray(id);
		int len = ar.length();
		int[] resIds = new int[len];
		for (int i = 0; i < len; ++i) {
			// Entries that are not resource references become 0 through the default argument.
			resIds[i] = ar.getResourceId(i, 0);
		}
		// The TypedArray must be recycled only after every entry has been read; the IDs are copied
		// out first.
		ar.recycle();

		return resIds;
	}

	/**
	 * 投稿日時文字列フォーマットを変換
	 * 
	 * @param strCreatedAt
	 * @return
	 */
	public static String timestampToString(String strCreatedAt) {

		// Returns null for null input or the literal text "null".
		String ret = null;
		if (strCreatedAt != null
				&& !strCreatedAt.equals("null")) {
			final String format = "yyyy/MM/dd";

			// The date is formatted as year/month/day and split on "/" so each part can be put
			// into the localized Lang template placeholders.
			String date[] = timestampToString(strCreatedAt, format).split("/");
			String timeFormat = Lang.TIME_FORMAT;
			timeFormat = timeFormat.replace("{{year}}", date[0]);
			timeFormat = timeFormat.replace("{{month}}", date[1]);
			timeFormat = timeFormat.replace("{{day}}", date[2]);

			ret = timeFormat;
		}
		return ret;
	}

	/**
	 * ミリ秒をタイムスタンプに変え、指定のフォーマットに変換してから返す
	 * 
	 * @param strStamp
	 *            ミリ秒
	 * @param format
	 *            変換したい時の書式フォーマット（例:"yyyy/MM/dd"）
	 * @return
	 */
	public static String timestampToString(String strStamp, String format) {

		String ret = null;
		if (strStamp != null && !strStamp.equals("null")) {
			// The string must parse as a long; otherwise Long.parseLong throws
			// NumberFormatException to the caller. SimpleDateFormat uses the device's default time
			// zone and locale.
			Timestamp ts = new Timestamp(Long.parseLong(strStamp));
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			ret = sdf.format(ts);
		}
		return ret;
	}
	
	/**
	 * 文字数の長さを文字幅単位に変更して返す(ゴシック)
	 * 
	 * @param str
	 * @return
	 */
	public static float lengthOfWord(Context context, String str) {
		final Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTypeface(Typeface.DEFAULT);
		return lengthOfWord(context, str, p);
	}
	
	/**
	 * 文字数の長さを文字幅単位に変更して返す
	 * 
	 * @param str
	 * @param paint
	 * @return
	 */
	public static float lengthOfWord(Context context, String str, Paint paint) {
		// The width measured by the Paint is passed through dp2px, so the result is that width
		// times the display density, rounded; null or empty text gives 0.
		return (str != null && str.length() > 0) ? dp2px(context, paint.measureText(str)) : 0;
	}

	/**
	 * テキストをクリップボードにコピーする
	 * 
	 * @param com_text
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static void textCopy(final Context context, final String com_text) {
		// Nothing is copied or logged unless Utils.isNotEmpty accepts the text.
		if(Utils.isNotEmpty(com_text)){
			AppLog.i("Tool:textCopy","コピー："+com_text);
			
			int version = Build.VERSION.SDK_INT;
			// API level 11 and above use the ClipData API; older devices fall back to the
			// text-only android.text.ClipboardManager.
			if (version >= 11) {
	            ClipData.Item item = new ClipData.Item(com_text);
	            String[] mimeType = {"text_data"};
	            // The clip is labelled "text_data", and the same string is given as its MIME type
	            // list.
	            ClipData cd = new ClipData(new ClipDescription("text_data", mimeType), item);

                ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(cd);
			} else {
               android.text.ClipboardManager cm = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
               cm.setText(com_text);
	        }
		}
	}

}
