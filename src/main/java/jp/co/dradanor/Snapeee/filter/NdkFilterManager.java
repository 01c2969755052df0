/*
 * Copies one Bitmap into another. On API level 8 or later it uses the native copy from the
 * "arrangephoto" library, and on older levels it draws with a Canvas instead.
 */
package jp.co.dradanor.Snapeee.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;

/**
 * ネイティブライブラリを使用したフィルター
 *
 */
public class NdkFilterManager {

    // サポートバージョンが2.2以上の場合、ライブラリ読み込み
    static {
        // The library is loaded only where copy is used, so older devices never link the native
        // method.
        if (Build.VERSION.SDK_INT >= 8) {
            System.loadLibrary("arrangephoto");
        }
    }

    public static native void copy(Bitmap source, Bitmap destination);

    public static void copyBitmap(Bitmap src_bitmap, Bitmap dst_bitmap) {
        if (Build.VERSION.SDK_INT < 8) {
            // The whole source is scaled into the destination's full bounds, so differing sizes
            // are stretched to fit.
            RectF rect = new RectF(0, 0, dst_bitmap.getWidth(), dst_bitmap.getHeight());
            Rect src_rect = new Rect(0, 0, src_bitmap.getWidth(), src_bitmap.getHeight());
            Canvas canvas = new Canvas(dst_bitmap); // canvas生成
            canvas.drawBitmap(src_bitmap, null, rect, null); // 描画
        } else {
            copy(src_bitmap, dst_bitmap);
        }
    }
}
