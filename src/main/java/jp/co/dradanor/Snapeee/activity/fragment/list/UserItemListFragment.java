/*
 * Shows the packs a target user owns as shelves four packs wide, for either point packs (POINT) or
 * paid packs (PURCHASE). newInstance stores the target user and list type in the arguments, and
 * onCreateView turns them into the item-read API parameters. The list type also picks the header,
 * footer and row colours. convertData regroups the parsed UserItemList into UserItemRow objects of
 * four slots, padded to at least six rows. The adapter sizes each row to the screen width, loads
 * pack images through Volley's ImageLoader, and opens a pack's page when its icon is tapped.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.main.ShopeeeWebFragment;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.UserItem;
import jp.co.dradanor.Snapeee.bean.UserItemList;
import jp.co.dradanor.Snapeee.bean.UserItemRow;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.view.DLImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所持している商品一覧リストを表示する
 */
public class UserItemListFragment extends ItemListFragment {
	/**
	 * List type values; they are also sent to the API as item_kbn.
	 */
	public static final int POINT = 0;
	public static final int PURCHASE = 1;
	/**
	 * Minimum number of rows convertData returns, so short lists are padded with empty rows.
	 */
	private static final int LIST_MIN_CNT = 6;
	public static final String SAVE_LISTTYPE = "save_listType";

	/** ポイントパックリスト or 有料パックリスト */
	private int listType;

	@Override
	protected String getScreenName() {
		return listType == POINT ? "プロフィールボード＞所持パック一覧(ポイントパック)" : "プロフィールボード＞所持パック一覧(有料パック)";
	}

	/**
	 * フラグメントの作成
	 * @param targetUserseq 該当ユーザーのシーケンス
	 * @param listType ポイント獲得 or 有料購入リスト
	 */
	public static UserItemListFragment newInstance(String targetUserseq, int listType) {
		UserItemListFragment fragment = new UserItemListFragment();
		// Fragementにデータを保持させる
		Bundle saveData = new Bundle();
		saveData.putString("target_userseq", targetUserseq);
		saveData.putInt(SAVE_LISTTYPE, listType);
		fragment.setArguments(saveData);

		return fragment;
	}

	/**
	 * 一覧表示画面作成
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// 保持しておいたリスト種別を取得
		listType = getArguments().getInt(SAVE_LISTTYPE);
		// API用のパラメータ設定
		mApiParams = new Params();
		mApiParams.put("userseq", HostUser.USERSEQ);
		mApiParams.put("target_userseq", getArguments().getString("target_userseq"));
		// Asks the server for up to 40 items.
		mApiParams.put("limit", "40");
		// Sends the list type as its number, so POINT becomes "0" and PURCHASE becomes "1".
		mApiParams.put("item_kbn", String.valueOf(listType));

		return view;
	}

	/**
	 * アクティビティ作成時のコールバックメソッド
	 */
	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A zero divider height makes consecutive shelf rows touch.
		getListView().setDividerHeight(0);
		getListView().setDrawSelectorOnTop(false);
	}

	/**
	 * 所持パックAPIを実行する
	 * @param listener 通信後のコールバック
	 */
	@Override
	protected void executeApi(Api.ServerReturn listener) {
		new UserApi().profileReadItems(mRequestQueue, mApiParams, listener);
	}

	@Override
	protected DataList<?> json2Bean(JSONObject jsonObj) throws JSONException {
		return UserItemList.newInstance(jsonObj);
	}

	/**
	 * 独自のアダプタを戻す
	 */
	@Override
	protected ArrayAdapter<BeanManage> getAdapter() {
		return new UserItemListAdapter(getContext(), listType);
	}

	/**
	 * リスト種別の背景色の独自のヘッダーを戻す
	 */
	@Override
	protected View getHeaderView() {
		FrameLayout fl = new FrameLayout(getContext());
		// The header spans the full width and is 15dp tall.
		fl.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,Tool.dp2px(getContext(), 15)));

		// 画面種類で色分けにする処理
		switch (listType) {
		case POINT:
			fl.setBackgroundResource(R.drawable.itemlist_point_bg);
			// The footer gets the same background as the header, so both ends of the list match
			// the list type.
			super.setFooterBg(R.drawable.itemlist_point_bg);
			break;
		case PURCHASE:
			fl.setBackgroundResource(R.drawable.itemlist_purchase_bg);
			super.setFooterBg(R.drawable.itemlist_purchase_bg);
			break;
		// Any other list type leaves the header and footer uncoloured.
		default:break;
		}
		return fl;
	}

	/**
	 * Beanの変換（パック4つで1行になるようにする）
	 */
	@Override
	protected List<BeanManage> convertData(List<?> datas) {
		ArrayList<BeanManage> rows = new ArrayList<BeanManage>();
		final int POCK_CNT = 4;
		// Ceiling division gives the number of filled rows. For example, 9 packs give (9+3)/4 = 3
		// rows, and 0 packs give 0 rows.
		int listCnt = (datas.size() + POCK_CNT - 1) / POCK_CNT;
		// Loops until both the data rows and LIST_MIN_CNT are reached. With 9 packs, rows 3 to 5
		// are empty padding; with 30 packs, all 8 rows are filled.
		for (int i = 0; i < listCnt || i < LIST_MIN_CNT; i++) {
			UserItemRow row = new UserItemRow();
			if (i < listCnt) {
				for (int j = 0; j < POCK_CNT; j++) {
					// Slots past the end of the data stay unset. With 9 packs, row 2 gets only
					// index 8 in slot 0.
					if (i * POCK_CNT + j < datas.size()) {
						row.getRow()[j] = (UserItem) datas.get(i * POCK_CNT + j);
					}
				}
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * イメージのロードが完了した時に実行する処理
	 * @param view imageviewのview
	 */
	private static ImageLoader.ImageListener getImageListener(final ImageView view) {
		return new ImageLoader.ImageListener() {
			public void onErrorResponse(VolleyError error) {
				// A failed load leaves the icon empty.
				view.setImageDrawable(null);
			}
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// Volley's ImageLoader can first report an immediate response without a bitmap;
				// that case clears the icon until the real image arrives.
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());

					// フェードさせる
					AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
	        		// A loaded bitmap fades in from transparent over 300 ms.
	        		alphaAnimation.setDuration(300);
	        		view.startAnimation(alphaAnimation);
				} else {
					view.setImageDrawable(null);
				}
			}
		};
	}

	/**
	 * アダプタ
	 */
	private class UserItemListAdapter extends ArrayAdapter<BeanManage> {
		/**
		 * A copy of the list type, fixed at construction, that picks the row colours.
		 */
		private int listType;

		/**
		 * コンストラクタ
		 * @param context コンテキスト
		 * @param listType リスト種別
		 */
		public UserItemListAdapter(Context context, int listType) {
			super(context, R.layout.list_profile_items);
			this.listType = listType;
		}

		/**
		 * リスト表示時のコールバック
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final UserItemRow itemRow = (UserItemRow) getItem(position);

			// Splits the window width, less 20dp, into four slots. For example, 1080 px with 20dp
			// = 60 px gives (1080 - 60) / 4 = 255 px per pack.
			final int layoutWidth = (App.WINDOW_WIDTH - Tool.dp2px(getContext(), 20)) / 4;

			// レイアウト作成
			ViewHolder holder;
			// Colours, slot widths and click listeners are set only on newly inflated rows;
			// recycled rows keep them because this adapter's list type never changes.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_profile_items, parent, false);

				// 4つ分のパックLayoutを表示領域一致にさせる
				holder = new ViewHolder();

				// 画面毎に棚板の色とその下にある画像を変更する処理
				ImageView shelf = (ImageView) convertView.findViewById(R.itemlist.shelf);
				ImageView shelfUnder = (ImageView) convertView.findViewById(R.itemlist.shelf_under);
				switch (listType) {
				case POINT:
					convertView.setBackgroundResource(R.drawable.itemlist_point_bg);
					shelf.setImageResource(R.drawable.itemlist_point_shelf);
					shelfUnder.setImageResource(R.drawable.itemlist_point_shelf_under);
					break;
				case PURCHASE:
					convertView.setBackgroundResource(R.drawable.itemlist_purchase_bg);
					shelf.setImageResource(R.drawable.itemlist_purchase_shelf);
					shelfUnder.setImageResource(R.drawable.itemlist_purchase_shelf_under);
					break;
				default:break;
				}

				// The three id arrays are index-aligned, so slot i uses layout i, icon i and label
				// i.
				int layouts[] = {R.itemlist.layout1, R.itemlist.layout2, R.itemlist.layout3, R.itemlist.layout4};
				int icons[] = {R.itemlist.icon1, R.itemlist.icon2, R.itemlist.icon3, R.itemlist.icon4};
				int labels[] = {R.itemlist.label1, R.itemlist.label2, R.itemlist.label3, R.itemlist.label4};
				for (int i=0; i < 4; i++) {
					holder.layout[i] = (RelativeLayout) convertView.findViewById(layouts[i]);
					// Viewのサイズ設定
					ViewGroup.LayoutParams lp = holder.layout[i].getLayoutParams();
					lp.width = layoutWidth;
					holder.layout[i].setLayoutParams(lp);

					holder.icon[i] = (DLImageView) convertView.findViewById(icons[i]);
					// All icons share onClickItem, which reads the pack's item seq from the icon's
					// view tag.
					holder.icon[i].setOnClickListener(onClickItem);
					holder.label[i] = (ImageView) convertView.findViewById(labels[i]);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// ImageLoader
			for (int i=0; i < itemRow.getRow().length; i++) {
				if (itemRow.getRow()[i] != null) {
					// On a recycled row, the earlier request for this slot is cancelled so a late
					// image cannot land on the new item's icon.
					if (holder.imageContainer[i] != null) {
						holder.imageContainer[i].cancelRequest();
					}
					// The container is kept in the holder so the next reuse of this row can cancel
					// the request.
					holder.imageContainer[i] = mImageLoader.get(
							itemRow.getRow()[i].getUserImageUrl(),
							getImageListener(holder.icon[i]));
				}
			}

			// Hands the held icons, layouts and labels to the row bean, which binds its four items
			// onto them.
			itemRow.setTag(holder.icon);
			itemRow.setVisible(holder.layout);
			itemRow.setLabel(holder.icon, holder.label);

			return convertView;
		}

		/**
		 * リスト表示するViewリソース分を保持しておくためのクラス
		 *
		 */
		class ViewHolder {
			RelativeLayout[] layout = new RelativeLayout[4];
			DLImageView[] icon = new DLImageView[4];
			ImageView[] label = new ImageView[4];
			/**
			 * One pending image request per slot, held for cancelling when the row is reused.
			 */
			ImageLoader.ImageContainer[] imageContainer = new ImageLoader.ImageContainer[4];
		}

		/**
		 * 各行の参照とクリックリスナを解放する
		 */
		public void clear() {
			// Clears each row bean and drops the click listener before the adapter removes its
			// items.
			for (int i=0; i < getCount(); i++) {
				((BeanManage)getItem(i)).clear();
			}
			onClickItem = null;
			super.clear();
		}

		/**
		 * パック画像1つ押下時の処理（該当パックのページへ移動）
		 */
		private View.OnClickListener onClickItem = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Reads the item seq stored on the tapped icon under R.string.tagid_itemseq, then
				// opens that pack's page.
				String itemseq = (String)v.getTag(R.string.tagid_itemseq);
				// 購入リンク先表示画面へ遷移
				ShopeeeWebFragment.openItem(getContext(), itemseq, "パック所持リスト");
			}
		};

	}
}
