/*
 * Builds Volley image listeners that all share one behaviour and differ only in the placeholder
 * resource. A non-null bitmap is shown and faded in. A null bitmap or an error shows the
 * placeholder, or clears the view when the placeholder is NO_RESOURCE. The snap and square
 * factories pass the same colour.
 */
package jp.co.dradanor.Snapeee.utility;

import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.R;

/**
 * VolleyのImageLoader用リスナーを生成するクラス
 *
 * Volleyはキャッシュに無い場合まずbitmapがnullのonResponseを呼ぶので、その間は読込中の画像を表示し、
 * 取得できたbitmapは300msでフェードインさせる。
 */
public class ImageLoaderUtil {

	/** 画像を設定しない */
	private static final int NO_RESOURCE = 0;

	/**
	 * 汎用：読込中・エラー時は何も表示しない
	 */
	public static ImageLoader.ImageListener getImageListener(ImageView view) {
		return createListener(view, NO_RESOURCE);
	}

	/**
	 * スナップ画像：読込中・エラー時はグレー
	 */
	public static ImageLoader.ImageListener getSnapImageListener(ImageView view) {
		return createListener(view, R.color.ltgrey);
	}

	/**
	 * 正方形のサムネイル：読込中・エラー時はグレー
	 */
	public static ImageLoader.ImageListener getSquareImageListener(ImageView view) {
		return createListener(view, R.color.ltgrey);
	}

	/**
	 * ユーザーアイコン：読込中・エラー時はNoImageアイコン
	 */
	public static ImageLoader.ImageListener getUserImageListener(ImageView view) {
		return createListener(view, R.drawable.user_image_noimage);
	}

	private static ImageLoader.ImageListener createListener(final ImageView view, final int defaultResId) {
		return new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				setDefault(view, defaultResId);
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// The fade restarts from fully transparent for every delivered bitmap, including
				// one served from cache with isImmediate true.
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
					AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
					alphaAnimation.setDuration(300);
					view.startAnimation(alphaAnimation);
				} else {
					setDefault(view, defaultResId);
				}
			}
		};
	}

	private static void setDefault(ImageView view, int defaultResId) {
		if (defaultResId == NO_RESOURCE) {
			// A null drawable clears any image left from an earlier bind of the same view.
			view.setImageDrawable(null);
		} else {
			view.setImageResource(defaultResId);
		}
	}
}
