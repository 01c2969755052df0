/*
 * A profile-board row that builds its CompanyMyIntroductionView once from the fragment, a loader
 * and the profile, then returns that same view from every getView call. The row has no sequence,
 * and clear forwards to the view's onDestroyView.
 */
package jp.co.dradanor.Snapeee.bean.randomlist.profileboard.company;

import android.view.View;

import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.activity.fragment.list.CompanyProfileListFragment;
import jp.co.dradanor.Snapeee.bean.Profile;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.randomlist.IRandomViewType;
import jp.co.dradanor.Snapeee.view.profileboard.company.CompanyMyIntroductionView;

/**
 * 企業公式プロフィールボード 自分のプロフィール情報の行
 */
public class CompanyMyIntroductionType extends BeanManage implements IRandomViewType {

    private CompanyMyIntroductionView view;

    public CompanyMyIntroductionType(CompanyProfileListFragment fragment, ImageLoader imageLoader, Profile profile) {
        // The loader given here goes into the view's constructor; getView later passes its own
        // loader argument to setImage.
        view = new CompanyMyIntroductionView(fragment, imageLoader, profile);
    }

    @Override
    public View getView(ImageLoader imageLoader) {
        view.setImage(imageLoader);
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
