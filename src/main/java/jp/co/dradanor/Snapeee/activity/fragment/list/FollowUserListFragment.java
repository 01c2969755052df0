/*
 * Shows the users that a given user follows, loaded from the server. newInstance stores the target
 * userseq in the fragment arguments. onCreateView reads it back and builds mApiParams from the
 * signed-in user's HostUser.USERSEQ and that target. executeApi sends mApiParams through
 * UserApi.followReadFollows, so it depends on onCreateView having run first. json2Bean turns the
 * reply JSON into a FollowList.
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
 *フォローしているユーザリストを表示するクラス.
 *
 */
public class FollowUserListFragment extends UserListFragment {
    /**
     * 引数でユーザのユーザＩＤを受け取ってフォローユーザリストを作るクラスのインスタンスを返す.
     * @param targetUserseq
     * @return FollowUserlistFragmentクラスのインスタンス
     */
    public static FollowUserListFragment newInstance(String targetUserseq) {
        FollowUserListFragment fragment = new FollowUserListFragment();
        Bundle args = new Bundle();
        // The value goes into the arguments Bundle rather than a field, so it survives the
        // fragment being recreated; onCreateView reads it back under the same key.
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
        // userseq is the viewing host user, and target_userseq is the user whose follows are
        // listed; the two can differ.
        mApiParams.put("userseq", HostUser.USERSEQ);
        mApiParams.put("target_userseq", targetUserseq);
        return view;
    }
    
    @Override
    protected void setTitle() {
            super.setTitle(R.string.follow);
    }
    
    @Override
    protected void executeApi(Api.ServerReturn listener) {
        // Posts the mApiParams built in onCreateView and passes the server reply on to the given
        // listener.
        new UserApi().followReadFollows(mRequestQueue, mApiParams, listener);
    }
    
    @Override
    protected DataList<?> json2Bean(JSONObject jsonObj) throws JSONException {
        return FollowList.newInstance(jsonObj);
    }

    @Override
    protected String getScreenName() {
        return "フォローしているユーザーリスト";
    }

}
