package jp.co.dradanor.Snapeee.activity.sns;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.List;

import jp.co.dradanor.Snapeee.R;

/**
 * Facebookログイン画面
 * <p>
 * Facebook SDKのSessionで認証し、アクセストークンを呼び出し元へ返します。
 * </p>
 */
public class FacebookLoginActivity extends AbstractSnsLoginActivity {

	/**
	 * True while a start from startActivityForResult asks for an extra permission. Plain logins
	 * set it back to false before starting this activity.
	 */
	public static boolean isPermissionTask = false;

	/** 権限区分：投稿 */
	private static final int PERMISSION_PUBLISH = 1;

	// 読み取り権限
	private static final String[] READ_PERMISSIONS = { "public_profile", "user_friends" };
	// 投稿権限
	private static final String PUBLISH_PERMISSION = "publish_actions";

	/** 追加で求める権限区分（0は追加なし） */
	private int mPermission = 0;
	/** 投稿権限を要求済みか */
	private boolean mRequestedPublish = false;

	private Session.StatusCallback mCallback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * 権限を追加で取得するログインを開始します。結果はfragmentのonActivityResultに返ります。
	 *
	 * @param fragment 呼び出し元
	 * @param permission 権限区分（1:投稿）
	 * @param requestCode リクエストコード
	 */
	public static void startActivityForResult(Fragment fragment, int permission, int requestCode) {
		isPermissionTask = true;
		Intent intent = new Intent(fragment.getActivity(), FacebookLoginActivity.class);
		intent.putExtra(PARAM_PERMISSION, permission);
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * 投稿権限を持っているか
	 */
	public static boolean hasPublishPermission(Fragment fragment) {
		return hasPublishPermission(fragment.getActivity());
	}

	/**
	 * 投稿権限を持っているか
	 */
	public static boolean hasPublishPermission(Context context) {
		if (context == null) return false;
		Session session = getSession(context);
		// The token cache keeps the granted permissions, so a session that is not opened yet can
		// still answer.
		List<String> permissions = session.getPermissions();
		return permissions != null && permissions.contains(PUBLISH_PERMISSION);
	}

	/**
	 * アクティブなSessionを返します。無い場合はキャッシュから作成します。
	 */
	private static Session getSession(Context context) {
		Session session = Session.getActiveSession();
		if (session == null || session.isClosed()) {
			session = new Session.Builder(context)
					.setApplicationId(context.getString(R.string.facebook_app_id))
					.build();
			Session.setActiveSession(session);
		}
		return session;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (isPermissionTask) {
			mPermission = getIntent().getIntExtra(PARAM_PERMISSION, 0);
		}

		Session session = getSession(this);
		session.addCallback(mCallback);

		if (session.isOpened()) {
			onSessionStateChange(session, session.getState(), null);
		} else {
			// A cached token opens without UI; otherwise the Facebook login screen is shown.
			session.openForRead(new Session.OpenRequest(this).setPermissions(READ_PERMISSIONS));
		}
	}

	/**
	 * ログイン状態の変化を受け取る
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (isFinishing()) return;

		if (state.isOpened()) {
			if (mPermission == PERMISSION_PUBLISH && !session.getPermissions().contains(PUBLISH_PERMISSION)) {
				if (!mRequestedPublish) {
					// 投稿権限を要求
					mRequestedPublish = true;
					session.requestNewPublishPermissions(new Session.NewPermissionsRequest(this, PUBLISH_PERMISSION));
				} else if (exception != null && !(exception instanceof FacebookOperationCanceledException)) {
					loginFailed(R.string.error);
				} else {
					// 投稿権限が許可されなかった
					loginCancel();
				}
				return;
			}

			// The caller reads the token back under these extra keys (SnsUtil.getParam).
			Intent data = new Intent();
			data.putExtra("sns_id", 30);
			data.putExtra("oauth_token", session.getAccessToken());
			loginSuccessed(data);

		} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
			if (exception instanceof FacebookOperationCanceledException) {
				// 認証キャンセル
				loginCancel();
			} else {
				loginFailed(R.string.error);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(mCallback);
		}
		super.onDestroy();
	}
}
