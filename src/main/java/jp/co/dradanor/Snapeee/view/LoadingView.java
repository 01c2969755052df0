/*
 * Builds one of three loading layouts, picked at random on each call, and adds tap animations to
 * its images. Two of the layouts also start an animation on their own after a delay. Nothing is
 * kept between calls, and each view is returned without a parent.
 */
package jp.co.dradanor.Snapeee.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.util.Random;

import jp.co.dradanor.Snapeee.R;

public class LoadingView {
	public static View getView(Context context) {
		// ランダムで決める
		Random random = new Random();
		// nextInt(3) gives 0, 1 or 2 with equal chance, so the default branch is reached only
		// through case 2.
		int rundom = random.nextInt(3);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		switch (rundom) {
		case 0:
			return getPointpackView(context, inflater);
		case 1:
			
			return getPushView(context, inflater);
		case 2:
		default:
			return getFollowView(context, inflater);
		}
	}

	private static View getPointpackView(final Context context, LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.loading_pointpack, null, false);
			
		final ImageView animeView = (ImageView) view.findViewById(R.loading.anime);
		final View pushView = view.findViewById(R.loading.image);
		// The tag holds the drawable id the next tap will show, starting at anime1. The first tap
		// shows anime1 and stores anime2, and the second shows anime2 and stores anime1, so taps
		// alternate.
		pushView.setTag(R.drawable.loading_shop_anime1);
		pushView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				if ((Integer)paramView.getTag() == R.drawable.loading_shop_anime1){
					animeView.setImageResource(R.drawable.loading_shop_anime1);
					paramView.setTag(R.drawable.loading_shop_anime2);
				}else{
					animeView.setImageResource(R.drawable.loading_shop_anime2);
					paramView.setTag(R.drawable.loading_shop_anime1);
				}

				//点滅アニメーションの設定
						AlphaAnimation anime = new AlphaAnimation(0, 1);
						// The image fades in over 300, then one reversed repeat fades it back out.
						// setFillAfter keeps the end state, so the image is left fully
						// transparent.
						anime.setDuration(300);
						anime.setRepeatCount(1);
						anime.setRepeatMode(Animation.REVERSE);
						anime.setFillAfter(true);
				animeView.startAnimation(anime);
			}
		});

				final int animeRes = R.drawable.loading_shop_anime1;
				animeView.setImageResource(animeRes);
				//点滅アニメーションの設定（1秒後にスタート）
				AlphaAnimation anime = new AlphaAnimation(0, 1);
				anime.setDuration(300);
				anime.setRepeatCount(1);
				// This is the same blink as on tap, but the start offset delays it by 1000.
				anime.setStartOffset(1000);
				anime.setRepeatMode(Animation.REVERSE);
				anime.setFillAfter(true);
				animeView.startAnimation(anime);

		return view;
	}

	private static View getPushView(final Context context, LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.loading_push, null, false);
		int[] pushResIds = new int[]{R.loading.push1, R.loading.push2, R.loading.push3, R.loading.push4};
		for (int i = 0; i < pushResIds.length; i++) {
			View pushView = view.findViewById(pushResIds[i]);
			pushView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					Animation anime = AnimationUtils.loadAnimation(context, R.anim.tl_push);
					paramView.startAnimation(anime);
				}
			});
		}
		// Only the second push view (index 1) animates on its own, once, after a 1000 offset.
		View cuteView = view.findViewById(pushResIds[1]);
		Animation anime = AnimationUtils.loadAnimation(context, R.anim.tl_push);
		anime.setStartOffset(1000);
		cuteView.startAnimation(anime);
		
		return view;
	}

	private static View getFollowView(final Context context, LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.loading_follow, null, false);
		// Unlike the other two layouts, this one starts no animation until an image is tapped.
		int[] imageResIds = new int[]{R.loading.image1, R.loading.image2, R.loading.image3};
		for (int i = 0; i < imageResIds.length; i++) {
			View pushView = view.findViewById(imageResIds[i]);
			pushView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {
					Animation anime = AnimationUtils.loadAnimation(context, R.anim.loading_follow_onclick);
					paramView.startAnimation(anime);
				}
			});
		}
		return view;
	}

}
