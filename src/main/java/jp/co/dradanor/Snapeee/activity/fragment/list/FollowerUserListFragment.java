/*
 * Shows the followers of a given user, loaded from the server. newInstance puts the target userseq
 * into the fragment arguments. onCreateView turns it into mApiParams together with the host user's
 * HostUser.USERSEQ. executeApi later posts those params through UserApi.followReadFollowers, so
 * the view must be created before any request is made. The reply is parsed by
 * FollowList.newInstance, the same bean the follow list uses.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.FollowList;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.context.HostUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * フォローワーユーザリストを表示するクラス
 *
 */
public class FollowerUserListFragment extends UserListFragment {
    /**
     * 引数でユーザのユーザＩＤを受け取ってフォロワーリストを作るクラスのインスタンスを返す.
     * @param targetUserseq
     * @return FollowerUserlistFragmentクラスのインスタンス
     */
    public static FollowerUserListFragment newInstance(String targetUserseq) {
        FollowerUserListFragment fragment = new FollowerUserListFragment();
        Bundle args = new Bundle();
        // Stored under target_userseq in the arguments, so it is still available after the
        // fragment is recreated.
        args.putString("target_userseq", targetUserseq);
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Viewの作成
        View view = super.onCreateView(inflater, container, savedInstanceState);
        
        String targetUserseq = getArguments().getString("target_userseq");
        //APIに送るパラメータの作成
        mApiParams = new Params();
        // The host user is sent alongside the target user, so the request carries both the viewer
        // and the user whose followers are shown.
        mApiParams.put("userseq", HostUser.USERSEQ);
        mApiParams.put("target_userseq", targetUserseq);
        return view;
    }
    
    @Override
    protected DataList<?> json2Bean(JSONObject jsonObj) throws JSONException {
        // The follower reply is parsed with the same FollowList bean as the follow list.
        return FollowList.newInstance(jsonObj);
    }

    @Override
    protected String getScreenName() {
        return "フォロワーリスト";
    }
    
    @Override
    protected void executeApi(Api.ServerReturn listener) {
        // Only the endpoint differs from the follow list; the params are the ones prepared in
        // onCreateView.
        new UserApi().followReadFollowers(mRequestQueue, mApiParams, listener);
    }
    
    @Override
    protected void setTitle() {
        super.setTitle(R.string.follower);
    }

}
