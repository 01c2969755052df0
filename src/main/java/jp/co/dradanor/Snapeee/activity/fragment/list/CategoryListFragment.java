/*
 * Discovery tab that lists event categories in two-column rows. On a refresh, or when the last
 * page was not a next page, executeApi first tries a JSON copy of the category list cached in
 * preferences. It feeds that copy straight to the listener and falls back to
 * SnapApi.categoryReadList when the cache is empty or unparsable. resultData then stores fresh
 * server data in the cache. When the data shown came from the cache, it instead fetches the latest
 * list, saves it and caches the post list. Either way it sets mIsDataRefresh so the next onResume
 * reloads. getEvent looks up one event statically in the same cache, and tapping an event opens a
 * channel or official-user event screen chosen by its event kind.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradanor.Snapeee.activity.OfficialUserEventActivity;
import jp.co.dradanor.Snapeee.activity.SnapeeeChannelActivity;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.UserCreateFlowFragment;
import jp.co.dradanor.Snapeee.adapter.CategoryListAdapter;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.SnapApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Event;
import jp.co.dradanor.Snapeee.bean.EventRow;
import jp.co.dradanor.Snapeee.bean.Party;
import jp.co.dradanor.Snapeee.bean.PartyList;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppAsyncTask;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListFragment extends ItemListFragment {

    @Override
    protected String getScreenName() {
        return "メインタブ「見つける」";
    }


    /***********************************************************************************************
     * Property
     **********************************************************************************************/
    private CategoryListAdapter mCategoryListAdapter;
    /**
     * True while the data handed to the listener came from the preference cache. resultData uses
     * it to decide whether to refetch, then clears it.
     */
    private boolean mIsPreferenceData = false;
    /**
     * Copy of the inherited isNext, taken in convertData. When true, executeApi skips the cache
     * outside a refresh, and resultData caches nothing.
     */
    private boolean mIsPrivateNext = false;
    /**
     * Set once fresh data has been cached. The next onResume calls refresh() and clears it, so one
     * cache update causes one reload.
     */
    private boolean mIsDataRefresh = false;

    public static final String PRE_CATEGORY_LEADLIST_RESULT = "pre_categoryLeadList_result";
    /**
     * Cache key for the post list, which this class writes but never reads.
     */
    public static final String PRE_CATEGORY_LEADPOSTLIST_RESULT = "pre_categoryLeadPostList_result";

    public static CategoryListFragment newInstance() {
        return new CategoryListFragment();
    }

    @Override
    protected ArrayAdapter<BeanManage> getAdapter() {
        // The adapter is created once and reused, but the click listener is reattached on every
        // call.
        if (mCategoryListAdapter == null) {
            mCategoryListAdapter = new CategoryListAdapter(getContext());
        }
        mCategoryListAdapter.setOnItemClickListener(onItemClickListener);
        return mCategoryListAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        mApiParams = new Params();
        mApiParams.put("userseq", HostUser.USERSEQ);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // デバイダ非表示
        getListView().setDividerHeight(0);
    }

    @Override
    protected void executeApi(final Api.ServerReturn listener) {
        // 保存済みデータとAPIを切り替えます
        if (isRefresh || !mIsPrivateNext) {
            new AppAsyncTask<Integer, Void, String>() {

                public String doInBackground(Integer... params) {
                    // Reads the cached JSON string in the task's background step. The result is
                    // parsed in onPostExecute.
                    return PreferenceUtil.read(getContext(), PRE_CATEGORY_LEADLIST_RESULT);
                }

                protected void onPostExecute(String result) {
                    if (Utils.isNotEmpty(result)) {
                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            // The flag is set before the listener runs, so anything the listener
                            // triggers sees that this data came from the cache.
                            mIsPreferenceData = true;
                            // 結果コールバック
                            listener.result(0, jsonObj, 0);
                            // Returning skips the network call. A JSONException instead falls
                            // through to the server fetch below.
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Used when the cache was empty or could not be parsed as JSON.
                    new SnapApi().categoryReadList(mRequestQueue, mApiParams, listener);
                }
            }.run(new Integer[0]);
        } else {
            new SnapApi().categoryReadList(mRequestQueue, mApiParams, listener);
        }
    }

    @Override
    protected void resultData(JSONObject jsonObj) {

        // During a refresh nothing is cached and both flags keep their values.
        if (!isRefresh) {
            if (!mIsPrivateNext && !mIsPreferenceData) {
                // Server data was shown, so it is stored as the new cache, flagged for a reload on
                // the next resume, and the post list is cached too.
                PreferenceUtil.write(getContext(), PRE_CATEGORY_LEADLIST_RESULT, jsonObj.toString());
                mIsDataRefresh = true;
                savePostEvent();

            } else if (!mIsPrivateNext && mIsPreferenceData) {
                // 最新データが発行されているか取得
                new SnapApi().categoryReadList(mRequestQueue, mApiParams, new Api.ServerReturn() {
                    @Override
                    public void result(int resultCode, JSONObject result, int errorCode) {
                        if (resultCode == 0) {
                            PreferenceUtil.write(getContext(), PRE_CATEGORY_LEADLIST_RESULT, result.toString());
                            mIsDataRefresh = true;
                            savePostEvent();
                        }
                    }
                });
            }

            // Reset so the next executeApi decision starts from the state of server data that is
            // not a next page.
            mIsPreferenceData = false;
            mIsPrivateNext = false;
        }
    }

    private void savePostEvent() {
        // Failed results are ignored, so the cached post list keeps its previous content.
        new SnapApi().categoryReadPostList(mRequestQueue, mApiParams, new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                if (resultCode == 0) {
                    PreferenceUtil.write(getContext(), PRE_CATEGORY_LEADPOSTLIST_RESULT, jsonObj.toString());
                }

            }
        });
    }

    @Override
    protected DataList<?> json2Bean(JSONObject jsonObj) throws JSONException {
        return PartyList.newInstance(jsonObj);
    }

    @Override
    protected List<?> convertData(List<?> datas) {
        // Snapshot of isNext, read later by executeApi and resultData.
        mIsPrivateNext = isNext;
        // 2カラム形式に変換
        final List<EventRow> result = new ArrayList<EventRow>();

        for (Object object : datas) {
            String title = ((Party) object).getTitle();
            List<Event> entity = ((Party) object).getDataList();

            // Events are taken in pairs that need both i and i+1 in range. For example, 4 events
            // give rows of (0,1) and (2,3).
            for (int i = 0; (i + 1) < entity.size(); i += 2) {
                result.add(new EventRow(
                        title,
                        entity.get(i),
                        entity.get(i + 1)));
                // Only the first row of a category carries its title; later rows of the same
                // category get null.
                title = null;
            }
        }
        return result;
    }

    public void showFirst() {
        if (getListView() != null) {
            getListView().setSelection(0);
        }
    }

    @Override
    public void startScrollToDown() {
        // 会員登録初日の行動　解析用
        if (UserCreateFlowFragment.isAccountCreatedDay(getContext())) {
            // Logged only on the account-creation day, and once per change to downward scrolling.
            GoogleAnalyticsUtil.sendEvent("会員登録初日の行動", "「見つける」タブをスクロール", "", 0L);
        }
    }

    public static Event getEvent(Context context, int eventkbn, String tagseq, int officialKbn) {
        // Works from the cached category list alone, with no network call.
        String jsonStr = PreferenceUtil.read(context, CategoryListFragment.PRE_CATEGORY_LEADLIST_RESULT);
        PartyList partyList = PartyList.newInstance(jsonStr);

        ArrayList<Event> events = new ArrayList<>();
        // Flattens every category's events into one list before matching.
        for (Party party : partyList.getDataList()) {
            for (int i = 0; i < party.getDataList().size(); i++) {
                events.add(party.getDataList().get(i));
            }
        }

        Event event = null;
        // The kind chooses the match key. Kinds 0–2 match on tag sequence, 3–4 on the kind itself,
        // and 5 on official kind; any other kind returns null. The loops never stop early, so the
        // last matching event wins.
        switch (eventkbn) {
            case 0:
            case 1:
            case 2:
                for (int i = 0; i < events.size(); i++) {
                    // tagseq must be non-null for kinds 0–2, because equals is called on it.
                    if (tagseq.equals(events.get(i).getTagseq())) {
                        event = events.get(i);
                    }
                }
                break;
            case 3:
            case 4:
                for (int i = 0; i < events.size(); i++) {
                    if (eventkbn == events.get(i).getEventKbn()) {
                        event = events.get(i);
                    }
                }
                break;
            case 5:
                for (int i = 0; i < events.size(); i++) {
                    if (officialKbn == events.get(i).getOfficialKbn()) {
                        event = events.get(i);
                    }
                }
                break;
        }

        return event;
    }

    private CategoryListAdapter.OnItemClickListener onItemClickListener = new CategoryListAdapter.OnItemClickListener() {
        @Override
        public void onChannelClicked(Event item) {

            // 会員登録初日に見たページのみ解析に送る
            if (UserCreateFlowFragment.isAccountCreatedDay(getContext())) {
                // Same first-day analytics event, labelled with the tapped event's kind.
                GoogleAnalyticsUtil.sendEvent("会員登録初日の行動", "イベントページの閲覧", "eventKbn = " + item.getEventKbn(), 0L);
            }

            // Kinds 0–4 open a channel keyed by name, kind and tag sequence. Kind 5 opens the
            // official-user event screen, and any other kind does nothing.
            switch (item.getEventKbn()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    SnapeeeChannelActivity.open(
                            getContext(),
                            item.getName(),
                            item.getEventKbn(),
                            item.getTagseq()
                    );
                    break;

                case 5:
                    OfficialUserEventActivity.open(getContext(), item.getName(), item.getOfficialKbn());
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        // refresh() runs before super.onResume, which then notifies the adapter. Clearing the flag
        // keeps later resumes from reloading again.
        if (mIsDataRefresh) {
            refresh();
            mIsDataRefresh = false;
        }
        super.onResume();
    }
}
