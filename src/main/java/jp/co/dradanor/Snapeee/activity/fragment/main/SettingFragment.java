/*
 * Builds the settings screen and routes each tapped row to another screen, a choice dialog, or an
 * action such as changing the icon or logging out. onCreateView looks up every row, registers this
 * fragment as the click listener, and hides rows that do not apply; onClick then compares the
 * tapped view against the stored fields. Icon changes go out through CameraActivity and come back
 * in onActivityResult, which uploads the image; a reset deletes it on the server instead. The
 * Volley queue follows the fragment lifecycle (created in onCreate, started in onResume, stopped
 * in onPause, cancelled in onStop), and onDestroyView clears all view references.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.ItemDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.activity.fragment.list.BlockUserListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.UserCreateFlowFragment;
import jp.co.dradanor.Snapeee.activity.sns.AuSmartLoginActivity;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.service.NotificationViewService;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.BitmapUtil;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.LocalImageManager;
import jp.co.dradanor.Snapeee.utility.PaletteUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapManager;
import jp.co.dradanor.Snapeee.view.DLImageView;

import org.json.JSONObject;

/**
 * 設定画面のフラグメントクラス .
 *
 */
public class SettingFragment extends AppFragment implements View.OnClickListener {
	
	/**
	 * Preference key in "preference_application" that the logout confirmation sets to true before
	 * the session data is cleared; it is public so other classes can read the same key.
	 */
	public static final String PRE_SETTING_LOGOUT = "pre_settingLogout";

	/**
	 * Created once in onCreate and used by deleteUserImageTask; icon uploads go through UserApi
	 * with a Context instead and do not use this queue.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * Set to null in onDestroyView, which is why the server callbacks check it before touching the
	 * image.
	 */
	private DLImageView changeIcon; 
	
	private LinearLayout findFriends; // 友だちを探す
	private LinearLayout inviteFriends;// 友だちを招待する
	private LinearLayout searchFriends;// Snapeee ユーザを探す
	private LinearLayout searchHashtags; // ハッシュタグを探す
	private LinearLayout editProfile; // プロフィールの編集
	private LinearLayout changeIconLayout; // アイコンの変更
	private LinearLayout notification;// 通知設定
	private LinearLayout setSns; // SNS登録
	private LinearLayout setLoginInfo; // IDとパスワード設定
	private LinearLayout editBlockUser;// ブロックユーザー設定
	private LinearLayout auCloud; // AU CLOUDアプリと連携
	private LinearLayout auPhotoair; // auフォトエアーアプリと連携
	private LinearLayout aboutSnapeee; // Snapeeeについて
	private LinearLayout logout; // ログアウト

	/**
	 * Request code for starting AuSmartLoginActivity from the auCloud row.
	 */
	private static final int RESULT_AU = 77;

	/**
	 * 画面名を取得.
	 * 
	 * @return 設定画面
	 */
	@Override
	protected String getScreenName() {
		return "設定画面";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here rather than in onCreateView, so the queue outlives view re-creation and is
		// only paused and resumed by onPause and onResume.
		mRequestQueue = Volley.newRequestQueue(getActivity());
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.setting, container, false);
		view.setBackgroundResource(R.color.tl_bg);

		findFriends = (LinearLayout) view.findViewById(R.setting.findFriends);
		findFriends.setOnClickListener(this);

		inviteFriends = (LinearLayout) view.findViewById(R.setting.inviteFriends);
		inviteFriends.setOnClickListener(this);

		
		searchFriends = (LinearLayout) view.findViewById(R.setting.searchFriends);
		searchFriends.setOnClickListener(this);
		
		searchHashtags = (LinearLayout) view.findViewById(R.setting.searchHashtags);
		searchHashtags.setOnClickListener(this);

		editProfile = (LinearLayout) view.findViewById(R.setting.editProfile);
		editProfile.setOnClickListener(this);

		changeIconLayout = (LinearLayout) view.findViewById(R.setting.changeIconLayout);
		changeIconLayout.setOnClickListener(this);
		changeIcon = (DLImageView) view.findViewById(R.setting.changeIcon);
		// Shows the locally stored icon if one exists, otherwise the no-image placeholder; the
		// upload and delete callbacks later replace this image in place.
		final Bitmap icon = LocalImageManager.get(getContext(), "user_icon");
		if (icon != null){
			changeIcon.setImageBitmap(icon);			
		} else {
			changeIcon.setImageResource(R.drawable.user_image_noimage_square);
		}

		setSns = (LinearLayout) view.findViewById(R.setting.setSns);
		setSns.setOnClickListener(this);

		setLoginInfo = (LinearLayout) view.findViewById(R.setting.setLoginInfo);
		// For non-Snapeee accounts the row is hidden and never gets a listener, so onClick cannot
		// receive it.
		if(!HostUser.isSnapeeeAccount()){
			setLoginInfo.setVisibility(View.GONE);
		}else{
			setLoginInfo.setOnClickListener(this);
		}
		
		notification = (LinearLayout) view.findViewById(R.setting.notification);
		notification.setOnClickListener(this);
		
		editBlockUser = (LinearLayout) view.findViewById(R.setting.editBlockUser);
		editBlockUser.setOnClickListener(this);

		TextView auTitle = (TextView) view.findViewById(R.setting.auTitle);
		auCloud = (LinearLayout) view.findViewById(R.setting.auCloud);
		auPhotoair = (LinearLayout) view.findViewById(R.setting.auPhotoair);
		// The au title and both au rows are hidden and get no click listener here, so their
		// onClick branches are not reached from this layout.
		auTitle.setVisibility(View.GONE);
		auCloud.setVisibility(View.GONE);
		auPhotoair.setVisibility(View.GONE);

		aboutSnapeee = (LinearLayout) view.findViewById(R.setting.aboutSnapeee);		
		aboutSnapeee.setOnClickListener(this);

		logout = (LinearLayout) view.findViewById(R.setting.logout);
		logout.setOnClickListener(this);

		return view;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返り値が帰ってないから何もしない
		if (resultCode != Activity.RESULT_OK) return;
		
		// Both the camera and the album choices use request code 100, so this one branch handles
		// either source; the picked image comes from BitmapManager rather than from the result
		// Intent.
		if (requestCode == 100) {
	        final Bitmap iconImage = BitmapManager.getSettingImage();
			if (iconImage != null) {
				uploadUserIconTask(getContext(), iconImage);
			}
		}
	}

	/**
	 *  ユーザーアイコンアップロード
	 */
	private void uploadUserIconTask(final Context context, Bitmap iconImage) {
		// Shows a progress dialog, sends the icon as JPEG bytes with the user's userseq, and on
		// success reloads the user from the response and redisplays the stored icon.
		final ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_setting);
		final Params param = new Params();
		param.put("userseq", HostUser.USERSEQ);

		// The bitmap is recycled in the finally block as soon as the bytes are built and
		// imageUpdate returns, whether or not that succeeded, so callers must not reuse iconImage
		// after this call.
		try {
			byte[] bitmapBytes = BitmapUtil.getByteArray(iconImage, Bitmap.CompressFormat.JPEG);
			new UserApi().imageUpdate(context, param, bitmapBytes, getScreenName(), new Api.ServerReturn() {
				@Override
				public void result(int resultCode, JSONObject jsonObj, int errorCode) {
					// Dismissed first so the dialog closes on every outcome, success or error.
					pd.dismiss();
					if (resultCode == 0) {
						// The response is applied through loginByJson; a false return is treated
						// as a failure and shows a generic error toast.
						if (HostUser.loginByJson(context, jsonObj)) {
							try {
								// Waits half a second before reading the stored icon back from
								// LocalImageManager.
								Thread.sleep(500);
							} catch (InterruptedException e) {e.printStackTrace();}
							// 画像を画面に表示
							final Bitmap icon = LocalImageManager.get(context, "user_icon");
							if (changeIcon != null) changeIcon.setImageBitmap(icon);
						} else {AppToast.error(context).show();};
					} else {AppToast.error(context, errorCode).show();}
				}
			});
		} catch (IOException e) {e.printStackTrace(); AppToast.error(context).show();} finally{iconImage.recycle();}
	}

	/**
	 * ユーザー画像削除
	 */
	private void deleteUserImageTask(final Context context) {
		// Resets the icon: after the server confirms and loginByJson accepts the response, the
		// on-screen bitmap is released, the local copy is removed and the placeholder is shown.
		final ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_delete);
		final Params params = new Params();
		params.put("userseq", HostUser.USERSEQ);
		params.put("image_kbn", "0");
		// Goes through mRequestQueue, so while the fragment is paused the queue is stopped and
		// this request waits until onResume starts it again.
		new UserApi().imageDelete(mRequestQueue, params, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				pd.dismiss();
				if (resultCode == 0) {
					if (HostUser.loginByJson(context, jsonObj)) {
						// The current bitmap is recycled before the local file is deleted and
						// before the placeholder resource replaces it.
						if (changeIcon != null) changeIcon.recycle();
						LocalImageManager.delete(context, "user_icon");
						if (changeIcon != null) changeIcon.setImageResource(R.drawable.user_image_noimage_square);
					} else {AppToast.error(context).show();};
				} else {AppToast.error(context, errorCode).show();}
			}
		});
	}

	@Override
	protected void setTitle() {
		// Uses the user ID as the action bar title only when both the action bar and a non-empty
		// ID exist; otherwise it falls back to the Settings tab name.
		if (getActionBar() != null && HostUser.USER_ID != null && HostUser.USER_ID.length() != 0) {
			getActionBar().setTitle("ID：" + HostUser.USER_ID);
		} else {
			super.setTitle(R.string.tab_name_Settings);
	    }		 
	}
	
	@Override
	protected void setMenu() {
		super.setMenu(R.drawable.header_btn_tutorial);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mRequestQueue != null) 	mRequestQueue.start();
		// Reapplies the ID title every time the screen resumes, so a changed ID shows up after
		// returning from another screen.
		if (HostUser.USER_ID != null && HostUser.USER_ID.length() != 0) {getActionBar().setTitle("ID:"+HostUser.USER_ID);} 
	}
	
	@Override
	public void onPause() {
		// Stopping the queue pauses dispatch of pending requests without discarding them; onResume
		// starts it again.
		if (mRequestQueue != null) 	mRequestQueue.stop();
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancels only the requests tagged with this fragment; queued requests with another tag
		// are left alone.
		mRequestQueue.cancelAll(this);
	}
	
	@Override
    public void onClickHeaderNext() {
		// The header button set in setMenu opens the tutorial page in WebActivity.
		WebActivity.open(getContext(), getString(R.string.url_tutorial));
	}

	
	@Override
	public void onClick(View v) {
		
		if (v == findFriends) {
			// Records an action event with the given numbers and message before opening the
			// friend-finding screen.
			NotificationViewService.actionPoint(getContext(), 70, 70,"設定＞友だちを探すに遷移した");
			// 友だちを探す
			SettingSnsFriendFragment fragment = SettingSnsFriendFragment.newInstance();
			StandardActivity.open(getContext(), fragment);
		} else if (v == inviteFriends) {
			// 友だちを招待する
			SettingInviteFriendFragment fragment = SettingInviteFriendFragment.newInstance();
			StandardActivity.open(getContext(), fragment);
		} else if (v == searchFriends) {
			// Snapeeeユーザを探す
			SearchSnapeeeUserFragment fragment = SearchSnapeeeUserFragment.newInstance();
			StandardActivity.open(getContext(), fragment);
		} else if (v == searchHashtags) {
			// ハッシュタグを探す
			SearchHashTagFragment fragment = SearchHashTagFragment.newInstance();
			StandardActivity.open(getContext(), fragment);
		} else if (v == editProfile) {
			// プロフィールの編集
			SettingEditProfileFragment  editProfile = SettingEditProfileFragment.newInstance();
			StandardActivity.open(getContext(), editProfile);
		} else if (v == changeIconLayout) {
			// Items are indexed in array order: 0 resets the icon, 1 opens the camera, 2 opens the
			// album, which matches the switch below.
			ItemDialog cameraDialog = ItemDialog.create(getContext(), 0, null,new int[] { R.string.image_reset, R.string.camera_start_snapshot, R.string.camera_start_gallery
			});
			cameraDialog.setOnItemDialogListener(new ItemDialog.OnItemDialogListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Set for every choice, including reset, before the chosen action starts.
					HostActivity.reloadFlg_profile = true;
					switch (which) {
					case 0:
						// 初期化
						deleteUserImageTask(getContext());
						break;
					case 1:
						// カメラ
						Intent intent = new Intent(getContext(),
								CameraActivity.class);
						// The camera and album intents differ only in the "start" extra (10 versus
						// 11); the other extras are identical.
						intent.putExtra("start", 10);
						intent.putExtra("post", 1);
						intent.putExtra("trimming", 20);
						intent.putExtra("returnSize", 40);
						// Started for a result so that onActivityResult receives the trimmed image
						// under request code 100.
						startActivityForResult(intent, 100);
						break;
					case 2:
						// アルバム
						Intent intent2 = new Intent(getContext(),
								CameraActivity.class);
						intent2.putExtra("start", 11);
						intent2.putExtra("post", 1);
						intent2.putExtra("trimming", 20);
						intent2.putExtra("returnSize", 40);
						startActivityForResult(intent2, 100);
						break;
					}
				}
			});
			cameraDialog.show(getFragmentManager(),"startCamera");
		} else if (v == setSns) {
			// SNS
			SettingSnsFragment snsSetting = new SettingSnsFragment();
			StandardActivity.open(getContext(), snsSetting);
		} else if (v == setLoginInfo) {
			// IDとパスワードの設定と変更
			if(HostUser.IS_EMPTY_PASSWORD) {
				// With an empty password the user goes straight to the ID and password setup
				// screen; otherwise a dialog offers ID change (item 0) or password change (item
				// 1).
				SettingLoginInfoFragment setLoginInfo = new SettingLoginInfoFragment();
				StandardActivity.open(getContext(), setLoginInfo);
			} else {
				ItemDialog dialog = ItemDialog.create(getContext(), 0, new int[] {R.string.set_account_id_change, R.string.set_account_pass_change});
				dialog.setOnItemDialogListener(new ItemDialog.OnItemDialogListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							SettingChangeLoginIdFragment changeId = new SettingChangeLoginIdFragment();
							StandardActivity.open(getContext(), changeId);
							break;
						case 1:
							SettingChangePasswordFragment changePass = new SettingChangePasswordFragment();
							StandardActivity.open(getContext(), changePass);
							break;
						}
					}
				});
				dialog.show(getFragmentManager(), null);
			}
		} else if (v == notification) {
			// 通知設定
			SettingNotificationFragment notification = new SettingNotificationFragment();
			StandardActivity.open(getContext(), notification);
			// ブロックユーザーリストページへ		
		} else if (v == editBlockUser) {
			BlockUserListFragment blockuserList = new BlockUserListFragment();
			StandardActivity.open(getContext(), blockuserList);
		} else if (v == auCloud) {
			// Opens AuSmartLoginActivity only when SNS_SETTINGS has no entry for key 70; otherwise
			// it shows an already-logged-in message.
			if (!HostUser.SNS_SETTINGS.containsKey(70)) {
				Intent intent = new Intent(getContext(), AuSmartLoginActivity.class);
				startActivityForResult(intent, RESULT_AU);
			} else {
				MainDialog.create(getContext(), 0,
						R.string.set_au_cloud_already_login).show(getFragmentManager(),null);
			}
		} else if (v == auPhotoair) {
			// AU フォトエアーアプリと連携
			launchPhotoAir();
			// Snapeeeについて
		} else if (v == aboutSnapeee) {
			AboutSnapeeeFragment aboutSnapeee = new AboutSnapeeeFragment();
			StandardActivity.open(getContext(), aboutSnapeee);

			// ログアウトする
		} else if (v == logout) {

			// IDとパスワード未設定
			if (HostUser.IS_EMPTY_PASSWORD) {
				// When no password is set, logout does not happen; the dialog only offers to open
				// the setup screen, and only button number 100 does anything.
				MainDialog notLoginInfo = MainDialog.create(getContext(), R.string.logout_before,
						R.string.set_other_logout_not_initialize, R.string.btn_setting,R.string.cancel);
				notLoginInfo.setOnDialogListener(new MainDialog.OnDialogListener() {
					@Override
					public void onClickDialogBtn(int buttonNum) {
						switch (buttonNum) {
						case 100:
							SettingLoginInfoFragment setLoginInfo = new SettingLoginInfoFragment();
							StandardActivity.open(getContext(), setLoginInfo);
							break;
						}
					}
				});
				notLoginInfo.show(getFragmentManager(), null);
			}

			// ログアウト
			else {
				// Only button number 100 runs the logout steps below; any other button just closes
				// the dialog.
				MainDialog logout = MainDialog.create(getContext(), R.string.check,R.string.logout_check, R.string.set_other_logout,R.string.cancel);
				logout.setOnDialogListener(new MainDialog.OnDialogListener() {
					@Override
					public void onClickDialogBtn(int buttonNum) {
						switch (buttonNum) {
						case 100:
							// GoogleAnalyticsにログアウトアクションを送信
							GoogleAnalyticsUtil.sendEvent("Logout","SettingFragment", "", 0L);
							// 会員登録初日かを判別
							if (UserCreateFlowFragment.isAccountCreatedDay(getContext())) {
								// Sent in addition to the plain Logout event, and only when the
								// account was created on the current day.
								GoogleAnalyticsUtil.sendEvent("会員登録初日の行動","ログアウト", "", 0L);
							}
							// ログアウトチェック
							PreferenceUtil.write(getContext(), "preference_application",
		                            PRE_SETTING_LOGOUT, true);
		                    // アット・ペイント履歴を全て削除
		                    PaletteUtil.historyAllDelete(getContext());
		                    // ユーザーアイコンと背景画像の削除
		                    LocalImageManager.deleteAll(getContext());
		                    // ログアウトして
		                    HostUser.logout(getContext());
		                    // メインタスクに戻る
		                    Intent intent = new Intent(getContext(), HostActivity.class);
		                    // CLEAR_TOP finishes any activities above an existing HostActivity in
		                    // the task, and the isLogout extra tells HostActivity that it was
		                    // reached through logout.
		                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                    intent.putExtra("isLogout", true);
		                    getContext().startActivity(intent);
							break;
						}
					}
				});
				logout.show(getFragmentManager(), "logout");
			}
		}
	}
	
	
	// Photo Air連携
	public void launchPhotoAir() {
		// Checks whether the app is installed: getApplicationInfo throws NameNotFoundException
		// when it is not, which routes to the download dialog in the catch block.
		PackageManager packageManager = getContext().getPackageManager();
		try {
			// The returned ApplicationInfo is not used; the call serves only as an installation
			// check.
			packageManager.getApplicationInfo("com.kddi.photoair", 0);
			final MainDialog openDialog = MainDialog.create(getContext(), R.string.check, R.string.set_au_photoAir_open, R.string.btn_yes, R.string.btn_no);
			openDialog.setOnDialogListener(new MainDialog.OnDialogListener() {
				@Override
				public void onClickDialogBtn(int buttonNum) {
					if (buttonNum == 100) {
						// If no launcher activity of that package is found, findPackage returns
						// null, nothing is started and the dialog stays open.
						ComponentName cname = findPackage("com.kddi.photoair");
						if (null != cname) {
							Intent intent_t = new Intent(Intent.ACTION_MAIN);
							intent_t.setComponent(cname);
							intent_t.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent_t);
							openDialog.dismiss();
						}
					}
				}
			});
			openDialog.show(getFragmentManager(), null);
		} catch (PackageManager.NameNotFoundException e1) {
			// Chooses the download message by SDK level: the plain message above FROYO, otherwise
			// the version-check message.
			int message = (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) 
					? R.string.set_au_photoAir_download
					: R.string.set_au_photoAir_download_version_check;
			final MainDialog downloadDialog = MainDialog.create(getContext(), 0, message, R.string.btn_yes, R.string.btn_no);
			downloadDialog.setOnDialogListener(new MainDialog.OnDialogListener() {
				@Override
				public void onClickDialogBtn(int buttonNum) {
					if (buttonNum == 100) {
						Uri uriaddr = Uri.parse("auonemkt://details?id=8101200000001&referer=2624");
						Intent intent_f = new Intent(Intent.ACTION_VIEW, uriaddr);
						startActivity(intent_f);
						downloadDialog.dismiss();
					}
				}
			});
			downloadDialog.show(getFragmentManager(), null);
		}
	}
	/**
	 * Queries every launcher activity and returns the component of the first one in the given
	 * package, or null when none matches.
	 */
	private ComponentName findPackage(String packageName) {
		PackageManager packageManager = getContext().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
		ComponentName name = null;
		// Stops at the first match, so a package with several launcher activities resolves to
		// whichever one queryIntentActivities lists first.
		for (ResolveInfo rinfo : list) {
			ActivityInfo ainfo = rinfo.activityInfo;
			String pname = ainfo.packageName;
			if (pname.equals(packageName)) {
				name = new ComponentName(ainfo.packageName, ainfo.name);
				break;
			}
		}
		return name;
	}
	
	
	@Override
	public void onDestroyView() {
		// Clearing changeIcon first makes late upload or delete callbacks skip their image updates
		// instead of touching a destroyed view.
		changeIcon = null;
		findFriends.setOnClickListener(null);
		findFriends.setTag(null);
		findFriends = null;
		inviteFriends.setOnClickListener(null);
		inviteFriends.setTag(null);
		inviteFriends = null;
		searchFriends.setOnClickListener(null);
		searchFriends.setTag(null);
		searchFriends = null;
		searchHashtags.setOnClickListener(null);
		searchHashtags.setTag(null);
		searchHashtags = null;
		editProfile.setOnClickListener(null);
		editProfile.setTag(null);
		editProfile = null;
		changeIconLayout.setOnClickListener(null);
		changeIconLayout.setTag(null);
		changeIconLayout = null;
		setSns.setOnClickListener(null);
		setSns.setTag(null);
		setSns = null;
		setLoginInfo.setOnClickListener(null);
		setLoginInfo.setTag(null);
		setLoginInfo = null;
		notification.setOnClickListener(null);
		notification.setTag(null);
		notification = null;
		editBlockUser.setOnClickListener(null);
		editBlockUser.setTag(null);
		editBlockUser = null;
		auCloud.setOnClickListener(null);
		auCloud.setTag(null);
		auCloud = null;
		auPhotoair.setOnClickListener(null);
		auPhotoair.setTag(null);
		auPhotoair = null;
		aboutSnapeee.setOnClickListener(null);
		aboutSnapeee.setTag(null);
		aboutSnapeee = null;
		logout.setOnClickListener(null);
		logout.setTag(null);
		logout = null;
		// The superclass is called only after every row has dropped its listener and reference.
		super.onDestroyView();
	}

	
}
