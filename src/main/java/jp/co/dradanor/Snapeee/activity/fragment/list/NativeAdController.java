/*
 * Builds and fills list rows for native ad items, which sit in a fragment's adapter as Snap
 * objects. Callers check a recycled row with viewIsCompatible before passing it to
 * getNativeAdView. When given no row, getNativeAdView inflates one and caches its child views in a
 * NativeAdViewholder tag; it rebinds the item's texts and images on every call.
 * insertNativeAdToTarget has an empty body, so the timeline gets no ads from it.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.Snap;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.utility.LinkUtil;
import jp.co.dradanor.Snapeee.utility.SnapUtil;
import jp.co.dradanor.Snapeee.view.DLImageView;

/**
 * ネイティブ広告を扱うためのクラス
 * 表示部分はここ
 */
public class NativeAdController {

    private static final String PLACEMENT_ID = "26";

    public static final int viewingEnable = 0;
    public static final int inertLocation = 1;

    public void insertNativeAdToTarget(final Context context, final TimelineListFragment targetObject) {
        // 現状は何も挿入しない
    }

    /**
     * A row is reusable only if its tag is a NativeAdViewholder; a null view, a missing tag or any
     * other tag returns false.
     */
    public boolean viewIsCompatible(View view){
        if ( view != null && view.getTag() != null && view.getTag() instanceof NativeAdViewholder ){
            return true;
        }
        return false;
    }

    public View getNativeAdView(AppListFragment targetFragment, int position, View view, ViewGroup parent){
        Snap nativeAdItem = (Snap) targetFragment.getListAdapter().getItem(position);

        if ( view == null ) {
            LayoutInflater inflater = (LayoutInflater) targetFragment.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.snap_item_nativead, null, false);

            NativeAdViewholder holder = new NativeAdViewholder();
            holder.userTextView = (TextView) view.findViewById(R.timeline.snapUserName);
            holder.userimage = (DLImageView) view.findViewById(R.timeline.snapUserImg);
            holder.mainImage = (DLImageView) view.findViewById(R.timeline.snapPhoto);
            holder.titleTextView = (TextView) view.findViewById(R.timeline.snapTitle);

            holder.userTextView.setTag(nativeAdItem);

            // Width and height are set only when the row is inflated, so a reused row keeps the
            // photo size computed from the size class of the item it was created for.
            int photoWidth = App.WINDOW_WIDTH;
            // コメントが次の時あるのでレイアウトを同一幅に
            LinearLayout.LayoutParams snapPhotoLP = (LinearLayout.LayoutParams) holder.mainImage.getLayoutParams();
            snapPhotoLP.width = photoWidth;
            snapPhotoLP.height = SnapUtil.getHeight(nativeAdItem.getSizeKbn(), photoWidth);
            holder.mainImage.setLayoutParams(snapPhotoLP);

            holder.titleTextView.setVisibility(View.VISIBLE);
            // Link handling is attached once at inflation; later calls only change the title's
            // text.
            LinkUtil.addLinks(targetFragment.getContext(), holder.titleTextView);

            view.setTag(holder);
        }

        NativeAdViewholder holder = (NativeAdViewholder) view.getTag();
        setTimelineItem(holder, nativeAdItem, view,targetFragment);

        return view;
    }

    /**
     * Both images are requested through the fragment's image loader, each with a listener from
     * ImageLoaderUtil bound to its target image view.
     */
    private void setTimelineItem(NativeAdViewholder holder, Snap snap, View item,AppListFragment targetFragment) {
        // ユーザー名
        holder.userTextView.setText(snap.getUserName());

        // ユーザのプロフィール画像
        targetFragment.getImageLoader().get(snap.getUserImageUrl(), ImageLoaderUtil.getSnapImageListener(holder.userimage));

        // メイン画像
        targetFragment.getImageLoader().get(snap.getSnapImageUrl(), ImageLoaderUtil.getSnapImageListener(holder.mainImage));

        // 画像下のテキスト
        holder.titleTextView.setText(snap.getTitle());
    }
}
