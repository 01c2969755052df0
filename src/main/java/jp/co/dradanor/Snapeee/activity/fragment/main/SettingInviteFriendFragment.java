/*
 * Lets the user pick where to invite friends from: the address book or one of five SNS rows.
 * onCreateView builds each row's label from one shared template and shows an SNS row only when
 * HostUser.SNS_SHARED enables it, tagging that row with its numeric SNS id. A click on the address
 * book row opens the phonebook friend list. A click on an SNS row opens a two-item dialog: one
 * item confirms and then posts an invite text through UserApi.snsPost on this fragment's Volley
 * queue, the other opens that SNS's list of friends who have not joined.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.ItemDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.activity.fragment.list.FriendListPhonebookFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.FriendListSnsUnjoinedFragment;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Result;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.SnsUtil;

import org.json.JSONObject;

/***
 * 友だちを招待からの招待元選択画面
 */
public class SettingInviteFriendFragment extends AppFragment implements View.OnClickListener {
	private LinearLayout llAddress;
	private LinearLayout llFacebook;
	private LinearLayout llTwitter;
	private LinearLayout llGree;
	private LinearLayout llMixi;
	private LinearLayout llRenRen;

	/**
	 * Created in onCreate and used by sendSnsTask. It is started in onResume, stopped in onPause,
	 * and cancelAll is called on it in onStop without a null check, so onCreate must have run
	 * first.
	 */
	private RequestQueue mRequestQueue;

	@Override
	protected String getScreenName() {
		return "設定＞友だちを招待＞招待元選択画面";
	}
	
	/***
	 * インスタンスを生成
	 * 
	 * @return
	 */
	public static SettingInviteFriendFragment newInstance() {
		return new SettingInviteFriendFragment();
	}

	/***
	 * Fragmentが作成された時
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRequestQueue = Volley.newRequestQueue(getActivity());

	}

	/***
	 * Viewを作成
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.setting_invite_friend, container, false);

		llAddress = (LinearLayout) view.findViewById(R.setting_invite_friend.ll_address);
		llFacebook = (LinearLayout) view.findViewById(R.setting_invite_friend.ll_facebook);
		llTwitter = (LinearLayout) view.findViewById(R.setting_invite_friend.ll_twitter);
		llGree = (LinearLayout) view.findViewById(R.setting_invite_friend.ll_gree);
		llMixi = (LinearLayout) view.findViewById(R.setting_invite_friend.ll_mixi);
		llRenRen = (LinearLayout) view.findViewById(R.setting_invite_friend.ll_renren);

		TextView txtAdress= (TextView) view.findViewById(R.setting_invite_friend.txt_adress);
		TextView txtFacebook= (TextView) view.findViewById(R.setting_invite_friend.txt_facebook);
		TextView txtTwitter= (TextView) view.findViewById(R.setting_invite_friend.txt_twitter);
		TextView txtGree= (TextView) view.findViewById(R.setting_invite_friend.txt_gree);
		TextView txtMixi= (TextView) view.findViewById(R.setting_invite_friend.txt_mixi);
		TextView txtRenRen= (TextView) view.findViewById(R.setting_invite_friend.txt_renren);

		// 「{{args}}から招待」の{{args}}を各招待元の名前に置き換える
		Context context=getContext();
		// The template holds a "{{args}}" placeholder. String.replace returns a new string and
		// leaves the template as it is, so the same template serves all six rows.
		String template = context.getString(R.string.invite_from);

		String replaceStr = context.getString(R.string.address);
		String title = template.replace("{{args}}", replaceStr);
		txtAdress.setText(title);

		replaceStr = context.getString(R.string.sns_facebook);
		title = template.replace("{{args}}", replaceStr);
		txtFacebook.setText(title);

		replaceStr = context.getString(R.string.sns_twitter);
		title = template.replace("{{args}}", replaceStr);
		txtTwitter.setText(title);

		replaceStr = context.getString(R.string.sns_gree);
		title = template.replace("{{args}}", replaceStr);
		txtGree.setText(title);

		replaceStr = context.getString(R.string.sns_mixi);
		title = template.replace("{{args}}", replaceStr);
		txtMixi.setText(title);

		replaceStr = context.getString(R.string.sns_renren);
		title = template.replace("{{args}}", replaceStr);
		txtRenRen.setText(title);

		// リスナーの設定
		llAddress.setOnClickListener(this);
		
		// SNS連携の有無でレイアウトの変更
		HashMap<Integer, Boolean> map = HostUser.SNS_SHARED;
		// Each key is an SNS id that is both looked up here and stored as the row's tag.
		// SNS_SHARED must hold an entry for each of 30, 10, 50, 20 and 90, because the Boolean it
		// returns is unboxed into setLayout's boolean parameter.
		setLayout(map.get(30), llFacebook, 30);
		setLayout(map.get(10), llTwitter,  10);
		setLayout(map.get(50), llGree,     50);
		setLayout(map.get(20), llMixi,     20);
		setLayout(map.get(90), llRenRen,   90);

		return view;
	}
	
	/**
	 * Only a visible row gets this fragment as its click listener and an Integer tag. For example,
	 * with snsSetting true and snsId 30, llFacebook gets tag 30, which onClick reads back. A
	 * hidden row gets neither, so it never reaches onClick.
	 */
	private void setLayout(boolean snsSetting, LinearLayout ll, int snsId) {
		// SNS連携の有無でレイアウトの設定/変更
		if (snsSetting) {
			ll.setVisibility(View.VISIBLE);
			ll.setOnClickListener(this);
			ll.setTag(snsId);
		} else {
			ll.setVisibility(View.GONE);
		}
	}

	/***
	 * ActionBarにタイトルをセット
	 */
	@Override
	protected void setTitle() {
		super.setTitle(R.string.set_friends_invite);
	}

	/***
	 * フラグメントにタッチされた時
	 */
	@Override
	public void onClick(View v) {
		// Views are matched by identity against the stored fields. In the SNS branch the (Integer)
		// cast relies on the tag that setLayout put only on visible, clickable rows.
		if (v == llAddress) {
			// 「アドレス帳から招待」がクリックされた時
			StandardActivity.open(getContext(), 
					FriendListPhonebookFragment.newInstance());// 友だちを招待からの招待元が「アドレス帳」の場合の画面を起動
		} else if (v == llFacebook || v == llTwitter || v == llGree || v == llMixi || v == llRenRen) {
			// 「SNSから招待」がクリックされた時
			
			final int snsId = (Integer) v.getTag();
			
			// SNS選択ダイアログの作成
			ItemDialog dialog = ItemDialog.create(getContext(), "", null,
					new int[] { R.string.share_introduce_snapeee , R.string.sns_select_invite});
			// `which` is the index into the int array passed to create: 0 is
			// share_introduce_snapeee, and any other index opens the unjoined-friends list. snsId
			// is captured as final so the listener can use it after onClick returns.
			dialog.setOnItemDialogListener(new ItemDialog.OnItemDialogListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which == 0) {
						// 「Snapeeeを紹介」選択時
						alertSendInvite(snsId);
					} else {
						// 「招待可能な友だち」選択時
						StandardActivity.open(getContext(), 
								FriendListSnsUnjoinedFragment.newInstance(snsId));// 友だちを招待からの招待元がSNSの場合の画面を起動
					}
				}
			});
			// The dialog is shown through the fragment manager under the tag "postSNS".
			dialog.show(getFragmentManager(), "postSNS");
		}
	}

	/***
	 * 「招待送信確認」の表示
	 * 
	 * @param snsId
	 */
	private void alertSendInvite(final int snsId) {
		String title = getResources().getString(R.string.sns_send_invite_check);
		// Looks up the SNS entry by id in the map from a new SnsUtil and uses its nameId string
		// resource as the display name. That name replaces "{{sns}}" in the confirmation title.
		String snsName = getString(((SnsUtil.SnsResource) new SnsUtil().getSnsResource().get(snsId)).nameId);
		title = title.replace("{{sns}}", snsName);
		
		// The invite text is built once and held in a final variable, so the text shown in the
		// confirmation dialog is the same text later posted.
		final String text = getResources().getString(R.string.sns_send_invite_text)
				.replace("{{url}}", SnsUtil.getInviteUrl(getContext(), snsId));
		
		// 投稿ダイアログの作成(MainDialog)
		final MainDialog dialog = MainDialog.create(
				title,
				text,
				R.string.btn_yes, R.string.btn_no);
		// リスナーを登録
		dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
			@Override
			public void onClickDialogBtn(int buttonNum) {
				// Only button number 100 calls sendSnsTask; the listener does nothing for any
				// other button number.
				if (buttonNum == 100) {
					sendSnsTask(getContext(), snsId, text);
				}
			}
		});
		dialog.show(getFragmentManager(), "SendInvite");
	}
	
	/***
	 * SNS投稿APIのCall
	 * 
	 * @param context
	 * @param snsId
	 * @param text
	 */
	private void sendSnsTask(final Context context, final int snsId, final String text) {
		// The progress dialog is shown before the request is queued. The callback dismisses it
		// first, whatever the outcome.
		final ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_send);
	
		Params apiParams = new Params();
		apiParams.put("userseq", HostUser.USERSEQ); // ユーザSEQ
		// The id is sent as a decimal string, so snsId 30 becomes "30".
		apiParams.put("sns_id", String.valueOf(snsId));
		apiParams.put("text", text);
		new UserApi().snsPost(mRequestQueue, apiParams, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				pd.dismiss();
				
				// resultCode 0 means the API call completed. The toast then depends on
				// Result.value: true gives send_success and false gives a generic error. Any other
				// resultCode passes errorCode to the error toast.
				if (resultCode == 0) {
					// APIアクセス成功時
					Result result = Result.newInstance(jsonObj);
					if (result.value) {
						// 結果がtrueの場合
						//  →送信完了トースト
						AppToast.makeText(context, R.string.send_success).show();
					} else {
						// 結果がfalseの場合
						//  →ErrorToast
						AppToast.error(context).show();
					}
				} else {
					// APIアクセス失敗時
					//  →ErrorToast
					AppToast.error(context, errorCode).show();
				}
			}
		});
	}

	/***
	 * フラグメントが再開した時
	 */
	@Override
	public void onResume() {
		// リクエストキューの再開
		super.onResume();
		// The queue was stopped in onPause, so it is restarted here when the fragment becomes
		// visible again.
		if(mRequestQueue != null) mRequestQueue.start();
	}

	/***
	 * フラグメントが一時停止した時
	 */
	@Override
	public void onPause() {
		// リクエストキューを停止
		if (mRequestQueue != null)
			mRequestQueue.stop();
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Cancels queued requests whose tag is this fragment, so their callbacks do not run after
		// the screen is stopped.
		mRequestQueue.cancelAll(this);
	}

	@Override
	public void onDestroyView() {
		// Every row's listener and tag are cleared and the field is nulled. All six fields are
		// dereferenced without null checks, so this relies on onCreateView having found each view.
		llAddress.setOnClickListener(null);
		llAddress.setTag(null);
		llAddress = null;

		llFacebook.setOnClickListener(null);
		llFacebook.setTag(null);
		llFacebook = null;

		llTwitter.setOnClickListener(null);
		llTwitter.setTag(null);
		llTwitter = null;

		llGree.setOnClickListener(null);
		llGree.setTag(null);
		llGree = null;

		llMixi.setOnClickListener(null);
		llMixi.setTag(null);
		llMixi = null;

		llRenRen.setOnClickListener(null);
		llRenRen.setTag(null);
		llRenRen = null;

		super.onDestroyView();
	}
}
