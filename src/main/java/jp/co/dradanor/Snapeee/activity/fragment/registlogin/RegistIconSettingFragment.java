/*
 * Lets a new member choose a profile icon during sign-up. On view creation it queries the device
 * image store and lists up to 30 thumbnails in a strip with gallery-picker buttons. It then
 * animates the first image into the RegistIconTrimmingView, which stays disabled until that
 * animation ends or the user picks an image from a thumbnail or the system picker. Submit and Skip
 * start invisible and fade in once the intro ends or cannot run. Both confirm through a
 * MainDialog, then pass the cropped bitmap (or null) and the device image count to
 * RegistFlowFinishFragment.
 */
package jp.co.dradanor.Snapeee.activity.fragment.registlogin;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.DummyTimelineActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.BitmapUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.Utils;
import jp.co.dradanor.Snapeee.view.RegistIconTrimmingView;

public class RegistIconSettingFragment extends AppFragment implements View.OnClickListener {
	/**
	 * Matched in onActivityResult to recognise the system picker's result.
	 */
	public static final int REQUEST_CODE_GALLERY = 101;
	private RegistIconTrimmingView mTrimmingView;
	private View mSkip;
	private View mSubmit;
	/**
	 * Holds only thumbnail views, never the gallery buttons, so onDestroyView can detach their
	 * bitmaps before recycling.
	 */
	private ArrayList<ImageView> mImageViewList = new ArrayList<>();
	/**
	 * Decoded thumbnail bitmaps are owned by this fragment and recycled in onDestroyView.
	 */
	private ArrayList<Bitmap> mImageList = new ArrayList<>();
	/**
	 * Total rows returned by the image query, not capped at the 30 shown; stays 0 when the query
	 * yields nothing.
	 */
	private int mGalleryCnt;
	private ImageView mAnimView;
	private LinearLayout mSnapList;

	@Override
	protected String getScreenName() {
		return "\u4f1a\u54e1\u767b\u9332\u30d5\u30ed\u30fc\u306e\u30a2\u30a4\u30b3\u30f3\u8a2d\u5b9a\u753b\u9762";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.regist_icon_setting, container, false);

		mTrimmingView = (RegistIconTrimmingView) v.findViewById(R.id.trimming);
		// Stays disabled until the intro animation ends or the user picks an image, so the
		// placeholder image can't be cropped.
		mTrimmingView.setEnabled(false);

		mTrimmingView.setOriginalImage(
				BitmapFactory.decodeResource(getResources(), R.drawable.regist_iconsetting_noimage), 0);

		mSubmit = v.findViewById(R.id.submit);
		mSubmit.setOnClickListener(this);
		mSkip = v.findViewById(R.id.skipBtn);
		mSkip.setOnClickListener(this);

		TextView submitPoint = (TextView) v.findViewById(R.id.submitPoint);
		// The badge shows only for a positive value, so 0 or an unset preference hides it; the
		// zero-duration animator applies a 30° tilt at once.
		int incentivePoint = PreferenceUtil.readInt(getContext(), "pre_regist_icon_setting_point");
		if (incentivePoint > 0) {
			submitPoint.setVisibility(View.VISIBLE);
			submitPoint.setText("+" + incentivePoint + "pt");
			ObjectAnimator.ofFloat(submitPoint, "rotation", 30f).setDuration(0).start();
		} else {
			submitPoint.setVisibility(View.GONE);
		}
		// Submit and Skip are made transparent here and later faded in by showButtons.
		ObjectAnimator.ofFloat(mSubmit, "alpha", 0f).setDuration(0).start();
		ObjectAnimator.ofFloat(mSkip, "alpha", 0f).setDuration(0).start();
		mAnimView = (ImageView) v.findViewById(R.id.animView);
		mSnapList = (LinearLayout) v.findViewById(R.id.snapList);

		readStrageData();

		return v;
	}

	@Override
	public void onClick(View v) {
		if (v == mSubmit) {
			MainDialog dialog = MainDialog.create(getContext(), R.string.check, R.string.regist_icon_submit_text,
					R.string.btn_setting, R.string.cancel);
			dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
				@Override
				public void onClickDialogBtn(int buttonNum) {
					// Only a dialog result of 100 moves on, and the crop is taken at that moment,
					// so it reflects the trimming view's state on confirm.
					if (buttonNum == 100) {
						((DummyTimelineActivity) getActivity()).replaceFragment(RegistFlowFinishFragment.newInstance(
								mTrimmingView.createTrimmedBitmap(), mGalleryCnt));
					}
				}
			});
			dialog.show(getFragmentManager(), null);

		} else if (v == mSkip) {
			MainDialog dialog = MainDialog.create(getContext(), R.string.check, R.string.regist_icon_skip_text,
					R.string.btn_skip, R.string.cancel);
			dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
				@Override
				public void onClickDialogBtn(int buttonNum) {
					// Skipping passes a null icon but still reports the image count.
					if (buttonNum == 100) {
						((DummyTimelineActivity) getActivity()).replaceFragment(RegistFlowFinishFragment.newInstance(
								null, mGalleryCnt));
					}
				}
			});
			dialog.show(getFragmentManager(), null);
		} else {
			// id 999 is the gallery button added in addGalleryBtn
			if (v.getId() == 999) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				this.startActivityForResult(intent, REQUEST_CODE_GALLERY);
			} else {
				// The tag is the source File, set only after a thumbnail decodes, so undecoded
				// slots never reach here; the full image is decoded off the main thread at 642,
				// and a null result leaves the trimming view unchanged.
				final File file = (File) v.getTag();
				new AsyncTask<Integer, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Integer... params) {
						return BitmapUtil.file2Bitmap(getContext(), file, 642);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						if (result != null) {
							mTrimmingView.setOriginalImage(result, 0);
							mTrimmingView.setEnabled(true);
						}
					}
				}.execute();
			}
		}
	}

	/**
	 * Builds the thumbnail strip from the image store, sorted oldest-added first, and starts the
	 * intro animation with the first file.
	 */
	private void readStrageData() {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				proj, null, // Where句
				null, // Where句の引数
				MediaStore.Images.Media.DATE_ADDED + " asc"); // ソート

		// The leading gallery button is added before the cursor is checked, so the strip always
		// begins with it, even with no images.
		addGalleryBtn(true);

		if (cursor != null && cursor.moveToFirst()) {
			mGalleryCnt = cursor.getCount();
			ArrayList<File> fileList = new ArrayList<File>();

			int i = 0;
			// The do-while reads at least one row and stops after 30; with 100 images, 30 files
			// are listed while mGalleryCnt is 100.
			do {
				fileList.add(new File(cursor.getString(0)));
				i++;
			} while (cursor.moveToNext() && i < 30);

			if (fileList.size() > 0) {
				animation(fileList.get(0));
			}

			final int layoutSize = Tool.dp2px(getContext(), 70);
			final int size = Tool.dp2px(getContext(), 40);
			final int padding = Tool.dp2px(getContext(), 10);

			for (final File file : fileList) {
				final ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// Each view joins the strip at once and stays empty until its bitmap arrives, then
				// fades from 0 to 1 over 500 ms; a failed decode leaves an empty, unclickable
				// slot.
				new AsyncTask<Integer, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(Integer... params) {
						return BitmapUtil.file2Bitmap(getContext(), file, size);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);

						if (result != null) {
							mImageList.add(result);
							imageView.setImageBitmap(result);
							imageView.setTag(file);
							imageView.setOnClickListener(RegistIconSettingFragment.this);
							ObjectAnimator anime = ObjectAnimator.ofFloat(imageView, "alpha", 0f, 1f);
							anime.setDuration(500);
							anime.start();
						}
					}
				}.execute();
				LinearLayout.LayoutParams imageViewLP = new LinearLayout.LayoutParams(layoutSize, layoutSize);
				imageViewLP.setMargins(0, 0, padding, 0);
				mSnapList.addView(imageView, imageViewLP);
				mImageViewList.add(imageView);
			}

			// A trailing gallery button is added only for 21 to 30 thumbnails, so long strips also
			// end with a picker.
			if (mImageViewList.size() > 20) {
				addGalleryBtn(false);
			}
		} else {
			// With no images or a null cursor, no intro runs, the buttons appear directly, and the
			// placeholder stays uncroppable until a gallery pick.
			showButtons();
		}

		if (cursor != null) {
			cursor.close();
		}
	}

	/** Fades Submit and Skip in. */
	private void showButtons() {
		// Both fade over 300 ms after a 300 ms delay; this runs when the intro ends, when its
		// decode fails, or when there are no images.
		ObjectAnimator show1 = ObjectAnimator.ofFloat(mSubmit, "alpha", 0f, 1f);
		ObjectAnimator show2 = ObjectAnimator.ofFloat(mSkip, "alpha", 0f, 1f);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(show1, show2);
		animatorSet.setStartDelay(300);
		animatorSet.setDuration(300).start();
	}

	/**
	 * With isFirst, the button gets a left margin so the strip starts inset; otherwise it uses
	 * only a right margin, matching the thumbnail spacing.
	 */
	private void addGalleryBtn(boolean isFirst) {
		ImageView gallery = new ImageView(getContext());
		gallery.setImageResource(R.drawable.regist_iconsetting_gallery);
		// onClick recognises the picker button by this id.
		gallery.setId(999);
		gallery.setOnClickListener(this);
		int widthHeight = Tool.dp2px(getContext(), 70);
		LinearLayout.LayoutParams galleryLP = new LinearLayout.LayoutParams(widthHeight, widthHeight);
		int padding = Tool.dp2px(getContext(), 10);
		if (isFirst) {
			galleryLP.setMargins(padding, 0, padding, 0);
		} else {
			galleryLP.setMargins(0, 0, padding, 0);
		}
		mSnapList.addView(gallery, galleryLP);
	}

	/**
	 * Decodes the file at 642, then scales and moves a copy from the strip area onto the trimming
	 * view.
	 */
	private void animation(final File file) {
		new AsyncTask<File, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(File... params) {
				return BitmapUtil.file2Bitmap(getContext(), params[0], 642);
			}

			@Override
			protected void onPostExecute(final Bitmap result) {
				super.onPostExecute(result);

				if (result != null) {
					mAnimView.setVisibility(View.VISIBLE);
					mAnimView.setImageBitmap(result);

					int beforeX = Tool.dp2px(getContext(), 95);
					// Targets come from App's window and status-bar sizes and the trimming view's
					// current width, so they depend on layout having run.
					int afterX = App.WINDOW_WIDTH / 2 - mTrimmingView.getWidth() / 2
							+ Tool.dp2px(getContext(), 89);
					int beforeY = App.WINDOW_HEIGTH - App.STATUSBAR_HEIGHT - Tool.dp2px(getContext(), 85);
					int afterY = App.WINDOW_HEIGTH - App.STATUSBAR_HEIGHT - Tool.dp2px(getContext(), 505)
							+ Tool.dp2px(getContext(), 89);

					ObjectAnimator scaleX = ObjectAnimator.ofFloat(mAnimView, "scaleX", 1f, 3.56f).setDuration(1200);
					ObjectAnimator scaleY = ObjectAnimator.ofFloat(mAnimView, "scaleY", 1f, 3.56f).setDuration(1200);
					ObjectAnimator transX = ObjectAnimator.ofFloat(mAnimView, "x", beforeX, afterX).setDuration(1200);
					ObjectAnimator transY = ObjectAnimator.ofFloat(mAnimView, "y", beforeY, afterY).setDuration(1200);

					AnimatorSet animatorSet = new AnimatorSet();
					animatorSet.playTogether(scaleX, scaleY, transX, transY);
					// Motion starts 800 ms after decode and lasts 1200 ms, scaling from 1 to 3.56.
					animatorSet.setStartDelay(800);
					animatorSet.addListener(new Animator.AnimatorListener() {
						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// Unless the user already picked an image, the trimming view takes the
							// same bitmap the animation showed. The
							// anim view only drops its drawable and must not recycle it.
							if (!mTrimmingView.isEnabled()) {
								mTrimmingView.setOriginalImage(result, 0);
							}
							// Enabled in either case, so the placeholder can't remain uncroppable
							// once the intro finishes.
							mTrimmingView.setEnabled(true);
							ObjectAnimator hide = ObjectAnimator.ofFloat(mAnimView, "alpha", 1f, 0f).setDuration(300);
							hide.addListener(new Animator.AnimatorListener() {
								@Override
								public void onAnimationStart(Animator animation) {
								}

								@Override
								public void onAnimationRepeat(Animator animation) {
								}

								@Override
								public void onAnimationEnd(Animator animation) {
									mAnimView.setImageDrawable(null);
								}

								@Override
								public void onAnimationCancel(Animator animation) {
								}
							});
							hide.start();

							showButtons();
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}
					});
					animatorSet.start();

				} else {
					// If the decode fails, the buttons still appear, but the trimming view stays
					// disabled on the placeholder.
					showButtons();
				}
			}
		}.execute(file);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		InputStream is;
		switch (requestCode) {
		case REQUEST_CODE_GALLERY:
			if (resultCode == Activity.RESULT_OK) {
				try {
					is = getContext().getContentResolver().openInputStream(data.getData());
					// Only the shorter side is sampled against 642; for 1284×2568, width is
					// shorter, so scale = 1284/642 = 2 and roughly 642×1284 is decoded.
					int limitWidth = 642, limitHeight = 642;
					BitmapFactory.Options bfOptions = new BitmapFactory.Options();
					// This first pass reads only bounds and consumes the stream, so the stream is
					// reopened for the real decode.
					bfOptions.inJustDecodeBounds = true;
					bfOptions.inDither = true; // 画像の乱れの補正
					bfOptions.inPurgeable = true; // いらなくなったメモリを解放する
					bfOptions.inInputShareable = true; // 解凍先のデータ共有を許可
					BitmapFactory.decodeStream(is, null, bfOptions); // 画像の幅と高さを取得
					float widthScale = bfOptions.outWidth;
					float heightScale = bfOptions.outHeight;
					if (widthScale < heightScale) {
						limitHeight = 0;
					} else {
						limitWidth = 0;
					}
					int scale = (int) ((widthScale < heightScale) ? widthScale / limitWidth : heightScale
							/ limitHeight);
					is.close();

					// 画像を読み込む
					bfOptions.inJustDecodeBounds = false; // 画像の幅と高さの取得はしないのでfalse
					bfOptions.inSampleSize = scale;
					is = getContext().getContentResolver().openInputStream(data.getData());
					Bitmap img = BitmapFactory.decodeStream(is, null, bfOptions);
					is.close();
					// imgに実際のオブジェクトが格納されている

					// 回転方向の取得
					Cursor c = null;
					try {
						ContentResolver cr = getContext().getContentResolver();
						String[] columns = { MediaStore.Images.Media.DATA };

						// Rotation comes from EXIF on the file path from the media query; any
						// failure (no row, empty path, missing tag) is caught and the image is
						// kept unrotated.
						c = cr.query(data.getData(), columns, null, null, null);
						c.moveToFirst();
						String imagePath = c.getString(0);
						if (Utils.isEmpty(imagePath)) {
							throw new NullPointerException();
						}

						ExifInterface exifInterface = new ExifInterface(c.getString(0));
						String orientation = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);

						int rotate = 0;

						if (orientation.equalsIgnoreCase("6")) {
							rotate = 90;// 右に90度傾いているので補正
						} else if (orientation.equalsIgnoreCase("1")) {
							rotate = 0;// 傾いていないので、とりあえずそのまま
						} else if (orientation.equalsIgnoreCase("8")) {
							rotate = 270;// 左に90度傾いているので補正
						} else if (orientation.equalsIgnoreCase("3")) {
							rotate = 180;// 180度傾いているので補正
						}
						// 回転行列を作成
						Matrix matrix = new Matrix();
						matrix.postRotate(rotate);
						// Only values 6, 8 and 3 rotate; any other value keeps rotate at 0, and
						// the bitmap is still copied.
						img = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						if (c != null) {
							c.close();
						}
					}

					// A failure anywhere in the outer block skips this, leaving the trimming view
					// as it was.
					mTrimmingView.setOriginalImage(img, 0);
					mTrimmingView.setEnabled(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroyView() {
		// Views drop their drawables before their bitmaps are recycled, so none is drawn after
		// recycling.
		mTrimmingView.recycleBitmapPallete();

		for (ImageView imageView : mImageViewList) {
			if (imageView != null) {
				imageView.setImageDrawable(null);
			}
		}
		mImageViewList.clear();

		for (Bitmap img : mImageList) {
			if (img != null && img.isRecycled() == false) {
				img.recycle();
			}
		}
		mImageList.clear();
		super.onDestroyView();
	}
}
