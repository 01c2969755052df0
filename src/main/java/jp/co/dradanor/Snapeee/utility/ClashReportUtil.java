/*
 * Offers to send a crash report saved as bug.txt at the root of external storage, whose content is
 * five comma-separated fields. showBugReportDialog shows a yes/no dialog only when that file
 * exists. No deletes the file. Yes starts a background thread that reads the file with
 * getFileBody, turns it into request parameters in createParam, and deletes the file once those
 * parameters are built. The static initializer fixes the file path once, and every method uses
 * that path.
 */
package jp.co.dradanor.Snapeee.utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.api.params.ReportParams;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;

public class ClashReportUtil {
	
	/**
	 * 保存するバグ情報のフォーマット<br>
	 * 全エラー内容<br>
	 * 例外<br>
	 * 例外発生の稼働状況<br>
	 * 例外発生時刻<br>
	 * ネットワーク情報（0：オフライン、1:3G、2:WiFi）<br>
	 */

	public static final String NETWORK_TYPE_WIFI = "2";
	public static final String NETWORK_TYPE_3G   = "1";
	public static final String NETWORK_TYPE_NONE = "0";
	
	public static File BUG_REPORT_FILE= null;
	
	static {
		// Resolved once when the class loads; every later existence check, read and delete goes
		// through this same File.
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		String path = sdcard + File.separator + "bug.txt";
		BUG_REPORT_FILE = new File(path);
	}
	
	/**
	 * バグ報告ファイルがあれば送信確認ダイアログを表示する.
	 * @param cxt
	 */
	public static final void showBugReportDialog(final Context cxt) {
		
		// Returns early when no report is saved, so callers may call this unconditionally.
		if(BUG_REPORT_FILE == null || !BUG_REPORT_FILE.exists()) {
			return;
		}
		
		AlertDialog.Builder rule = new AlertDialog.Builder(cxt);		
		rule.setTitle("バグ報告レポート");
		rule.setMessage("バグ報告レポートを送信しますか？");
		rule.setNegativeButton(cxt.getString(R.string.btn_no),
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				// Declining discards the report, so the dialog is not offered again for it.
				deleteFile();
				dialog.dismiss();		
			}
		});
		rule.setPositiveButton(cxt.getString(R.string.btn_yes),
				new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
				postBugReport();
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = rule.create();
		dialog.show();
	}
	
	private static void postBugReport() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the UI thread because it reads the file; a report with fewer than five
				// fields yields null and stays on disk.
				Params params = ClashReportUtil.createParam();
				if(params != null) {
					deleteFile();					
				}
			}
		}).start();
	}
	
	public static void deleteFile () {
		File file = BUG_REPORT_FILE;
		if(file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * バグ報告フォームAPIを送信するパラメータ
	 * @return
	 */
	private static Params createParam() {
		Params params;
		
		String s = getFileBody(BUG_REPORT_FILE);
		// Lines are joined without separators before splitting, and every comma starts a new
		// field, so a field containing a comma shifts the rest. For example, "a,b,c,d,1" gives
		// five fields. An empty or unreadable file gives one field and so null.
		String[] sAry = s.split(",");
		
		if(sAry.length < 5) {
			params = null;
		} else {
			params = new Params();
			params.put(ReportParams.USERSEQ,			HostUser.USERSEQ);
			// Only the first five split fields come from the file; device, user and country fields
			// come from the running system and app state, and extra fields are ignored.
			params.put(ReportParams.OS_KBN,				"1");
			params.put(ReportParams.OS_VER, 			String.valueOf(Build.VERSION.SDK_INT));
			params.put(ReportParams.MANUFACTURER,		Build.MANUFACTURER);
			params.put(ReportParams.MODEL,				Build.MODEL);
			params.put(ReportParams.ERROR_TRACE_ALL,	sAry[0]);
			params.put(ReportParams.ERROR_TRACE,		sAry[1]);
			params.put(ReportParams.ERROR_CASE,			sAry[2]);
			params.put(ReportParams.ERROR_TIME,			sAry[3]);
			params.put(ReportParams.NETWORK,			sAry[4]);
			params.put(ReportParams.MARKET_ID,			String.valueOf(20));
			params.put(ReportParams.RELEASE_VER,		Build.VERSION.RELEASE);
			params.put(ReportParams.COUNTRY,			App.COUNTRY);
		}

		return params;
	}
	
	private static String getFileBody(File file) {
		
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String str;
			while((str = br.readLine()) != null) {
				sb.append(str);
			}
		} catch(Exception e) {
			// Read errors are only logged, and whatever was appended before the failure is
			// returned, possibly an empty string.
			e.printStackTrace();
		} finally {
			if(br != null) {
				try {
					br.close();
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
	
}
