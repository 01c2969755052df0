/*
 * Lists users either from the official account listing or from the recommended-user search, chosen
 * by a type stored in the fragment arguments. onCreate reads the type and category, onCreateView
 * builds the request parameters, and executeApi and json2Bean pick the matching API call and
 * parser for that type. Each row, drawn by the inner adapter, shows a user icon, name, follow
 * button and up to four snap thumbnails, with a category title on the first row only. Tapping the
 * icon or name opens the profile, tapping a thumbnail opens that snap, and the follow button hands
 * the request to FollowButton.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Srch;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.OfficailUserList;
import jp.co.dradanor.Snapeee.bean.Recommend;
import jp.co.dradanor.Snapeee.bean.RecommendList;
import jp.co.dradanor.Snapeee.bean.Snap;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.bean.prototype.FollowManage;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.view.DLImageView;
import jp.co.dradanor.Snapeee.view.FollowButton;

import org.json.JSONException;
import org.json.JSONObject;

public class OfficialUserListFragment extends UserListFragment {
    private static final String OFFICIALKBN = "officialKbn";
	// リクエストの種類
    private static final String TYPE = "type";
    /**
     * Values stored under TYPE; they select the API, parser, screen name and title.
     */
    private final static int OFFICIAL_USER = 1;
    private final static int SNAPEEE_USER_SEARCH = 2;
    private int mType;
    /**
     * Kept as a string; sent as official_kbn only in official mode, but parsed in getView in both
     * modes to pick the first row's title.
     */
    private String mOfficialKbn = null;

    @Override
	protected String getScreenName() {
    	// Only official mode has a real analytics screen name; search mode reports a fixed string.
    	return mType == OFFICIAL_USER ? "イベント＞公式アカウント＞タブ「公式アカウント」" : "なし";
	}

    /** 公式ユーザーリスト生成 */
    public static OfficialUserListFragment newInstance(int officialKbn) {
    	OfficialUserListFragment fragment = new OfficialUserListFragment();
        Bundle data = new Bundle();
        data.putInt(TYPE, OFFICIAL_USER);
        // Stored as a string so it can go straight into the request parameters.
        data.putString(OFFICIALKBN, String.valueOf(officialKbn));
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * instance
     */
    public static OfficialUserListFragment newInstanceForSearch(Context context) {
    	OfficialUserListFragment fragment = new OfficialUserListFragment();
        Bundle data = new Bundle();
        data.putInt(TYPE, SNAPEEE_USER_SEARCH);
        // Search mode fixes the category at 3; official_kbn is not sent in this mode, so the value
        // only picks the first row's title.
        data.putString(OFFICIALKBN, String.valueOf(3));
        fragment.setArguments(data);
        return fragment;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments must have been set by one of the factories, because getArguments() is read
		// without a check.
		mType = getArguments().getInt(TYPE);
		mOfficialKbn = getArguments().getString(OFFICIALKBN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// init FrameBodyManage
		View view = super.onCreateView(inflater, container,
				savedInstanceState);

		// initialize API
		mApiParams = new Params();
		// Built in onCreateView, after onCreate has read mType, so the branch below sees the final
		// type.
		mApiParams.put("userseq", HostUser.USERSEQ);
		
		if(mType == OFFICIAL_USER){
			mApiParams.put("official_kbn", mOfficialKbn);
		}
		return view;
	}

	@Override
	protected ArrayAdapter<BeanManage> getAdapter() {
		// A new adapter is returned on each call.
		return new OfficialUserListAdapter(getContext(),false);
	}

	// *********
	// Api
	// *********
	@Override
	protected void executeApi(Api.ServerReturn listener) {
		if(mType == OFFICIAL_USER){
			new UserApi().readOfficial(mRequestQueue, mApiParams, listener);
		}else{
			// Any type other than OFFICIAL_USER goes to the recommend search.
			new Srch().recommend(mRequestQueue, mApiParams, listener);
		}

	}

	@Override
	protected DataList<?> json2Bean(JSONObject jsonObj) throws JSONException {
		// The parser must match the API chosen in executeApi for the same mType.
		return mType == OFFICIAL_USER ?
				OfficailUserList.newInstance(jsonObj) : RecommendList.newInstance(jsonObj);
	}

	@Override
	protected void setTitle() {
		if (mType == SNAPEEE_USER_SEARCH) {
			// Only search mode sets a title here.
			super.setTitle(R.string.set_friends_search);
		}
	}

	@Override
	protected void setMenu() {
		super.setMenu(0);
	}

	// ******* list Item *******
	private class OfficialUserListAdapter extends ArrayAdapter<BeanManage> {
		public OfficialUserListAdapter(Context context, boolean isRecommend) {
			super(context, R.layout.recommend_users_list_item);
		}

		boolean isCheck = false;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Items are cast to Recommend, so the list built by either parser must hold Recommend
			// entries.
			Recommend item = (Recommend) getItem(position);
			ViewHolder holder;
			// Views are inflated and looked up once per new row and kept in a ViewHolder on the
			// row's tag; recycled rows go straight to binding.
			if (convertView == null) {

				// row取得
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.recommend_users_list_item, null);
				holder = new ViewHolder();
				// compose
				holder.userIconImage = (DLImageView) convertView.findViewById(R.recommeduser.user_icon);
				holder.userName = (TextView) convertView.findViewById(R.recommeduser.tv_username);
				holder.followBtn = (FollowButton) convertView.findViewById(R.recommeduser.followBtn);
				// The follow listener is attached once per row, because it reads the current item
				// from the button's tag at click time.
				holder.followBtn.setOnClickListener(onClickFollowBtn);

				// イメージサイズ setting
				int[] thmb_list = { R.recommeduser.thmb1,
						R.recommeduser.thmb2,
						R.recommeduser.thmb3,
						R.recommeduser.thmb4 };

				holder.lltitle = (LinearLayout)convertView.findViewById(R.recommeduser.ll_title);
				holder.txtTitle = (TextView)convertView.findViewById(R.recommeduser.txt_title);
				holder.lay_line1 = (LinearLayout) convertView.findViewById(R.recommeduser.lay_line1);
				holder.lay_line2 = (LinearLayout) convertView.findViewById(R.recommeduser.lay_line2);

				// 画面幅から余白を引いて4等分
				int size = (App.WINDOW_WIDTH - Tool.dp2px(getContext(), 16)) / 4;
				for (int i = 0; i < thmb_list.length; i++) {
					holder.thumImgAry[i] = (DLImageView) convertView.findViewById(thmb_list[i]);
					holder.thumImgAry[i].setLayoutParams(new LinearLayout.LayoutParams(size, size));
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// ユーザーアイコン
			holder.userIconImage.setOnClickListener(onClickUser);
			// Row data rides on view tags keyed by string resource ids; onClickUser reads these
			// three back, so all of them are set on every bind.
			holder.userIconImage.setTag(R.string.tagid_userseq, item.getUserSeq());
			holder.userIconImage.setTag(R.string.tagid_isBusinessUser, item.isBusinessUser());
			holder.userIconImage.setTag(R.string.tagid_isBusinessTest, item.isBusinessTest());
			// A recycled row may still have a pending icon request for its previous user;
			// cancelling it keeps that old image from landing in this row.
			if (holder.userImageContainer != null) {
				holder.userImageContainer.cancelRequest();
			}
			holder.userImageContainer = mImageLoader.get(item.getUserImageUrl(), ImageLoaderUtil.getUserImageListener(holder.userIconImage));

			// ユーザー名
			holder.userName.setOnClickListener(onClickUser);
			holder.userName.setTag(R.string.tagid_userseq, item.getUserSeq());
			holder.userName.setTag(R.string.tagid_isBusinessUser, item.isBusinessUser());
			holder.userName.setTag(R.string.tagid_isBusinessTest, item.isBusinessTest());

			// イメージ
			ArrayList<Snap> thumbList = item.getThumList();
			final int limit = holder.thumImgAry.length;
			if (thumbList != null) {
				// Listeners and snap tags go only on the first four thumbnails; the break at index
				// limit - 1 stops before the four-slot array would overflow for users with more
				// snaps.
				for (int i = 0; i < thumbList.size(); i++) {
					Snap data = thumbList.get(i);
					holder.thumImgAry[i].setOnClickListener(onClickSnap);
					holder.thumImgAry[i].setTag(R.string.tagid_snapseq, data.getSnapSeq());
					if (i == limit - 1) {
						break;
					}
				}
			}
			// The title strip shows only on the first row; its text comes from the category, with
			// 3 and 4 mapping to the same string.
			if(position == 0){
				holder.lltitle.setVisibility(View.VISIBLE);
				int titleId = 0;
				int officialKbn = Integer.parseInt(mOfficialKbn);
				switch (officialKbn) {
				case 1 :
					titleId = R.string.lets_follow_company;
					break;
				case 2 :
					titleId = R.string.lets_follow_talentuser;
					break;
				case 3 :
					titleId = R.string.lets_follow_poplaruser;
					break;
				case 4 :
					titleId = R.string.lets_follow_poplaruser;
					break;
				}
				holder.txtTitle.setText(titleId);
			}else{
				holder.lltitle.setVisibility(View.GONE);
			}
			holder.lay_line1.setVisibility(View.VISIBLE);
			holder.lay_line2.setVisibility(View.VISIBLE);

			// Fill content
			for (int i = 0; i < holder.thumImgAry.length; i++) {
				// 存在チェック
				if (thumbList != null && i < thumbList.size()) {
					// Slots beyond the user's snaps are hidden, so a user with two snaps shows
					// slots 0 and 1 and hides 2 and 3.
					holder.thumImgAry[i].setVisibility(View.VISIBLE);
					// ロード
					if (null != holder.snapImageContainer[i]) {
						// As with the icon, the slot's previous request is cancelled before the
						// view is reused for this item's thumbnail.
						holder.snapImageContainer[i].cancelRequest();
					}
					holder.snapImageContainer[i] = mImageLoader.get(item.getThumList().get(i).getThumbImageUrl(), ImageLoaderUtil.getSnapImageListener(holder.thumImgAry[i]));
				} else {
					holder.thumImgAry[i].setVisibility(View.GONE);
				}
			}
			// ユーザーアイコン表示
			holder.userIconImage.setVisibility(View.VISIBLE);
			holder.userName.setVisibility(View.VISIBLE);
			holder.followBtn.setVisibility(View.VISIBLE);
			holder.followBtn.changeButton(item.isFollow());
			// The item itself is the tag, read back as FollowManage by onClickFollowBtn.
			holder.followBtn.setTag(item);
			// ユーザー名前
			String username = item.getUserName();
			holder.userName.setText(username);
			return convertView;
		}

		/**
		 * クリアする。
		 */
		@Override
		public void clear() {
			// Each item's own clear runs before the adapter drops them, and the snap and user
			// click listeners are nulled too.
			for (int i = 0; i < this.getCount(); i++) {
				this.getItem(i).clear();
			}

			onClickSnap = null;
			onClickUser = null;
			super.clear();
		}

		/**
		 * ViewHolder
		 */
		private class ViewHolder {
			public DLImageView userIconImage;
			public TextView userName; // ユーザー名
			public FollowButton followBtn;

			/**
			 * Four slots, matching thmb_list and the thumbnail loops; snapImageContainer holds one
			 * pending image request per slot.
			 */
			DLImageView[] thumImgAry = new DLImageView[4];
			LinearLayout lay_line1;
			LinearLayout lay_line2;
			LinearLayout lltitle;
			TextView txtTitle;

			ImageLoader.ImageContainer userImageContainer;
			ImageLoader.ImageContainer[] snapImageContainer = new ImageLoader.ImageContainer[4];
		}

		private View.OnClickListener onClickUser = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads back the values getView bound to this row's icon or name.
				String userseq = (String) v.getTag(R.string.tagid_userseq);
				boolean isBusinessuser = (Boolean) v.getTag(R.string.tagid_isBusinessUser);
				boolean isBusinesstest = (Boolean) v.getTag(R.string.tagid_isBusinessTest);
				Fragment fragment = ProfileListFragment.newInstance(userseq, isBusinessuser, isBusinesstest);
				StandardActivity.open(getContext(), fragment);
			}
		};

		private View.OnClickListener onClickSnap = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the snap whose sequence getView stored on the tapped thumbnail.
				Fragment fragment = SingleTimelineListFragment.newInstance((String) v.getTag(R.string.tagid_snapseq));
				StandardActivity.open(getContext(), fragment);
			}
		};

		/**
		 * FollowButton sends the follow request itself, using the item from its tag and the
		 * current screen name.
		 */
		private View.OnClickListener onClickFollowBtn = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FollowButton) v).execute(mRequestQueue, (FollowManage) v.getTag(), getScreenName());
			}
		};
	}
}
