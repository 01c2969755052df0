/*
 * Fetches an item-pack zip over HTTP into external storage and unpacks it beside itself, reporting
 * to a listener through ProgressAsyncTask. downloadTask runs download and then extract in one
 * background step, while unzip runs only extract on a zip already on disk. Both report 0 only when
 * extraction finished and -1 otherwise, passing the zip File along. IOExceptions are caught,
 * printed and turned into null or false.
 */
package jp.co.dradanor.Snapeee.utility;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.dradanor.Snapeee.activity.AppActivity;
import jp.co.dradanor.Snapeee.context.App;

/**
 * アイテムパック(zip)のダウンロードと解凍を行うクラス
 *
 * zipは「外部ストレージ/パッケージ名/パック名.zip」に保存し、同じフォルダの「パック名」フォルダに解凍する。
 * zipの中身は「パック名/」フォルダから始まるので、解凍後は「パック名/パック名/2_thumbnail/...」
 * 「パック名/パック名/3_photocode/...」となる（PaletteItemLoader・PhotocodeUtilの読込先）。
 * 解凍できたzipは削除する。
 */
public class ItemDownloadUtil {

	/** 成功 */
	private static final int RESULT_SUCCESS = 0;
	/** 失敗 */
	private static final int RESULT_FAILED = -1;

	private static final int BUFFER_SIZE = 1024 * 10;
	private static final int TIMEOUT = 15000;

	/**
	 * ダウンロード・解凍の終了通知
	 */
	public interface OnItemDownloadListener {
		/**
		 * @param result 0:成功 それ以外:失敗
		 * @param file ダウンロードしたzipファイル（ダウンロードに失敗した場合はnull）
		 */
		public void onDownloadFinish(int result, File file);
	}

	/**
	 * URLのzipをダウンロードして解凍する（プログレスダイアログを表示）
	 */
	public static void downloadTask(AppActivity activity, final String url, final OnItemDownloadListener listener) {
		new ProgressAsyncTask<File>(activity) {
			// Set in the background step and read in onTaskResult, so a failed unzip reports -1
			// even though a File is passed; stays false when download returns null.
			private boolean mUnzipped = false;

			@Override
			protected File doInBackgroundTask() {
				File zipFile = download(url);
				if (zipFile != null) {
					mUnzipped = extract(zipFile);
				}
				// On success extract has already deleted this zip, so the File only names where it
				// was saved.
				return zipFile;
			}

			@Override
			protected void onTaskResult(File result) {
				if (listener != null) {
					listener.onDownloadFinish(mUnzipped ? RESULT_SUCCESS : RESULT_FAILED, result);
				}
			}

			@Override
			protected void onCancelTaskResult(File result) {
			}
		}.run();
	}

	/**
	 * ダウンロード済みのzipを解凍する
	 * @param isShowProgress プログレスダイアログを表示する場合true
	 */
	public static void unzip(AppActivity activity, final File file, final OnItemDownloadListener listener, boolean isShowProgress) {
		ProgressAsyncTask<Boolean> task = new ProgressAsyncTask<Boolean>(activity) {
			@Override
			protected Boolean doInBackgroundTask() {
				return extract(file);
			}

			@Override
			protected void onTaskResult(Boolean result) {
				if (listener != null) {
					// A null result counts as failure, which also keeps the unboxing away from
					// null.
					listener.onDownloadFinish((result != null && result) ? RESULT_SUCCESS : RESULT_FAILED, file);
				}
			}

			@Override
			protected void onCancelTaskResult(Boolean result) {
			}
		};
		task.mShowProgress = isShowProgress;
		task.run();
	}

	/**
	 * zipをダウンロードして保存したファイルを返す（失敗時はnull）
	 */
	private static File download(String url) {
		if (Utils.isEmpty(url)) {
			return null;
		}
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		File file = null;
		try {
			URL downloadUrl = new URL(url);
			// Only the last path segment names the file, and getPath leaves out the query, so
			// /packs/abc.zip?v=2 is saved as abc.zip and later unzips into abc.
			String filename = new File(downloadUrl.getPath()).getName();

			connection = (HttpURLConnection) downloadUrl.openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// A non-200 status returns before any folder or file is created.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}

			// ストレージにディレクトリを作成（NoMediaも作成）
			File folder = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + App.PACKAGENAME);
			folder.mkdirs();
			// The empty .nomedia file keeps the pack's images out of media scanning; createNewFile
			// leaves an existing one in place.
			new File(folder, ".nomedia").createNewFile();

			file = new File(folder, filename);
			in = new BufferedInputStream(connection.getInputStream(), BUFFER_SIZE);
			out = new BufferedOutputStream(new FileOutputStream(file, false), BUFFER_SIZE);
			copy(in, out);
			out.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			if (file != null) {
				// A partly written zip is removed, so no half file stays on disk.
				file.delete();
			}
			return null;
		} finally {
			close(in);
			close(out);
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * zipを同じフォルダの「zip名（.zip抜き）」フォルダに解凍する。成功したらzipは削除する。
	 */
	private static boolean extract(File zipFile) {
		if (zipFile == null || !zipFile.exists()) {
			return false;
		}
		String folderName = zipFile.getName().replace(".zip", "");
		File destFolder = new File(zipFile.getParent(), folderName);
		destFolder.mkdirs();

		ZipInputStream zin = null;
		try {
			zin = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile), BUFFER_SIZE));
			ZipEntry entry;
			while ((entry = zin.getNextEntry()) != null) {
				File target = new File(destFolder, entry.getName());
				String destPath = destFolder.getCanonicalPath();
				String targetPath = target.getCanonicalPath();
				// Each entry's canonical path must be the target folder or inside it. An entry
				// such as ../x ends the whole extraction as a failure, and the zip is kept because
				// the delete below is skipped.
				if (!targetPath.equals(destPath) && !targetPath.startsWith(destPath + File.separator)) {
					throw new IOException("zip entry is outside of the target folder: " + entry.getName());
				}
				if (entry.isDirectory()) {
					target.mkdirs();
				} else {
					// Parent folders are made per file because a zip may list a file before, or
					// without, its directory entry.
					target.getParentFile().mkdirs();
					OutputStream out = new BufferedOutputStream(new FileOutputStream(target, false), BUFFER_SIZE);
					try {
						// ZipInputStream.read returns -1 at the end of the current entry, so copy
						// writes exactly one entry's bytes.
						copy(zin, out);
						out.flush();
					} finally {
						close(out);
					}
				}
				zin.closeEntry();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(zin);
		}
		// Reached only when every entry was written; any IOException returned false above and left
		// the zip on disk for unzip.
		zipFile.delete();
		return true;
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[BUFFER_SIZE];
		int size;
		while ((size = in.read(buffer)) != -1) {
			out.write(buffer, 0, size);
		}
	}

	/**
	 * Accepts null and swallows close errors, so the finally blocks never throw over an earlier
	 * result.
	 */
	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
