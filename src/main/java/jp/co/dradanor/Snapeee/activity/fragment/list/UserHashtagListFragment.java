/*
 * Shows the hashtags one target user has used, each with its picture count, read from the user
 * hashtag list API. The target user seq travels through the fragment arguments. newInstance stores
 * it, onCreateView copies it into mApiParams alongside the host user's seq, and onItemClick reads
 * it again to open that user's timeline for the tapped tag. executeApi and json2Bean feed the
 * inherited list, and the adapter renders its items as Tag rows.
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

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.SwitchTimelineActivity;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Tag;
import jp.co.dradanor.Snapeee.bean.TagList;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.context.HostUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザーのタグ一覧リスト
 *
 */
public class UserHashtagListFragment extends ItemListFragment implements AdapterView.OnItemClickListener {
	/**
	 * Bundle key for the target user seq, read both when building API parameters and when a tag is
	 * tapped.
	 */
	private static final String SAVE_TARGETUSERSEQ = "save_targetUserseq";

	@Override
	protected String getScreenName() {
		return "プロフィールボード＞全てのタグを見る＞タグリスト画面";
	}

	/**
	 * コンストラクタ
	 * @param targetUserseq 対象ユーザー
	 */
	public static UserHashtagListFragment newInstance(String targetUserseq) {
		UserHashtagListFragment fragment = new UserHashtagListFragment();
		Bundle saveData = new Bundle();
		saveData.putString(SAVE_TARGETUSERSEQ, targetUserseq);
		fragment.setArguments(saveData);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// APIパラメータ設定
		mApiParams = new Params();
		mApiParams.put("userseq", HostUser.USERSEQ);
		// The parameters are filled before super.onCreateView is called, so they already exist
		// while the inherited view is created.
		mApiParams.put("target_userseq", getArguments().getString(SAVE_TARGETUSERSEQ));
 		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * アクティビティ作成時のコールバックメソッド
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setOnItemClickListener(UserHashtagListFragment.this);

	}

	/**
	 * 独自のアダプタを戻す
	 */
	@Override
	protected ArrayAdapter<BeanManage> getAdapter() {
		return new UserHashtagListAdapter(getContext());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the list's adapter, and positions that yield no item are ignored.
		Tag hashtag = (Tag)parent.getItemAtPosition(position);
		if (hashtag != null) {
			String targetUserseq = getArguments().getString(SAVE_TARGETUSERSEQ);
			TimelineListFragment fragment;
			// Opens the timeline using getHashTag together with the same target user, while the
			// row itself displays getName.
			fragment =HashTagByUserTimelineListFragment.newInstance(hashtag.getHashTag(), targetUserseq);
			SwitchTimelineActivity.open(getContext(), fragment);
		}
	}

	@Override
	protected void executeApi(Api.ServerReturn listener) {
		new UserApi().readHashtagList(mRequestQueue, mApiParams, listener);
	}

	@Override
	protected DataList<?> json2Bean(JSONObject jsonObj) throws JSONException {
		// Parses the response into a TagList whose entries the adapter casts to Tag.
		return TagList.newInstance(jsonObj);
	}

	/** オーバーライド */
	@Override
	protected void setMenu() {
		// Replaces the inherited setMenu with the main menu.
		super.setMainMenu();
	}

	/**
	 * アダプタ
	 */
	private class UserHashtagListAdapter extends ArrayAdapter<BeanManage> {

		public UserHashtagListAdapter(Context context) {
			// The adapter is built on the application context, which getView then uses to obtain
			// the inflater.
			super(context.getApplicationContext(), R.layout.list_user_hashtag);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Tag tag = (Tag) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflating with the parent but without attaching lets the row take layout params
				// from the list.
				convertView = inflater.inflate(R.layout.list_user_hashtag, parent, false);

				//コントロールを保持
				holder = new ViewHolder();
				// Both text views are looked up once per new row and kept in the holder so
				// recycled rows skip findViewById.
				holder.name = (TextView) convertView.findViewById(R.tag.name);
				holder.tagCnt = (TextView) convertView.findViewById(R.tag.tagCnt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText("# " + tag.getName());
			// Shows the count directly followed by "pics", so a count of 12 reads "12pics".
			holder.tagCnt.setText(tag.getCnt() + "pics");

			return convertView;
		}
		private class ViewHolder {
			TextView name;
			TextView tagCnt;
		}
	}
}
