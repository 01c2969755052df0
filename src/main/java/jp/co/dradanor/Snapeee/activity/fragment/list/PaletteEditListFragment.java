/*
 * Shows an editable list of palette item packs: built-in ("pre-installed") packs and downloaded
 * packs, each with a button that shows, hides or re-downloads the pack. executeApi loads the list
 * through ItemApi and re-reads the SD card folder names. json2Bean then returns that stored list,
 * and addData fills the adapter from it, using checkState to give each downloaded pack a button
 * state from the folder names. The inner adapter draws title and item rows. Its click listeners
 * flip the shared button state on the bean and save the change, either in a preference flag for
 * built-in packs or by renaming the pack's SD card folder.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.main.ShopeeeWebFragment;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.ItemApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.ItemGroupDetail;
import jp.co.dradanor.Snapeee.bean.ItemGroupDetailList;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.utility.PaletteUtil;
import jp.co.dradanor.Snapeee.utility.Utils;
import jp.co.dradanor.Snapeee.view.DLImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @フラグメント名 ： PaletteEditListFragment
 *
 */
public class PaletteEditListFragment extends ItemListFragment {

    /**
     * List loaded in executeApi; it stays null until then, and json2Bean returns it as it is.
     */
    private ItemGroupDetailList mItemGroupDetailList = null;
    /**
     * SD card folder names used by checkState to decide each downloaded pack's button state.
     */
    private String[] mSdItemList;

    @Override
    protected String getScreenName() {
        return "パレット編集画面";
    }

    public static PaletteEditListFragment newInstance() {

        PaletteEditListFragment fragment = new PaletteEditListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fresh empty parameters, since executeApi builds its request without them; the footer row
        // is turned off for this screen.
        mApiParams = new Params();
        showFooter = false;

        //SDcardからパレットアイテムを取得する。
        mSdItemList = PaletteUtil.getSDcardItemPack();
    }

    @Override
    protected ArrayAdapter<BeanManage> getAdapter() {
        return new PaletteEditListAdapter(getContext());
    }

    /**
     * Loads data directly rather than parsing a server reply. It stores the list and refreshes the
     * SD folder names, so packs hidden or shown elsewhere are reflected, then reports result 0
     * with no JSON.
     */
    @Override
    protected void executeApi(Api.ServerReturn listener) {
    	//パレット編集のリストを取得
    	mItemGroupDetailList = new ItemApi().getUserItemByPreference(getContext());
        //SDcardからパレットアイテムを取得する。
        mSdItemList = PaletteUtil.getSDcardItemPack();
        listener.result(0, null, 0);
    }

    /**
     * Ignores the JSON argument and returns whatever executeApi stored last, so executeApi has to
     * run first for this to be non-null.
     */
    @Override
    protected DataList<?> json2Bean(JSONObject jsonObj)
    		throws JSONException {
        return mItemGroupDetailList;
    }

    @Override
    protected void addData(List<?> datas) {

        // A null list adds nothing; an empty list adds nothing either.
        if(datas != null) {
            @SuppressWarnings("unchecked")
            ArrayAdapter<BeanManage> adapter = (ArrayAdapter<BeanManage>)getListAdapter();

                //アイテムのリストを作成する。
                if (datas.size() > 0) {
                    for (int i = 0; i < datas.size(); ++ i) {
                        ItemGroupDetail bean = (ItemGroupDetail) datas.get(i);
                        //アイテムを追加する
                        if (bean.isTitleRow() || bean.isPreItem()) {
                        	//タイトルとプレインは無条件
                            adapter.add(bean);
                        } else {
                            //ダウンロードはcheckしてから。
                            String fileNm = PaletteUtil.getFileName(bean.getDownloadUrl());
                            // A downloaded pack whose URL gives no file name is dropped from the
                            // list, because no folder could be matched against it.
                            if (fileNm != null && fileNm.length() != 0) {
                                bean = checkState(bean, fileNm);
                                adapter.add(bean);
                            }
                        }
                    }
                }

        }
    }

    /**
     * Any OK result reloads the list, whatever the request code, so states changed on a pushed
     * screen show up on return.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    	if (resultCode == Activity.RESULT_OK) {

            loadRefresh();
    	}
    }

    //アイテムのボタンペースを取得するために、アイテムの状態をチェックする。
    private ItemGroupDetail checkState(ItemGroupDetail bean, String fileNm) {
        //始めからdownloadパターン
        bean.setShowBtnKbn(2);

        // The button state is 0 when a folder has exactly the file name (shown), 1 when it has the
        // name plus "_Hide" (hidden), and otherwise stays 2 (re-download). With file name "abc", a
        // folder "abc" gives 0 and "abc_Hide" gives 1. The first match in the list wins. The list
        // compared here is the one read again in executeApi on each load.
        if (mSdItemList != null && mSdItemList.length > 0) {

            for (int j = 0; j < mSdItemList.length; j++) {

                if (mSdItemList[j].equals(fileNm)) {
                    //表示中パターン
                    bean.setShowBtnKbn(0);
                    break;
                } else if (mSdItemList[j].equals(fileNm + "_Hide")) {
                    //hideパターン
                    bean.setShowBtnKbn(1);
                    break;
                }
            }
        }

        // Returns the same bean it was given, now carrying the button state.
        return bean;
    }

    @Override
    public void onClickHome() {

        // Guards against the fragment already being detached, when there is no activity to close.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * 画像ローダーから画像を取得後、実行<br>
     * （1）画像を取得できなかつた場合<br>
     *      ＞デフォルト画像を表示する。<br>
     * （２）画像を取得できた場合<br>
     *      ＞アニメーション効果
     */
    private static ImageLoader.ImageListener getImageListener(final ImageView view) {

    	// Volley's ImageLoader can call onResponse at once with a null bitmap when the image is
    	// not cached. In that case the no-image icon is shown until a second call delivers the
    	// bitmap.
    	return new ImageLoader.ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				//画像が取得できなかつた場合、デフォルト画像を表示する。
				view.setImageResource(R.drawable.shop_icon_noimage);
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

				if (response.getBitmap() != null) {

					view.setImageBitmap(response.getBitmap());

	        		// Fades the loaded icon in from fully transparent to opaque over 300 ms.
	        		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
	        		alphaAnimation.setDuration(300);
	        		view.startAnimation(alphaAnimation);

				} else {

					//画像が取得できなかつた場合、デフォルト画像を表示する。
					view.setImageResource(R.drawable.shop_icon_noimage);
				}
			}
    	};
    }

    /**
     * Renders title rows and item rows from one row layout by switching which parts are visible.
     * The button state read and written here is the bean's own field, so it survives view
     * recycling.
     */
    private class PaletteEditListAdapter extends ArrayAdapter<BeanManage> {

		public PaletteEditListAdapter(Context context) {
			super(context, R.layout.list_palette_edit);
		}

        /**
         * Tapping the row body opens the single-pack editor only while the pack is shown (state
         * 0). Hidden and re-download rows ignore the tap.
         */
        private View.OnClickListener onClickBar = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ItemGroupDetail bean = (ItemGroupDetail)v.getTag();
                //アイテムのファイル名取得
                String fileNm = PaletteUtil.getFileName(bean.getDownloadUrl());
                boolean isPrein = bean.isPreItem();

                int showKbn = bean.getShowBtnKbn();

                if (showKbn == 0) {
                    //編集をクリックするする。
                    if (isPrein) {
                        // Built-in packs are identified by their sequence number; downloaded packs
                        // by the folder name taken from their download URL.
                        StandardActivity.open(getContext(),
                                PaletteEditSingleListFragment.newInstance(bean.getPreinseq(), bean.getName()));
                    } else {
                        StandardActivity.open(getContext(),
                                PaletteEditSingleListFragment.newInstance(fileNm, bean.getName()));
                    }
                }
            }
        };

        /**
         * Tapping the button cycles the state: shown (0) becomes hidden (1), hidden becomes shown,
         * and any other value opens the item's shop page to download it again. The bean and button
         * are updated before the change is saved.
         */
        private View.OnClickListener onClickBtn = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ItemGroupDetail bean = (ItemGroupDetail)v.getTag();
                int showKbn = bean.getShowBtnKbn();

                boolean isPreItem = bean.isPreItem();

                //０のとき表示中
                if (showKbn == 0) {
                    //表示から非表示に変わる。
                    showKbn = 1;
                    bean.setShowBtnKbn(showKbn);
                    setBtnLayout(showKbn, (TextView)v);

                    if (isPreItem) {
                        //プレインアイテムの状態を表示からhideに変わる。
                        int preinseq = bean.getPreinseq();
                        // Sequence numbers 1 to 4 each map to one preference key. Here the flag is
                        // set to true when hiding, and any other number saves nothing.
                        if (preinseq == 1) {
                            PaletteUtil.changePreItemDisplayStatus(getContext(), "is_display_addict", true);
                        } else if (preinseq == 2) {
                            PaletteUtil.changePreItemDisplayStatus(getContext(), "is_display_girlygirl", true);
                        } else if (preinseq == 3) {
                            PaletteUtil.changePreItemDisplayStatus(getContext(), "is_display_fashionista", true);
                        } else if (preinseq == 4) {
                            PaletteUtil.changePreItemDisplayStatus(getContext(), "is_display_joyful", true);
                        }
                    } else {
                        //sdcardにアイテムのリストを取得する
                        String[] sdItemAry = PaletteUtil.getSDcardItemPack();

                        if (sdItemAry != null) {
                            String downloadFileNm = PaletteUtil.getFileName(bean.getDownloadUrl());
                            if (sdItemAry != null && downloadFileNm != null && downloadFileNm.length() != 0) {

                                for (int i = 0; i < sdItemAry.length; i++) {

                                    // Matches the folder under either its plain or its "_Hide"
                                    // name, so the rename works whichever form is on disk. It is
                                    // passed false here for hiding.
                                    if (sdItemAry[i].equals(downloadFileNm) || sdItemAry[i].equals(downloadFileNm + "_Hide")) {
                                        PaletteUtil.changeRenameSDcardItemFolder(downloadFileNm, sdItemAry[i], false);
                                    }
                                }
                            }
                        }
                    }
                } else if (showKbn == 1) {
                    //非表示から表示に変わる。
                    showKbn = 0;
                    bean.setShowBtnKbn(showKbn);
                    setBtnLayout(showKbn, (TextView)v);

                    if (isPreItem) {
                        //プレインアイテムの状態をhideから表示に変わる。
                        int preinseq = bean.getPreinseq();
                        // Same four keys as above, with the flag set back to false to show the
                        // pack again.
                        if (preinseq == 1) {
                            PaletteUtil.changePreItemDisplayStatus(getContext(), "is_display_addict", false);
                        } else if (preinseq == 2) {
                            PaletteUtil.changePreItemDisplayStatus(getContext(), "is_display_girlygirl", false);
                        } else if (preinseq == 3) {
                            PaletteUtil.changePreItemDisplayStatus(getContext(), "is_display_fashionista", false);
                        } else if (preinseq == 4) {
                            PaletteUtil.changePreItemDisplayStatus(getContext(), "is_display_joyful", false);
                        }
                    } else {
                        //sdcardにアイテムのリストを取得する
                        String[] sdItemAry = PaletteUtil.getSDcardItemPack();

                        if (sdItemAry != null) {
                            String downloadFileNm = PaletteUtil.getFileName(bean.getDownloadUrl());
                            //非表示から表示をする。
                            for (int i = 0; i < sdItemAry.length; i++) {

                                // The same match as in the hide branch, with true passed to rename
                                // the folder back to its shown form.
                                if (sdItemAry[i].equals(downloadFileNm) || sdItemAry[i].equals(downloadFileNm + "_Hide")) {
                                    PaletteUtil.changeRenameSDcardItemFolder(downloadFileNm, sdItemAry[i], true);
                                }
                            }
                        }

                    }
                } else {
                    //ダウンロードからアイテムの詳細画面にいく。
                    ShopeeeWebFragment.openItem(getContext(), bean.getItemseq(), "パレット編集（再ダウンロード）");
                }
            }
        };

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ItemGroupDetail bean = (ItemGroupDetail)getItem(position);

			// Reuses the holder stored on a recycled row, so the view lookups run only when a row
			// is first inflated.
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater layoutinflater = (LayoutInflater)
						getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutinflater.inflate(R.layout.list_palette_edit, null);
				holder = new ViewHolder();

				holder.llTitle = (LinearLayout)convertView.findViewById(R.palette_edit.ll_title);
				holder.txtTitle = (TextView)convertView.findViewById(R.palette_edit.txt_title);

				holder.llData = (LinearLayout)convertView.findViewById(R.palette_edit.ll_data);
				holder.imgItemIcon = (DLImageView)convertView.findViewById(R.palette_edit.img_item_icon);
				holder.txtItemNm = (TextView)convertView.findViewById(R.palette_edit.txt_itemnm);
				holder.submit = (TextView)convertView.findViewById(R.palette_edit.submit);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			//ボーはアイテム名のボタンを設置する。
			holder.submit.setOnClickListener(onClickBtn);
			// Listeners and tags are set on every call, because a recycled row now stands for a
			// different bean and the listeners read the bean from the tag.
			holder.submit.setTag(bean);
			//バーを設置する。
			holder.llData.setOnClickListener(onClickBar);
			holder.llData.setTag(bean);

			// アイコン
			if (holder.imageContainer != null) {

				// Cancels the recycled row's pending image load so a late reply for the old item
				// cannot land on this row.
				holder.imageContainer.cancelRequest();
			}

			// Built-in packs take their icon from a resource in setData, so only downloaded packs
			// start a network image load.
			if(!bean.isPreItem()) {

	            //アイテム画像を取得する。
				if (Utils.isNotEmpty(bean.getItemImageUrl())) {

					holder.imageContainer = mImageLoader.get(bean.getItemImageUrl(), getImageListener(holder.imgItemIcon));
				}
			}

			setData(holder, bean);
			
			return convertView;
		}

		/**
		 * データの設置
		 */
		private void setData(ViewHolder holder, ItemGroupDetail bean) {

        	// Title rows pick their heading by isPreItem: the default pack heading for built-in
        	// packs, the download pack heading otherwise.
        	boolean isTitle = bean.isTitleRow();
        	boolean isPreIem = bean.isPreItem();

			if (isTitle) {

				if (isPreIem) {
					//タイトルの表示：デフォルトパック：プレインアイテム
					setTitleVisible(holder, R.string.palette_default_pack);
				} else {
					//タイトルの表示：ダウンロードパック
					setTitleVisible(holder, R.string.palette_download_pack);
				}
			} else {

				setDataVisible(holder);

				if (isPreIem) {

					holder.imgItemIcon.setImageResource(bean.getItemIconResource());
					holder.txtItemNm.setText(bean.getName());

					//sdcardの状態
					int showBtnKbn = bean.getShowBtnKbn();
					//ボタンのペースをセットする。
					setBtnLayout(showBtnKbn, holder.submit);
				} else {
					holder.txtItemNm.setText(bean.getName());

					//sdcardの状態
					int showBtnKbn = bean.getShowBtnKbn();
					//ボタンのペースをセットする。
					setBtnLayout(showBtnKbn, holder.submit);
				}
			}
		}

		/**
		 * タイトルの表示
		 * @param resid タイトルの文字列リソースID
		 */
		private void setTitleVisible(ViewHolder holder, int resid) {
			holder.llTitle.setVisibility(View.VISIBLE);
			holder.txtTitle.setVisibility(View.VISIBLE);
			holder.txtTitle.setText(resid);

			// Hides every item part so a recycled item row shows only the heading.
			holder.submit.setVisibility(View.GONE);
			holder.txtItemNm.setVisibility(View.GONE);
			holder.imgItemIcon.setVisibility(View.GONE);

			holder.llData.setVisibility(View.GONE);
		}

		/**
		 * データの表示
		 */
		private void setDataVisible(ViewHolder holder) {
			holder.llTitle.setVisibility(View.GONE);
			holder.txtTitle.setVisibility(View.GONE);

			// Undoes setTitleVisible for a recycled title row that now holds an item.
			holder.llData.setVisibility(View.VISIBLE);
			holder.submit.setVisibility(View.VISIBLE);
			holder.txtItemNm.setVisibility(View.VISIBLE);
			holder.imgItemIcon.setVisibility(View.VISIBLE);
		}

		/**
		 * 変わるボタンレイアウト
		 */
		private void setBtnLayout(int btnShowKbn, TextView submit) {

    		//表示
			if (btnShowKbn == 0) {

				// State 0 shows the "show" style, 1 the "hide" style, and any other value falls
				// through to the re-download style.
				submit.setBackgroundResource(R.drawable.palette_edit_show);
				submit.setText(R.string.palette_show);
				submit.setTextColor(getContext().getResources().getColor(R.color.palette_show));
			} else if (btnShowKbn == 1) {
				//非表示
				submit.setBackgroundResource(R.drawable.palette_edit_hide);
				submit.setText(R.string.palette_hide);
				submit.setTextColor(getContext().getResources().getColor(R.color.palette_hide));
			} else {
				//再ダウンロード
				submit.setBackgroundResource(R.drawable.palette_edit_redownload);
				submit.setText(R.string.shop_item_redownload);
				submit.setTextColor(getContext().getResources().getColor(R.color.palette_redownload));
			}
		}

        @Override
        public void clear() {
            // Clears each bean before super.clear, which empties the adapter, because getItem
            // needs the items still in place.
            for (int i = 0; i < getCount(); i ++) {

                ((BeanManage)getItem(i)).clear();
            }
            // Drops the listeners, so rows drawn after this point get no click handlers.
            onClickBar = null;
            onClickBtn = null;
            super.clear();
        }

        private class ViewHolder {

			LinearLayout llTitle;     //タイトル
			TextView txtTitle;        //タイトルの名前

			LinearLayout llData;      //データ
			DLImageView imgItemIcon;  //アイテムのアイコン
			TextView txtItemNm;       //アイテムの名前
			TextView submit;          //状態に対して

			/**
			 * Handle of the image load started for this row, kept so getView can cancel it when
			 * the row is reused.
			 */
			ImageLoader.ImageContainer imageContainer;
		}
	}
}
