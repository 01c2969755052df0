/*
 * Drives the header views of an AppActivity: a home area with an optional back arrow, icon or
 * title text, and up to three image menu buttons. Setters switch what each slot shows, and each
 * menu stores its drawable id as its view tag. onClick reads that tag to open the camera, settings
 * or home screen itself, or forwards other ids to the activity's onClickMenu; home taps go to its
 * onClickHome. setMenu hides both sub menus, so sub menus must be set after it.
 */
package jp.co.dradanor.Snapeee.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.AppActivity;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.main.SettingFragment;
import jp.co.dradanor.Snapeee.utility.Tool;

/**
 * AppActivityのヘッダー部分（ホーム・タイトル・メニュー）を制御するクラス。
 * ホームやメニューのクリックはAppActivityへ通知する。
 */
public class AppActionbar implements View.OnClickListener {

	public static interface OnActionbarListener {
		public abstract void onClickHome();
		public abstract boolean dispatchKeyEvent(KeyEvent event);
		public abstract void onClickHeaderNext();
		public abstract void onCreateMenu();
	}

	Context mContext;

	AppActivity mActivity;

	LinearLayout mHeaderContent;
	RelativeLayout mHome;
	ImageView mBackArrow;
	ImageView mHomeIcon;
	TextView mHomeText;
	ImageView mMenu1;
	ImageView mMenu2;
	ImageView mMenu3;

	public AppActionbar(AppActivity activity) {
		// Any of these views may be missing from the layout, so each lookup can return null; the
		// constructor checks each one before use.
		mContext = activity.getApplicationContext();
		mActivity = activity;

		mHeaderContent = (LinearLayout) activity.findViewById(R.actionbar.content);
		mHome = (RelativeLayout) activity.findViewById(R.actionbar.home);
		mBackArrow = (ImageView) activity.findViewById(R.actionbar.backArrow);
		mHomeIcon = (ImageView) activity.findViewById(R.actionbar.homeIcon);
		mHomeText = (TextView) activity.findViewById(R.actionbar.homeText);
		mMenu1 = (ImageView) activity.findViewById(R.actionbar.menu1);
		mMenu2 = (ImageView) activity.findViewById(R.actionbar.menu2);
		mMenu3 = (ImageView) activity.findViewById(R.actionbar.menu3);

		if (mHome != null) {
			mHome.setOnClickListener(this);
		}
		// Menus start unclickable and without listeners until setMenu or a setSubMenu call gives
		// them an image and a tag.
		if (mMenu1 != null) {
			mMenu1.setClickable(false);
		}
		if (mMenu2 != null) {
			mMenu2.setClickable(false);
		}
		if (mMenu3 != null) {
			mMenu3.setClickable(false);
		}
	}

	public void setBackground(int bgResId) {
		// Below API 14 the header bitmap is tiled on both axes in code; on newer versions this
		// call does nothing. bgResId must name a bitmap drawable, or the cast fails.
		if (Build.VERSION.SDK_INT < 14) {
			if (mHeaderContent != null) {
				BitmapDrawable bg = (BitmapDrawable) mContext.getResources().getDrawable(bgResId);
				bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
				mHeaderContent.setBackgroundDrawable(bg);
			}
		}
	}

	/**
	 * Hiding the arrow also removes the home click listener, so the home area stops reporting
	 * taps.
	 */
	public void showBackArrow(boolean isShow) {
		mBackArrow.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mHome.setOnClickListener(isShow ? this : null);
	}

	public void setLogo() {
		setHomeImage(R.drawable.header_logo);
	}

	public void setHomeClickable(boolean clickable) {
		if (mHome != null) {
			mHome.setClickable(clickable);
		}
	}
	
	/**
	 * Shows an image in place of the title text.
	 */
	public void setHomeImage(int iconResId) {
		mHomeIcon.setVisibility(View.VISIBLE);
		mHomeIcon.setImageResource(iconResId);
		mHomeText.setVisibility(View.GONE);
	}
	
	public void setTitle(int titleResId) {
		setTitle(0, titleResId);
	}
	
	/**
	 * An icon id of 0 hides the icon and leaves only the text.
	 */
	public void setTitle(int iconResId, int titleResId) {
		if (iconResId != 0) {
			mHomeIcon.setVisibility(View.VISIBLE);
			mHomeIcon.setImageResource(iconResId);
		} else {
			mHomeIcon.setVisibility(View.GONE);
		}
		mHomeText.setVisibility(View.VISIBLE);
		mHomeText.setText(titleResId);
	}

	public void setTitle(String title) {
		setTitle(0, title);
	}
	
	public void setTitle(int iconResId, String title) {
		if (iconResId != 0) {
			mHomeIcon.setVisibility(View.VISIBLE);
			mHomeIcon.setImageResource(iconResId);
		} else {
			mHomeIcon.setVisibility(View.GONE);
		}
		mHomeText.setVisibility(View.VISIBLE);
		mHomeText.setText(title);
	}

	/**
	 * setMenu runs first because it hides the sub menus; setSubMenu1 then shows the settings
	 * button beside the camera.
	 */
	public void setDefaultMenu() {
		setMenu(R.drawable.header_btn_camera, true);
		setSubMenu1(R.drawable.header_btn_setting);
	}
	
	/**
	 * Check、Postの場合はStrong表示にする。
	 * 
	 * @param resId
	 */
	public void setMenu(int resId) {
		// Example: header_btn_post calls setMenu(resId, true) and gets the strong background; any
		// other id calls setMenu(resId, false).
		if (resId == R.drawable.header_btn_check || resId == R.drawable.header_btn_post) {
			setMenu(resId, true);
		} else {
			setMenu(resId, false);
		}
	}

	public void setMenu(int resId, boolean isStrong) {
		// An id of 0 changes nothing and leaves the current menus as they are.
		if (resId != 0) {
			mMenu1.setImageResource(resId);
			// The drawable id doubles as the view tag, which onClick reads to pick the action.
			mMenu1.setTag(resId);
			mMenu1.setClickable(true);
			mMenu1.setOnClickListener(this);
			if (isStrong) {
				mMenu1.setBackgroundResource(R.drawable.header_menu_strong_bg);
				// 8dp of padding on each side, converted to pixels for this device.
				int padding = Tool.dp2px(mContext, 8);
				mMenu1.setPadding(padding, padding, padding, padding);
			}

			// Setting the main menu clears both sub menus, so any setSubMenu call must come after
			// it.
			if (mMenu2 != null) {
				mMenu2.setImageDrawable(null);
				mMenu2.setOnClickListener(null);
				mMenu2.setVisibility(View.GONE);
			}
			if (mMenu3 != null) {
				mMenu3.setImageDrawable(null);
				mMenu3.setOnClickListener(null);
				mMenu3.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the second slot; like setSubMenu2, it expects that view to exist.
	 */
	public void setSubMenu1(int resId) {
		mMenu2.setVisibility(View.VISIBLE);
		mMenu2.setImageResource(resId);
		mMenu2.setTag(resId);
		mMenu2.setClickable(true);
		mMenu2.setOnClickListener(this);
	}

	public void setSubMenu2(int resId) {
		mMenu3.setVisibility(View.VISIBLE);
		mMenu3.setImageResource(resId);
		mMenu3.setTag(resId);
		mMenu3.setClickable(true);
		mMenu3.setOnClickListener(this);
	}

	public void show() {
		mHeaderContent.setVisibility(View.VISIBLE);
	}

	/**
	 * GONE rather than INVISIBLE, so the header takes no layout space.
	 */
	public void hide() {
		mHeaderContent.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// The home area is matched by identity; every other sender is a menu whose tag holds an
		// Integer drawable id.
		if (v == mHome) {
			mActivity.onClickHome();
		} else {
			int imageResId = (Integer) v.getTag();
			switch (imageResId) {
				case R.drawable.header_btn_camera: {
					Intent camera = new Intent(mContext, CameraActivity.class);
					// The application context is not an Activity, so starting an activity from it
					// needs FLAG_ACTIVITY_NEW_TASK.
					camera.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(camera);
				} break;
				case R.drawable.header_btn_setting: {
					SettingFragment setting = new SettingFragment();
					// Settings opens as a SettingFragment shown through StandardActivity.open.
					StandardActivity.open(mContext, setting);
				} break;
				case R.drawable.header_logo: {
					Intent intent = new Intent(mContext, HostActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// CLEAR_TOP with SINGLE_TOP brings an existing HostActivity forward and
					// finishes the activities above it instead of stacking a new copy.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
					mContext.startActivity(intent);
				} break;
				default:
					// Any other id, such as check or post, is left to the activity to handle.
					mActivity.onClickMenu(imageResId);
					break;
			}
		}
	}
}
