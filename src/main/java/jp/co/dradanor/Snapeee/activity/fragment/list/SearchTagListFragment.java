/*
 * Lists hashtags in one of two ways. If newInstance was given a non-empty tag, the tag search API
 * is called with the host user's seq and that tag. If the tag is empty, up to five recent tags are
 * built from the "tag_history" preference and success is reported without a network call.
 * executeApi and json2Bean share mTagList: the history branch fills it, and json2Bean returns it
 * when no JSON object arrives. Each row keeps its tag text without "#" as a view tag, and a click
 * reads that text to open the hashtag's timeline.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.SwitchTimelineActivity;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Srch;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Tag;
import jp.co.dradanor.Snapeee.bean.TagList;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * タグ検索リスト画面
 */
public class SearchTagListFragment extends ItemListFragment implements AdapterView.OnItemClickListener {
	/**
	 * Bundle key that newInstance writes the trimmed tag under and onCreateView reads it back
	 * from.
	 */
	private static final String SAVE_HASHTAG = "save_hashtag";
	private String mHashtag;
	/**
	 * Set only by the history branch of executeApi, and returned by json2Bean when it is handed a
	 * null JSON object.
	 */
	private TagList mTagList = null;

	/**
	 * 設定しない（なしでいい）
	 */
	@Override
	protected String getScreenName() {
		return "なし";
	}

	/**
	 * コンストラクタ
	 * @param hashatg 検索するタグ
	 */
	public static SearchTagListFragment newInstance(String hashatg) {
		SearchTagListFragment fragment = new SearchTagListFragment();

		// 指定されたタグをフラグメントに保持させる
		Bundle saveData = new Bundle();
		// Because of trim(), a tag made only of spaces becomes empty and sends executeApi down the
		// history branch.
		saveData.putString(SAVE_HASHTAG, hashatg.trim());
		fragment.setArguments(saveData);
		return fragment;
	}

	/**
	 * 一覧表示画面の作成
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// 保持しておいたタグを取得
		mHashtag = getArguments().getString(SAVE_HASHTAG);
		// API用のパラメータ設定
		mApiParams = new Params();
		mApiParams.put("userseq", HostUser.USERSEQ);
		mApiParams.put("hashtag", mHashtag);
		return view;
	}

	/**
	 * アクティビティ作成時のコールバックメソッド
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setOnItemClickListener(SearchTagListFragment.this);
	}

	/**
	 * 独自のアダプタを戻す
	 */
	@Override
	protected ArrayAdapter<BeanManage> getAdapter() {
		return new SearchHashTagAdapter(getContext());
	}

	/**
	 * タグ検索APIを実行する（タグ未指定時は履歴から最新5件を表示）
	 * @param listener 通信後のコールバック
	 */
	@Override
	protected void executeApi(Api.ServerReturn listener) {
		// An empty tag means no search term was given, so saved history is shown instead of
		// calling the server.
		if (mHashtag.length() == 0) {
			String history = PreferenceUtil.read(getContext(), "tag_history");
			// With no stored history, this method neither builds a list nor calls the listener.
			if (history != null) {
				String[] historyAry = history.split(",");
				List<Tag> list = new ArrayList<Tag>();
				// Takes at most five entries, read backwards from the end of the comma-split
				// history, so the last-stored tags come first. For example, "a,b,c,d,e,f,g" gives
				// cnt 5 and index 6, producing g, f, e, d, c, while "a,b" gives cnt 2, producing
				// b, a.
				int cnt = 5;
				int index = historyAry.length -1;
				if (historyAry.length < 5) {
					cnt = historyAry.length;
				}
				for (int i=0; i < cnt; i++) {
					Tag tag = new Tag();
					tag.setHashTag(historyAry[index -i]);
					list.add(tag);
				}
				mTagList = new TagList(list);
				// Passes null in place of a server response; json2Bean maps a null object to the
				// list built above.
				listener.result(0,null,0);
			}
		} else {
			new Srch().searchHashTag(mRequestQueue, mApiParams, listener);
		}
	}

	@Override
	protected DataList<?> json2Bean(JSONObject jsonObj) throws JSONException {
		// A null object means the history branch ran, so the prebuilt list is returned instead of
		// parsing a response.
		return jsonObj != null ? TagList.newInstance(jsonObj) : mTagList;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Reads the tag text that getView stored on the row view under R.string.tagid_tag, already
		// stripped of "#".
		String hashtag = (String) v.getTag(R.string.tagid_tag);

		SwitchTimelineActivity.open(getContext(),
				HashTagTimelineListFragment.newInstance(hashtag));
	}

	/**
	 * アダプタ（数量なしリスト）
	 *
	 */
	private class SearchHashTagAdapter extends ArrayAdapter<BeanManage> {
		public SearchHashTagAdapter(Context context) {
			super(context, R.layout.simple_list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every item is cast to Tag, so the list must hold only Tag beans.
			String hashTag = ((Tag) getItem(position)).getHashTag();

			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; otherwise its stored
			// ViewHolder is reused.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.simple_list, null);

				holder = new ViewHolder();
				holder.txt = (TextView) convertView.findViewById(R.simple_list.txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt.setText("#" + hashTag);
			// Every "#" is removed before storing, so "#cat" is stored as "cat" and the click
			// handler passes a bare tag.
			convertView.setTag(R.string.tagid_tag, hashTag.replace("#",""));
			return convertView;
		}

		private class ViewHolder {
			TextView txt;
		}

		/** {@inheritDoc} */
		@Override
		public void clear() {
			// Calls clear on each row bean before the adapter drops its items.
			for (int i = 0; i < getCount(); i++) {
				((BeanManage) getItem(i)).clear();
			}
			super.clear();
		}
	}
}
