/*
 * Adapts LruCache to Volley's ImageCache, with getBitmap and putBitmap passing straight to get and
 * put.
 */
package jp.co.dradanor.Snapeee.utility.bitmap;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * VolleyのImageLoader用メモリキャッシュ。
 * 最大メモリの1/8までBitmapを保持し（KB単位で切り上げて数える）、古いものから捨てる。
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

	public BitmapLruCache() {
		// With a 256 MB heap limit the capacity is 262144 / 8 = 32768 KB.
		super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// Rounds up, so a 1-byte bitmap counts as 1 KB and a 1025-byte one as 2.
		return (value.getRowBytes() * value.getHeight() + 1023) / 1024;
	}

	@Override
	public Bitmap getBitmap(String url) {
		return get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		put(url, bitmap);
	}
}
