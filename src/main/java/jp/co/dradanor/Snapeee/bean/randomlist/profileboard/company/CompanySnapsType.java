/*
 * A profile-board row that builds one CompanySnapsView from a BusinessItemGroup and the profile.
 * Each getView call passes the current image loader to setImage and returns that same view. The
 * row has no sequence, and clear forwards to the view's onDestroyView.
 */
package jp.co.dradanor.Snapeee.bean.randomlist.profileboard.company;

import android.view.View;

import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.activity.fragment.list.CompanyProfileListFragment;
import jp.co.dradanor.Snapeee.bean.BusinessItemGroup;
import jp.co.dradanor.Snapeee.bean.Profile;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.randomlist.IRandomViewType;
import jp.co.dradanor.Snapeee.view.profileboard.company.CompanySnapsView;

/**
 * 企業公式プロフィールボード アイテムグループ（最大3枚）の行
 */
public class CompanySnapsType extends BeanManage implements IRandomViewType {

    private CompanySnapsView view;

    public CompanySnapsType(CompanyProfileListFragment fragment, BusinessItemGroup itemGroup, Profile profile) {
        // The item group is given only to the view, which decides what is shown from it.
        view = new CompanySnapsView(fragment, itemGroup, profile);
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
