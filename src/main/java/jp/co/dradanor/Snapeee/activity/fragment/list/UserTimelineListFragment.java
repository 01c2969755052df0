/*
 * Shows one target user's photos as a timeline. newInstance stores the target user seq,
 * onCreateView sets screenId and builds parameters from the host user and that target, and
 * executeApi requests snaps of type "user" through the Timeline API. Parsing and display are
 * inherited from TimelineListFragment.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Timeline;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;

/**
 * ユーザー写真一覧画面
 */
public class UserTimelineListFragment extends TimelineListFragment {
	@Override
	protected String getScreenName() {
		return "ユーザーの写真一覧画面";
	}

	/**
	 * コンストラクタ
	 * @param targetUsserseq 表示ユーザー
	 */
	public static TimelineListFragment newInstance(String targetUsserseq) {
		UserTimelineListFragment fragment = new UserTimelineListFragment();
		Bundle args = new Bundle();
		// This key must match the one onCreateView reads when building the API parameters.
		args.putString("target_userseq", targetUsserseq);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * 一覧表示画面の作成
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		screenId = 10;

		// APIパラメータ設定
		mApiParams = new Params();
		mApiParams.put("userseq", HostUser.USERSEQ);
		// Passes the user whose photos are shown, separately from the viewing host user.
		mApiParams.put("target_userseq", getArguments().getString("target_userseq"));
		return v;
	}

	/**
	 * ユーザー写真一覧表示APIを実行する
	 * @param listener 通信後のコールバック
	 */
	@Override
	protected void executeApi(Api.ServerReturn listener) {
		// The "user" type selects the per-user photo listing from the Timeline API.
		new Timeline().getSnaps(mRequestQueue, "user", mApiParams, listener);
	}

	/** オーバーライド */
	@Override
	protected void setMenu() {
		// Uses the main menu for this screen.
		super.setMainMenu();
	}
}
