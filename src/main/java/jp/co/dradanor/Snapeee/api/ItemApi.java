/*
 * Wraps the item action's server calls and builds the palette's local item list. Each request
 * method forwards queue, Params and listener to the inherited get or post with a fixed method
 * name, so responses reach the caller only through ServerReturn. paletteCreate also stamps the
 * current time into preferences before posting. getUserItemByPreference needs no network: it
 * merges a default-pack header, preinstalled items from PaletteUtil and the downloaded items
 * stored as JSON under the items preference into one ItemGroupDetailList.
 */
package jp.co.dradanor.Snapeee.api;

import android.content.Context;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.ItemGroupDetail;
import jp.co.dradanor.Snapeee.bean.ItemGroupDetailList;
import jp.co.dradanor.Snapeee.utility.JsonUtil;
import jp.co.dradanor.Snapeee.utility.PaletteUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

import org.json.JSONObject;

/**
 * アイテム系のapiアクセスクラス
 */
public class ItemApi extends Api {

    public static final String TAG = "ItemApi";

    public static final String actionName = "item";

    public static final String METHODNAME_READ = "read";

    public static final String METHODNAME_READ_RECOMMEND = "read_recommend";

    public static final String METHODNAME_READ_LIST = "read_list";

    public static final String METHODNAME_PALETTE_CREATE = "palette/create";

    public static final String METHODNAME_PALETTE_ISEXIST = "palette/is_exist";

    public static final String METHODNAME_READ_COORDINATION_LIST = "read_coordination_list";

    public static final String METHODNAME_READ_USER_COORDINATION_LIST = "read_user_coordination_list";

    public static final String METHODNAME_READ_PACK_LIST = "read_pack_list";

    public static final String METHODNAME_READ_USER_ALL_ITEMS = "read_user_all_items";

    /**
     * Preference key holding the time, in epoch milliseconds, at which paletteCreate last sent a
     * request.
     */
    public static final String PRE_ANALYTICS_ITEM_DOWNLOAD = "pre_analytics_itemDownload";

    public void read(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, ItemApi.actionName, ItemApi.METHODNAME_READ, params, listener);
    }

    public void readRecommend(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, ItemApi.actionName, ItemApi.METHODNAME_READ_RECOMMEND, params, listener);
    }

    public void readPackList(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, ItemApi.actionName, ItemApi.METHODNAME_READ_PACK_LIST, params, listener);
    }

    public void readUserAllItems(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, ItemApi.actionName, ItemApi.METHODNAME_READ_USER_ALL_ITEMS, params, listener);
    }

    public void readPackDetail(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        // Sends the read_list method, the same one METHODNAME_READ_LIST names; no separate detail
        // method exists among the constants.
        super.get(queue, ItemApi.actionName, ItemApi.METHODNAME_READ_LIST, params, listener);
    }

    public void paletteCreate(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener, Context context) {
        // The timestamp is written before the post is queued, so it records when a create was
        // attempted, whatever the server later answers.
        PreferenceUtil.write(context, ItemApi.PRE_ANALYTICS_ITEM_DOWNLOAD, System.currentTimeMillis());
        super.post(queue, ItemApi.actionName, ItemApi.METHODNAME_PALETTE_CREATE, params, listener);
    }

    public void isExist(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, ItemApi.actionName, ItemApi.METHODNAME_PALETTE_ISEXIST, params, listener);
    }

    /**
     * Returns rows in a fixed order: default-pack header, preinstalled items, then a download
     * header and the downloaded items, but only when the stored JSON converts to a non-null list.
     * For example, two preinstalled and three downloaded items give seven rows: header, 2 items,
     * header, 3 items.
     */
    public ItemGroupDetailList getUserItemByPreference(Context context) {
        String datas = PreferenceUtil.read(context, "items");
        ArrayList<ItemGroupDetail> detailList = new ArrayList<ItemGroupDetail>();

        ItemGroupDetail detail = new ItemGroupDetail();
        // Header row for the preinstalled section; setTitleRow marks it as a heading rather than
        // an item.
        detail.setPreItem(true);
        detail.setTitleRow(true);
        detail.setName(context.getString(R.string.palette_default_pack));
        detailList.add(detail);

        List<ItemGroupDetail> preItemList = PaletteUtil.getPreinItemInfo(context);

        for (ItemGroupDetail preItem : preItemList) {
            detailList.add(preItem);
        }

        ArrayList<ItemGroupDetail> dlList = JsonUtil.jsonStr2list(datas, new JsonUtil.ConvertJson<ItemGroupDetail>() {
            @Override
            public ItemGroupDetail json2Bean(JSONObject jsonObj) {
                return ItemGroupDetail.newInstance(jsonObj);
            }
        });
        // A null result skips the download header entirely, while a non-null empty list still adds
        // the header with no items below it.
        if (dlList != null) {
            ItemGroupDetail detail1 = new ItemGroupDetail();
            detail1.setPreItem(false);
            detail1.setTitleRow(true);
            detail1.setName(context.getString(R.string.palette_download_pack));
            detailList.add(detail1);

            detailList.addAll(dlList);
        }

        return new ItemGroupDetailList(detailList);
    }

    public void readCoordinationList(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, ItemApi.actionName, ItemApi.METHODNAME_READ_COORDINATION_LIST, params, listener);
    }

    public void readUserCoordinationList(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, ItemApi.actionName, ItemApi.METHODNAME_READ_USER_COORDINATION_LIST, params, listener);
    }
}
