/*
 * Writes a bitmap as a JPEG into a Snapeee folder on external storage and registers the file with
 * the media store. It does nothing when App.HAS_SD_CARD is false, and each file is named by the
 * current time in milliseconds.
 */
package jp.co.dradanor.Snapeee.utility;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import jp.co.dradanor.Snapeee.context.App;

public class PhotoSaver {

	private final static Uri IMAGE_URI = Media.EXTERNAL_CONTENT_URI;

	public static void save(Context context, Bitmap image){
    	if(App.HAS_SD_CARD){

			final File snapeeeDir = new File(Environment.getExternalStorageDirectory().toString()+File.separator+"Snapeee");

			if(!snapeeeDir.exists()){
				snapeeeDir.mkdir();
			}
	    	final String filePath = Environment.getExternalStorageDirectory().toString()+File.separator+"Snapeee"+File.separator+System.currentTimeMillis()+".jpg";
	        final File photoFile = new File(filePath);

	        OutputStream outputStream = null;

			try{
				// createNewFile returns false if the name already exists. In that case nothing is
				// written, but the path is still registered below. A null image leaves an empty
				// file.
				if (photoFile.createNewFile()) {
					outputStream = new FileOutputStream(photoFile);
					if (image != null)
						image.compress(CompressFormat.JPEG, 100, outputStream);
				}
			} catch (FileNotFoundException e){
				// A file error returns before registration, so a failed write never reaches the
				// media store, and the finally block still closes the stream.
				return;
			} catch (IOException e){
				return;
			} finally {
				try {
					if (outputStream != null)
						outputStream.close();
				} catch (Throwable ignore) {}
			}

			// DBへの登録
			if (Build.VERSION.SDK_INT >= 29) {
				// From SDK 29 the media store refuses the DATA column; a media scan registers the file.
				MediaScannerConnection.scanFile(context, new String[]{filePath}, new String[]{"image/jpeg"}, null);
				return;
			}
			// Below SDK 29 the row is inserted directly, with DATA holding the absolute path and
			// DATE_TAKEN the save time.
			final ContentValues values = new ContentValues(7);
			values.put(Media.TITLE, "");
			values.put(Media.DISPLAY_NAME, "");
			values.put(Media.DATE_TAKEN, System.currentTimeMillis());
			values.put(Media.MIME_TYPE, "image/jpeg");
			values.put(Media.DATA, filePath);
			context.getContentResolver().insert(IMAGE_URI, values);
			values.clear();
		}
	}

}
