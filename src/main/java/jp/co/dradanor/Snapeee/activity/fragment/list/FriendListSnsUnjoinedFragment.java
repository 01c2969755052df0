/*
 * Lists friends from one SNS, identified by snsId, who can be invited, and sends an invite to the
 * ones the user ticks. newInstance saves snsId in the arguments. onCreateView copies it into
 * mSnsId and mApiParams, which executeApi then sends to Srch.snsUnjoinedFriends. Replies are
 * parsed as a SnsUnjoinedUserList. Pressing the header check button runs onClickHeaderNext, which
 * builds a comma-terminated id list and invite text, posts it through postInviteApi, and closes
 * the activity.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Srch;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.InviteUser;
import jp.co.dradanor.Snapeee.bean.SnsUnjoinedUserList;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.SnsUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 各SNS毎に友だちを招待するクラス
 *
 */
public class FriendListSnsUnjoinedFragment extends InviteUserlistFragment {
    
    protected String getScreenName() {
        return "設定＞友たちを招待＞各SNS＞友達を招待画面";
    }
    
    /**
     * Set from the arguments in onCreateView and used later for both the list query and the invite
     * URL.
     */
    private int mSnsId = 0;
    private static final String SAVE_SNSID = "snsId";
    /**
     * コンストラクタ
     * @param snsId
     */
    public static FriendListSnsUnjoinedFragment newInstance(int snsId) {
        FriendListSnsUnjoinedFragment fragment = new FriendListSnsUnjoinedFragment();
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
        mApiParams.put("sns_id", String.valueOf(mSnsId));
        
        return view;
    }
    
    @Override
    protected void setTitle() {
        super.setTitle(R.string.set_friends_invite);
    }
    @Override
    protected void setMenu() {
        super.setMenu(R.drawable.header_btn_check);
    }
    /**
     * 招待先ユーザーをリストで選択した後招待ボタンを押した時に呼び出される処理
     */
    @Override
    public void onClickHeaderNext() {
        //招待するユーザーIDのリスト
        StringBuffer idList = new StringBuffer();
            
        ListAdapter adapter = getListAdapter();
        // Only rows whose isInvite flag is set contribute; each id gets a trailing comma, so ids 5
        // and 9 give "5,9,".
        for (int i = 0; i < adapter.getCount(); i++) {
            InviteUser inviteUser = (InviteUser)adapter.getItem(i);
            if (inviteUser.isInvite()) {
                idList.append(inviteUser.getUser_id() + ",");
            }
        }
        String listStr = idList.toString();
        // An empty string means nothing was ticked, and in that case no invite request is sent.
        if(listStr != null && listStr.length() > 0) {
            //招待時のテキストを作成
            String text = getResources().getString(R.string.sns_send_invite_text);
            // The {{url}} placeholder is replaced with the invite URL that SnsUtil gives for this
            // snsId.
            text = text.replace("{{url}}", SnsUtil.getInviteUrl(getContext(), mSnsId));
            
            //パラメータの作成
            Params param = new Params();
            param.put("userseq", HostUser.USERSEQ);
            param.put("sns_id", String.valueOf(mSnsId));
            param.put("idlist", listStr);
            param.put("text", text);
            
            postInviteApi(param);
        }
        // The activity closes straight after posting, without waiting for the invite result.
        getActivity().finish();
    }
    
    @Override
    protected void executeApi(Api.ServerReturn listener) {
        new Srch().snsUnjoinedFriends(mRequestQueue, mApiParams, listener);
    }

    @Override
    protected DataList<?> json2Bean(JSONObject jsonObj) throws JSONException {
        return SnsUnjoinedUserList.newInstance(jsonObj);
    }
    
    private void postInviteApi(Params param) {
        // The listener is null, so the outcome of the invite request is not reported back to this
        // screen.
        new UserApi().snsInvite(mRequestQueue, param, null);
    }
}
