/*
 * Plays three introduction images in a row, then hands the screen over to the nickname
 * registration fragment. changeImage runs a task whose doInBackground waits (500 ms the first
 * time, 1500 ms after that), and whose onPostExecute shows the next image and then calls
 * changeImage again, forming a chain. mShowImageNum and isFirst carry the chain's progress between
 * runs. Once every image has been shown, the hosting DummyTimelineActivity is asked to replace
 * this fragment. onDestroyView nulls the views, and the guard in onPostExecute then ends the
 * chain.
 */
package jp.co.dradanor.Snapeee.activity.fragment.registlogin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.DummyTimelineActivity;
import jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment;
import jp.co.dradanor.Snapeee.utility.AppAsyncTask;

/**
 * 初回移行画面アニメーション表示クラス
 */
public class AppIntroductionFragment extends AppFragment {
    /**
     * 画面遷移対象の背景画像
     */
    private ImageView mImageBg;
    /**
     * アニメーション表示対象の画像
     */
    private ImageView mImageAnime;
    /**
     *今表示中の画像No
     */
    private int mShowImageNum = 0;
    /**
     * アニメーション表示するイメージIDの配列
     */
    private int mImageResIds[] = new int[]{R.drawable.app_introduction_p1,
            R.drawable.app_introduction_p2, R.drawable.app_introduction_p3};
    /**
     * 一枚目の画像のみ待機時間を短くする為のフラグ
     */
    private boolean isFirst = true;

    @Override
    protected String getScreenName() {
        // Fixed label handed to the base AppFragment for this screen.
        return "一番最初に表示させるイメージ画像";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.regist_app_introduction, container, false);

        mImageBg = (ImageView) view.findViewById(R.popup.image_bg);
        mImageAnime = (ImageView) view.findViewById(R.popup.image_anime);
        // Starts the image chain only after both views are found, because onPostExecute draws into
        // them.
        changeImage();
        return view;
    }

    /**
     * 非同期でiamgeを変更する
     */
    private void changeImage() {
        new AppAsyncTask<Integer, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Integer... integers) {
                try {
                    // Only the first wait is short: isFirst is cleared here, so every later run
                    // sleeps 1500 ms. The total is 500 + 1500 × 3 ms before the hand-over.
                    if (isFirst) {
                        Thread.sleep(500);
                        isFirst = false;
                    } else {
                        Thread.sleep(1500);
                    }
                } catch (InterruptedException e) {
                    // An interrupted sleep still returns true, so the next image simply appears
                    // early.
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // Ends the chain once onDestroyView has nulled the view or the fragment has no
                // context; no further changeImage call is made.
                if (mImageAnime == null || getContext() == null) {
                    return;
                }
                Animation anime = AnimationUtils.loadAnimation(getContext(), R.anim.app_introduction);

                // Trace with three ids: num 0 shows p1 with no background; num 1 puts p1 behind
                // and shows p2; num 2 puts p2 behind and shows p3; num 3 fails this test and the
                // fragment is replaced.
                if (mImageResIds.length > mShowImageNum) {
                    if (mShowImageNum > 0) {
                        // 背景アニメーション
                        mImageBg.setImageResource(mImageResIds[mShowImageNum - 1]);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                        alphaAnimation.setStartOffset(-100);
                        alphaAnimation.setDuration(500);
                        // Keeps the background at alpha 0 after the fade, so the previous image
                        // does not reappear behind the new one.
                        alphaAnimation.setFillAfter(true);
                        mImageBg.startAnimation(alphaAnimation);
                    }

                    mImageAnime.setImageResource(mImageResIds[mShowImageNum]);
                    // Advanced before the recursive call so that the next run picks the following
                    // image and index.
                    mShowImageNum++;
                    mImageAnime.startAnimation(anime);
                    changeImage();
                } else {
                    ((DummyTimelineActivity)getActivity()).replaceFragment(new RegistInputNicknameFragment());
                }
            }
        }.run();
    }

    @Override
    public void onDestroyView() {
        // Nulling mImageAnime makes the pending onPostExecute return early at its null check.
        mImageBg = null;
        mImageAnime = null;
        super.onDestroyView();
    }

}
