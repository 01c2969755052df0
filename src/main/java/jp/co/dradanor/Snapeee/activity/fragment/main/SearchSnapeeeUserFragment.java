/*
 * Friend search screen on AbstractSearchFragment. The first load shows the official user list, and
 * every later load shows search results for the last non-empty keyword.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import android.os.Bundle;
import android.view.View;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.list.ItemListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.OfficialUserListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.SearchSnapeeeUserListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.UserListFragment;

/**
 * Snapeee上の友達検索 フラグメント
 * 
 */
public class SearchSnapeeeUserFragment extends AbstractSearchFragment {

	/** 画面表示の初回判定 */
	private boolean isFirst = true;
	/** 検索ワード */
	private String mSearchword = "";

	@Override
	protected String getScreenName() {
		return "Snapeee上の友達検索画面";
	}

	/**
	 * ユーザー 検索のフラグメントを返します
	 * 
	 * @return
	 */
	public static SearchSnapeeeUserFragment newInstance() {
		SearchSnapeeeUserFragment fragment = new SearchSnapeeeUserFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		load();

		// キーワード テキストを隠す
		mTxt.setVisibility(View.GONE);
		mTxtSearch.setHint(R.string.hint_nickname);

	};

	@Override
	protected ItemListFragment getListFragment() {
		UserListFragment fragment;
		// isFirst lives on the fragment, so only the first load, the one from onActivityCreated,
		// shows official users.
		if (isFirst) {
			// 表示時の公式ユーザー 一覧表示
			isFirst = false;
			fragment = OfficialUserListFragment.newInstanceForSearch(getContext());
		} else {
			// 検索結果表示
			String searchWord = mTxtSearch.getText().toString();
			// An empty box repeats the previous keyword. Before any keyword has been typed, that
			// keyword is the empty string.
			if (searchWord.length() > 0) {
				mSearchword = searchWord;
			}
			fragment = SearchSnapeeeUserListFragment.newInstance(mSearchword);
		}
		return fragment;
	}
}
