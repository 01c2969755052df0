/*
 * Lists friends from one SNS, identified by snsId, who are returned by the search API, and lets
 * the user follow them all at once. newInstance stores snsId in the arguments, and onCreateView
 * copies it into mSnsId and mApiParams before executeApi queries Srch.snsJoinedFriends. The reply
 * is parsed into a SnsJoinedUserList, and getHeaderView adds a FriendListSnsJoinedHeaderView built
 * around this fragment. allfollow shows a progress dialog and posts followCreateAll. It closes the
 * activity on success and shows an error toast otherwise.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Srch;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.FollowUser;
import jp.co.dradanor.Snapeee.bean.InviteUser;
import jp.co.dradanor.Snapeee.bean.Result;
import jp.co.dradanor.Snapeee.bean.SnsJoinedUserList;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.view.FriendListSnsJoinedHeaderView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各SNS毎に友だちを探すのクラス
 *
 */
public class FriendListSnsJoinedFragment extends UserListFragment {
    
    protected String getScreenName() {
        return "設定＞友たちを探す＞各SNS＞友達を探す画面";
    }
    
    /**
     * Stays 0 until onCreateView reads it from the arguments; allfollow and the request params
     * both depend on it.
     */
    private int mSnsId = 0;
    private static final String SAVE_SNSID = "snsId";
    /**
     * コンストラクタ
     * @param snsId
     */
    public static FriendListSnsJoinedFragment newInstance(int snsId) {
        FriendListSnsJoinedFragment fragment = new FriendListSnsJoinedFragment();
        Bundle saveData = new Bundle();
        saveData.putInt(SAVE_SNSID, snsId);
        fragment.setArguments(saveData);
        return fragment;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Viewの作成
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mSnsId = getArguments().getInt(SAVE_SNSID);
        
        // APIに送るパラメータの作成
        mApiParams = new Params();
        mApiParams.put("userseq", HostUser.USERSEQ);
        // The id is sent as text, for example snsId 3 becomes "3".
        mApiParams.put("sns_id", String.valueOf(mSnsId));
        
        return view;
    }
    
    @Override
    protected void setTitle(){
        super.setTitle(R.string.hint_search_friend);
    }

    @Override
    protected void executeApi(Api.ServerReturn listener) {
        new Srch().snsJoinedFriends(mRequestQueue, mApiParams, listener);
    }

    @Override
    protected DataList<?> json2Bean(JSONObject jsonObj) throws JSONException {
        return SnsJoinedUserList.newInstance(jsonObj);
    }
    /**
     * 全てフォローのボタンを表示するメッソド
     * @return 設定＞友だちを招待（全てフォロー）画面
     **/
    @Override
    protected View getHeaderView() {
        return new FriendListSnsJoinedHeaderView(this);
    }
    /**
     *全てフォローを行う部分
     */
    public void allfollow() {
        //sns_idが10の場合のみIDリストを作成して送る
    	String idListStr = null;
        // Only for snsId 10 is an explicit id list built. For every other id the request carries
        // just sns_id and target_type.
        if(mSnsId == 10){
        	StringBuffer idList = new StringBuffer();
        	// Takes every row in the list, not just selected ones, and casts each to FollowUser,
        	// so all items must be of that type.
        	for (int i = 0; i < getListAdapter().getCount(); i++) {
                FollowUser inviteUser = (FollowUser)getListAdapter().getItem(i);
                // Each id is followed by a comma, so ids 12 and 34 give "12,34,".
                idList.append(inviteUser.getUser_id() + ",");
            }
        	idListStr = idList.toString();
        }
        
        // The dialog is dismissed inside the callback, so it stays up until the server answers.
        final ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_setting);
        
        Params params = new Params();
        params.put("userseq", HostUser.USERSEQ);
        params.put("target_type", "sns");
        params.put("sns_id", String.valueOf(mSnsId));
        if(mSnsId == 10){
        	params.put("idlist", idListStr);
        }
        new UserApi().followCreateAll(mRequestQueue, params, new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                pd.dismiss();
                // Success needs both resultCode 0 and a true value in the parsed Result; anything
                // else shows the error toast and leaves the screen open.
                if (resultCode == 0 && Result.newInstance(jsonObj).value){
                    getActivity().finish();
                } else {
                    AppToast.error(getContext()).show();
                }
            }
        });
    }
}
