/*
 * Hashtag search screen built on AbstractSearchFragment. TagFildter filters the input, and a "#"
 * label appears once the user types. Each load turns the box text into a tag, records it in a
 * comma-separated history kept through PreferenceUtil under TAG_HISTORY, and returns a
 * SearchTagListFragment for it.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.list.ItemListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.SearchTagListFragment;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.textfilter.TagFildter;

/**
 * ハッシュタグ検索のフラグメント
 * 
 */
public class SearchHashTagFragment extends AbstractSearchFragment {
	/** 履歴保存キーワード */
	public static final String TAG_HISTORY = "tag_history";
	@Override
	protected String getScreenName() {
		return "ハッシュタグ検索画面";
	}
	
	/**
	 * ハッシュタグ 検索のフラグメントを返します
	 * 
	 * @return
	 */
	public static SearchHashTagFragment newInstance() {
		SearchHashTagFragment fragment = new SearchHashTagFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This runs after onCreateView, so the search box exists. The first load uses whatever
		// text the box holds.
		load();
		
		// キーワード テキストを隠す
		mTxt.setVisibility(View.GONE);
		mTxtSearch.setHint(R.string.set_search_tag);

		InputFilter[] filters = new InputFilter[1];
		filters[0] = new TagFildter();
		mTxtSearch.setFilters(filters);

		// キーワード
		mTxtSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any text change, even clearing the box, shows the "#" label. Only
				// onActivityCreated hides it.
				mTxt.setVisibility(View.VISIBLE);
				mTxt.setText("#");
			}
		});

	};
	
	@Override
	protected ItemListFragment getListFragment() {
		// "#" and spaces are stripped, so "#summer sale" becomes "summersale". The history stores
		// the trimmed form, while the list fragment gets this one.
		String searchWord = mTxtSearch.getText().toString();
		searchWord = searchWord.replace("#", "");
		searchWord = searchWord.replaceAll(" ", "");
		// 履歴登録
		RegistHistoryWord(getContext(), searchWord.trim());

		return SearchTagListFragment.newInstance(searchWord);
	}
	
	/**
	 * 過去に検索したワードを保存
	 * @param context
	 * @param searchWord
	 */
	private void RegistHistoryWord(final Context context, String searchWord) {
		// Rebuilds the history with the searched word moved to, or added at, the end and the other
		// words kept in order. With history "a,b,c": searching "b" gives "a,c,b", "a" gives
		// "b,c,a" and "d" gives "a,b,c,d". An empty word leaves the history untouched.
		boolean isExist = false;
		String registerWord = "";
		String tmp = "";

		// 空でない場合
		if (searchWord.length() > 0) {
			String historyWord = PreferenceUtil.read(context, SearchHashTagFragment.TAG_HISTORY);

			// 過去のワードが存在する
			if (historyWord != null && historyWord.length() > 0) {
				// 区切り文字「,」で文字列を配列形式に
				String[] historyAry = historyWord.split(",");
				List<String> strList = new ArrayList<String>();

				// 配列形式をリスト形式に
				for (int i = 0; i < historyAry.length; i++) {
					strList.add(historyAry[i]);
				}

				// 過去のワードと同じ文字があるか無いか
				for (int i = 0; i < strList.size(); i++) {
					String word = strList.get(i);
					if (word.equals(searchWord)) {
						tmp = word;
						isExist = true;
					} else {
						// When the first entry is the match, the next kept word is appended with a
						// leading comma, which the substring(1) below removes.
						if (i == 0) {
							// 先頭のワード
							registerWord = word;
						} else {
							registerWord += "," + word;
						}
					}
				}

				if (isExist) {
					// 同じワードが存在した時
					if (strList.size() == 1) {
						registerWord= tmp;
					} else {
						if (tmp.equals(strList.get(0))) {
							// 2つ目のワードを最初に
							registerWord = registerWord.substring(1) + "," + tmp;
						} else {
							// 後ろに同じワードを追加
							registerWord += "," + tmp;
						}
					}
				} else {
					// 同じワードが存在しない時
					// 末尾に検索ワードを追加
					registerWord += "," + searchWord;
				}
			} else {
				// 新規に検索ワードのみ追加
				registerWord = searchWord;
			}

			// The write is skipped only when the stored history is exactly the searched word
			// alone, which would be unchanged.
			if (!tmp.equals(historyWord)) {
				// 履歴更新
				PreferenceUtil.write(context, SearchHashTagFragment.TAG_HISTORY, registerWord);
			}
		}
		
	}
}
