/*
 * Shows an official account's cover image as one full-width image view whose height is derived
 * from the window width. setImage loads the profile's home URL through the ImageLoader it is given
 * and cancels any earlier load first. onDestroyView cancels the pending load and then recycles the
 * image view, so it must run only once and after construction.
 */
package jp.co.dradanor.Snapeee.view.profileboard.company;

import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.list.CompanyProfileListFragment;
import jp.co.dradanor.Snapeee.bean.Profile;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.utility.SnapUtil;
import jp.co.dradanor.Snapeee.view.DLImageView;
import jp.co.dradanor.Snapeee.view.profileboard.ProfileBoardBase;

/**
 * 公式アカウント プロフィールボード
 * カバー画像
 */
public class CompanyCoverImageView extends ProfileBoardBase {

    /** カバー大画像 */
    private DLImageView mCoverImage;
    private ImageLoader.ImageContainer mCoverImageContainer;

    public CompanyCoverImageView(CompanyProfileListFragment fragment, Profile profile) {
        super(fragment, profile);

        setBackgroundResource(R.color.tl_bg);

        // 大画像
        mCoverImage = new DLImageView(getContext());

        // 画像サイズ調整
        int imageHeight = SnapUtil.getHeight(3, App.WINDOW_WIDTH);
        // The width fills the parent, while the height is the value SnapUtil computes from
        // App.WINDOW_WIDTH, so the cover's height follows the screen width rather than the
        // downloaded image.
        LayoutParams officialImageLP = new LayoutParams(LayoutParams.FILL_PARENT, imageHeight);
        mCoverImage.setLayoutParams(officialImageLP);
        mCoverImage.setClickable(false);

        addView(mCoverImage, officialImageLP);
    }

    /**
     * 画像を設定
     */
    public void setImage(ImageLoader imageLoader) {
        // Cancelling the previous container before the new get keeps an older response from
        // landing in the image view after a later call to setImage.
        if(mCoverImageContainer != null) {
            mCoverImageContainer.cancelRequest();
        }
        mCoverImageContainer = imageLoader.get(getProfile().getUserHomeUrl()
            , ImageLoaderUtil.getSnapImageListener(mCoverImage));
    }

    /**
     * ビューが削除された時のクリーンアップ処理
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if(mCoverImageContainer != null) {
            mCoverImageContainer.cancelRequest();
            mCoverImageContainer = null;
        }

        // カバー画像
        mCoverImage.recycle();
        mCoverImage = null;
    }

}
