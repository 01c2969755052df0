/*
 * Plays a three-image intro slideshow in a full-window dialog that cannot be cancelled, then shows
 * the registration and login controls inherited from AbstractUserCreatePopup. onCreateView binds
 * the two image views and starts changeImage. Each changeImage pass waits, shows the next image
 * from mImageResIds and calls itself again, until the array runs out; the last pass fades out the
 * final image and animates the controls in. startUpCreate hides those controls, createFailed shows
 * them again, and finishCreate sets guide flags and opens HostActivity.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.AppAsyncTask;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Utils;

public class AppIntroductionPopup extends AbstractUserCreatePopup {
	private ImageView mImageBg;
    private ImageView mImageAnime;
    /**
     * Index of the next image to show in mImageResIds; it goes from 0 up to the array length, and
     * at the length the slideshow is over.
     */
    private int mShowImageNum = 0;
    private int[] mImageResIds = {R.drawable.app_introduction_p1, R.drawable.app_introduction_p2, R.drawable.app_introduction_p3};
    /**
     * Makes the first delay 500 ms instead of 1500 ms; cleared after the first pass.
     */
    private boolean isFirst = true;

    @Override
    protected String getScreenName() {
        return "(ダイアログ)会員登録";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setDialogStyle(R.style.AppIntroductionDialog);
        // The height leaves out the status bar so the dialog fills only the space below it.
        this.setDialogHeight(App.WINDOW_HEIGTH - App.STATUSBAR_HEIGHT);
        this.setDialogWidth(App.WINDOW_WIDTH);
        this.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mImageBg = (ImageView) view.findViewById(R.popup.image_bg);
    	mImageAnime = (ImageView) view.findViewById(R.popup.image_anime);
    	// The slideshow starts before the view is returned; each pass checks for a null view or
    	// context, so it stops once the view is destroyed.
    	changeImage();
        mRegistBtn.setClickable(false);
        return view;
    }

    private void changeImage(){
    	// Trace with three images: pass 1 (after 500 ms) shows p1; passes 2 and 3 (1500 ms each)
    	// show p2 and p3 over the faded previous image; pass 4 finds index 3 equal to the length
    	// and takes the final branch.
    	AppAsyncTask<Integer, Void, Boolean> task = new AppAsyncTask<Integer, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Integer... params) {
		        try {
		            if(AppIntroductionPopup.this.isFirst){
		                Thread.sleep(500);
		                AppIntroductionPopup.this.isFirst = false;
		            }else{
		                Thread.sleep(1500);
		            }
		        } catch (InterruptedException e) {
		            e.printStackTrace();
		        }
		        return true;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				// onDestroyView nulls mImageAnime, so a pass that finishes after the view is gone
				// returns here and the chain ends.
				if(AppIntroductionPopup.this.mImageAnime == null || getContext() == null) {
					return;
				}
				Animation anime = AnimationUtils.loadAnimation(getContext(), R.anim.app_introduction);
					if(AppIntroductionPopup.this.mImageResIds.length > AppIntroductionPopup.this.mShowImageNum) {
				        // From the second image on, the previous image is put into the background
				        // view and faded out under the new one.
				        if(AppIntroductionPopup.this.mShowImageNum > 0){
				            AppIntroductionPopup.this.mImageBg.setImageResource(AppIntroductionPopup.this.mImageResIds[AppIntroductionPopup.this.mShowImageNum - 1]);
				            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
				            alphaAnimation.setStartOffset(-100);
				            alphaAnimation.setDuration(500);
				            alphaAnimation.setFillAfter(true);
				            AppIntroductionPopup.this.mImageBg.startAnimation(alphaAnimation);
				        }
				    	// The post-increment picks the current image and moves the index on for
				    	// the next pass.
				    	AppIntroductionPopup.this.mImageAnime.setImageResource(AppIntroductionPopup.this.mImageResIds[AppIntroductionPopup.this.mShowImageNum++]);
				    	AppIntroductionPopup.this.mImageAnime.startAnimation(anime);
				    	// Calling itself here schedules the next pass; the chain ends only through
				    	// the else branch or the null guard.
				    	changeImage();
				    }else{
				    	// Here mShowImageNum equals the length, so index mShowImageNum - 1 is the
				    	// last image, which fades out as the controls appear.
				    	AppIntroductionPopup.this.mImageAnime.setVisibility(View.GONE);
				        AppIntroductionPopup.this.mImageBg.setImageResource(AppIntroductionPopup.this.mImageResIds[AppIntroductionPopup.this.mShowImageNum - 1]);
				        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
				        alphaAnimation.setStartOffset(-100);
				        alphaAnimation.setDuration(500);
				        alphaAnimation.setFillAfter(true);
				        AppIntroductionPopup.this.mImageBg.startAnimation(alphaAnimation);
				        AppIntroductionPopup.this.mRegistloginLayout.startAnimation(anime);
				        AppIntroductionPopup.this.mRegistloginLayout.setVisibility(View.VISIBLE);
				        // One fade-in, delayed 800 ms, is shared by the info and login buttons so
				        // they appear together.
				        AlphaAnimation alphaAnimation1 = new AlphaAnimation(0, 1);
				        alphaAnimation1.setDuration(300);
				        alphaAnimation1.setStartOffset(800);
				        AppIntroductionPopup.this.mInfoBtn.setVisibility(View.VISIBLE);
				        AppIntroductionPopup.this.mInfoBtn.startAnimation(alphaAnimation1);
				        AppIntroductionPopup.this.mLogin.setVisibility(View.VISIBLE);
				        AppIntroductionPopup.this.mLogin.startAnimation(alphaAnimation1);
				        AppIntroductionPopup.this.mSnsLayout.setVisibility(View.VISIBLE);
				        // The SNS layout slides up from one of its own heights below into place,
				        // starting at 1300 ms, after the buttons have faded in.
				        TranslateAnimation translateAnimeation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
				        translateAnimeation.setStartOffset(1300);
				        translateAnimeation.setDuration(500);
				        alphaAnimation1.setFillAfter(true);
				        AppIntroductionPopup.this.mSnsLayout.startAnimation(translateAnimeation);
				    }

			}
		};
		task.run();

    }

    @Override
    public void onDestroyView() {
        // Nulling these views is what makes any pending slideshow pass stop at its null guard.
        this.mImageBg = null;
        this.mImageAnime = null;
        this.mRegistloginLayout = null;
        super.onDestroyView();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.app_introduction;
    }

	@Override
	protected void startUpCreate() {
		// Hides the keyboard and the controls while creation is in progress; the running animation
		// view is left as it is.
		Utils.hideSoftkeybord(getContext(), mNickname);
		//アニメーションは継続はするが、その他の画像は非表示
		this.mImageBg.setVisibility(View.GONE);
		this.mRegistloginLayout.setVisibility(View.GONE);
		// Clearing the attached animation first makes the hide take effect right away.
		this.mInfoBtn.setAnimation(null);
		this.mInfoBtn.setVisibility(View.GONE);
		this.mLogin.setAnimation(null);
		this.mLogin.setVisibility(View.GONE);
		this.mSnsLayout.setVisibility(View.GONE);
	}

	@Override
	protected void createFailed() {
		//アニメーションは完了し、その他の画像は復活させる
		this.mRegistloginLayout.setVisibility(View.VISIBLE);
		this.mImageBg.setVisibility(View.VISIBLE);
		this.mInfoBtn.setVisibility(View.VISIBLE);
		this.mLogin.setVisibility(View.VISIBLE);
		this.mSnsLayout.setVisibility(View.VISIBLE);
		// Besides restoring the controls, this hides mLoadingLayout, which this class does not
		// show itself.
		this.mLoadingLayout.setVisibility(View.GONE);
	}

	@Override
	protected void finishCreate() {
        // Sets each screen's guide flag to true before HostActivity is opened.
        PreferenceUtil.write(getContext(), "pre_HostActivity_showGuide", true);
        PreferenceUtil.write(getContext(), "pre_SnapFragment_showGuide", true);
        PreferenceUtil.write(getContext(), "pre_SnapArrangeFragment_showGuide", true);
		PreferenceUtil.write(getContext(), "pre_SnapPostFragment_showGuide", true);
		PreferenceUtil.write(getContext(), "pre_CameraActivity_showGuide", true);
		Intent intent = new Intent(getContext(), HostActivity.class);
		// CLEAR_TOP together with NEW_TASK opens HostActivity on top of a cleared stack; the
		// dialog is then dismissed and the host activity finished.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("isLogin", true);
		startActivity(intent);
		dismiss();
		getActivity().finish();
	}
}
