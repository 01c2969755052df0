/*
 * Shows an event or official timeline, either the newest or the popular snaps, under an event
 * header. onCreate reads the list kind, event kind, tag sequence and official kind from the
 * arguments and builds the request parameters. executeApi picks the timeline name from the list
 * kind and event kind. The list is always shown with no empty text, and the header handles sign-in
 * results passed back through onActivityResult.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jp.co.dradanor.Snapeee.activity.AppActivity;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Timeline;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.view.EventHeaderView;

public class EventTimelineListFragment extends TimelineListFragment {
    /**
     * List kinds that choose between the newest and popular timelines in executeApi.
     */
    public static final int LIST_NEW = 0;
    public static final int LIST_POPULAR = 1;
    
    protected static final String SAVE_EVENTKBN = "save_eventKbn";
    protected static final String SAVE_OFFICIALKBN = "save_officialKbn";
    protected static final String SAVE_TAGSEQ = "save_tagseq";
    protected static final String SAVE_LISTKBN = "save_listKbn";
    
    protected String mTagseq;
    protected int mEventKbn;
    protected int mOfficialKbn;
    private int mListKbn;
    
    private EventHeaderView mHeaderView;

    @Override
    protected String getScreenName() {
        String title;
        // mListKbn is read in onCreate; any value other than the two list kinds gets the general
        // title.
        switch (mListKbn) {
        case LIST_NEW :
            title = "イベントタイムライン（新着）";
            break;
        case LIST_POPULAR :
            title = "イベントタイムライン（人気）";
            break;
        default :
            title = "イベントタイムライン";
            break;
        }
        return title;
    }
    
    public static EventTimelineListFragment newInstance(
            int listKbn, int eventKbn, String tagseq) {
        EventTimelineListFragment fragment =
            new EventTimelineListFragment();

        Bundle saveData = new Bundle();
        saveData.putInt(EventTimelineListFragment.SAVE_LISTKBN,listKbn);
        saveData.putInt(EventTimelineListFragment.SAVE_EVENTKBN,eventKbn);
        saveData.putString(EventTimelineListFragment.SAVE_TAGSEQ,tagseq);
        fragment.setArguments(saveData);
        return fragment;
    }

    /**
     * Official-category factory. The event kind is fixed at 5, which requests the official
     * timeline and sends official_kbn, and no tag sequence is stored.
     */
    public static EventTimelineListFragment newInstance(
            int listKbn, int officialKbn) {
        EventTimelineListFragment fragment =
            new EventTimelineListFragment();

        Bundle saveData = new Bundle();
        saveData.putInt(EventTimelineListFragment.SAVE_LISTKBN,listKbn);
        saveData.putInt(EventTimelineListFragment.SAVE_EVENTKBN,5);
        saveData.putInt(EventTimelineListFragment.SAVE_OFFICIALKBN,officialKbn);
        fragment.setArguments(saveData);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListKbn = getArguments().getInt(EventTimelineListFragment.SAVE_LISTKBN);
        mEventKbn=getArguments().getInt(EventTimelineListFragment.SAVE_EVENTKBN);
        mTagseq=getArguments().getString(EventTimelineListFragment.SAVE_TAGSEQ);
        mOfficialKbn=getArguments().getInt(EventTimelineListFragment.SAVE_OFFICIALKBN);

        // Hands the tag sequence to the parent timeline; it is null when the official factory was
        // used.
        setTagseq(mTagseq);

        mApiParams = new Params();
        mApiParams.put("userseq", HostUser.USERSEQ);
        mApiParams.put("event_kbn", String.valueOf(mEventKbn));
        // Kinds 0–2 send tagseq and kind 5 sends official_kbn; other kinds send only userseq and
        // event_kbn.
        switch (mEventKbn) {
        case 0 :
        case 1 :
        case 2 :
            mApiParams.put("tagseq", mTagseq);
            break;
        case 5 :
            mApiParams.put("official_kbn", String.valueOf(mOfficialKbn));
            break;
        default :
            break;
        }
    }

    @Override
    protected void executeApi(Api.ServerReturn listener) {
		// A list kind other than LIST_NEW or LIST_POPULAR starts no request.
		switch (mListKbn) {
		case LIST_NEW :
		    executeNewApi(listener);
	        break;
		case LIST_POPULAR :
		    executePopularApi(listener);
	        break;
		}
    }

    private void executeNewApi(Api.ServerReturn listener) {
        // Each event kind maps to one timeline name, for example kind 1 to hotevent and kind 5 to
        // official; a kind outside 0–5 starts no request.
        switch (mEventKbn) {
        case 0 :
            new Timeline().getSnaps(
                mRequestQueue, "genre",
                mApiParams, listener);
            break;
        case 1 :
            new Timeline().getSnaps(
                mRequestQueue, "hotevent",
                mApiParams, listener);
            break;
        case 2 :
            new Timeline().getSnaps(
                mRequestQueue, "jkawaii",
                mApiParams, listener);
            break;
        case 3 :
            new Timeline().getSnaps(
                mRequestQueue, "snapeee",
                mApiParams, listener);
            break;
        case 4 :
            new Timeline().getSnaps(
                mRequestQueue, "follow_push",
                mApiParams, listener);
            break;
        case 5 : // 企業公式スナップ。
        	new Timeline().getSnaps(
	            mRequestQueue, "official",
	            mApiParams, listener);
        	break;
        }
    }
    
    private void executePopularApi(Api.ServerReturn listener) {
        // The popular timeline name is the same for every event kind; the event kind, tag sequence
        // or official kind reach the server only through mApiParams.
        new Timeline().getSnaps(
            mRequestQueue, "popular",
            mApiParams, listener);
    }
    
    /**
     * Any value passed in is replaced by true, so the list never switches back to its progress
     * display.
     */
    @Override
    public void setListShown(boolean shown) {
        // 常に一覧を表示状態にする
        super.setListShown(true);
    }

    /**
     * Left empty, so no empty-list text is ever set.
     */
    @Override
    public void setEmptyText(CharSequence text) {
        // 空表示のテキストは設定しない
    }
    
    @Override
    protected void setTitle() {
        // なし
    }
    
    @Override
    protected View getHeaderView() {
        // A new header is built on every call and replaces the stored reference; onActivityResult
        // and onDestroy use only the latest one.
        mHeaderView = new EventHeaderView(
            getContext(), this, mRequestQueue, mEventKbn, mTagseq, mOfficialKbn);
        return mHeaderView;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 10 is handled, and it is forwarded to the header's SNS sign-in
        // handling; other codes are ignored and the base method is not called.
        switch (requestCode) {
        case 10:
            mHeaderView.snsLoginResult(
                (AppActivity)getActivity(), requestCode, resultCode, data);
            break;
        }
    }
    
    @Override
    public void onDestroy() {
        // The null check allows teardown when no header was ever built; clearing the field drops
        // the reference.
        if (mHeaderView != null) {
            mHeaderView.onDestroyView();
            mHeaderView = null;
        }
        super.onDestroy();
    }
}
