/*
 * Shows one BusinessItemGroup of a company profile as a title row, with the genre name and snap
 * count, and up to three square thumbnails. Thumbnail taps send an analytics event and open the
 * item's link in WebActivity, and a title tap opens ProductIntroductionHostActivity for the group.
 * The constructor sizes and binds the slots. Images come later through setImage, using an
 * ImageLoader the caller supplies. onDestroyView detaches listeners, recycles the image views and
 * drops references.
 */
package jp.co.dradanor.Snapeee.view.profileboard.company;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.ProductIntroductionHostActivity;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.CompanyProfileListFragment;
import jp.co.dradanor.Snapeee.bean.BusinessItem;
import jp.co.dradanor.Snapeee.bean.BusinessItemGroup;
import jp.co.dradanor.Snapeee.bean.Profile;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.view.DLImageView;
import jp.co.dradanor.Snapeee.view.profileboard.ProfileBoardBase;

public class CompanySnapsView extends ProfileBoardBase implements View.OnClickListener {
    private BusinessItemGroup itemGroup;

    /**
     * Three fixed slots, matched by index with imageContainer and imageLayoutResId.
     */
    private DLImageView[] imageView = new DLImageView[3];
    private ImageLoader.ImageContainer[] imageContainer = new ImageLoader.ImageContainer[3];
    private int[] imageLayoutResId = new int[]{
            R.company.snapView1,
            R.company.snapView2,
            R.company.snapView3
    };

    private LinearLayout titleLayout;
    /**
     * Reads the link URL that the constructor stored on the tapped slot as its tagid_url tag.
     */
    private OnClickListener onClickImage = new OnClickListener() {
        @Override
        public void onClick(View v) {
            GoogleAnalyticsUtil.sendEvent("gotoWebsite", "CompanyProfileListFragment_thumb", getProfile().getUserSeq(), 0L);
            String url = (String) v.getTag(R.string.tagid_url);
            WebActivity.open(getContext(), url);
        }
    };

    public CompanySnapsView(CompanyProfileListFragment fragment, BusinessItemGroup itemGroup, Profile profile) {
        super(fragment, profile);
        this.itemGroup = itemGroup;

        setBackgroundResource(R.color.tl_bg);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.company_snaps, null);
        addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


        titleLayout = (LinearLayout) view.findViewById(R.company.titleLayout);
        titleLayout.setOnClickListener(this);
        // When the group is not marked as a title the row is hidden, but its click listener stays
        // set.
        if (!(itemGroup.isTitle())) {
            titleLayout.setVisibility(View.GONE);
        }
        TextView genreName = (TextView) view.findViewById(R.company.genreName);
        genreName.setText(itemGroup.getTitle());
        TextView genreCnt = (TextView) view.findViewById(R.company.genreCnt);
        genreCnt.setText(String.valueOf(itemGroup.getSnapCnt()));

        // Three squares share the row with two 10dp gaps. Example: a usable width of 700px with
        // 10dp equal to 20px gives (700-40)/3 = 220px per side.
        float imageViewSize = (App.WINDOW_WIDTH - getResources().getDimension(R.dimen.profile_side_margin) * 2 - Tool.dp2px(getContext(), 20)) / 3;
        for (int i = 0; i < imageView.length; i++) {
            imageView[i] = (DLImageView) findViewById(imageLayoutResId[i]);

            ViewGroup.LayoutParams imageViewLP = imageView[i].getLayoutParams();
            imageViewLP.height = (int) imageViewSize;
            imageViewLP.width = (int) imageViewSize;
            imageView[i].setLayoutParams(imageViewLP);
            // Slots past the group's entity count are set to GONE, so a group with one or two
            // items shows no empty squares.
            if (i < itemGroup.getEntities().size()) {
                imageView[i].setVisibility(View.VISIBLE);
                final BusinessItem item = itemGroup.getEntities().get(i);
                imageView[i].setTag(R.string.tagid_url, item.getLinkUrl());
                imageView[i].setOnClickListener(onClickImage);
            } else {
                imageView[i].setVisibility(View.GONE);
            }
        }
    }

    public BusinessItemGroup getItemGroup() {
        return itemGroup;
    }

    /**
     * The loop stops at whichever is smaller, the entity count or the three slots. Each slot's
     * previous request is cancelled before a new one replaces it.
     */
    public void setImage(ImageLoader imageLoader) {
        for (int i = 0; i < itemGroup.getEntities().size() && i < imageView.length; i++) {
            final BusinessItem item = itemGroup.getEntities().get(i);

            if (imageContainer[i] != null) {
                imageContainer[i].cancelRequest();
            }
            imageContainer[i] = imageLoader.get(item.getThumbImageUrl(), ImageLoaderUtil.getSquareImageListener(imageView[i]));
        }
    }

    @Override
    public void onClick(View v) {
        // This view listens only on titleLayout; thumbnail taps go to onClickImage instead.
        if (v == titleLayout) {
            ProductIntroductionHostActivity.open(getContext(), getProfile().getUserSeq(), getProfile().getUserImageUrl(), itemGroup.getItemGroupId());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        itemGroup = null;
        imageLayoutResId = null;
        onClickImage = null;

        // Every slot found in the constructor is non-null here, so all three are detached and
        // recycled, whether they were visible or not.
        for (int i = 0; i < imageView.length; i++) {
            if (imageView[i] != null) {
                imageView[i].setOnClickListener(null);
                imageView[i].setTag(null);
                imageView[i].recycle();
                imageView[i] = null;
            }
        }
        imageView = null;

        titleLayout.setOnClickListener(null);
        titleLayout.setTag(null);
        titleLayout = null;
    }
}
