/*
 * Shows a paged carousel of recommended business items on a company profile. Each page is one
 * BusinessItemGroup from the profile's recommend list, laid out as up to two large and three small
 * thumbnails; tapping one sends an analytics event and opens the item's link in WebActivity. The
 * constructor sizes and wires the first group's slots but loads no images. setImage starts the
 * downloads through this view's own Volley RequestQueue and ImageLoader, and the prev/next buttons
 * page with changeImage. showNum is the shared page index, and the page marks and buttons follow
 * it. onDestroyView cancels requests, stops the queue and drops view references.
 */
package jp.co.dradanor.Snapeee.view.profileboard.company;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.CompanyProfileListFragment;
import jp.co.dradanor.Snapeee.bean.BusinessItem;
import jp.co.dradanor.Snapeee.bean.BusinessItemGroup;
import jp.co.dradanor.Snapeee.bean.Profile;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.Utils;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapLruCache;
import jp.co.dradanor.Snapeee.view.DLImageView;
import jp.co.dradanor.Snapeee.view.profileboard.ProfileBoardBase;

public class CompanyRecommendView extends ProfileBoardBase {
    /**
     * Index into getRecommendItems().getDataList() of the page on screen; it changes only in
     * changeImage, after the bounds check passes.
     */
    private int showNum = 0;

    /**
     * Slots 0 and 1 are the large thumbnails and 2 to 4 the small ones; this array, imageContainer
     * and imageLayoutResIds are indexed together.
     */
    private DLImageView[] imageView = new DLImageView[5];
    /**
     * Holds the Volley request for each slot so it can be cancelled before the slot is reused or
     * the view is destroyed.
     */
    private ImageLoader.ImageContainer[] imageContainer = new ImageLoader.ImageContainer[5];
    private int[] imageLayoutResIds = new int[]{
            R.company.recommendLarge1,
            R.company.recommendLarge2,
            R.company.recommendSmall1,
            R.company.recommendSmall2,
            R.company.recommendSmall3
    };

    /**
     * Page indicator marks, one per page, with three in the layout.
     */
    private ImageView[] currentMark = new ImageView[3];
    private int[] currentMarkResIds = new int[]{
            R.company.currentMark1,
            R.company.currentMark2,
            R.company.currentMark3
    };

    private RelativeLayout prevBtn, nextBtn;

    /**
     * One listener serves every slot, because each slot carries its own link URL as the tagid_url
     * tag, set in the constructor or in changeImage.
     */
    private View.OnClickListener onClickImage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GoogleAnalyticsUtil.sendEvent("gotoWebsite", "CompanyProfileListFragment_RecommendThumb", getProfile().getUserSeq(), 0L);
            String url = (String) v.getTag(R.string.tagid_url);
            WebActivity.open(getContext(), url);
        }
    };

    /**
     * The queue belongs to this view; onDestroyView cancels its requests and stops it.
     */
    private RequestQueue mRequestQueue = Volley.newRequestQueue(getActivity());
    protected ImageLoader mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());

    public CompanyRecommendView(CompanyProfileListFragment fragment, Profile profile) {
        super(fragment, profile);
        setBackgroundResource(R.color.tl_bg);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.company_recommend, null);
        addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Index 0 is read unconditionally, so the recommend list needs at least one group here.
        BusinessItemGroup group = getProfile().getRecommendItems().getDataList().get(showNum);

        // Worked example: if the usable width is 700px and 10dp is 20px, large slots are
        // (700-20)/2 = 340 wide and 255 high, and small slots are (700-40)/3 = 220 wide and 165
        // high, a 4:3 ratio.
        float width = App.WINDOW_WIDTH - getResources().getDimension(R.dimen.profile_side_margin) * 2;
        float largeImageSize = (width - Tool.dp2px(getContext(), 10)) / 2;
        float smallImageSize = (width - Tool.dp2px(getContext(), 20)) / 3;
        int i;
        // Only slots that have an entity are sized and wired, five at most; any others keep their
        // layout size.
        for (i = 0; i < group.getEntities().size() && i < 5; i++) {
            imageView[i] = (DLImageView) findViewById(imageLayoutResIds[i]);
            ViewGroup.LayoutParams imageViewLP = imageView[i].getLayoutParams();

            if (i < 2) {
                imageViewLP.height = (int) (largeImageSize * 0.75f);
                imageViewLP.width = (int) largeImageSize;
            } else {
                imageViewLP.height = (int) (smallImageSize * 0.75f);
                imageViewLP.width = (int) smallImageSize;
            }

            imageView[i].setLayoutParams(imageViewLP);

            final BusinessItem item = group.getEntities().get(i);
            imageView[i].setOnClickListener(onClickImage);
            imageView[i].setTag(R.string.tagid_url, item.getLinkUrl());
        }

        for (i = 0; i < currentMark.length; i++) {
            currentMark[i] = (ImageView) findViewById(currentMarkResIds[i]);
        }

        // With a single group the footer (marks and buttons) is hidden and prevBtn and nextBtn
        // stay null. With exactly two groups, only the third mark is removed.
        if (getProfile().getRecommendItems().getDataList().size() > 1) {
            if (getProfile().getRecommendItems().getDataList().size() == 2) {
                currentMark[2].setVisibility(View.GONE);
            }

            prevBtn = (RelativeLayout) findViewById(R.company.prevBtn);
            prevBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeImage(-1);
                }
            });
            nextBtn = (RelativeLayout) findViewById(R.company.nextBtn);
            nextBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeImage(1);
                }
            });
        } else {
            ((LinearLayout)findViewById(R.company.recommendFooter)).setVisibility(View.GONE);
        }
    }

    /**
     * changeImage(0) passes the bounds check for any non-empty list and re-binds the current page,
     * which is what starts its image downloads.
     */
    public void setImage() {
        changeImage(0);
    }

    /**
     * num is a relative step (-1, 0 or 1). Out-of-range targets are ignored: with 3 groups,
     * showNum 2 and num 1, the target 3 is not below 3, so nothing changes.
     */
    private void changeImage(int num) {
        if (!((showNum + num) > -1 && (showNum + num) < getProfile().getRecommendItems().getDataList().size())) {
            return;
        }

        // Clears the slots of the page being left (bitmap, listener and URL tag), using the old
        // showNum before it is advanced.
        BusinessItemGroup oldGroup = getProfile().getRecommendItems().getDataList().get(showNum);
        int i;
        for (i = 0; i < oldGroup.getEntities().size() && i < 5; i++) {
            imageView[i] = (DLImageView) findViewById(imageLayoutResIds[i]);
            imageView[i].recycle();
            imageView[i].setOnClickListener(null);
            imageView[i].setTag(R.string.tagid_url, null);
            final BusinessItem item = oldGroup.getEntities().get(i);
        }

        BusinessItemGroup newGroup = getProfile().getRecommendItems().getDataList().get(showNum + num);
        for (i = 0; i < newGroup.getEntities().size() && i < 5; i++) {
            imageView[i] = (DLImageView) findViewById(imageLayoutResIds[i]);
            final BusinessItem item = newGroup.getEntities().get(i);
            imageView[i].setOnClickListener(onClickImage);
            imageView[i].setTag(R.string.tagid_url, item.getLinkUrl());

            // Cancels the slot's earlier request so a late response cannot land in a slot that now
            // shows another item.
            if (imageContainer[i] != null) {
                imageContainer[i].cancelRequest();
            }
            // No request is made for an item with an empty thumbnail URL.
            if (Utils.isNotEmpty(item.getThumbImageUrl())) {
                imageContainer[i] = mImageLoader.get(item.getThumbImageUrl(), ImageLoaderUtil.getSnapImageListener(imageView[i]));
            }
        }

        // showNum moves only after both the old and the new group have been read through it.
        showNum += num;
        // All marks are reset first, so exactly one mark shows the current page.
        for (i = 0; i < currentMark.length; i++) {
            currentMark[i].setImageResource(R.drawable.position_notcurrent);
        }
        currentMark[showNum].setImageResource(R.drawable.position_currentpage);

        // The buttons exist only when there is more than one group. Example with 3 groups: on page
        // 0 only next shows, on page 1 both show, and on page 2 only prev shows.
        if (getProfile().getRecommendItems().getDataList().size() > 1) {
            prevBtn.setVisibility(View.VISIBLE);
            nextBtn.setVisibility(View.VISIBLE);
            if (showNum == 0) {
                prevBtn.setVisibility(View.INVISIBLE);
            } else if (showNum == getProfile().getRecommendItems().getDataList().size() - 1) {
                nextBtn.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        int i;

        // Requests are cancelled before the queue is stopped, so no listener fires into the views
        // released below.
        mRequestQueue.cancelAll(this);
        for (i = 0; i < imageContainer.length; i++) {
            if (imageContainer[i] != null) {
                imageContainer[i].cancelRequest();
                imageContainer[i] = null;
            }
        }
        mRequestQueue.stop();

        // Each slot that was bound is detached and recycled before its reference is dropped.
        for (i = 0; i < imageView.length; i++) {
            if (imageView[i] != null) {
                imageView[i].setOnClickListener(null);
                imageView[i].setTag(null);
                imageView[i].recycle();
                imageView[i] = null;
            }
        }
        imageView = null;

        for (i = 0; i < currentMark.length; i++) {
            currentMark[i] = null;
        }
        currentMark = null;
        imageLayoutResIds = null;
        currentMarkResIds = null;
        onClickImage = null;

        // The paging buttons only exist when there is more than one group
        if (prevBtn != null) {
            prevBtn.setOnClickListener(null);
            prevBtn.setTag(null);
            prevBtn = null;
        }
        if (nextBtn != null) {
            nextBtn.setOnClickListener(null);
            nextBtn.setTag(null);
            nextBtn = null;
        }
    }
}
