/*
 * Builds the photocode edit list from three sources: built-in templates, template packs found in
 * local storage, and the packs the server lists for the user. Each row can then be hidden, shown
 * or downloaded again. The overrides here supply the base list class with the adapter, the API
 * call and the JSON parser. convertData reshapes the parsed server list into title rows plus data
 * rows, and PaletteEditListAdapter draws them. A row's show-button code sets both its button look
 * and its click action, and the click handler treats 0 as shown, 1 as hidden and any other value
 * as a server-only pack to redownload.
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.AppActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.ItemApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.ItemGroupDetail;
import jp.co.dradanor.Snapeee.bean.ItemGroupDetailList;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.decoration.Attach.SnapeeTemplate;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.ItemDownloadUtil;
import jp.co.dradanor.Snapeee.utility.PaletteUtil;
import jp.co.dradanor.Snapeee.utility.PhotocodeUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Utils;
import jp.co.dradanor.Snapeee.view.DLImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * フォトコード編集一覧画面
 */
public class PhotocodeEditListFragment extends ItemListFragment {

    private ArrayList<String> mSdItemList;

    @Override
    protected String getScreenName() {
        return "フォトコード編集画面";
    }

    public static PhotocodeEditListFragment newInstance() {
        PhotocodeEditListFragment fragment = new PhotocodeEditListFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The coordination list request always carries the host user's seq and no other parameter.
        mApiParams = new Params();
        mApiParams.put("userseq", HostUser.USERSEQ);
    }

    @Override
    protected ArrayAdapter<BeanManage> getAdapter() {
        return new PaletteEditListAdapter(getContext());
    }

    @Override
    protected void executeApi(Api.ServerReturn listener) {
        // The listener comes from the base list class, and the parameters are the ones built in
        // onCreate.
        new ItemApi().readUserCoordinationList(mRequestQueue, mApiParams, listener);
    }

    @Override
    protected DataList<?> json2Bean(JSONObject jsonObj) throws JSONException {
        // The items of the parsed list are cast to ItemGroupDetail in convertData, so the parser
        // must produce that type.
        return ItemGroupDetailList.newInstance(jsonObj);
    }

    @Override
    protected List<?> convertData(List<?> datas) {
        // Output order is: built-in title, built-in rows, download title, local-storage rows, then
        // rows that exist only on the server.
        ArrayList<ItemGroupDetail> list = new ArrayList<ItemGroupDetail>();

        // プリインタイトル
        ItemGroupDetail preinTitle = new ItemGroupDetail();
        preinTitle.setPreItem(true);
        preinTitle.setTitleRow(true);
        preinTitle.setName(getString(R.string.photocode_default_pack));
        list.add(preinTitle);

        ArrayList<SnapeeTemplate> preins = PhotocodeUtil.getPreTemplates(getContext(), 0, true);
        for (SnapeeTemplate template : preins) {
            ItemGroupDetail preItem = new ItemGroupDetail(template);
            preItem.setPreItem(true);
            // アイコン画像
            int resid = getResources().getIdentifier("template_icon_" + template.template_nm.toLowerCase().replaceAll(" ", "") + "_0", "drawable", App.PACKAGENAME);
            preItem.setItemIconResource(resid);

            // 表示・非表示ボタン表示区分
            boolean hideflgPre = PreferenceUtil.readBoolean(getContext(), "Photocode_hide_" + template.template_nm);
            // Built-ins are marked hidden through the preference key Photocode_hide_ plus the
            // template name. The click handler writes that key using detail.getName(), so the two
            // strings must match for a hidden state to survive a reload.
            if (hideflgPre) preItem.setShowBtnKbn(1);

            list.add(preItem);
        }

        // ダウンロードタイトル
        ItemGroupDetail dlTitle = new ItemGroupDetail();
        dlTitle.setPreItem(false);
        dlTitle.setTitleRow(true);
        dlTitle.setName(getString(R.string.photocode_download_pack));
        list.add(dlTitle);

        ArrayList<SnapeeTemplate> dlTemps = PhotocodeUtil.getDlTemplates(0,true);
        // When no local packs are found, the list is null and the download section gets no local
        // rows.
        if (dlTemps != null) {
            for (SnapeeTemplate template : dlTemps) {
                ItemGroupDetail detail_sd = new ItemGroupDetail(template);
                // The folder name is kept on the row because the click handler uses it to find the
                // folder to rename.
                detail_sd.setFolderName(template.folderName);

                // 表示・非表示ボタン表示区分
                boolean hideflg = PhotocodeUtil.isVisible(template.folderName);
                // A visible pack gets code 0 (shown), and any other pack gets code 1 (hidden).
                if (hideflg == true) detail_sd.setShowBtnKbn(0);
                else detail_sd.setShowBtnKbn(1);

                // リスト上にすでに存在する場合は削除する
                for (int i = 0; i < datas.size(); i++) {
                    ItemGroupDetail detail_server = (ItemGroupDetail)datas.get(i);
                    if (detail_sd.getName().equals(detail_server.getName())) {
                        // This removes the first server entry with the same name, so a pack
                        // already in local storage appears once, as a local row. datas is changed
                        // in place. For example, server [A, B, C] with local B leaves datas as [A,
                        // C].
                        datas.remove(i);
                        break;
                    }
                }
                list.add(detail_sd);
            }
        }

        // サーバーにしかないデータを追加
        for (int i = 0; i < datas.size(); i++) {
            ItemGroupDetail detail = (ItemGroupDetail)datas.get(i);
            // Every pack left in datas exists only on the server, so code 2 turns its button into
            // a redownload button.
            detail.setShowBtnKbn(2);
            list.add(detail);
        }

      //ダウンロードするフォトコードが一個も無ければタイトルを表示しない
        if(list.size() == preins.size() + 2)
        	list.remove(dlTitle);

        return list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // When an activity started from this screen returns OK, the list is reloaded so new or
            // removed packs appear.
            loadRefresh();
        }
    }

    @Override
    public void onClickHome() {
        // getActivity is null once the fragment is detached, so the check keeps the home action
        // from throwing.
        if (getActivity() != null) getActivity().finish();
    }

    /**
     * An error or a response without a bitmap leaves the light grey colour in place. A real bitmap
     * fades in from transparent over 300 ms. Volley's ImageLoader can first answer immediately
     * with no bitmap, which shows grey until the image arrives.
     */
    private static ImageLoader.ImageListener getImageListener(final ImageView view) {
        return new ImageLoader.ImageListener() {
            public void onErrorResponse(VolleyError error) {
                view.setImageResource(R.color.ltgrey);
            }

            public void onResponse(ImageLoader.ImageContainer response,
                                   boolean isImmediate) {
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(300);      //アニメーション実行時間
                    view.startAnimation(alphaAnimation);  //Viewにアニメーションを設定
                } else {
                    view.setImageResource(R.color.ltgrey);
                }
            }
        };
    }

    private class PaletteEditListAdapter extends ArrayAdapter<BeanManage> {
        public PaletteEditListAdapter(Context context) {
            // The layout id is handed to the superclass, but getView inflates the same layout
            // itself.
            super(context, R.layout.list_palette_edit);
        }

        /**
         * Beanの内容で画面描画<br>
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ItemGroupDetail detail = (ItemGroupDetail)getItem(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = ((LayoutInflater)getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.list_palette_edit, null);

                holder = new ViewHolder();
                // The holder is filled once per inflated row and stored in the view tag, so
                // recycled rows skip the findViewById calls.
                holder.llTitle = (LinearLayout)convertView.findViewById(R.palette_edit.ll_title);
                holder.txtTitle = (TextView)convertView.findViewById(R.palette_edit.txt_title);
                holder.llData = (LinearLayout)convertView.findViewById(R.palette_edit.ll_data);
                holder.imgItemIcon = (DLImageView)convertView.findViewById(R.palette_edit.img_item_icon);
                holder.txtItemNm = (TextView)convertView.findViewById(R.palette_edit.txt_itemnm);
                holder.submit = (TextView)convertView.findViewById(R.palette_edit.submit);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // 表示非表示ボタンにクリック処理と行データを設定する
            holder.submit.setOnClickListener(onClickBtn);
            // The listener and the tag are reset on every bind because a recycled button may have
            // belonged to another row, and the click handler reads its bean from this tag.
            holder.submit.setTag(detail);

            // 画像の取得
            if (holder.imageContainer != null) holder.imageContainer.cancelRequest();
            // The request left from the row's earlier binding is cancelled just above, so a late
            // image cannot land on a reused row. Only downloaded packs load an icon from a URL,
            // while built-ins get their drawable in setData.
            if (detail.isPreItem() == false) {
                if (Utils.isNotEmpty(detail.getItemImageUrl())) {
                    holder.imageContainer = mImageLoader.get(detail.getItemImageUrl(),
                            getImageListener(holder.imgItemIcon));
                }
            }

            setData(holder, detail);  // 画面へ設定
            return convertView;
        }

        /**
         * 画面描画設定<br>
         */
        private void setData(ViewHolder holder, ItemGroupDetail detail) {
            // The title flag is checked first, so title rows, which also carry a pre flag, are
            // always drawn as titles.
            boolean isTitle = detail.isTitleRow();
            boolean isPreIem = detail.isPreItem();

            if (isTitle) {
                // タイトル行の描画
                setTitleVisible(holder, detail.getName());
            } else {
                // フォトコード行の描画
                setDataVisible(holder);

                if (isPreIem) {
                    // プレインフォトコード
                    holder.imgItemIcon.setImageResource(detail.getItemIconResource());
                    holder.txtItemNm.setText(detail.getName());
                    // Built-in and downloaded rows differ only in the icon: downloaded rows rely
                    // on the URL image started in getView.
                    setBtnLayout(detail.getShowBtnKbn(), holder.submit);  // ボタン状態を設定
                } else {
                    // ダウンロードフォトコード
                    holder.txtItemNm.setText(detail.getName());
                    setBtnLayout(detail.getShowBtnKbn(), holder.submit);  // ボタン状態を設定
                }
            }
        }
        /**
         * タイトル設定
         */
        private void setTitleVisible(ViewHolder holder, String title) {
            // Views are recycled between title and data rows, so every data widget is hidden here
            // and setDataVisible restores them.
            holder.llTitle.setVisibility(View.VISIBLE);
            holder.txtTitle.setVisibility(View.VISIBLE);
            holder.txtTitle.setText(title);
            holder.submit.setVisibility(View.GONE);
            holder.txtItemNm.setVisibility(View.GONE);
            holder.imgItemIcon.setVisibility(View.GONE);
            holder.llData.setVisibility(View.GONE);
        }
        /**
         * 行設定
         */
        private void setDataVisible(ViewHolder holder) {
            // This is the counterpart of setTitleVisible. It must switch back every widget that
            // method hides.
            holder.llTitle.setVisibility(View.GONE);
            holder.txtTitle.setVisibility(View.GONE);
            holder.llData.setVisibility(View.VISIBLE);
            holder.submit.setVisibility(View.VISIBLE);
            holder.txtItemNm.setVisibility(View.VISIBLE);
            holder.imgItemIcon.setVisibility(View.VISIBLE);
        }
        /**
         * ボタンの見た目と文言を制御
         */
        private void setBtnLayout(int btnShowKbn, TextView submit) {
            // Code 0 and code 1 each have their own background, text and colour. Any other code
            // falls through to the redownload style.
            if (btnShowKbn == 0) {
                submit.setBackgroundResource(R.drawable.palette_edit_show);
                submit.setText(R.string.palette_show);
                submit.setTextColor(getContext().getResources().getColor(R.color.palette_show));
            } else if (btnShowKbn == 1) {
                submit.setBackgroundResource(R.drawable.palette_edit_hide);
                submit.setText(R.string.palette_hide);
                submit.setTextColor(getContext().getResources().getColor(R.color.palette_hide));
            } else {
                submit.setBackgroundResource(R.drawable.palette_edit_redownload);
                submit.setText(R.string.shop_item_redownload);
                submit.setTextColor(getContext().getResources().getColor(R.color.palette_redownload));
            }
        }
        /**
         * タグ設定用
         */
        private class ViewHolder {
            DLImageView imgItemIcon;
            TextView txtItemNm;
            TextView txtTitle;
            LinearLayout llTitle;
            LinearLayout llData;
            TextView submit;
            ImageLoader.ImageContainer imageContainer;
        }

        /**
         * 表示非表示ボタン
         */
        private View.OnClickListener onClickBtn = new View.OnClickListener() {
            public void onClick(final View v) {
                // The bean is read from the tag set in getView. Its code is changed on the bean
                // itself, so later rebinds of this row keep the new state without a reload.
                final ItemGroupDetail detail = (ItemGroupDetail)v.getTag();
                final int showKbn = detail.getShowBtnKbn();
                final boolean isPreItem = detail.isPreItem();

                if (showKbn == 0) {// 非表示

                    detail.setShowBtnKbn(1);
                    // The button is redrawn directly because changing the bean alone does not
                    // redraw the visible row.
                    setBtnLayout(1, (TextView)v);

                    if (isPreItem) {
                        //プリインフォトコードの場合
                        PreferenceUtil.write(getContext(), "Photocode_hide_" + detail.getName(), true);
                    } else {
                        //SDカードダウンロードデータの場合
                        String[] sdItemAry = PaletteUtil.getSDcardItemPack();
                        // For a downloaded pack, each local folder named either the pack folder or
                        // the folder plus _Hide is passed to the rename helper. The flag is false
                        // when hiding and true when showing, so the helper receives whichever name
                        // the folder currently has.
                        if (sdItemAry != null) {

                            final String downloadFileNm = detail.getFolderName();
                            // With no folder name the handler returns early, after the button has
                            // already been switched to hidden.
                            if (sdItemAry == null || downloadFileNm == null || downloadFileNm.length() == 0) return;

                            for (int i = 0; i < sdItemAry.length; i++) {
                                if (sdItemAry[i].equals(downloadFileNm) || sdItemAry[i].equals(downloadFileNm + "_Hide")) {
                                    PhotocodeUtil.changeRenameSDcardItemFolder(downloadFileNm, sdItemAry[i], false);
                                }
                            }
                        }
                    }
                } else if (showKbn == 1) {// 表示

                    detail.setShowBtnKbn(0);
                    setBtnLayout(0, (TextView)v);

                    if (isPreItem) {
                        //プリインフォトコードの場合
                        PreferenceUtil.write(getContext(), "Photocode_hide_" + detail.getName(), false);
                    } else {
                        //SDカードダウンロードデータの場合
                        String[] sdItemAry = PaletteUtil.getSDcardItemPack();
                        if (sdItemAry != null) {

                            final String downloadFileNm = detail.getFolderName();

                            for (int i = 0; i < sdItemAry.length; i++) {
                                if (sdItemAry[i].equals(downloadFileNm) || sdItemAry[i].equals(downloadFileNm + "_Hide")) {
                                    PhotocodeUtil.changeRenameSDcardItemFolder(downloadFileNm, sdItemAry[i], true);
                                }
                            }
                        }
                    }
                } else {
                    // 再ダウンロード
                    final String message = getString(R.string.photocode_download).replace("{{photocode}}", detail.getName());

                    // The message is built by putting the pack name into the {{photocode}}
                    // placeholder and is shown in a yes/no dialog.
                    MainDialog dialog = MainDialog.create(null, message, R.string.btn_yes, R.string.btn_no);
                    dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
                        @Override
                        public void onClickDialogBtn(int buttonNum) {
                            // The download starts only when the dialog reports 100, and any other
                            // value does nothing.
                            if (buttonNum == 100) {
                                photocodeDownload(v, detail);
                            }
                        }
                    });
                    dialog.show(getFragmentManager(), null);
                }
            }
        };

        /**
         * The pack is fetched from its download URL. On result 0 the row becomes shown (code 0),
         * its button is redrawn and a success toast appears. Any other result shows an error toast
         * and leaves the row as a redownload row.
         */
        private void photocodeDownload(final View view, final ItemGroupDetail detail) {
            ItemDownloadUtil.OnItemDownloadListener listener = new ItemDownloadUtil.OnItemDownloadListener() {
                @Override
                public void onDownloadFinish(int result, File file) {
                    if (result == 0) {
                        // 成功
                        detail.setShowBtnKbn(0);
                        setBtnLayout(0, (TextView)view);

                        AppToast.makeText(getContext(), R.string.shop_item_download_success).show();
                    } else {
                        // 失敗
                        AppToast.error(getContext()).show();
                    }
                }
            };
            ItemDownloadUtil.downloadTask((AppActivity)getActivity(), detail.getDownloadUrl(), listener);
        }

        @Override
        public void clear() {
            // Each bean is cleared before super.clear drops the references to them.
            for (int i = 0; i < getCount(); i++) {
                BeanManage bean = getItem(i);
                bean.clear();
            }
            super.clear();
        }
    }
}
