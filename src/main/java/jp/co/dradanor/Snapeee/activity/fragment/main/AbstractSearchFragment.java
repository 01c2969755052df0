/*
 * Shared base for the search screens: it inflates a search box with a keyword label and a result
 * container, and on any keyboard editor action it reloads results and hides the keyboard. load
 * asks the subclass for a fresh list fragment through getListFragment and swaps it into the
 * container. Each subclass decides what a search returns, while this class owns the input and the
 * swap. Subclasses call load themselves after the view exists to show initial results.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.list.ItemListFragment;

/**
 * 検索のフラグメント抽象クラス
 * <p>
 * 検索のフラグメントを表します
 */
public abstract class AbstractSearchFragment extends AppFragment {
	/** ユーザー 検索の定数 */
	protected final static int SEARCH_USER = 0;
	/** ハッシュタグ 検索の定数 */
	protected final static int SEARCH_HASHTAG = 1;
	/** 検索テキスト */
	protected EditText mTxtSearch;
	/** キーワード テキスト */
	protected TextView mTxt;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.search_box, container, false);
		
		mTxtSearch = (EditText) view.findViewById(R.search_box.edit_txt);
		mTxt = (TextView) view.findViewById(R.search_box.txt);
		
		// キーボードの検索ボタン押下イベントを設定
		mTxtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				load();
				
				//キーボード非表示
				InputMethodManager inputMethodManager =(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(mTxtSearch.getWindowToken(), 0);

				return true;
			}
		});
		
		return view;
	}
	
	/**
	 * このフラグメントに含まれるリストフラグメントを取得して設定します
	 */
	protected void load() {
		// Each call builds a new list fragment and replaces whatever the container held. commit is
		// asynchronous, so the swap happens after this returns. getListFragment reads mTxtSearch,
		// so load must run only while the view exists.
		FragmentManager manager = getFragmentManager();
		
		FragmentTransaction tran = manager.beginTransaction();
		ItemListFragment fragment = getListFragment();
		tran.replace(R.search_box.lyt_main_fragment_container, fragment);
		tran.commit();
	};
	
	/**
	 * このフラグメントに含まれるリストフラグメントを返します
	 * @return
	 */
	protected abstract ItemListFragment getListFragment();

	@Override
	public void onDestroyView() {
		mTxt = null;
		mTxtSearch = null;
		
		super.onDestroyView();
	}

}
