/*
 * Builds the vertical header shown above the news list, stacking three parts: a profile block for
 * the signed-in user (icon, official badge, name, and follow, follower and snap counts), a
 * centered subtitle, and an ID/password prompt that is added only when the host user has no
 * password. The counts come from profileRead, which is called at construction and again from
 * refresh(). The icon selector opens a menu to reset the icon, replace it through CameraActivity,
 * or import it from a shared SNS; each successful path ends by redrawing through setUserImage. The
 * owning fragment must pass its activity result to userIconUpdateResult and must call onResume and
 * onDestroy; after onDestroy, the null checks make late server replies do nothing.
 */
package jp.co.dradanor.Snapeee.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.ItemDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.SettingIdPassPopup;
import jp.co.dradanor.Snapeee.activity.fragment.list.AppListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.NewsMainListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.ProfileListFragment;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Profile;
import jp.co.dradanor.Snapeee.bean.User;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.BitmapUtil;
import jp.co.dradanor.Snapeee.utility.LocalImageManager;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.SnsUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapManager;

import org.json.JSONObject;

public class NewsProfileHeaderView extends LinearLayout implements View.OnClickListener {
	/** アクティビティ */
	private FragmentActivity mActivity;
	/** フラグメント */
	private NewsMainListFragment mFragment;
	/** ユーザー画像 */
	private ImageView mUserImageView;
	/**
	 * The circle-cropped bitmap currently on screen, kept so it can be recycled when it is
	 * replaced or in onDestroy.
	 */
	private Bitmap mUserImage;
	/** ユーザー画像選択 */
	private View mUserImageSelect;
	/** ユーザーレイアウト */
	private View mUserLayout;
	/** ログイン情報の入力 */
	private View mLoginInfoLayout;
	/** HTTPリクエストキュー */
	private RequestQueue mRequestQueue;

	public NewsProfileHeaderView(FragmentActivity activity, NewsMainListFragment fragment, RequestQueue queue) {
		// The view is built on the application context, while progress dialogs are shown against
		// mActivity and dialog fragments through mFragment's fragment manager.
		super(activity.getApplicationContext());

		// 取得
		mActivity = activity;
		mFragment = fragment;
		mRequestQueue = queue;

		// 縦表示
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundColor(0xffefeff4);

		// ユーザー
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		mUserLayout = inflater.inflate(R.layout.news_profile, null, false);
		mUserLayout.setOnClickListener(this);
		mUserImageView = (ImageView) mUserLayout.findViewById(R.profile.userImage);
		// The first icon comes from the local "user_icon" cache, which is the same key reread
		// after an upload or import and deleted on reset.
		setUserImage(LocalImageManager.get(getContext(), "user_icon"));
		mUserImageSelect = mUserLayout.findViewById(R.profile.userImageSelect);
		mUserImageSelect.setOnClickListener(this);

		ImageView batch = (ImageView)mUserLayout.findViewById(R.profile.batch);
		batch.setImageResource(User.getOfficialIcon(
				HostUser.USER_OFFICIAL_KBN, HostUser.IS_WAKABA_USER, HostUser.USERSEQ));

		TextView userName = (TextView) mUserLayout.findViewById(R.profile.userName);
		userName.setText(HostUser.USER_NM);
		this.addView(mUserLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The request is asynchronous, so the count TextViews keep their layout defaults until the
		// reply arrives; mUserLayout must already be inflated here because the callback looks the
		// views up in it.
		getData();

		// タイトル
		TextView subTitle = new TextView(getContext());
		subTitle.setText(R.string.switch_notice_for_you);
		subTitle.setTextSize(18);
		subTitle.setTextColor(getResources().getColor(R.color.profile_text1));
		subTitle.setGravity(Gravity.CENTER);
		this.addView(subTitle,
				new LayoutParams(LayoutParams.MATCH_PARENT, Tool.dp2px(getContext(), 40)));

		// ログイン情報の追加
		if(HostUser.IS_EMPTY_PASSWORD){
			mLoginInfoLayout = inflater.inflate(R.layout.news_profile_idpass, null, false);
			mLoginInfoLayout.findViewById(R.id.submit).setOnClickListener(this);
			this.addView(mLoginInfoLayout);
		}
	}

    private String getScreenName() {
        return "お知らせ画面のヘッダー";
    }

	/**
	 * ユーザーイメージ設定(内部用).
	 * @param userImage ユーザー画像
	 */
	private void setUserImage(Bitmap userImage){
		// onDestroy の後に届いた応答では何もしない
		if (mUserImageView == null) return;
		// ユーザーアイコン
		mUserImageView.setImageDrawable(null);

		// ユーザーアイコンの削除
		if (mUserImage != null) {
			// The ImageView's drawable is cleared before the old bitmap is recycled, so the view
			// never draws a recycled bitmap.
			mUserImage.recycle();
			mUserImage = null;
		}

		mUserImage = userImage;
		// If the crop yields null, the no-image placeholder is shown instead; the reset path
		// passes null for this.
		mUserImage = BitmapUtil.cutCircle(mUserImage);
		if (mUserImage != null) {
			mUserImageView.setImageBitmap(mUserImage);
		} else{
			mUserImageView.setImageResource(R.drawable.user_image_noimage);
		}
	}
	/**
	 * 外部から更新依頼
	 */
	public void refresh(){
		// Rereads the cached icon and fetches fresh counts, for use after changes made elsewhere.
		setUserImage(LocalImageManager.get(getContext(), "user_icon"));
		getData();
	}

	private void getData() {
		Params params = new Params();
		// Both keys are the host user, so this reads the user's own profile.
		params.put("userseq",HostUser.USERSEQ);
		params.put("target_userseq", HostUser.USERSEQ);
		new UserApi().profileRead(mRequestQueue, params, new Api.ServerReturn(){
			@Override
			public void result(int result, JSONObject jsonObj, int errorCode) {
				// Only result 0 updates the views; on any other result the previous counts stay on
				// screen.
				if(result == 0){
					// A reply that arrives after onDestroy finds mUserLayout null and is dropped.
					if(mUserLayout == null) return;

					Profile profile = Profile.newInstance(jsonObj);

					TextView followCnt = (TextView) mUserLayout.findViewById(R.profile.followCnt);
					followCnt.setText(String.valueOf(profile.getFollowCnt()));

					// フォローワー
					TextView followerCnt = (TextView) mUserLayout.findViewById(R.profile.followerCnt);
					followerCnt.setText(String.valueOf(profile.getFollowerCnt()));

					// スナップ数
					TextView snapCnt = (TextView) mUserLayout.findViewById(R.profile.snapCnt);
					snapCnt.setText(String.valueOf(profile.getSnapCnt()));

					//おすすめフォロー通知設定
					if(!HostUser.IS_WAKABA_USER && profile.getFollowCnt() < 20){
						PreferenceUtil.write(getContext(), "pre_notification_recommendFollow_enable", false);
					}else{
						PreferenceUtil.write(getContext(), "pre_notification_recommendFollow_enable", true);
					}
				}
			}
		});
	}

	/*
	 * (非 Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View view) {
		// 表示
		if (view == mUserLayout) {
			// プロフィールを開く
            AppListFragment fragment = ProfileListFragment.newInstance(HostUser.USERSEQ, HostUser.IS_BUSINESSUSER, HostUser.IS_BUSINESSTEST);
			// Opens the host user's own profile in a standard activity.
			StandardActivity.open(getContext(), fragment);
		}
		// ユーザーイメージの更新
		else if (view == mUserImageSelect) {
			// Maps a menu position to its SNS key; positions 0 and 1 are the fixed reset and
			// change entries, so SNS entries start at 2.
			HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
			ArrayList<String> menuItem = new ArrayList<String>();
			menuItem.add(getResources().getString(R.string.image_reset));
			menuItem.add(getResources().getString(R.string.image_change));

			int i = 2;
			// Each SNS whose flag is true adds one entry with "{{sns}}" replaced by its name. For
			// example, two shared SNS take positions 2 and 3, in keySet iteration order.
			for(Integer key : HostUser.SNS_SHARED.keySet()){
				if(HostUser.SNS_SHARED.get(key) == true){
					String importSns = getResources().getString(R.string.sns_import);
					String snsName = getResources().getString(SnsUtil.getSnsNameId(key));
					importSns = importSns.replace("{{sns}}", snsName);

					menuItem.add(importSns);
					map.put(i, key);
					i++;
				}
			}
			String[] menu = new String[menuItem.size()];
			for(int j = 0; j < menuItem.size(); j++){
				menu[j] = menuItem.get(j);
			}

			// ダイアログ表示
			ItemDialog dialog = ItemDialog.create(getContext(), R.string.icon_setting, menu);
			dialog.setOnItemDialogListener(new ItemDialog.OnItemDialogListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Position 0 resets and 1 opens the camera chooser; any higher position is
					// looked up in map to get the SNS key to import from.
					switch (which) {
					case 0:
						deleteUserimageTask(getContext());
						break;
					case 1:
						showCameraPopup();
						break;
					default:
						int snsId = map.get(which);
						importUserimageTask(getContext(), snsId);
					}
				}
			});
			dialog.show(mFragment.getFragmentManager(), null);
		}
		// ログイン情報の更新
		else if (view == mLoginInfoLayout.findViewById(R.id.submit)) {
			final SettingIdPassPopup setIdPassPopup = SettingIdPassPopup.newInstance(false);
			setIdPassPopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The prompt is hidden only if the popup actually set a password; cancelling
					// leaves it visible.
					if(!HostUser.IS_EMPTY_PASSWORD){
						mLoginInfoLayout.setVisibility(View.GONE);
					}
				}
			});

			setIdPassPopup.show(mFragment.getFragmentManager(), null);
		}
	}

	/**
	 * プロフィール画像削除．
	 * @param context コンテキスト
	 */
	private void deleteUserimageTask(final Context context) {
		// The dialog is dismissed first in the callback, so it closes whatever the result.
		final ProgressDialog pd = AppProgressDialog
				.show(mActivity, R.string.loading_delete);
		final Params params = new Params();
		params.put("userseq", HostUser.USERSEQ);
		params.put("image_kbn", "0");

		new UserApi().imageDelete(mRequestQueue, params,
				new Api.ServerReturn() {
					public void result(int result, JSONObject json,
							int errorCode) {
						pd.dismiss();
						// Success needs both result 0 and loginByJson accepting the returned JSON;
						// the cache entry is then removed and setUserImage(null) shows the
						// placeholder.
						if (result == 0 && HostUser.loginByJson(context, json)) { // API接続結果がOKかつ正常にログインできている場合
							LocalImageManager.delete(context, "user_icon"); // ローカルのキャッシュ画像の削除
							setUserImage(null);
						}
						else {
							AppToast.error(context).show(); // エラーメッセージを表示するだけ
						}
					}
				});
	}
	
	/**
	 * カメラを起動する　ポップアップの表示
	 */
	public void showCameraPopup(){
		// Offers exactly two choices, snapshot or gallery; which choice is made decides the
		// "start" extra below.
		ItemDialog CameraDialog =  ItemDialog.create(getContext(), 0 , null,
				new int[]{R.string.camera_start_snapshot, R.string.camera_start_gallery});
		CameraDialog.setOnItemDialogListener(new ItemDialog.OnItemDialogListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(getContext(), CameraActivity.class);
				switch (which) {
				case 0: //カメラ
                    intent.putExtra("start", 10);
					break;
				case 1: //ギャラリー
                    intent.putExtra("start", 11);
					break;
				}
                intent.putExtra("post", 1);
				intent.putExtra("trimming", 20);
                intent.putExtra("returnSize", 40);
				// Request code 10; the fragment's result is expected to reach
				// userIconUpdateResult, which checks only resultCode.
				mFragment.startActivityForResult(intent, 10);
			}
		});
		CameraDialog.show(mFragment.getFragmentManager(), "startCamera");
	}
	
	/**
	 * カメラからの結果を受けて画像アップロード
	 * @param requestCode リクエストコード
	 * @param resultCode 結果コード
	 * @param data 結果データ
	 */
	public void userIconUpdateResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
            // The new image is read from BitmapManager rather than from the result Intent.
            Bitmap newIcon = BitmapManager.getSettingImage();
			// 画像の更新の判断も必要
			if(newIcon != null){
				uploadUserimageTask(getContext(), newIcon);
			}
		}
	}

	/**
	 * プロフィール画像アップロード．
	 * @param context コンテキスト
	 * @param bmp アップロードする画像
	 */
	private void uploadUserimageTask(final Context context, Bitmap bmp) {
        // Compresses the bitmap to JPEG bytes and uploads them; bmp is recycled in finally on
        // every path, after the bytes have been produced.
        byte[] byteArr;
        try {
            Params param = new Params();
            param.put("userseq", HostUser.USERSEQ);

            byteArr = BitmapUtil.getByteArray(bmp, Bitmap.CompressFormat.JPEG);

            final ProgressDialog pd = AppProgressDialog
                    .show(mActivity, R.string.loading_setting);
            // Unlike the delete and import calls, this upload takes the context and the byte array
            // and is not given mRequestQueue.
            new UserApi().imageUpdate(context, param, byteArr, getScreenName(), new Api.ServerReturn() {
                public void result(int result, JSONObject json, int errorCode) {
                    pd.dismiss();

                    // エラーでない場合
                    if (result == 0 && HostUser.loginByJson(context, json)) {
                        // On success the icon is reread from the "user_icon" cache rather than
                        // taken from bmp, which has been recycled by then.
                        setUserImage(LocalImageManager.get(getContext(), "user_icon"));
                    } else {
                        AppToast.error(context).show(); // エラーメッセージを表示するだけ
                    }
                }
            });
        } catch (IOException e) {
            // A compression failure shows an error toast and sends no request; the progress dialog
            // is never opened because it is created only after compression.
            e.printStackTrace();
            AppToast.error(context).show();
            return;
        } finally {
            bmp.recycle();
        }
    }

	/**
	 * プロフィール画像SNS画像取り込み．
	 * @param context コンテキスト
	 * @param snsId SNS ID
	 */
	private void importUserimageTask(final Context context, final int snsId) {
		final ProgressDialog pd = AppProgressDialog.show(mActivity, R.string.loading_setting);
		Params params = new Params();
		params.put("userseq", HostUser.USERSEQ);
		// SNS ID は Integer -> String に変換
		params.put("sns_id", String.valueOf(snsId));

		new UserApi().imageImportSns(context, mRequestQueue, params, getScreenName(), new Api.ServerReturn() {
			@Override
			public void result(int result, JSONObject json, int errorCode) {
				pd.dismiss();
				if (result == 0 && HostUser.loginByJson(context, json)) { // API接続結果がOKかつ正常にログインできている場合
					setUserImage(LocalImageManager.get(getContext(), "user_icon"));
				} else {
					AppToast.error(context).show(); // エラーメッセージを表示するだけ
				}
			}
		});
	}
	
	/**
	 * Hides the ID/password prompt if a password was set while the screen was away.
	 */
	public void onResume(){
		// ログイン情報が変わっている場合の変更
		if(!HostUser.IS_EMPTY_PASSWORD && mLoginInfoLayout != null){
			mLoginInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Drops the references and listeners and recycles the icon bitmap; setUserImage and the
	 * profile callback check the nulled views, so replies after this do nothing.
	 */
	public void onDestroy(){
		// 後始末
		mActivity = null;
		mFragment = null;
		mRequestQueue = null;

		if (mUserLayout != null) {
			// ユーザー画像
			mUserLayout.setOnClickListener(null);
			mUserLayout = null;
		}
		if (mUserImageView != null) {
			mUserImageView.setOnClickListener(null);
			mUserImageView.setImageDrawable(null);
			mUserImageView = null;
		}
		if (mUserImage != null) {
			mUserImage.recycle();
			mUserImage = null;
		}
		if (mUserImageSelect != null) {
			mUserImageSelect.setOnClickListener(null);
			mUserImageSelect = null;
		}
	}
}
