/*
 * Base for user list screens. It draws 1dp partition lines between rows and supplies one
 * FollowUserListAdapter per fragment. The adapter's callbacks either open the tapped user's
 * profile or run the follow button against the fragment's request queue. Fetching and parsing are
 * left to subclasses.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.ArrayAdapter;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.adapter.FollowUserListAdapter;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.prototype.FollowManage;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.view.FollowButton;

/**
 * ユーザー一覧リスト
 *
 */
public abstract class UserListFragment extends ItemListFragment {
	protected FollowUserListAdapter mFollowUserListAdapter;

	/**
	 * アクティビティ作成時のコールバックメソッド
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setDivider(getResources().getDrawable(R.drawable.tl_partition_line));
		getListView().setDividerHeight(Tool.dp2px(getContext(), 1));
		getListView().setFadingEdgeLength(0);
	}

	/**
	 * フォロー表示用のアダプタを戻す
	 */
	@Override
	protected ArrayAdapter<BeanManage> getAdapter() {
		// The adapter is created once and reused on later calls, and the click listener is
		// attached again each time.
		if (mFollowUserListAdapter == null) {
			mFollowUserListAdapter = new FollowUserListAdapter(getContext().getApplicationContext());
		}
		mFollowUserListAdapter.setOnItemClickListener(onItemClickListener);
		return mFollowUserListAdapter;
	}

	/**
	 * アダプタ内のアイテム押下時のイベントリスナ
	 */
	private FollowUserListAdapter.OnItemClickListener onItemClickListener = new FollowUserListAdapter.OnItemClickListener() {
		@Override
		public void onClickUser(String userseq, boolean isBusinessUser, boolean isBusinessTest) {
			// The business flags from the row are passed on so the profile screen matches the
			// user's account type.
			Fragment profile = ProfileListFragment.newInstance(userseq, isBusinessUser, isBusinessTest);
			StandardActivity.open(getContext(), profile);
		}
		@Override
		public void onClickFollowBtn(FollowButton followButton, FollowManage followManage) {
			// Passes the subclass's screen name along with the shared request queue to the follow
			// action.
			followButton.execute(mRequestQueue, followManage, getScreenName());
		}
	};

	@Override
	protected void setMenu() {
		// Subclasses get the main menu.
		super.setMainMenu();
	}
}
