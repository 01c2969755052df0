/*
 * Searches users by name. newInstance puts the search word in the arguments, and onCreateView
 * turns it, with the host user's seq, into request parameters. executeApi sends them through
 * usernmLike, and json2Bean parses the reply as a FollowList for the inherited user list.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Srch;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.FollowList;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.context.HostUser;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchSnapeeeUserListFragment extends UserListFragment {

    @Override
    protected String getScreenName() {
        return "なし";
    }

    /**
     * インスタンス生成
     *
     * @param searchWord 検索対象ユーザー名
     * @return ユーザーリストフラグメント
     */
    public static SearchSnapeeeUserListFragment newInstance(String searchWord) {
        SearchSnapeeeUserListFragment fragment = new SearchSnapeeeUserListFragment();
        Bundle b = new Bundle();
        b.putString("user_nm", searchWord);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // api実行パラメータ保存
        mApiParams = new Params();
        mApiParams.put("userseq", HostUser.USERSEQ);
        // The search word is passed unchanged. getArguments must not be null, so instances must
        // come from newInstance.
        mApiParams.put("user_nm", getArguments().getString("user_nm"));

        return v;
    }

    @Override
    protected void executeApi(Api.ServerReturn listener) {
        new Srch().usernmLike(mRequestQueue, mApiParams, listener);
    }

    @Override
    protected DataList<?> json2Bean(JSONObject jsonObj) throws JSONException {
        return FollowList.newInstance(jsonObj);
    }

    @Override
    protected void setTitle() {
        // The screen title is the friend-search string resource.
        super.setTitle(R.string.set_friends_search);
    }
}
