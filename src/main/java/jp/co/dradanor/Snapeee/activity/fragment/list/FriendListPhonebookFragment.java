/*
 * Builds an invite list from the device's contacts and sends the chosen friends an invitation
 * email. No server request is made: executeApi reads the contacts synchronously into mSnsUserList
 * and then reports success to the listener at once, and json2Bean hands that stored list back.
 * setData splits any entry holding several comma-separated addresses into one row per address.
 * When the header check button is pressed, onClickHeaderNext gathers the ticked addresses into one
 * Email and passes it to Mailer.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.Srch;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Email;
import jp.co.dradanor.Snapeee.bean.InviteUser;
import jp.co.dradanor.Snapeee.bean.SnsUserList;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.Mailer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *メアド帳感覚で友達招待を行うクラス.
 *
 */
public class FriendListPhonebookFragment extends InviteUserlistFragment {
	
	protected String getScreenName() {
		return "設定＞友たちを招待＞連絡先から招待＞友だちを招待画面";
	}
	
	private SnsUserList mSnsUserList;
	
	/**
	 * コンストラクタ
	 */
	public static FriendListPhonebookFragment newInstance() {
		return new FriendListPhonebookFragment();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Viewの作成
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		// An empty Params is enough, because executeApi reads contacts locally and never sends
		// these params anywhere.
		mApiParams = new Params();
		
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

	@Override
    public void onClickHeaderNext() {
        //メール送信用アドレスリストを作成
        ArrayList<String> addressList = new ArrayList<String>();
        
        ListAdapter adapter = getListAdapter();
        // Walks every row in the adapter. Because setData already split multi-address contacts,
        // each row carries exactly one address.
        for (int i = 0; i < adapter.getCount(); i++) {
            InviteUser inviteUser = (InviteUser)adapter.getItem(i);
            if (inviteUser.isInvite()) {
                addressList.add(inviteUser.getMailAddress());
            }
        }
        //リスト数が１以上の場合にメール送信用画面に遷移
        if (addressList.size() > 0) {
            Email email = new Email();
            
            String[] adressAry = (String[])addressList.toArray(new String[addressList.size()]);
            email.setReceiver(adressAry);
            
            String title = getContext().getString(R.string.app_name);
            email.setSubject(title);
            
            String text = getContext().getString(R.string.email_tell_friend_Text_Logined);
            // Fills the template placeholders: {{usernm}} becomes the host user's name and {{url}}
            // becomes the invite link resource.
            text = text.replace("{{usernm}}", HostUser.USER_NM);
            text = text.replace("{{url}}", getContext().getString(R.string.url_invite_mail));
            email.setText(text);
            
            Mailer.send(email, getActivity());
        }
        // Closes the screen whether or not a mail was handed to Mailer.
        getActivity().finish();
    }
	
	@Override
	protected void executeApi(Api.ServerReturn listener) {
	    // Contacts are loaded here, before the listener is notified, so the list is ready by the
	    // time json2Bean is asked for it.
	    mSnsUserList = new Srch().invitePhoneBook(getContext());
	    // Reports success with code 0 and a null JSON body, because there is no server reply on
	    // this path.
	    listener.result(0, null, 0);
	}
	
	@Override
	protected DataList<?> json2Bean(JSONObject jsonObj) throws JSONException {
	    // Ignores jsonObj and returns the list loaded in executeApi.
	    return mSnsUserList;
	}

	@SuppressWarnings("unchecked")
	protected void setData(List<?> datas) {
	    //リストの複数メアドをカンマで区切り、１リスト１メアドに変更
		ArrayAdapter<BeanManage> adapter = getListAdapter();
		// A null list adds no rows.
		if(datas != null){
			for(int i = 0; i < datas.size(); i++){
				InviteUser user = (InviteUser)datas.get(i);
				String address = user.getMailAddress();
				if(address.indexOf(",")> -1){
					// For example, a contact with "a@x,b@y" becomes two rows with the same name,
					// one for each address.
					String[] addressAry = address.split(",");
					String usernm = user.getUser_nm();
					for(int j = 0; j < addressAry.length; j++){
						try {
	                        InviteUser user1 = new InviteUser(usernm, addressAry[j]);
	                        adapter.add(user1);
	                    } catch (JSONException e) {
	                        e.printStackTrace();
	                    }
					}
					
				}
				else{
					adapter.add(user);
				}				
			}
		}
	}
}
