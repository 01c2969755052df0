/*
 * Builds and drives the profile header shown for another user. The constructor inflates the layout
 * and binds its views, and setData then fills them from a Profile: it picks between the follow and
 * unblock controls, decides whether the self-introduction needs a read-more link, and rebuilds
 * rows of linked-service icons. Clicks from the avatar, follow, read-more, report and unblock
 * controls all come back to onClick, which opens a preview, sends a follow request, expands the
 * text, or asks for confirmation before blockCreate or blockDelete. Those two send the block
 * change through UserApi on the shared request queue and, on success, have the owning fragment
 * refresh its current tab. Every listener is attached in setData or later, and every click path
 * except read-more reads mProfile.
 */
package jp.co.dradanor.Snapeee.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.PreviewDialog;
import jp.co.dradanor.Snapeee.activity.fragment.list.ProfileListFragment;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Profile;
import jp.co.dradanor.Snapeee.bean.Result;
import jp.co.dradanor.Snapeee.bean.prototype.UserManage;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppAsyncTask;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.ApplicationCallUtil;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.json.JSONObject;

public class ProfileOtherPageHeaderView extends ProfileHeaderBaseView {
	/**
	 *  フォローされている
	 */
	private TextView mFollowMe;
	
	/**
	 * フォローボタン
	 */
	private FollowButton mFollowBtn;
	
	/**
	 * おすすめユーザーのプロフィールを表示している場合はtrue
	 */
	private boolean mIsRecommend;
	
	/**
	 * ブロック解除
	 */
	private Button mUnblockBtn;
	
	/**
	 * さらにもっと見るの親レイアウト
	 */
	private RelativeLayout mUserProfileTextParent;
	
	/**
	 * さらにもっと見るの隠し部分
	 */
	private View mUserProfileTextHide;
	
	/**
	 * もっと見るリンクのラベル
	 */
	private RelativeLayout mReadMore;
	
	/**
	 * SNSIDとアイコンの対応表
	 */
	private static final Map<Integer, Integer> SNS_ICONS = new HashMap<Integer, Integer>(){{
		// Keys are the service ids used as keys of the profile's URL map; setSnsLayout looks up
		// each key here to pick the icon drawable, and onClickSns gets the same key back through
		// the icon's tag.
		put(10, R.drawable.profile_sns_twitter_on);
		put(20, R.drawable.profile_sns_mixi_on);
		put(30, R.drawable.profile_sns_facebook_on);
		put(50, R.drawable.profile_sns_gree_on);
		put(80, R.drawable.profile_sns_ameba_on);
		put(90, R.drawable.profile_sns_renren_on);
		put(100, R.drawable.profile_sns_weibo_on);
		put(110, R.drawable.profile_sns_qzone_on);
	}};
	
	/**
	 * サービスリンクレイアウト
	 */
	private LinearLayout mSnsLayout;

	/**
	 * SNSアイコン押下時の処理
	 */
	private OnClickListener onClickSns = new OnClickListener() {
		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			int snsId = (Integer) v.getTag();
			String twitterId;
			switch (snsId) {
			case 10:
				twitterId = mProfile.getUrlList().get(snsId).replace("http://twitter.com/", "").replace("/", "");
				ApplicationCallUtil.openTwitterPage(getContext(), twitterId);
				break;
			case 30:
				ApplicationCallUtil.openFacebookPage(getContext(), mProfile.getFacebookId());
				break;
			default:
				WebActivity.open(getContext(), mProfile.getUrlList().get(snsId));
				break;
			}
		}
	};

	/**
	 * isRecommend only selects which follow request onClick sends; the other arguments go to the
	 * base header unchanged.
	 */
	public ProfileOtherPageHeaderView(ProfileListFragment fragment, RequestQueue requestQueue, ImageLoader imageLoader, UserManage user, boolean isRecommend) {
		super(fragment, requestQueue, imageLoader, user);
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent so the root can be attached at the end with explicit
		// MATCH_PARENT frame parameters.
		View view = inflater.inflate(R.layout.profile_otherpage, null, false);
		setUserBaseView(view);

		mFollowMe = (TextView) view.findViewById(R.profile.isFollowMe);
		// In this header the shared other button shows the report icon, and its clicks lead to the
		// block or unblock confirmation in onClick.
		mOtherBtn.setImageResource(R.drawable.tl_btn_icon_report);
		mFollowBtn = (FollowButton) view.findViewById(R.profile.followBtn);
		mIsRecommend = isRecommend;
		
		mUnblockBtn = (Button) view.findViewById(R.profile.blockBtn);
		mUserProfileTextParent = (RelativeLayout) view.findViewById(R.profile.userProfileTextParent);
		mUserProfileTextHide = view.findViewById(R.profile.userProfileTextHide);
		mReadMore = (RelativeLayout) view.findViewById(R.profile.readMore);
		
		mSnsLayout = (LinearLayout) view.findViewById(R.profile.snsLayout);
		
		addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.dradanor.Snapeee.view.ProfileHeaderBaseView#setData(jp.co.dradanor.Snapeee.bean.Profile)
	 */
	@Override
	public void setData(final Profile profile) {
		super.setData(profile);
		
		// Listeners are attached on each setData call rather than in the constructor, so no click
		// is handled before a profile has been supplied.
		mUserImageSelect.setOnClickListener(this);
		mOtherBtn.setOnClickListener(this);
		
		if(profile.isFollow_me()) {
			mFollowMe.setVisibility(View.VISIBLE);
		} else {
			mFollowMe.setVisibility(View.GONE);
		}
		
		// 自己紹介が無い場合は、さらにもっと見る部分を非表示にする
		if(Utils.isEmpty(profile.getMemo())) {
			// When Utils.isEmpty reports no memo, the whole section is hidden and neither the
			// deferred height check nor the read-more link is set up.
			mUserProfileTextParent.setVisibility(View.GONE);
		} else {
			mUserProfileTextParent.setVisibility(View.VISIBLE);
			// The background step does nothing. The task only defers onPostExecute to a later turn
			// on the UI thread, so the height check runs after setData has returned rather than
			// immediately after the new memo is set.
			new AppAsyncTask<Integer, Void, Void>() {
				
				/*
				 * (非 Javadoc)
				 * @see android.os.AsyncTask#doInBackground(Params[])
				 */
				@Override
				protected Void doInBackground(Integer... params) {
					return null;
				}
				
				/*
				 * (非 Javadoc)
				 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
				 */
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);

					// 自己紹介文が最大の高さに達している場合はさらにもっと見るリンクを表示する
					if(mUserProfileText.getHeight() == Tool.dp2px(getContext(), 80)) {
						// The comparison is exact: a height of 80dp, for example 240px at density
						// 3, shows the overlay and link, while any shorter text leaves them as
						// they were.
						mUserProfileTextHide.setVisibility(View.VISIBLE);
						mReadMore.setVisibility(View.VISIBLE);
						mReadMore.setOnClickListener(ProfileOtherPageHeaderView.this);
					}
				}
			}.execute();
		}
		
		// Block state decides which single action button is visible. An unblocked profile gets the
		// follow button, with the profile as its tag and its look set from isFollow. A blocked
		// profile gets only the unblock button.
		if(!profile.isBlock()) {
			mFollowBtn.setVisibility(View.VISIBLE);
			mFollowBtn.changeButton(profile.isFollow());
			mFollowBtn.setTag(profile);
			mFollowBtn.setOnClickListener(this);
			mUnblockBtn.setVisibility(View.GONE);
		} else {
			mFollowBtn.setVisibility(View.GONE);
			mUnblockBtn.setOnClickListener(this);
			mUnblockBtn.setVisibility(View.VISIBLE);
		}
		
		// Rows from an earlier setData are cleared first, because setSnsLayout only appends.
		mSnsLayout.removeAllViews();
		setSnsLayout();
	}

	/**
	 * サービスリンク部分を生成する
	 */
	private void setSnsLayout() {
		// Every icon, including the item button, is a 40dp square. Service icons get a 10dp left
		// margin, while the item button that opens the first row has none.
		final int iconBgWidth = Tool.dp2px(getContext(), 40);
		final int margin = Tool.dp2px(getContext(), 10);
		// 1行に並べられるアイコンの数
		float width = App.WINDOW_WIDTH - Tool.dp2px(getContext(), 20);
		// Icons per row, counting the margin before every icon after the first. E.g. a 1080px
		// window at density 3 gives (1080 - 60 + 30) / (120 + 30) = 7.
		int rowCnt = (int) ((width + margin) / (iconBgWidth + margin));
		
		// 所持アイテムボタン
		mHasItemBtn = new ImageView(getContext());
		// The item button is created anew on each call, so when it is added below it never still
		// has a parent from an earlier build.
		LinearLayout.LayoutParams hasItemBtnLP = new LinearLayout.LayoutParams(iconBgWidth, iconBgWidth);
		mHasItemBtn.setLayoutParams(hasItemBtnLP);
		mHasItemBtn.setImageResource(R.drawable.profile_hasitem_btn);
		mHasItemBtn.setOnClickListener(this);
		
		// UrlListはHashMap形式なので並び順は不定
		HashMap<Integer, String> map = mProfile.getUrlList();
		
		// アイテム全部出す
		// 出力は1行に収まる数ごとに新たに生成したLinearLayout内に行う
		if(map != null) {
			// Only the first row gets the item button in front of its service icons.
			boolean isFrist = true;// 1行目に所持アイテムボタンを出すためのフラグ
			Iterator<Integer> it1 = map.keySet().iterator();
			LinearLayout row;
			
			// Each pass builds one row and consumes up to rowCnt - 1 keys. With rowCnt 7 and 9
			// services, the first row shows the item button plus 6 icons and the second row shows
			// the remaining 3. A non-null but empty map runs no pass and adds nothing, not even
			// the item button.
			while(it1.hasNext()) {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				
				if(isFrist) {
					row.addView(mHasItemBtn);
					isFrist = false;
				}
				
				for(int j = 0; j < rowCnt - 1 && it1.hasNext(); j++) {
					int key = it1.next();
					// サービスアイコン
					ImageView snsIcon = new ImageView(getContext());
					LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(iconBgWidth, iconBgWidth);
					snsIcon.setLayoutParams(iconLP);
					// The margin is set after the params are handed to the view, and it still
					// applies because the view keeps that same params object.
					iconLP.setMargins(margin, 0, 0, 0);
					snsIcon.setImageResource(SNS_ICONS.get(key));
					snsIcon.setOnClickListener(onClickSns);
					// The key is stored as the tag so onClickSns can pick both the URL and any
					// special handling for this icon.
					snsIcon.setTag(key);
					
					// サービスアイコンを子ビューに
					row.addView(snsIcon);
				}
				
				mSnsLayout.addView(row);
			}
		} else {
			// SNSを登録していない場合は所持アイテムボタンのみ表示
			mSnsLayout.addView(mHasItemBtn);
		}
	}
	
	/*
	 * (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The base handler sees every click first; the branches below compare the view by identity
		// against this header's own controls.
		super.onClick(v);
		
		if(v == mUserImageSelect) {
			// 画像プレビューダイアログ生成
			PreviewDialog preview = PreviewDialog.create(mImageLoader, mProfile.getUserFullUrl(), 0);
			// Tapping the avatar previews the full-size image URL in a dialog shown through the
			// list fragment's manager.
			preview.show(mFragment.getFragmentManager(), null);
		} else if(v == mFollowBtn) {
			// mIsRecommend, fixed at construction, picks the request. The recommendation path
			// passes a different source label and, once the follow finishes, sends an analytics
			// event labelled by HostUser.IS_WAKABA_USER.
			if(mIsRecommend) {
				mFollowBtn.executeRecommend(mRequestQueue, mProfile, "プロフィールボード(おすすめユーザーの通知経由)", new FollowButton.OnFollowListener() {
					@Override
					public void onFollowFinish(boolean isFollow) {
						GoogleAnalyticsUtil.sendEvent("レコメンドフォロー", "プロフィールボード", HostUser.IS_WAKABA_USER ? "若葉" : "既存", 0L);
					}
				});
			} else {
				mFollowBtn.execute(mRequestQueue, mProfile, "プロフィールボード");
			}
		} else if(v == mReadMore) {
			// 自己紹介文の高さを自動計算にし、「さらにもっと見る」を非表示
			LinearLayout.LayoutParams layoutLP = (LinearLayout.LayoutParams) mUserProfileTextParent.getLayoutParams();
			// WRAP_CONTENT lifts the section's fixed height so the whole memo shows. The overlay
			// becomes INVISIBLE and keeps its space, while the link becomes GONE.
			layoutLP.height = LayoutParams.WRAP_CONTENT;
			mUserProfileTextParent.setLayoutParams(layoutLP);
			mUserProfileTextHide.setVisibility(View.INVISIBLE);
			mReadMore.setVisibility(View.GONE);
		} else if(v == mOtherBtn || v == mUnblockBtn) {
			// The report button and the unblock button both land here. The current block state of
			// mProfile, not which button was tapped, decides whether block or unblock is offered.
			if(!mProfile.isBlock()) {
				// ブロック処理表示
				final MainDialog blockDialog = MainDialog.create(getContext(), R.string.check, R.string.tl_report_menu_block, R.string.btn_yes, R.string.btn_no);
				blockDialog.setOnDialogListener(new MainDialog.OnDialogListener() {
					@Override
					public void onClickDialogBtn(int buttonNum) {
						// Only a dialog result of 100 sends the block request; any other value
						// does nothing here.
						if(buttonNum == 100) {
							blockCreate(getContext());
						}
					}
				});
				blockDialog.show(mFragment.getFragmentManager(), null);
			} else {
				final MainDialog unblockDialog = MainDialog.create(getContext(), 0, R.string.tl_report_menu_unblock, R.string.btn_yes, R.string.btn_no);
				unblockDialog.setOnDialogListener(new MainDialog.OnDialogListener() {
					@Override
					public void onClickDialogBtn(int buttonNum) {
						if(buttonNum == 100) {
							blockDelete(getContext());
						}
					}
				});
				unblockDialog.show(mFragment.getFragmentManager(), null);
			}
		}
	}
	
	/**
	 * ブロックを登録する
	 * @param context
	 */
	private void blockCreate(final Context context) {
		// A progress dialog covers the request, and the callback dismisses it first, whatever the
		// outcome.
		final ProgressDialog pd = AppProgressDialog.show(mActivity, R.string.loading_setting);
		
		Params apiParams = new Params();
		// The request pairs HostUser.USERSEQ with the profile's user sequence as the target.
		apiParams.put("userseq", HostUser.USERSEQ);
		apiParams.put("target_userseq", mProfile.getUserSeq());
		new UserApi().blockCreate(mRequestQueue, apiParams, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				pd.dismiss();
				
				// Success needs both a zero result code and a true value in the parsed Result. It
				// shows a confirmation and asks the fragment to refresh the tab in mCurrentTabId.
				// Either failure ends in the same generic error toast with no refresh.
				if(resultCode == 0) {
					Result result = Result.newInstance(jsonObj);
					if(result.value) {
						MainDialog.create(context, 0, R.string.tl_report_menu_block_success).show(mFragment.getFragmentManager(), null);
						
						// プロフィールをリフレッシュ
						mFragment.refresh(mCurrentTabId);
					} else {
						AppToast.error(context).show();
					}
				} else {
					AppToast.error(context).show();
				}
			}
		});
	}
	
	/**
	 * ブロックを削除する
	 * @param context
	 */
	private void blockDelete(final Context context) {
		// Mirrors blockCreate with the same parameters, progress handling and outcome checks; only
		// the UserApi call and the success message differ.
		final ProgressDialog pd = AppProgressDialog.show(mActivity, R.string.loading_setting);
		
		Params params = new Params();
		params.put("userseq", HostUser.USERSEQ);
		params.put("target_userseq", mProfile.getUserSeq());
		
		new UserApi().blockDelete(mRequestQueue, params, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				pd.dismiss();
				
				if(resultCode == 0) {
					Result result = Result.newInstance(jsonObj);
					if(result.value) {
						MainDialog.create(context, 0, R.string.tl_report_menu_unblock_success).show(mFragment.getFragmentManager(), null);
						
						// プロフィールをリフレッシュ
						mFragment.refresh(mCurrentTabId);
					} else {
						AppToast.error(context).show();
					}
				} else {
					AppToast.error(context).show();
				}
			}
		});
	}

}
