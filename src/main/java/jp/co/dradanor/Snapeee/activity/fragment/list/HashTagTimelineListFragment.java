/*
 * Shows the timeline of snaps carrying one hashtag, optionally limited to one user. newInstance
 * stores the tag and, when given, the target userseq in the arguments. onCreateView reads them
 * back into targetUserseq, screenId and mApiParams, and executeApi then chooses the "hashtag" or
 * "hashtag_by_user" list from whether targetUserseq was set. No header view is added, and the
 * title falls back to the default when the tag is empty.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Timeline;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.Utils;

/**
 *ハッシュタグのタイムライン画面を構築するクラス.
 *
 */
public class HashTagTimelineListFragment extends TimelineListFragment {
    
    protected String getScreenName() {
        return "ハッシュタグのタイムライン";
    }
    
    private static final String SAVE_TAGNAME = "tagName";
    private static final String SAVE_TARGETUSERSEQ = "targetUserseq";
    
    /**
     * Stays null when no user was given, which selects the plain hashtag list in executeApi.
     */
    private String targetUserseq;
    /**
     * コンストラクタ
     * @param tagName
     */
    public static HashTagTimelineListFragment newInstance(String tagName) {
        // Passing null leaves the target key out of the arguments, so the timeline covers all
        // users.
        return newInstance(tagName, null);
    }
    /**
     *ユーザーを指定した時に使用するコンストラクタ
     *タイムライン上のハッシュタグの時は特に指定しない
     * @param tagName 
     * @param targetUserseq
     */
    public static HashTagTimelineListFragment newInstance(String tagName, String targetUserseq) {
        HashTagTimelineListFragment fragment = new HashTagTimelineListFragment();
        
        Bundle saveData = new Bundle();
        saveData.putString(SAVE_TAGNAME, tagName);
        // The key is only written for a real user, so getString later returns null when the key is
        // absent.
        if (targetUserseq != null) {
            saveData.putString(SAVE_TARGETUSERSEQ, targetUserseq);
        }
        fragment.setArguments(saveData);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Viewの作成
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Defaults to 5 and is switched to 6 below only when a target user is present.
        screenId = 5;
        
        String tagName = getArguments().getString(SAVE_TAGNAME);
        targetUserseq = getArguments().getString(SAVE_TARGETUSERSEQ);

        // APIに送るパラメータの作成
        mApiParams = new jp.co.dradanor.Snapeee.api.params.Params();
        mApiParams.put("userseq", HostUser.USERSEQ);
        mApiParams.put("hashtag", tagName);
        if(targetUserseq != null){
            screenId = 6;
        	mApiParams.put("target_userseq", targetUserseq);
        }
        return view;
    }
    @Override
    protected View getHeaderView() {
        // Returning null means no header is placed above this timeline.
        return null;
    }

    @Override
    protected void executeApi(Api.ServerReturn listener) {
    	// Relies on targetUserseq having been set in onCreateView; null picks "hashtag", anything
    	// else picks "hashtag_by_user".
    	if(targetUserseq == null){
    		new Timeline().getSnaps(mRequestQueue, "hashtag", mApiParams, listener);
    	}
    	else{
        new Timeline().getSnaps(mRequestQueue, "hashtag_by_user", mApiParams, listener);
    }
    }
    
    @Override
    protected void setTitle() {
            String tagName = getArguments().getString(SAVE_TAGNAME);
            // Unlike the user-limited variant, the tag is shown without a "# " prefix; when
            // Utils.isNotEmpty rejects it, the parent's setTitle() is used instead.
            if (Utils.isNotEmpty(tagName)) {
                    super.setTitle(tagName);
            } else {
                    super.setTitle();
            }
    }
}
