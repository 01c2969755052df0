/*
 * Camera capture screen that builds its own layout in code: a full-screen SurfaceView preview and
 * a footer with gallery and shutter buttons. The camera is opened in onResume and released in
 * onPause. The preview starts only once both the camera and the surface exist, with mHasSurface
 * tracking the surface through the SurfaceHolder callbacks. The shutter leads to takePicture and
 * then onFinishPicture, which decodes and rotates the JPEG through AppAsyncTask and hands the
 * bitmap to CameraActivity. The gallery button, or the first-run guide, starts an image picker. A
 * successful pick removes this fragment and forwards the result to CameraActivity, which must be
 * the host because of several casts.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.FirstGuideFragmentSnapshot;
import jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.AppAsyncTask;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Tool;

/**
 * 写真撮影画面
 * <p>
 * カメラのプレビューとシャッター、ギャラリーボタンを表示し、撮影した写真を
 * CameraActivityへ渡します。
 * </p>
 */
public class SnapFragment extends AppFragment implements SurfaceHolder.Callback, View.OnClickListener {

	/** 撮影ガイドの表示フラグ */
	private static final String PRE_SHOW_FIRST_GUIDE = "pre_SnapFragment_showGuide";

	private SurfaceView mPreview;
	private ImageView mShutterBtn;
	private ImageView mGalleryBtn;

	private Camera mCamera;
	/**
	 * Index of the first back-facing camera; it stays 0 when no back camera is listed.
	 */
	private int mCameraId = 0;
	/** 端末の向きに合わせたカメラの回転角度 */
	private int mRotation = 0;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed and onDestroyView; openCamera starts
	 * the preview right away only when this is true.
	 */
	private boolean mHasSurface = false;
	/** 撮影中（連打防止） */
	private boolean mIsTaking = false;

	@Override
	protected String getScreenName() {
		return "写真撮影画面";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		FrameLayout view = new FrameLayout(getActivity());

		// プレビュー
		mPreview = new SurfaceView(getActivity());
		view.addView(mPreview, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Registering the callback lets surface events start and stop the preview.
		mPreview.getHolder().addCallback(this);

		// フッター（ギャラリー・シャッター）
		LinearLayout footer = new LinearLayout(getActivity());
		footer.setOrientation(LinearLayout.HORIZONTAL);
		footer.setGravity(Gravity.CENTER_VERTICAL);
		footer.setBackgroundResource(R.drawable.camera_footer_btn_bg);
		int padding = Tool.dp2px(getContext(), 10);
		footer.setPadding(padding, padding, padding, padding);
		view.addView(footer, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		mGalleryBtn = new ImageView(getActivity());
		mGalleryBtn.setImageResource(R.drawable.regist_iconsetting_gallery);
		mGalleryBtn.setOnClickListener(this);
		// Each footer child has zero width and weight 1, so the three slots share the width
		// equally.
		footer.addView(mGalleryBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		mShutterBtn = new ImageView(getActivity());
		mShutterBtn.setImageResource(R.drawable.header_btn_camera);
		mShutterBtn.setOnClickListener(this);
		footer.addView(mShutterBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		// 右側の余白（シャッターを中央に置く）
		footer.addView(new View(getActivity()), new LinearLayout.LayoutParams(0, 0, 1));

		// 初回は撮影画面の説明を表示
		if (PreferenceUtil.readBoolean(getContext(), PRE_SHOW_FIRST_GUIDE)) {
			// The guide is shown only when this preference reads true.
			FirstGuideFragmentSnapshot guide = new FirstGuideFragmentSnapshot();
			guide.setOnClickGalleryListener(new FirstGuideFragmentSnapshot.OnClickGalleryListener() {
				@Override
				public void onClick() {
					// The guide removes itself on this path, so the overlay is hidden here.
					((CameraActivity) getActivity()).hideTutorial();
					// Back in the fragment, the guide's gallery choice takes the same path as the
					// footer button.
					openGallery();
				}
			});
			((CameraActivity) getActivity()).showTutorial(guide);
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The camera is reopened on each resume because onPause always releases it.
		openCamera();
	}

	@Override
	public void onPause() {
		// Releasing before super.onPause frees the device whenever the screen leaves the
		// foreground.
		releaseCamera();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (mPreview != null) {
			mPreview.getHolder().removeCallback(this);
			mPreview = null;
		}
		// This assumes onCreateView ran, because both buttons are dereferenced without a null
		// check.
		mShutterBtn.setOnClickListener(null);
		mShutterBtn = null;
		mGalleryBtn.setOnClickListener(null);
		mGalleryBtn = null;
		mHasSurface = false;
		super.onDestroyView();
	}

	/**
	 * 背面カメラを開きます。
	 */
	private void openCamera() {
		// A camera that is already open is kept, so a second call does not try to open it again.
		if (mCamera != null) return;
		try {
			int num = Camera.getNumberOfCameras();
			Camera.CameraInfo info = new Camera.CameraInfo();
			// The loop stops at the first back-facing camera. For example, a device whose only
			// camera faces front keeps index 0.
			mCameraId = 0;
			for (int i = 0; i < num; i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					mCameraId = i;
					break;
				}
			}
			// With zero cameras listed, the no-argument Camera.open is used, which returns null
			// when there is no back camera; that case ends in the toast below.
			mCamera = (num > 0) ? Camera.open(mCameraId) : Camera.open();
			if (mCamera == null) {
				AppToast.error(getContext()).show();
				return;
			}
			mRotation = (num > 0) ? getCameraRotation(mCameraId) : 0;
			mCamera.setDisplayOrientation(mRotation);
		} catch (RuntimeException e) {
			// カメラが使用中・存在しない場合
			e.printStackTrace();
			// Camera.open throws a RuntimeException when the camera is in use or unavailable; the
			// field is reset so later calls treat it as closed.
			mCamera = null;
			AppToast.error(getContext()).show();
			return;
		}
		// Resetting here keeps a capture interrupted by onPause from locking the shutter.
		mIsTaking = false;
		// If the surface already exists, the preview starts now; otherwise surfaceChanged starts
		// it once the surface arrives.
		if (mHasSurface) {
			startPreview(mPreview.getHolder());
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// The preview is stopped before release, and the field is cleared so openCamera can
			// run again.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 画面の向きからプレビューと写真の回転角度を求めます（背面カメラ）。
	 */
	private int getCameraRotation(int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		// Worked example with a sensor orientation of 90: ROTATION_0 gives 90, ROTATION_90 gives
		// 0, and ROTATION_270 gives (90 - 270 + 360) % 360 = 180. Adding 360 keeps the result from
		// going negative.
		return (info.orientation - degrees + 360) % 360;
	}

	private void startPreview(SurfaceHolder holder) {
		if (mCamera == null) return;
		try {
			// Errors are printed and swallowed, so a failure leaves a blank preview rather than a
			// crash.
			mCamera.setPreviewDisplay(holder);
			Camera.Parameters params = mCamera.getParameters();
			// When no size can be chosen, the camera keeps its default preview size.
			Camera.Size size = getPreviewSize(params.getSupportedPreviewSizes());
			if (size != null) {
				params.setPreviewSize(size.width, size.height);
			}
			// Continuous-picture focus is set only when the camera lists it.
			if (params.getSupportedFocusModes() != null
					&& params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			}
			mCamera.setParameters(params);
			mCamera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 画面の縦横比に最も近いプレビューサイズを選びます（同じ比なら大きい方）。
	 */
	private Camera.Size getPreviewSize(List<Camera.Size> sizes) {
		// Before layout the view measures 0x0, so the window size is used instead.
		if (sizes == null || mPreview == null) return null;
		int w = mPreview.getWidth();
		int h = mPreview.getHeight();
		if (w == 0 || h == 0) {
			w = App.WINDOW_WIDTH;
			h = App.WINDOW_HEIGTH;
		}
		// Camera sizes are landscape; turn the view size the same way when the preview is rotated.
		if (mRotation == 90 || mRotation == 270) {
			// Worked example: a 1080x1920 portrait view with rotation 90 becomes 1920x1080, target
			// 1.78. Both 1920x1080 and 1280x720 differ by 0, and the tie goes to the larger area,
			// 1920x1080.
			int tmp = w;
			w = h;
			h = tmp;
		}
		// Only when the height is still 0 does the target become 0, which picks the size with the
		// smallest width-to-height ratio.
		double target = (h == 0) ? 0 : (double) w / h;
		Camera.Size result = null;
		double minDiff = Double.MAX_VALUE;
		for (Camera.Size size : sizes) {
			double diff = Math.abs((double) size.width / size.height - target);
			if (result == null || diff < minDiff
					|| (diff == minDiff && size.width * size.height > result.width * result.height)) {
				result = size;
				minDiff = diff;
			}
		}
		return result;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The preview is not started here; surfaceChanged, which follows creation, starts it.
		mHasSurface = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null) return;
		// The running preview is stopped so that startPreview can attach the new surface and apply
		// the parameters again.
		mCamera.stopPreview();
		startPreview(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the preview stops here; the camera itself stays open until onPause.
		mHasSurface = false;
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mShutterBtn) {
			takePicture();
		} else if (v == mGalleryBtn) {
			openGallery();
		}
	}

	/**
	 * 撮影
	 */
	private void takePicture() {
		// The flag is set before the call so a second tap during capture is ignored.
		if (mCamera == null || mIsTaking) return;
		mIsTaking = true;
		try {
			// Only the JPEG callback is given; the shutter and raw callbacks are null.
			mCamera.takePicture(null, null, new Camera.PictureCallback() {
				@Override
				public void onPictureTaken(byte[] data, Camera camera) {
					onFinishPicture(data);
				}
			});
		} catch (RuntimeException e) {
			e.printStackTrace();
			mIsTaking = false;
			AppToast.error(getContext()).show();
		}
	}

	/**
	 * 撮影データを画像にしてCameraActivityへ渡します。
	 */
	private void onFinishPicture(final byte[] data) {
		new AppAsyncTask<Integer, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Integer... params) {
				// mRotation is read when decoding runs, so it matches the orientation the camera
				// was opened with.
				return decodePicture(data, mRotation);
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				super.onPostExecute(result);
				CameraActivity activity = (CameraActivity) getActivity();
				// If the activity is gone or finishing, the decoded bitmap is simply dropped.
				if (activity == null || activity.isFinishing()) return;
				// takePicture stops the camera preview, so on a failed decode the preview is
				// restarted along with re-enabling the shutter.
				if (result == null) {
					// 失敗時はプレビューを再開
					mIsTaking = false;
					AppToast.error(getContext()).show();
					if (mCamera != null && mHasSurface) {
						startPreview(mPreview.getHolder());
					}
					return;
				}
				activity.setOriginalBitmap(result);
				activity.onFinishSnap();
			}
		}.run();
	}

	/**
	 * JPEGを画面幅程度に縮小して読み込み、カメラの向きに回転します。
	 */
	private static Bitmap decodePicture(byte[] data, int rotation) {
		// Decoding takes two passes: the first reads only the bounds, and the second decodes with
		// a sample size.
		if (data == null || data.length == 0) return null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) return null;

		// Same sampling as the gallery path: the shorter side divided by the window width.
		int shorter = Math.min(options.outWidth, options.outHeight);
		// Worked example: a 3264x2448 JPEG on a 1080px-wide window gives 2448 / 1080 = 2, so about
		// 1632x1224 is decoded. A window wider than the short side gives 0, which is raised to 1
		// below, and BitmapFactory rounds other values down to a power of two.
		int scale = (App.WINDOW_WIDTH > 0) ? shorter / App.WINDOW_WIDTH : 1;
		options.inJustDecodeBounds = false;
		options.inSampleSize = Math.max(scale, 1);
		Bitmap image = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (image == null) return null;

		if (rotation != 0) {
			Matrix mat = new Matrix();
			mat.postRotate(rotation);
			Bitmap rotated = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), mat, true);
			// createBitmap can return the same bitmap, so the source is recycled only when a new
			// one was made.
			if (rotated != image) {
				image.recycle();
			}
			image = rotated;
		}
		return image;
	}

	/**
	 * ギャラリーから選択
	 */
	private void openGallery() {
		Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
		gallery.setType("image/*");
		// The picker uses CameraActivity's request code so the forwarded result matches its own
		// handling.
		startActivityForResult(gallery, CameraActivity.REQUEST_CODE_GALLERY);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick stays on the camera.
		if (requestCode == CameraActivity.REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK) {
			// The activity is taken before this fragment removes itself from it.
			CameraActivity activity = (CameraActivity) getActivity();
			// From here on it is the gallery flow: the camera screen is closed and CameraActivity
			// reads the picked image and opens the trimming screen.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			// The result is passed on unchanged, with the same code and intent that came back from
			// the picker.
			activity.onActivityResult(CameraActivity.REQUEST_CODE_GALLERY, resultCode, data);
		}
	}
}
