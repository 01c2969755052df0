/*
 * Shows the timeline of users the signed-in user follows, requesting the follow timeline with only
 * the user sequence and screen id 3.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Timeline;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;

/**
 * フォローのタイムライン表示画面 Fragment
 */
public class FollowTimelineListFragment extends TimelineListFragment {

    @Override
    protected String getScreenName() {
        return "フォローしている人のタイムライン";
    }

    /**
     * フォローのタイムライン表示画面 Fragment を生成します。
     * @return フォローのタイムライン表示画面 Fragment
     */
    public static FollowTimelineListFragment newInstance() {
        
        // No arguments are stored, so a recreated instance has nothing to restore.
        return new FollowTimelineListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // スクリーンIDを設定
        screenId = 3;

        // Rebuilt with only userseq on every view creation, after the screen id is set.
        mApiParams = new Params();
        mApiParams.put("userseq", HostUser.USERSEQ);

        return view;
    }

    @Override
    protected void setTitle() {
        // Sets up the main menu in place of a title; no title string is applied on this screen.
        super.setMainMenu();
    }

    @Override
    protected void executeApi(Api.ServerReturn listener) {
        new Timeline().getSnaps(mRequestQueue, "follow", mApiParams, listener);
        
    }

}
