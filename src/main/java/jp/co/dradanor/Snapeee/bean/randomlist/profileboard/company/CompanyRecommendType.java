/*
 * A profile-board row that builds one CompanyRecommendView in the constructor and returns that
 * same view from every getView call. Unlike the sibling rows, getView calls setImage without
 * arguments, so the loader passed in is not used. The row has no sequence, and clear forwards to
 * the view's onDestroyView.
 */
package jp.co.dradanor.Snapeee.bean.randomlist.profileboard.company;

import android.view.View;

import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.activity.fragment.list.CompanyProfileListFragment;
import jp.co.dradanor.Snapeee.bean.Profile;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.randomlist.IRandomViewType;
import jp.co.dradanor.Snapeee.view.profileboard.company.CompanyRecommendView;

/**
 * 企業公式プロフィールボード おすすめの行
 */
public class CompanyRecommendType extends BeanManage implements IRandomViewType {

    private CompanyRecommendView view;

    public CompanyRecommendType(CompanyProfileListFragment fragment, Profile profile) {
        view = new CompanyRecommendView(fragment, profile);
    }

    /**
     * おすすめビューは自前のImageLoaderで読み込む
     */
    @Override
    public View getView(ImageLoader imageLoader) {
        // The imageLoader parameter is not passed on here.
        view.setImage();
        return view;
    }

    @Override
    public String getSeq() {
        // No sequence for this row kind; setSeq ignores its argument.
        return null;
    }

    @Override
    public void setSeq(String seq) {
    }

    @Override
    public void clear() {
        // Tears down the single view held by this row.
        view.onDestroyView();
    }
}
