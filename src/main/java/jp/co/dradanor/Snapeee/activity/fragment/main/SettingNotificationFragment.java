/*
 * Shows the user's news and push notification switches, lets them be toggled, and posts all seven
 * choices to the server. onCreateView fills each checkbox from the static HostUser flags and reads
 * a stored flag that hides or shows the four push rows. Saving runs from the header check button
 * or the "save" answer in the unsaved-changes dialog; on success the hosting activity is finished.
 * Back and home first compare the on-screen state with HostUser and the stored flag, and leave
 * directly only when nothing differs. The Volley queue created in onCreate is started in onResume,
 * stopped in onPause and has this fragment's requests cancelled in onStop.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

import org.json.JSONObject;

public class SettingNotificationFragment extends AppFragment implements
		View.OnClickListener {
	/**
	 * Preference key under which connectServer stores the Snapeee push checkbox state on every
	 * save attempt.
	 */
	public static final String PRE_NOTIFICATION_SNAPEEE = "pre_notificationSnapeee";

	private RequestQueue mRequestQueue;

	private RelativeLayout news_followedLayout;
	private CheckBox news_followedCheckbox;
	private RelativeLayout news_reccomendedLayout;
	private CheckBox news_reccomendedCheckbox;
	private RelativeLayout news_commentedLayout;
	private CheckBox news_commentedCheckbox;
	private ImageView push_common;
	private RelativeLayout push_SnapeeeLayout;
	private CheckBox push_SnapeeeCheckbox;
	private RelativeLayout push_followedLayout;
	private CheckBox push_followedCheckbox;
	private RelativeLayout push_reccomendedLayout;
	private CheckBox push_reccomendedCheckbox;
	private RelativeLayout push_commentedLayout;
	private CheckBox push_commentedCheckbox;

	public SettingNotificationFragment() {
	}

	/**
	 * True means push notifications are switched off as a whole and the four push rows are hidden;
	 * setPushView replaces this default with the stored value before the user can tap anything.
	 */
	boolean isStop = true;

	@Override
	protected String getScreenName() {
		return "通知の設定画面";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRequestQueue = Volley.newRequestQueue(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.setting_notification, container,
				false);
		view.setBackgroundResource(R.color.tl_bg);
		setNewsView(view);
		setPushView(view);
		return view;

	}

	/**
	 * Binds the three news rows: each checkbox starts from its HostUser flag, and each row layout
	 * gets this fragment as click listener.
	 */
	private void setNewsView(View v) {
		news_followedLayout = (RelativeLayout) v
				.findViewById(R.setting.notificationNewsFollowedLayout);
		news_followedCheckbox = (CheckBox) v
				.findViewById(R.setting.notificationNewsFollowedCheckbox);
		if (HostUser.IS_NEWS_FOLLOWER) {
			news_followedCheckbox.setChecked(true);
		} else {
			news_followedCheckbox.setChecked(false);
		}
		news_followedLayout.setOnClickListener(this);
		news_followedLayout.setTag(news_followedCheckbox);

		news_reccomendedLayout = (RelativeLayout) v
				.findViewById(R.setting.notificationNewsReccomendedLayout);
		news_reccomendedCheckbox = (CheckBox) v
				.findViewById(R.setting.notificationNewsReccomendedCheckbox);
		if (HostUser.IS_NEWS_RECOMEND) {
			news_reccomendedCheckbox.setChecked(true);
		} else {
			news_reccomendedCheckbox.setChecked(false);
		}
		news_reccomendedLayout.setOnClickListener(this);
		news_reccomendedLayout.setTag(news_reccomendedCheckbox);

		news_commentedLayout = (RelativeLayout) v
				.findViewById(R.setting.notificationNewsCommentedLayout);
		news_commentedCheckbox = (CheckBox) v
				.findViewById(R.setting.notificationNewsCommentedCheckbox);
		if (HostUser.IS_NEWS_COMMENT) {
			news_commentedCheckbox.setChecked(true);
		} else {
			news_commentedCheckbox.setChecked(false);
		}
		news_commentedLayout.setOnClickListener(this);
		news_commentedLayout.setTag(news_commentedCheckbox);
	}

	/**
	 * Binds the master push icon and the four push rows the same way; the layouts must be assigned
	 * before changePushCommon runs at the end, because it changes their visibility.
	 */
	private void setPushView(View v) {
		push_common = (ImageView) v
				.findViewById(R.setting.notificationPushCommon);
		push_common.setOnClickListener(this);

		push_SnapeeeCheckbox = (CheckBox) v
				.findViewById(R.setting.notificationPushSnapeeeCheckbox);
		push_SnapeeeCheckbox.setChecked(HostUser.IS_PUSH_SNAPEEE);
		push_SnapeeeLayout = (RelativeLayout) v
				.findViewById(R.setting.notificationPushSnapeeeLayout);
		push_SnapeeeLayout.setOnClickListener(this);
		push_SnapeeeLayout.setTag(push_SnapeeeCheckbox);

		push_followedCheckbox = (CheckBox) v
				.findViewById(R.setting.notificationPushFollowedCheckbox);
		push_followedCheckbox.setChecked(HostUser.IS_PUSH_FOLLOWER);
		push_followedLayout = (RelativeLayout) v
				.findViewById(R.setting.notificationPushFollowedLayout);
		push_followedLayout.setOnClickListener(this);
		push_followedLayout.setTag(push_followedCheckbox);

		push_reccomendedCheckbox = (CheckBox) v
				.findViewById(R.setting.notificationPushReccomendedCheckbox);
		push_reccomendedCheckbox.setChecked(HostUser.IS_PUSH_RECOMEND);
		push_reccomendedLayout = (RelativeLayout) v
				.findViewById(R.setting.notificationPushReccomendedLayout);
		push_reccomendedLayout.setOnClickListener(this);
		push_reccomendedLayout.setTag(push_reccomendedCheckbox);

		push_commentedCheckbox = (CheckBox) v
				.findViewById(R.setting.notificationPushCommentedCheckbox);
		push_commentedCheckbox.setChecked(HostUser.IS_PUSH_COMMENT);
		push_commentedLayout = (RelativeLayout) v
				.findViewById(R.setting.notificationPushCommentedLayout);
		push_commentedLayout.setOnClickListener(this);
		push_commentedLayout.setTag(push_commentedCheckbox);

		// When the stored flag is false nothing is changed here, so the icon and rows keep
		// whatever the layout file gives them.
		isStop = PreferenceUtil.readBoolean(getContext(),
				"preference_application", "pre_serverNotificationStop");
		if (isStop) {
			changePushCommon();
		}
	}

	@Override
	public void onClick(View v) {
		// The whole row is the tap target, so tapping anywhere on it toggles the checkbox it
		// carries.
		if (v == news_followedLayout || v == news_reccomendedLayout
				|| v == news_commentedLayout || v == push_SnapeeeLayout
				|| v == push_followedLayout || v == push_reccomendedLayout
				|| v == push_commentedLayout) {
			// each row layout carries its checkbox as tag
			CheckBox chk = (CheckBox) v.getTag();
			// Flips the checkbox: checked becomes unchecked and the reverse.
			boolean isCheck = chk.isChecked();
			if (isCheck) {
				chk.setChecked(false);
			} else {
				chk.setChecked(true);
			}
		} else if (v == push_common) {
			// Only the in-memory value changes; showDialog compares it with the stored preference
			// to detect an unsaved toggle.
			isStop = isStop ? false : true;
			changePushCommon();
		}
	}

	/**
	 * Renders isStop: off shows the grey "off" icon and hides the push rows; on shows the pink
	 * "on" icon and fades the rows in. Hidden rows keep their checkbox states, and those states
	 * are still sent on save.
	 */
	private void changePushCommon() {
		if (isStop) {
			push_common
					.setImageResource(R.drawable.setting_notification_icon_check_off);
			push_common.setBackgroundColor(0xFFC3C3C3);
			push_SnapeeeLayout.setVisibility(View.GONE);
			push_followedLayout.setVisibility(View.GONE);
			push_reccomendedLayout.setVisibility(View.GONE);
			push_commentedLayout.setVisibility(View.GONE);
		} else {
			push_common
					.setImageResource(R.drawable.setting_notification_icon_check_on);
			push_common.setBackgroundColor(0xFFFF337D);
			push_SnapeeeLayout.setVisibility(View.VISIBLE);
			push_followedLayout.setVisibility(View.VISIBLE);
			push_reccomendedLayout.setVisibility(View.VISIBLE);
			push_commentedLayout.setVisibility(View.VISIBLE);

			// A single animation object is shared by all four rows, so they fade from transparent
			// to opaque together over 400 ms.
			AlphaAnimation anime = new AlphaAnimation(0f, 1f);
			anime.setStartOffset(0);
			anime.setDuration(400);

			push_SnapeeeLayout.startAnimation(anime);
			push_followedLayout.startAnimation(anime);
			push_reccomendedLayout.startAnimation(anime);
			push_commentedLayout.startAnimation(anime);
		}
	}

	@Override
	public void onClickHeaderNext() {
		connectServer(getContext());
	}

	/**
	 * Shows a progress dialog, builds the request from the current checkboxes, writes two local
	 * preferences and sends the update; the callback decides whether the screen closes.
	 */
	private void connectServer(final Context context) {
		final ProgressDialog pd = AppProgressDialog.show(getActivity(),
				R.string.loading_setting);

		Params params = new Params();
		params.put("userseq", HostUser.USERSEQ);
		// Every flag is sent as "1" when checked and "0" when not.
		params.put("is_news_follower",
				String.valueOf(news_followedCheckbox.isChecked() ? "1" : "0"));
		params.put("is_news_recommend", String
				.valueOf(news_reccomendedCheckbox.isChecked() ? "1" : "0"));
		params.put("is_news_comment",
				String.valueOf(news_commentedCheckbox.isChecked() ? "1" : "0"));
		// Both preferences are written before the request is sent and whatever its outcome; after
		// a failed save the stored stop flag already equals isStop, so showDialog no longer counts
		// that toggle as unsaved.
		PreferenceUtil.write(getContext(), "preference_application",
				"pre_serverNotificationStop", isStop);
		params.put("is_push_snapeee",
				String.valueOf(push_SnapeeeCheckbox.isChecked() ? "1" : "0"));
		PreferenceUtil.write(getContext(), PRE_NOTIFICATION_SNAPEEE,
				push_SnapeeeCheckbox.isChecked());
		params.put("is_push_follower",
				String.valueOf(push_followedCheckbox.isChecked() ? "1" : "0"));
		params.put("is_push_recommend",
				String.valueOf(push_reccomendedCheckbox.isChecked() ? "1" : "0"));
		params.put("is_push_comment",
				String.valueOf(push_commentedCheckbox.isChecked() ? "1" : "0"));
		(new UserApi()).updataNotification(mRequestQueue, params,
				new Api.ServerReturn() {

					@Override
					public void result(int resultCode, JSONObject jsonObj,
							int errorCode) {
						// The progress dialog is dismissed first on every outcome.
						pd.dismiss();
						// A result code of 0 counts as success only if HostUser.loginByJson also
						// accepts the response; otherwise a generic error toast is shown and the
						// screen stays open.
						if (resultCode == 0) {
							if (HostUser.loginByJson(context, jsonObj)) {
								AppToast.makeText(context,
										R.string.set_notification_save_ok)
										.show();
								// The response can arrive after the fragment is detached, when
								// getActivity returns null.
								if (getActivity() != null) {
									getActivity().finish();
								}
							} else {
								AppToast.error(context).show();
							}
						} else {
							// A non-zero result code shows an error toast built from errorCode,
							// and the user stays on the screen.
							AppToast.error(context, errorCode).show();
						}
					}
				});
	}

	@Override
	protected void setTitle() {
		super.setTitle(R.string.set_privacy_notification);
	}

	@Override
	protected void setMenu() {
		super.setMenu(R.drawable.header_btn_check);
	}

	/**
	 * Home and back both go through the unsaved-changes check instead of closing at once.
	 */
	@Override
	public void onClickHome() {
		showDialog();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			showDialog();
			// Returning true consumes the back key, so the default handling does not also close
			// the screen.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private void showDialog() {
		// True only when each of the seven checkboxes equals its HostUser flag and isStop equals
		// the stored preference. Example: ticking and then unticking the news comment box leaves
		// it equal to the flag, so the screen closes without a dialog.
		boolean flg = (HostUser.IS_NEWS_COMMENT == news_commentedCheckbox
				.isChecked())
				&& (HostUser.IS_NEWS_FOLLOWER == news_followedCheckbox
						.isChecked())
				&& (HostUser.IS_NEWS_RECOMEND == news_reccomendedCheckbox
						.isChecked())
				&& (PreferenceUtil.readBoolean(getContext(),
						"preference_application", "pre_serverNotificationStop") == isStop)
				&& (HostUser.IS_PUSH_SNAPEEE == push_SnapeeeCheckbox
						.isChecked())
				&& (HostUser.IS_PUSH_COMMENT == push_commentedCheckbox
						.isChecked())
				&& (HostUser.IS_PUSH_FOLLOWER == push_followedCheckbox
						.isChecked())
				&& (HostUser.IS_PUSH_RECOMEND == push_reccomendedCheckbox
						.isChecked());
		if (flg) {
			getActivity().finish();
		} else {
			MainDialog dialog = MainDialog.create(getContext(),
					R.string.check, R.string.set_notification_nosaved,
					R.string.btn_yes, R.string.btn_no);
			dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
				@Override
				public void onClickDialogBtn(int buttonNum) {
					// 100 saves through the same path as the header button and 101 discards the
					// changes and closes; any other value does nothing here.
					if (buttonNum == 100) {
						onClickHeaderNext();// save
					} else if (buttonNum == 101) {
						getActivity().finish();// finish
					}
				}
			});
			dialog.show(getFragmentManager(), null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mRequestQueue != null) {
			// Pairs with stop in onPause, so queued requests are dispatched only while the
			// fragment is resumed.
			mRequestQueue.start();
		}
	}

	@Override
	public void onPause() {
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Cancels only requests in the queue whose tag is this fragment.
		mRequestQueue.cancelAll(this);
	}

	@Override
	public void onDestroyView() {
		// Removes listeners and tags and drops every view reference, so the fragment no longer
		// holds the destroyed view hierarchy.
		news_followedLayout.setOnClickListener(null);
		news_followedLayout.setTag(null);
		news_followedLayout = null;
		news_reccomendedLayout.setOnClickListener(null);
		news_reccomendedLayout.setTag(null);
		news_reccomendedLayout = null;

		news_commentedLayout.setOnClickListener(null);
		news_commentedLayout.setTag(null);
		news_commentedLayout = null;

		news_followedCheckbox = null;
		news_reccomendedCheckbox = null;
		news_commentedCheckbox = null;
		push_common = null;

		push_SnapeeeLayout.setOnClickListener(null);
		push_SnapeeeLayout.setTag(null);
		push_SnapeeeLayout = null;

		push_followedLayout.setOnClickListener(null);
		push_followedLayout.setTag(null);
		push_followedLayout = null;

		push_reccomendedLayout.setOnClickListener(null);
		push_reccomendedLayout.setTag(null);
		push_reccomendedLayout = null;

		push_commentedLayout.setOnClickListener(null);
		push_commentedLayout.setTag(null);
		push_commentedLayout = null;

		push_SnapeeeCheckbox = null;
		push_followedCheckbox = null;
		push_reccomendedCheckbox = null;
		push_commentedCheckbox = null;
		// The base class is called last, after all references are cleared.
		super.onDestroyView();
	}
}
