/*
 * A spacer row: an empty View built once, filled with a background colour and given a full-width
 * height from a dimension resource. getView returns that view and ignores the image loader.
 */
package jp.co.dradanor.Snapeee.bean.randomlist.profileboard.company;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.randomlist.IRandomViewType;

/**
 * 企業公式プロフィールボード おすすめが無い場合にプロフィールとアイテムグループの間に入れる区切りの行
 */
public class CompanySubtitleType extends BeanManage implements IRandomViewType {

    private View view;

    public CompanySubtitleType(Context context) {
        view = new View(context);
        view.setBackgroundResource(R.color.tl_bg);
        // getDimension returns pixels as a float, and the cast truncates it, so 16.5 becomes 16.
        int height = (int) context.getResources().getDimension(R.dimen.profile_side_margin);
        // Plain ViewGroup.LayoutParams are set so the list can size the spacer with MATCH_PARENT
        // width and the fixed height.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    @Override
    public View getView(ImageLoader imageLoader) {
        return view;
    }

    @Override
    public String getSeq() {
        return null;
    }

    @Override
    public void setSeq(String seq) {
    }
}
