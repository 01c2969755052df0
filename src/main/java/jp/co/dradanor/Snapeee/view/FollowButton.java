/*
 * A horizontal LinearLayout that works as a follow/unfollow toggle for one user: it holds a hidden
 * icon and a label, and changeButton repaints the background and text for a given state. execute
 * flips the button before the server answers and turns clicks off. It then sends a follow-create
 * or follow-delete request through UserApi on the given Volley queue and toggles the FollowManage
 * flag once the request is sent. The response callback keeps the new state on success, telling the
 * listener and, for follows only, NotificationViewService. On failure it flips the flag and the
 * button back, and in both cases it turns clicks on again. The FollowManage passed in is shared
 * state, read and written both in execute and in the callback.
 */
package jp.co.dradanor.Snapeee.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Result;
import jp.co.dradanor.Snapeee.bean.prototype.FollowManage;
import jp.co.dradanor.Snapeee.bean.prototype.UserManage;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.service.NotificationViewService;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.Tool;

import org.json.JSONObject;

public class FollowButton extends LinearLayout {
	protected ImageView mIcon;
	protected TextView  mText;

	public FollowButton(final Context context) {
		super(context);
		initialize();
	}

	public FollowButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public FollowButton(final FragmentActivity context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	/** 初期化 */
	private void initialize() {
		// 横並び中心揃え
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		// SPEC 初期ボタンはこれ
		setBackgroundResource(R.drawable.follow_btn_bg_nodata);

		// アイコンViewの初期化
		mIcon = new ImageView(getContext());
		mIcon.setImageResource(R.drawable.follow_btn_icon);
		// The icon is created but kept GONE, so it takes no layout space; nothing here makes it
		// visible.
		mIcon.setVisibility(GONE);

		// 25dpにする
		final int widthHeight = Tool.dp2px(getContext(), 25);
		// Square 25dp icon with a 5dp right margin before the label; dp2px converts dp to pixels
		// for the screen density.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				widthHeight, widthHeight);
		lp.setMargins(0, 0, Tool.dp2px(getContext(), 5), 0);
		addView(mIcon, lp);

		// テキストViewの初期化
		mText = new TextView(getContext());
		addView(mText);
	}

	/**
	 * 画面のボタン変更
	 *
	 * @param isFollow
	 *
	 */
	public void changeButton(final boolean isFollow) {

		// isFollow is the state to show: true means the user is followed, so the button offers
		// unfollow, and false offers follow.
		if (isFollow) {
			setBackgroundResource(R.drawable.unfollow_btn_bg);
			mText.setText(R.string.btn_unfollow);
			mText.setTextColor(Color.WHITE);
		} else {
			setBackgroundResource(R.drawable.follow_btn_bg);
			mText.setText(R.string.follow);
			mText.setTextColor(Color.WHITE);
		}

		// 少し小さく
		mText.setTextSize(12);
	}

	/**
	 * リコメンドユーザーのフォロー
	 *
     * @param requestQueue キュー
	 * @param targetUser 対象ユーザー
	 * @param moduleName Module名(Google Analytics)
     * @param followListener フォロー完了リスナー
	 */
	public void executeRecommend(RequestQueue requestQueue, final FollowManage targetUser, final String moduleName,  final OnFollowListener followListener) {
		execute(requestQueue, targetUser, moduleName, true, followListener);
	}


	/**
	 * フォロー実行
	 *
     * @param requestQueue キュー
	 * @param targetUser 対象ユーザー
	 * @param moduleName Googleモジュール名
	 */
	public void execute(RequestQueue requestQueue, final FollowManage targetUser, final String moduleName) {
		execute(requestQueue, targetUser, moduleName, false, null);
	}

	/**
	 * @param targetUser
	 *            対象ユーザー
	 */
	public void execute(RequestQueue requestQueue, final FollowManage targetUser, final String moduleName,
			final boolean isRecommend, final OnFollowListener followListener) {
		// isFollowTemp is the state after this tap, and the button shows it at once. Clicks stay
		// off until the callback calls setClickable(true), so a second tap cannot send another
		// request meanwhile.
		boolean isFollowTemp = !targetUser.isFollow();
		changeButton(isFollowTemp);
		setClickable(false);
		final Params params = new Params();
		params.put("userseq", HostUser.USERSEQ);
		// targetUser must also be a UserManage, or this cast throws ClassCastException.
		params.put("target_userseq", ((UserManage) targetUser).getUserSeq());
		if (isRecommend) {
			params.put("is_recommend_follow", "1");
		}

		Api.ServerReturn listener = new Api.ServerReturn() {

			@Override
			public void result(final int status, final JSONObject jsonObj, final int statusCode) {
				// Success needs status 0 and a true Result value; the flag already flipped at the
				// end of execute is kept as it is.
				if (status == 0) {
					if (Result.newInstance(jsonObj).value) {
						if (followListener != null) {
							followListener.onFollowFinish(true);
						}

						//本当にフォローの場合のみ通知
						if(targetUser.isFollow()){
							// フォロー系実行チェック（必ず処理のこと）
							NotificationViewService.checkFollowAction(getContext(), ((UserManage) targetUser).getUserSeq());

							NotificationViewService.actionPoint(getContext(), 30, 70, "ユーザーをフォローした");
							NotificationViewService.open(getContext(), 3000, "ユーザーをフォローした");
						}
					} else {
						AppToast.error(getContext()).show();
						// Roll back by flipping the flag again and repainting. For example, a
						// follow moves the flag from false to true, and this returns it to false
						// and the follow button.
						targetUser.setFollow(!targetUser.isFollow());
						changeButton(targetUser.isFollow());
						if (followListener != null) {
							followListener.onFollowFinish(false);
						}
					}
				} else {
					AppToast.error(getContext(), statusCode).show();

					targetUser.setFollow(!targetUser.isFollow());
					changeButton(targetUser.isFollow());
					if (followListener != null) {
						followListener.onFollowFinish(false);
					}
				}
				setClickable(true);
			}
		};
		// The state before the tap picks the call: a followed user gets followDelete, and any
		// other user gets followCreate plus analytics events.
		if (targetUser.isFollow()) {
			UserApi api = new UserApi();
			api.followDelete(requestQueue, params, listener);

		} else {
			// フォローの場合解析
			UserManage user = (UserManage) targetUser;
			GoogleAnalyticsUtil.sendEvent("ユーザーフォローした画面", moduleName, user.getUserSeq(), 0L);

			// Users whose official kbn is 1 or 2 get a second analytics event, keyed by user name.
			if (user.getUserOfficialKbn() == 1 || user.getUserOfficialKbn() == 2) {
				GoogleAnalyticsUtil.sendEvent("企業公式ユーザーのフォロー", user.getUserName(), moduleName, 0L);
			}

			UserApi api = new UserApi();
			api.followCreate(requestQueue, params, listener);
		}

		// Flip the shared flag only after the request is queued, so the branch above used the
		// value from before the tap.
		targetUser.setFollow(!targetUser.isFollow());
	}

	/**
	 * Called by execute with true on success and false after a rollback; the three-argument
	 * execute passes null, so no callback is made.
	 */
	public interface OnFollowListener {
		public void onFollowFinish(boolean success);
	}

}
