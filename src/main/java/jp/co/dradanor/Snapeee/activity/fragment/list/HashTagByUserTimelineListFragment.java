/*
 * Shows the timeline of snaps carrying one hashtag, limited to one target user. newInstance saves
 * the hashtag and the target userseq in the arguments. onCreateView puts both into mApiParams next
 * to the host user's userseq. executeApi asks Timeline.getSnaps for the "hashtag_by_user" list
 * with those params, so the view has to be created before loading starts.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Timeline;
import jp.co.dradanor.Snapeee.context.HostUser;

/**
 *任意ユーザーのハッシュタグのタイムライン画面を構築するクラス.
 *
 */
public class HashTagByUserTimelineListFragment extends TimelineListFragment {
    
    /**
     * Argument keys; newInstance writes under them and onCreateView and setTitle read back under
     * the same names.
     */
    private static final String SAVE_HASHTAG = "save_hashtag";
    private static final String SAVE_TARGET_USERSEQ = "save_targetUserseq";
    
    protected String getScreenName() {
        return "ハッシュタグのタイムライン（ユーザー指定）";
    }
    
    /**
     * コンストラクタ
     * 
     * @param hashTag ハッシュタグ
     * @param targetUserSeq 対象ユーザーseq
     */
    public static HashTagByUserTimelineListFragment newInstance(
            String hashTag, String targetUserSeq) {
        HashTagByUserTimelineListFragment fragment = new HashTagByUserTimelineListFragment();
        Bundle saveData = new Bundle();
        saveData.putString(SAVE_HASHTAG, hashTag);
        saveData.putString(SAVE_TARGET_USERSEQ, targetUserSeq);
        fragment.setArguments(saveData);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Viewの作成
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        // APIに送るパラメータの作成
        mApiParams = new jp.co.dradanor.Snapeee.api.params.Params();
        mApiParams.put("userseq", HostUser.USERSEQ);
        // Both values are read straight from the arguments, as newInstance stored them.
        mApiParams.put("hashtag", getArguments().getString(SAVE_HASHTAG));
        mApiParams.put("target_userseq", getArguments().getString(SAVE_TARGET_USERSEQ));
        
        return view;
    }
    
    @Override
    protected void executeApi(Api.ServerReturn listener) {
        // The mode string picks the user-limited hashtag list; the params must already hold
        // hashtag and target_userseq.
        new Timeline().getSnaps(
                mRequestQueue, "hashtag_by_user", mApiParams, listener);
    }
    
    @Override
    protected void setTitle(){
        // The title shows the tag after a hash sign and a space, for example tag "cat" gives "#
        // cat".
        super.setTitle("# " + getArguments().getString(SAVE_HASHTAG));
    }
}
