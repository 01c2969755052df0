/*
 * Lists profile content whose items build their own views. getView inflates a fresh content layout
 * on every call and casts the item to IRandomViewType. It then asks the item for its view, passing
 * the shared ImageLoader, and places that view inside the content FrameLayout. clear lets each
 * item release its data before the list is emptied.
 */
package jp.co.dradanor.Snapeee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.randomlist.IRandomViewType;

public class ProfileViewListAdapter extends ArrayAdapter<BeanManage> {

    private ImageLoader _imageLoaderReference;

    public ProfileViewListAdapter(Context context, ImageLoader imageLoader) {
        super(context, R.layout.content);

        _imageLoaderReference = imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.content, null, false);
        FrameLayout mainLayout = (FrameLayout) itemView.findViewById(R.id.content);
        mainLayout.removeAllViews();

        IRandomViewType rlam = (IRandomViewType) getItem(position);
        if(rlam != null) {
            View view = rlam.getView(_imageLoaderReference);
            // An item may return a view that is still inside another row's frame. Android throws
            // when a view that already has a parent is added, so that frame is emptied first.
            FrameLayout parentView = (FrameLayout) view.getParent();
            if (parentView != null) {
                parentView.removeAllViews();
            }
            mainLayout.addView(view);
        }
        return mainLayout;
    }

    @Override
    public void clear() {
        // Items are cleared while getItem can still reach them, before super.clear empties the
        // list.
        for (int i=0; i < getCount(); i ++) {
            BeanManage item = getItem(i);
            item.clear();
        }
        super.clear();
    }
}
