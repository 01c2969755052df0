/*
 * A profile-board row that creates its CompanyCoverImageView once, in the constructor. Each
 * getView call hands the current image loader to that view and returns the same instance. The row
 * has no sequence, and clear passes teardown on to the view's onDestroyView.
 */
package jp.co.dradanor.Snapeee.bean.randomlist.profileboard.company;

import android.view.View;

import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.activity.fragment.list.CompanyProfileListFragment;
import jp.co.dradanor.Snapeee.bean.Profile;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.randomlist.IRandomViewType;
import jp.co.dradanor.Snapeee.view.profileboard.company.CompanyCoverImageView;

/**
 * 企業公式プロフィールボード カバー画像の行
 */
public class CompanyCoverImageType extends BeanManage implements IRandomViewType {

    private CompanyCoverImageView view;

    public CompanyCoverImageType(CompanyProfileListFragment fragment, Profile profile) {
        // One view per row object; it is reused for every getView call rather than rebuilt.
        view = new CompanyCoverImageView(fragment, profile);
    }

    @Override
    public View getView(ImageLoader imageLoader) {
        view.setImage(imageLoader);
        return view;
    }

    @Override
    public String getSeq() {
        // This row kind carries no sequence, and setSeq ignores its argument.
        return null;
    }

    @Override
    public void setSeq(String seq) {
    }

    @Override
    public void clear() {
        // Releases the view's resources; getView should not be called after this.
        view.onDestroyView();
    }
}
