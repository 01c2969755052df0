/*
 * Builds the join section of an event page for one recommended user: avatar, official mark, name,
 * follow button and up to four snap thumbnails, drawn over a background image taken from the
 * event. The constructor inflates the layout and sizes the thumbnails squarely; setData then fills
 * every part from a Recommend. Tapping the user row opens a profile and tapping a thumbnail opens
 * that snap's timeline, both through StandardActivity. onDestroy detaches the listeners and tags
 * and clears the references.
 */
package jp.co.dradanor.Snapeee.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.CategoryListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.ProfileListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.SingleTimelineListFragment;
import jp.co.dradanor.Snapeee.bean.Event;
import jp.co.dradanor.Snapeee.bean.Recommend;
import jp.co.dradanor.Snapeee.bean.Snap;
import jp.co.dradanor.Snapeee.bean.prototype.FollowManage;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.utility.Tool;

public class EventJoinHeader extends FrameLayout implements View.OnClickListener {
	
	private View mView;
	private RelativeLayout mUserLayout;
	private DLImageView mUserImage;
	private ImageView mOfficialMark;
	private FontFitTextView mUserName;
	private FollowButton mFollowBtn;
	/**
	 * Four entries, one per thumbnail id in the constructor; onClick compares a tapped view
	 * against indices 0 to 3.
	 */
	private DLImageView[] mThumbnails;
	
	private RequestQueue mRequestQueue;
	
	public EventJoinHeader(Context context, RequestQueue requestQueue) {
		super(context);
		
		mRequestQueue = requestQueue;
		// Inflated without a parent, then added as this layout's only child at the end of the
		// constructor.
		mView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.eventjoin_header, null, false);
		
		mUserLayout = (RelativeLayout) mView.findViewById(R.userlist.userLayout);
		mUserImage = (DLImageView) mView.findViewById(R.userlist.userImage);
		mOfficialMark = (ImageView) mView.findViewById(R.userlist.officialMark);
		mUserName = (FontFitTextView) mView.findViewById(R.userlist.userName);
		
		mFollowBtn = (FollowButton) mView.findViewById(R.userlist.followBtn);
		
		int thumb_list[] = {R.userlist.thmb1, R.userlist.thmb2, R.userlist.thmb3, R.userlist.thmb4};
		
		// Side of each square thumbnail: screen width minus 16 dp, split four ways; e.g. 1080 px
		// wide with 16 dp = 48 px gives (1080 - 48) / 4 = 258 px.
		int size = (App.WINDOW_WIDTH - Tool.dp2px(getContext(), 16.0F)) / 4;
		mThumbnails = new DLImageView[thumb_list.length];
		for (int i = 0; i < thumb_list.length; i++) {
			mThumbnails[i] = (DLImageView) mView.findViewById(thumb_list[i]);
			mThumbnails[i].setLayoutParams(new LinearLayout.LayoutParams(size, size));
		}
		
		addView(mView);
	}
	
	public void setData(ImageLoader imageLoader, Recommend data, int event_kbn, String tagseq, int commdt_kbn) {
		
		// setData needs getEvent to return an event for these arguments, since its user URL is
		// read next without a check.
		Event event = CategoryListFragment.getEvent(getContext(), event_kbn, tagseq, commdt_kbn); //イベント表示データ取得
		imageLoader.get(event.getUserUrl(), getBackgroundListener(mView));
		imageLoader.get(data.getUserImageUrl(), ImageLoaderUtil.getUserImageListener(mUserImage));
		
		int officialIconResId = data.getOfficialIcon();
		if (officialIconResId != 0) {
			mOfficialMark.setVisibility(View.VISIBLE);
			mOfficialMark.setImageResource(officialIconResId);
		} else {
			mOfficialMark.setVisibility(View.INVISIBLE);
		}
		mUserLayout.setOnClickListener(this);
		// onClick reads these three tags back and unboxes the two Booleans, so they must be set
		// before any tap.
		mUserLayout.setTag(R.string.tagid_userseq, data.getUserSeq());
		mUserLayout.setTag(R.string.tagid_isBusinessUser, data.isBusinessUser());
		mUserLayout.setTag(R.string.tagid_isBusinessTest, data.isBusinessTest());
		
		mUserName.setText(data.getUserName());
		
		mFollowBtn.setOnClickListener(onClickFollowBtn);
		mFollowBtn.changeButton(data.isFollow());
		// The Recommend itself is the tag; onClickFollowBtn casts it to FollowManage.
		mFollowBtn.setTag(data);
	
		for (int i = 0; i < mThumbnails.length; i++) {
			// Slots beyond the list's size are hidden, and all four when the list is null; e.g.
			// two snaps fill slots 0 and 1 and hide 2 and 3.
			if (data.getThumList() != null && i < data.getThumList().size()) {
				mThumbnails[i].setVisibility(View.VISIBLE);
				mThumbnails[i].setOnClickListener(this);
				// The snap sequence stored here is what onClick passes to
				// SingleTimelineListFragment.
				mThumbnails[i].setTag(((Snap) data.getThumList().get(i)).getSnapSeq());
				imageLoader.get(((Snap) data.getThumList().get(i)).getThumbImageUrl(), ImageLoaderUtil.getSquareImageListener(mThumbnails[i]));
			} else {
				mThumbnails[i].setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Sets the loaded bitmap as the view's background, and the ltgrey color on an error or on a
	 * response without a bitmap.
	 */
	public static ImageLoader.ImageListener getBackgroundListener(final View view) {
		return new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (view != null) {
					view.setBackgroundResource(R.color.ltgrey);
				}
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
				if (view != null) {
					// Volley's ImageLoader can call onResponse first with a null bitmap while the
					// load is still pending, so grey fills the view until the image arrives.
					if (container.getBitmap() != null) {
						view.setBackgroundDrawable(new BitmapDrawable(container.getBitmap()));
					} else {
						view.setBackgroundResource(R.color.ltgrey);
					}
				}
			}
		};
	}
	
	private View.OnClickListener onClickFollowBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			((FollowButton)v).execute(mRequestQueue, (FollowManage)v.getTag(), "イベントページ:ピックアップスタートユーザー");
		}
	};
	
	@Override
	public void onClick(View v) {
		if (v == mUserLayout) {
			String userSeq = (String) v.getTag(R.string.tagid_userseq);
			boolean isBusinessuser = (Boolean) v.getTag(R.string.tagid_isBusinessUser);
			boolean isBusinesstest = (Boolean) v.getTag(R.string.tagid_isBusinessTest);
			Fragment fragment = ProfileListFragment.newInstance(userSeq, isBusinessuser, isBusinesstest);
			StandardActivity.open(getContext(), fragment);
		}
		
		// Checked separately from the user row; a tapped view matches at most one of the two
		// branches.
		if (v == mThumbnails[0] || v == mThumbnails[1] || v == mThumbnails[2] || v == mThumbnails[3]) {
			Fragment fragment = SingleTimelineListFragment.newInstance((String)v.getTag());
			StandardActivity.open(getContext(), fragment);
		}
	}
	
	/**
	 * Removes the listeners and tags so the child views stop holding this header and the
	 * Recommend, then nulls the fields.
	 */
	public void onDestroy() {
		mRequestQueue = null;
		mView = null;
		mUserImage = null;
		mOfficialMark = null;
		mUserName = null;
		if (mUserLayout != null) {
			mUserLayout.setOnClickListener(null);
			mUserLayout.setTag(null);
			mUserLayout = null;
		}
		if (mFollowBtn != null) {
			mFollowBtn.setOnClickListener(null);
			mFollowBtn.setTag(null);
			mFollowBtn = null;
		}
		if (mThumbnails != null) {
			for (DLImageView thumb : mThumbnails) {
				if (thumb != null) {
					thumb.setOnClickListener(null);
					thumb.setTag(null);
				}
			}
			mThumbnails = null;
		}
	}

}
