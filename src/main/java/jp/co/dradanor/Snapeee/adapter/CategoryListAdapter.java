/*
 * Lists rows that each show an optional title and up to two event banners side by side. newView
 * inflates the row and attaches a ViewHolder, whose constructor binds the views and sizes the
 * banners and titles from the window width. bindView reads that holder back from the view's tag
 * and fills it from the EventRow at the position. A click on either half reaches the listener set
 * through setOnItemClickListener as the matching Event.
 */
package jp.co.dradanor.Snapeee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.Event;
import jp.co.dradanor.Snapeee.bean.EventRow;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.Utils;
import jp.co.dradanor.Snapeee.view.FontFitTextView;

public class CategoryListAdapter extends BindableAdapter<BeanManage> {
    /**
     * May be null, in which case clicks are ignored.
     */
    private OnItemClickListener onItemClickListener;
    private Context mContext;

    public interface OnItemClickListener {
        public void onChannelClicked(Event eventObj);
    }

    public CategoryListAdapter(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Creates the row and its holder only once; the holder is stored as the view's tag so that
     * bindView can reuse it for any later position.
     */
    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        final View view = inflater.inflate(R.layout.list_party, container, false);
        ViewHolder holder = new ViewHolder(view, this.mContext);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(BeanManage item, int position, View view) {

        // Assumes the view came from newView, since its tag must be a ViewHolder.
        ViewHolder holder = (ViewHolder) view.getTag();

        // The row is fetched again by position and cast to EventRow; the item parameter is not
        // used.
        final EventRow eventRow = (EventRow) getItem(position);

        // An empty title hides the header with GONE, so it takes no space.
        if (Utils.isEmpty(eventRow.getTitle())) {
            holder.partyName.setVisibility(View.GONE);
        } else {
            holder.partyName.setVisibility(View.VISIBLE);
            holder.partyName.setText(eventRow.getTitle());
        }

        //load image for left event.

        //==============================left==================================

        if (holder.leftImageContainer != null) {
            // Cancels the banner request still pending from the item this recycled row last
            // showed, so an old image cannot overwrite the new one.
            holder.leftImageContainer.cancelRequest();
        }

        holder.leftImageContainer = this.mImageLoader.get(
                eventRow.getLeftData().getBannerUrl(),
                ImageLoaderUtil.getSnapImageListener(holder.leftImage));

        holder.leftTitle.setTextSize(16);

        // resize is only called when the title already held text, as on a reused row; otherwise
        // the text is just set.
        if (Utils.isEmpty(holder.leftTitle.getText().toString())) {
            holder.leftTitle.setText(eventRow.getLeftData().getName());
        } else {
            holder.leftTitle.setText(eventRow.getLeftData().getName());
            holder.leftTitle.resize();
        }

        // The listener is replaced on every bind and captures this row's EventRow, so a reused
        // view always reports its current event.
        holder.leftSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onChannelClicked(eventRow.getLeftData());
                }
            }
        });

        //=====================================================right========================================================
        if (eventRow.getRightData() != null) {

            // Made visible explicitly because a recycled row may have been hidden by an earlier
            // item that had no right event.
            holder.right.setVisibility(View.VISIBLE);

            if (holder.rightImageContainer != null) {
                holder.rightImageContainer.cancelRequest();
            }

            holder.rightImageContainer = this.mImageLoader.get(
                    eventRow.getRightData().getBannerUrl(),
                    ImageLoaderUtil.getSnapImageListener(holder.rightImage));

            holder.rightTitle.setTextSize(16);

            if (Utils.isEmpty(holder.rightTitle.getText().toString())) {
                holder.rightTitle.setText(eventRow.getRightData().getName());
            } else {
                holder.rightTitle.setText(eventRow.getRightData().getName());
                holder.rightTitle.resize();
            }


            holder.rightSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onChannelClicked(eventRow.getRightData());
                    }
                }
            });

        } else {
            // INVISIBLE rather than GONE, so the empty right half still takes up its space in the
            // layout.
            holder.right.setVisibility(View.INVISIBLE);
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Caches the row's bound views plus the two pending banner requests; it is built once per
     * inflated row.
     */
    static class ViewHolder {
        @InjectView(R.event.partyName)
        TextView partyName;

        //===========left=============
        @InjectView(R.event.left)
        RelativeLayout left;

        @InjectView(R.event.leftSelect)
        View leftSelect;

        @InjectView(R.event.leftImage)
        ImageView leftImage;
        ImageLoader.ImageContainer leftImageContainer;


        @InjectView(R.event.leftTitle)
        FontFitTextView leftTitle;

        //===========right===================
        @InjectView(R.event.right)
        RelativeLayout right;

        @InjectView(R.event.rightSelect)
        View rightSelect;

        @InjectView(R.event.rightImage)
        ImageView rightImage;
        ImageLoader.ImageContainer rightImageContainer;

        @InjectView(R.event.rightTitle)
        FontFitTextView rightTitle;

        public ViewHolder(final View view, final Context context) {
            ButterKnife.inject(this, view);
            // Banner height is the banner width times this fixed ratio, and the title strip is 28
            // percent of that height.
            final float imageTitleRatio = 0.7517241f;

            // Each banner gets half of the window width after subtracting 30 dp. For example, with
            // WINDOW_WIDTH 1080 and 30 dp at 90 px, width is 495 and height is about 372.1, stored
            // as 372.
            float width = (App.WINDOW_WIDTH - Tool.dp2px(context, 30)) / 2.0f;
            float height = width * imageTitleRatio;

            RelativeLayout.LayoutParams leftImageLayoutParams = (RelativeLayout.LayoutParams) leftImage.getLayoutParams();
            leftImageLayoutParams.height = (int) height;
            leftImage.setLayoutParams(leftImageLayoutParams);

            RelativeLayout.LayoutParams rightImageLayoutParams = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();
            rightImageLayoutParams.height = (int) height;
            rightImage.setLayoutParams(rightImageLayoutParams);

            // Uses the unrounded float height, so the example's title height is 372.1 times 0.28,
            // about 104.2, stored as 104.
            float textheight = height * 0.28f;

            RelativeLayout.LayoutParams leftTitleLayout = (RelativeLayout.LayoutParams) leftTitle.getLayoutParams();
            leftTitleLayout.height = (int) textheight;
            leftTitle.setLayoutParams(leftTitleLayout);

            RelativeLayout.LayoutParams rightTitleLayout = (RelativeLayout.LayoutParams) rightTitle.getLayoutParams();
            rightTitleLayout.height = (int) textheight;
            rightTitle.setLayoutParams(rightTitleLayout);

        }
    }
}
