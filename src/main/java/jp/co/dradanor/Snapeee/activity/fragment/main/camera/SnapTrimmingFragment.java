/*
 * Shows the photo held by CameraActivity in a TrimmingView, lets the user pick a crop shape and
 * rotate it, then builds the trimmed bitmap in a ProgressAsyncTask and hands it to the activity.
 * onCreateView reads the trimming mode that newInstance stored in the arguments. That mode decides
 * the view's initial setting and whether the three shape buttons are active. Every shape change
 * goes through changeBtn, which updates the button images and the activity's size value together.
 * On first use a guide is shown and analytics events are sent, and the submit task moves on only
 * after the finish guide is dismissed. When the photo came from the gallery, the back key reopens
 * the image picker.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.AppActivity;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.FirstGuideFragmentTrimming;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.FirstGuideFragmentTrimmingFinish;
import jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.ProgressAsyncTask;
import jp.co.dradanor.Snapeee.view.TrimmingView;

/**
 * 写真をトリミングするフラグメント
 *
 */
public class SnapTrimmingFragment extends AppFragment {

	/** 写真投稿の初回操作ガイドをSharedPreferencesに保存する際のキー */
	public static final String PRE_SHOW_FIRST_GUIDE = "pre_SnapTrimmingFragment_showGuide";

	/** ライブラリからの選択かどうかを保持するキー */
	public static final String SAVE_FROM_GALLERY = "save_fromGallery";

	/** 正方形ボタン */
	private ImageView squareBtn;
	/** 縦長ボタン */
	private ImageView tallBtn;
	/** 長方形ボタン */
	private ImageView wideBtn;
	/** トリミング範囲の既定値 */
	private int trimmingMode;

	/** オリジナル画像 */
	private Bitmap mOriginalBitmap;

	/** トリミングビュー */
	private TrimmingView mainView;

	/** 初回チュートリアルかどうかの判断 */
	private boolean mIsTutorialMode = false;
	/** 画面の滞在時間 */
	private long mStayingTime;

	@Override
	protected String getScreenName() {
		return "写真トリミング画面";
	}

	/**
	 * Stores the trimming mode and the gallery flag in the arguments bundle, where onCreateView
	 * and dispatchKeyEvent read them back.
	 */
	public static SnapTrimmingFragment newInstance(Context context, int trimming, boolean fromGallery) {
		SnapTrimmingFragment fragment = new SnapTrimmingFragment();
		Bundle saveData = new Bundle();
		saveData.putInt("trimming", trimming);
		saveData.putBoolean(SAVE_FROM_GALLERY, fromGallery);
		fragment.setArguments(saveData);
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// オリジナル画像
		mOriginalBitmap = ((CameraActivity)getActivity()).getOriginalBitmap();

		// オリジナル画像が取得できなかった場合は再取得
		if (mOriginalBitmap == null) {
			mOriginalBitmap = ((CameraActivity)getActivity()).getOriginalBitmap();
		}

		// The mode drives two choices below: 22 gives the view initial setting 3 instead of 0, and
		// only 21 enables the shape buttons.
		trimmingMode = this.getArguments().getInt("trimming");
		final View view = inflater.inflate(R.layout.camera_trimming, container, false);

		mainView = (TrimmingView) view.findViewById(R.trimming.main);
		if (trimmingMode != 22) {
			mainView.setOriginalImage(mOriginalBitmap, 0);
		} else {
			mainView.setOriginalImage(mOriginalBitmap, 3);
		}

		tallBtn = (ImageView)view.findViewById(R.trimming.tallBtn);
		squareBtn = (ImageView)view.findViewById(R.trimming.squareBtn);
		wideBtn = (ImageView)view.findViewById(R.trimming.wideBtn);

		// 0:正方形 1:縦長 2:横長
		int sizeKbn = 0;
		if (trimmingMode == 21) {
			tallBtn.setOnClickListener(new OnClickSizeChange(1));
			squareBtn.setOnClickListener(new OnClickSizeChange(0));
			wideBtn.setOnClickListener(new OnClickSizeChange(2));
			// The starting shape follows the photo's proportions, using the codes above. A
			// 1200x800 photo gives 2, an 800x1200 photo gives 1, and an exact square keeps 0.
			if (mOriginalBitmap.getWidth() > mOriginalBitmap.getHeight()) {
				sizeKbn = 2;
			} else if (mOriginalBitmap.getWidth() < mOriginalBitmap.getHeight()) {
				sizeKbn = 1;
			}
			mainView.changeBoxSize(sizeKbn);
			changeBtn(sizeKbn);
			((CameraActivity)getActivity()).setSizekbn(sizeKbn);
		} else {
			// In every other mode the buttons are hidden, but INVISIBLE keeps their layout space,
			// so the rest of the screen does not move.
			tallBtn.setVisibility(View.INVISIBLE);
			squareBtn.setVisibility(View.INVISIBLE);
			wideBtn.setVisibility(View.INVISIBLE);
		}
		view.findViewById(R.trimming.rotateBtn).setOnClickListener(new OnClickRotate());
		view.findViewById(R.trimming.checkBtn).setOnClickListener(new OnClickSubmit());

		// 初回チュートリアル表示判定
		if (PreferenceUtil.readBoolean(getContext(), PRE_SHOW_FIRST_GUIDE)) {

			// GAに送信
			GoogleAnalyticsUtil.sendEvent("初回投稿フローの離脱調査", getScreenName(), "初回表示", 0L);

			// The submit task reads both values later: the flag holds navigation until the finish
			// guide closes, and the start time is used to report how long the user stayed.
			mIsTutorialMode = true;
			mStayingTime = System.currentTimeMillis();

			// チュートリアル表示
			FirstGuideFragmentTrimming tutorialFragment = new FirstGuideFragmentTrimming();
			// A square tap inside the guide is forwarded to the real square button, so the view,
			// the button images and the activity value all change as if the user had tapped it.
			tutorialFragment.setOnClickSquareListner(new FirstGuideFragmentTrimming.OnClickSquareListener() {

				@Override
				public void OnClick() {
					squareBtn.performClick();
				}
			});
			((CameraActivity)getActivity()).showTutorial(tutorialFragment,false);
		}

		return view;
	}

	@Override
	public void onDestroyView() {
		// Releases the view and bitmap references when the view goes away, because the fragment
		// object itself can outlive its view.
		mainView = null;
		mOriginalBitmap = null;
		tallBtn = null;
		squareBtn = null;
		wideBtn = null;
		super.onDestroyView();
	}

	/**
	 * ボタン状態変更
	 *
	 * @param sizeKbn
	 */
	private void changeBtn(final int sizeKbn) {
		((CameraActivity)getActivity()).setSizekbn(sizeKbn);
		// All three buttons are reset to off first, so only the chosen one ends up on. A value
		// outside 0 to 2 leaves all three off.
		tallBtn.setImageResource(R.drawable.trim_btn_vertical_off);
		squareBtn.setImageResource(R.drawable.trim_btn_square_off);
		wideBtn.setImageResource(R.drawable.trim_btn_horizontal_off);
		switch(sizeKbn){
			case 1:
				tallBtn.setImageResource(R.drawable.trim_btn_vertical_on);
				break;
			case 2:
				wideBtn.setImageResource(R.drawable.trim_btn_horizontal_on);
				break;
			case 0:
				squareBtn.setImageResource(R.drawable.trim_btn_square_on);
				break;
			default:
				break;

		}
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		boolean b = false;
        switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
				// ライブラリからの選択の場合
				if ((getActivity() != null) && getArguments().getBoolean(SAVE_FROM_GALLERY, false)) {
					// For a gallery pick, back reopens the system image picker through the
					// activity with request code 101 and removes this fragment. It returns true to
					// report the key as handled.
					final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					getActivity().startActivityForResult(intent, 101);
					final FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					ft.remove(this);
					ft.commit();
					b = true;
				} else {
					b = super.dispatchKeyEvent(event);
				}
			break;

		default:
			b = super.dispatchKeyEvent(event);
			break;
        }
		return b;
    }

	@Override
	protected void setMenu() {
		// The action bar is hidden after the main menu is set up. The null check covers an
		// activity that has no action bar.
		super.setMainMenu();
		if(getActionBar() != null){
			getActionBar().hide();
		}
	}

	/**
	 * 四角形クリック
	 *
	 */
	private class OnClickSizeChange implements View.OnClickListener {
		/**
		 * Each shape button gets its own instance with a fixed code: tall 1, square 0, wide 2.
		 */
		private int sizeKbn;
		public OnClickSizeChange(final int sizeKbn) {
			this.sizeKbn = sizeKbn;
		}
		@Override
		public void onClick(final View v) {
			mainView.changeBoxSize(sizeKbn);
			changeBtn(sizeKbn);
			((CameraActivity)getActivity()).setSizekbn(sizeKbn);
		}
	}

	/**
	 * 回転
	 *
	 */
	private class OnClickRotate implements View.OnClickListener {
		public OnClickRotate() {}

		@Override
		public void onClick(final View v) {
				// Rotation state lives entirely inside TrimmingView, and the fragment keeps no
				// angle of its own.
				mainView.rotate();
		}
	}

	/**
	 * チェック
	 *
	 */
	private class OnClickSubmit implements View.OnClickListener {
		public OnClickSubmit() {}
		@Override
		public void onClick(final View v) {
			// onPreExecute may show the finish guide, doInBackgroundTask does the crop, and
			// onTaskResult decides whether to move on.
			ProgressAsyncTask<Bitmap> task = new ProgressAsyncTask<Bitmap>((AppActivity)getActivity()) {

				FirstGuideFragmentTrimmingFinish tutorialFragment;
				// Together these flags make the later of two events call next(): a successful crop
				// or the dismissal of the guide. Outside tutorial mode, guideDismissed is never
				// needed.
				boolean guideDismissed = false;
				boolean trimmingSucceeded = false;

				@Override
				protected void onPreExecute() {
					super.onPreExecute();

					// チュートリアルモードの場合
					if(mIsTutorialMode) {
						// チュートリアル表示
						tutorialFragment = new FirstGuideFragmentTrimmingFinish();

						tutorialFragment.setOnDismissListener(new FirstGuideFragmentTrimmingFinish.OnDismissListener() {

							@Override
							public void onDismiss() {
								guideDismissed = true;
								if (trimmingSucceeded) {
									next();
								}
							}
						});
						((CameraActivity)getActivity()).showTutorial(tutorialFragment);
					}
				}

				@Override
				protected Bitmap doInBackgroundTask() {

					// The result is stored on the activity here, before onTaskResult runs, and a
					// null result is stored too.
					final Bitmap result = mainView.createTrimmedBitmap();

					((CameraActivity)getActivity()).setResultImageForNext(result);

					return result;
				}

				@Override
				protected void onTaskResult(final Bitmap result) {

					if (result != null) {

						trimmingSucceeded = true;
						// チュートリアルモードじゃない場合
						if(!mIsTutorialMode || guideDismissed) {
							next();
						}
					} else {
						// On failure trimmingSucceeded stays false, so dismissing the guide
						// afterwards does not advance.
						AppToast.error(getContext()).show();
					}
				}

				private void next() {
					// GAに送信
					if (mIsTutorialMode) {
						GoogleAnalyticsUtil.sendEvent("初回投稿フローの離脱調査", getScreenName(), "トリミング完了", 0L);
						// Seconds on screen are truncated: 12,700 ms after onCreateView gives 12.
						int diffTime = (int)((System.currentTimeMillis() - mStayingTime) / 1000f);
						GoogleAnalyticsUtil.sendEvent("初回投稿時の滞在時間", getScreenName(),GoogleAnalyticsUtil.timeRounding(diffTime), 0L);
					}
                    // この時点で mOriginalBitmap は不要なので、
                    // CameraActivity からも null をセットする。
                    ((CameraActivity) getActivity()).setOriginalBitmap(null);
                    // Cleared on both sides, so neither this fragment nor the activity still holds
                    // the original photo.
                    mOriginalBitmap = null;
                    // パレット画像を破棄する
                    mainView.recycleBitmapPallete();

					// Cleared so that any later submit from this fragment is not treated as the
					// tutorial.
					mIsTutorialMode = false;

					// 次の画面へ遷移する
					((CameraActivity)getActivity()).onFinishTrimming();
				}
				
				@Override
				protected void onCancelTaskResult(Bitmap result) {
					
					// When the task is cancelled, a bitmap that was produced is recycled instead
					// of being passed on.
					if(result != null) {
						result.recycle();
					}
				}
			};
			// The progress indicator is suppressed in tutorial mode, where the finish guide is on
			// screen instead.
			task.mShowProgress = !mIsTutorialMode;
			task.run();
		}
	}
}
