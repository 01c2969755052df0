/*
 * Gathers bitmap helpers: compressing to bytes, downloading from a URL, center-cropping to a
 * square, masking to a bordered circle, and loading a downsampled, EXIF-rotated file. cutCircle
 * builds on cutBitmap, so the circle always fits a square. url2Image and file2Bitmap report
 * failure by printing the stack trace and returning null or the unrotated image rather than
 * throwing, while getByteArray declares IOException.
 */
package jp.co.dradanor.Snapeee.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {

	@SuppressWarnings("unused")
	protected static final String TAG = "BitmapUtil";

	public static byte[] getByteArray(Bitmap src, Bitmap.CompressFormat format) throws IOException {
		return getByteArray(src, format, 100);
	}

	/**
	 * Returns null when src is null; otherwise returns the compressed bytes, with quality 0 to 100
	 * handed to Bitmap.compress (the two-argument form uses 100).
	 */
	public static byte[] getByteArray(Bitmap src, Bitmap.CompressFormat format, int quality) throws IOException {
		byte[] dst = null;
		if (src != null) {
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        try {
	            src.compress(format, quality, baos);
	            baos.flush();
	            dst = baos.toByteArray();
	        } finally {
	            if (baos != null) {
	                try {
	                    baos.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
		}
		return dst;
	}

	public static Bitmap url2Image(String imageUrl) {
		// Any failure, including a malformed URL or an HTTP error, prints the stack trace and
		// returns null; decodeStream itself returns null for data it cannot decode.
		try {
			URL url = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream stream = conn.getInputStream();

			BitmapFactory.Options bfOptions = new BitmapFactory.Options();
			bfOptions.inDither = false;
			bfOptions.inPurgeable = true;
			bfOptions.inInputShareable = true;
			bfOptions.inTempStorage = new byte[16 * 1024];

			Bitmap bitmap = BitmapFactory.decodeStream(stream, null, bfOptions);
			stream.close();

			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Null input gives null, and a bitmap that is already square is returned as the very same
	 * object rather than a copy.
	 */
	public static Bitmap cutBitmap(Bitmap bmp) {
		Bitmap resizeBmp = null;
		if (bmp == null) {
			resizeBmp = null;
		} else if (bmp.getWidth() != bmp.getHeight()) {
			// 正方形出ない場合は、小さい方にあわせる
			int w = bmp.getWidth();
			int h = bmp.getHeight();
			int size = Math.min(w, h);
			// Crops the centered square: a 400x300 bitmap gives size 300 and origin (50, 0).
			resizeBmp = Bitmap.createBitmap(bmp, (w - size) / 2, (h - size) / 2, size, size, new Matrix(), true);
		} else {
			// 正方形の場合はそのまま返す
			resizeBmp = bmp;
		}
		return resizeBmp;
	}

	public static Bitmap cutCircle(Bitmap image) {

		Bitmap circleBitmap = null;
		Bitmap centerImage = cutBitmap(image);

		if (centerImage == null) {
			circleBitmap = null;
		} else {

			circleBitmap = Bitmap.createBitmap(centerImage.getWidth(), centerImage.getHeight(), Bitmap.Config.ARGB_8888);
			BitmapShader shader = new BitmapShader(centerImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setShader(shader);

			// The radius is half the cropped width, so the filled circle touches all four edges.
			// The border circle uses radius minus 1 so its 2-pixel stroke stays inside the bitmap.
			int circleCenter = centerImage.getWidth() / 2;
			Canvas canvas = new Canvas(circleBitmap);
			canvas.drawCircle(circleCenter, circleCenter, circleCenter, paint);

			// 縁用円
			Paint paint1 = new Paint();
			paint1.setColor(0x20000000); // 半透明の黒
			paint1.setStyle(Paint.Style.STROKE); // 線のみ描画
			paint1.setAntiAlias(true); // アンチエイリアス
			paint1.setStrokeWidth(2); // 線の太さ
			canvas.drawCircle(circleCenter, circleCenter, circleCenter - 1, paint1);
		}

		return circleBitmap;
	}

	/**
	 * size is the target length of the shorter side; the first decode, with inJustDecodeBounds,
	 * reads only the dimensions.
	 */
	public static Bitmap file2Bitmap(Context context, File file, int size) {

		// 一度読み込みしてそのBitmapのサイズから縮小率を決めて圧縮する
		BitmapFactory.Options bfOptions = new BitmapFactory.Options();
		bfOptions.inJustDecodeBounds = true;
		bfOptions.inDither = true;
		bfOptions.inPurgeable = true;
		bfOptions.inInputShareable = true;
		BitmapFactory.decodeFile(file.getPath(), bfOptions);

		float optionWidth = bfOptions.outWidth;
		float optionHeight = bfOptions.outHeight;
		// insampleは読み込み対象のファイルの短い方の辺を基準に考える。
		int inSample = 0;
		if (optionWidth < optionHeight) {
			// The sample factor is the shorter side divided by size, truncated. A 3000x4000 file
			// with size 1000 gives 3. A file shorter than size gives 0, which decodes at full
			// resolution.
			inSample = (int) (optionWidth / size);
		} else {
			inSample = (int) (optionHeight / size);
		}

		bfOptions.inJustDecodeBounds = false;
		bfOptions.inSampleSize = inSample;
		Bitmap image = BitmapFactory.decodeFile(file.getPath(), bfOptions);

		try {
			// スマホで撮られた写真だと90°回転して取得される場合が有るので
			ExifInterface exifInterface = new ExifInterface(file.getPath());
			int r = 0;
			String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
			// EXIF orientations 6, 1, 8 and 3 map to 90, 0, 270 and 180 degrees; any other value
			// leaves r at 0. When the tag is absent, getAttribute returns null, the call on it
			// throws, and the catch returns the decoded image unrotated.
			if (orientation.equalsIgnoreCase("6")) {
				r = 90;
			} else if (orientation.equalsIgnoreCase("1")) {
				r = 0;
			} else if (orientation.equalsIgnoreCase("8")) {
				r = 270;
			} else if (orientation.equalsIgnoreCase("3")) {
				r = 180;
			}

			Matrix mat = new Matrix();
			mat.postRotate(r);
			// A 90 or 270 degree rotation swaps width and height. If the second decode returned
			// null, this call throws and the method returns null.
			image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), mat, true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return image;
	}
}
