/*
 * Lists the users taking part in an event or an official category, with an optional pickup header
 * above them. onCreate turns the arguments into request parameters, executeApi fetches each page,
 * and json2Bean parses it. Pickups are fed to the header, and the header is dropped when the first
 * page has none. Tapping a user opens that user's profile, and tapping a follow button runs the
 * follow request from that button.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.adapter.EventJoinListAdapter;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.SnapApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.EventJoinUserList;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.bean.prototype.FollowManage;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.view.EventJoinHeader;
import jp.co.dradanor.Snapeee.view.FollowButton;

import org.json.JSONException;
import org.json.JSONObject;

public class EventJoinUserListFragment extends ItemListFragment {
    /**
     * Argument keys. The tag sequence is used for event kinds 0 to 2, and the official kind for
     * kind 5.
     */
    protected static final String SAVE_EVENTKBN = "save_eventKbn";
    protected static final String SAVE_OFFICIALKBN = "save_officialKbn";
    protected static final String SAVE_TAGSEQ = "save_tagseq";
    protected String mTagseq;
    protected int mEventKbn;
    protected int mOfficialKbn;
    
    /**
     * mIsFirst marks the first parsed page; isShowHeader becomes false for good once that page
     * arrives without pickups.
     */
    private boolean mIsFirst = true;
    private boolean isShowHeader = true;
    private EventJoinHeader mHeader = null;

    @Override
    protected String getScreenName() {
        return "イベント参加者リスト";
    }
    
    /**
     * Event-kind factory. No official kind is stored, so mOfficialKbn reads back as 0.
     */
    public static EventJoinUserListFragment newInstance(int eventKbn, String tagseq) {
        EventJoinUserListFragment fragment = new EventJoinUserListFragment();

        Bundle saveData = new Bundle();
        saveData.putInt(EventJoinUserListFragment.SAVE_EVENTKBN,eventKbn);
        saveData.putString(EventJoinUserListFragment.SAVE_TAGSEQ,tagseq);
        fragment.setArguments(saveData);
        return fragment;
    }

    //公式区分を指定して生成
    public static EventJoinUserListFragment newInstance(int officialKbn) {
        EventJoinUserListFragment fragment = new EventJoinUserListFragment();

        Bundle saveData = new Bundle();
        // Fixes the event kind at 5, the kind whose requests carry official_kbn and no tagseq.
        saveData.putInt(EventJoinUserListFragment.SAVE_EVENTKBN,5);
        saveData.putInt(EventJoinUserListFragment.SAVE_OFFICIALKBN,officialKbn);

        fragment.setArguments(saveData);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventKbn=getArguments().getInt(EventJoinUserListFragment.SAVE_EVENTKBN);
        mTagseq=getArguments().getString(EventJoinUserListFragment.SAVE_TAGSEQ);
        mOfficialKbn=getArguments().getInt(EventJoinUserListFragment.SAVE_OFFICIALKBN);

        //api用パラメータの格納
        mApiParams = new Params();
        mApiParams.put("userseq", HostUser.USERSEQ);
        mApiParams.put("event_kbn", String.valueOf(mEventKbn));
        // Kinds 0, 1 and 2 send tagseq and kind 5 sends official_kbn; any other kind sends only
        // userseq and event_kbn.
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
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 上部の影対策
        getListView().setFadingEdgeLength(0);
    }
    
    @Override
    protected ArrayAdapter<BeanManage> getAdapter() {
        return
            new EventJoinListAdapter(
                getContext(),
                mImageLoader,
                onClickUser,
                onClickFollowBtn);
    }
    
    private View.OnClickListener onClickUser = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter must tag each user view with the user sequence and both business flags;
            // the Boolean tags are unboxed, so they must be present.
            String userSeq =
                (String)v.getTag(R.string.tagid_userseq);
            final boolean isBusinessuser =
                (Boolean)v.getTag(R.string.tagid_isBusinessUser);
            final boolean isBusinesstest =
                (Boolean)v.getTag(R.string.tagid_isBusinessTest);
            Fragment profile =
                ProfileListFragment.newInstance(userSeq, isBusinessuser, isBusinesstest);
            StandardActivity.open(getContext(), profile);
        }
    };

    /**
     * The view must be a FollowButton tagged with a FollowManage; the screen name is passed along
     * with the follow request.
     */
    private View.OnClickListener onClickFollowBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((FollowButton)v).execute(
                mRequestQueue, (FollowManage)v.getTag(), getScreenName());
        }
    };
    
    @Override
    protected View getHeaderView() {
        // The header is created once and reused; after a first page without pickups, null is
        // returned so no header is shown.
        if (mHeader == null) {
            mHeader = new EventJoinHeader(getContext(), mRequestQueue);
        }
        return ((isShowHeader) ? mHeader : null);
    }

    @Override
    protected void executeApi(Api.ServerReturn listener) {
        new SnapApi().categoryReadUserList(
            mRequestQueue,
            mApiParams,
            listener);
    }

    @Override
    protected DataList<?> json2Bean(JSONObject jsonObj) throws JSONException {
        // mIsFirst is passed to the parser before it is cleared below, so only the first page is
        // parsed as the first.
        EventJoinUserList list = EventJoinUserList.newInstance(jsonObj, mIsFirst);
        
        // Pickups on any page refresh the header. A first page without pickups hides the header
        // and removes it from an existing list view, while later pages without pickups leave it as
        // it is.
        if (list.getPickups() != null) {
            mHeader.setData(mImageLoader,
                list.getPickups(), mEventKbn, mTagseq, mOfficialKbn);
        } else if (mIsFirst){
            isShowHeader = false;
            if(getListView() != null) {
                getListView().removeHeaderView(mHeader);
            }
        }
        mIsFirst = false;
        
        return list;
    }

    /**
     * Left empty, so this screen does not change the title.
     */
    @Override
    protected void setTitle() {
    }
    
    @Override
    protected void setMenu() {
        super.setMainMenu();
    }
    
    @Override
    public void onDestroy() {
        // Destroys the header built in getHeaderView before the base fragment's own teardown.
        mHeader.onDestroy();
        super.onDestroy();
    }
}
