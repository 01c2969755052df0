/*
 * A profile-board row wrapping one CompanyOtherIntroductionView, which is built once with the
 * fragment, a request queue, a loader and the profile. Each getView call passes the current image
 * loader to setImage and returns that same view. The row has no sequence, and clear forwards to
 * the view's onDestroyView.
 */
package jp.co.dradanor.Snapeee.bean.randomlist.profileboard.company;

import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.activity.fragment.list.CompanyProfileListFragment;
import jp.co.dradanor.Snapeee.bean.Profile;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.randomlist.IRandomViewType;
import jp.co.dradanor.Snapeee.view.profileboard.company.CompanyOtherIntroductionView;

/**
 * 企業公式プロフィールボード 他人のプロフィール情報の行
 */
public class CompanyOtherIntroductionType extends BeanManage implements IRandomViewType {

    private CompanyOtherIntroductionView view;

    public CompanyOtherIntroductionType(CompanyProfileListFragment fragment, RequestQueue requestQueue, ImageLoader imageLoader, Profile profile) {
        // The request queue and loader are handed only to the view; this row keeps no other
        // reference to them.
        view = new CompanyOtherIntroductionView(fragment, requestQueue, imageLoader, profile);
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
