/*
 * Shows the signed-in user's profile for editing and saves it to the server. onCreateView fills
 * the fields from static HostUser values and stores each row's EditText as that row's view tag, so
 * onClick can focus it and show the keyboard. It also builds a checkbox row for each SNS entry
 * with key 10 or 30 and keeps these in snsLink. onClickHeaderNext validates the mail, fills an
 * empty nickname, and packs every field and link checkbox into Params, which updateSettingTask
 * posts with UserApi.updateSetting. On an accepted reply it raises the profile reload flag and
 * finishes the activity with RESULT_OK.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.DescriptionSnsSettingPopup;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.SnsSettings;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.service.NotificationViewService;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.SnsUtil;
import jp.co.dradanor.Snapeee.utility.TextCheck;
import jp.co.dradanor.Snapeee.utility.textfilter.LineLimitFilter;

import org.json.JSONObject;

public class SettingEditProfileFragment extends AppFragment implements View.OnClickListener{
	/**
	 * Used as the fragment tag when the SNS help popup is shown.
	 */
	private static final String TAG = "SettingEditProfileFragment";

	@Override
	protected String getScreenName() {
		return "プロフィール編集画面";
	}

	/**
	 * Attaches an empty argument bundle, so getArguments() is non-null for instances made here.
	 */
	public static SettingEditProfileFragment newInstance() {

		SettingEditProfileFragment f = new SettingEditProfileFragment();

		Bundle saveData = new Bundle();
		f.setArguments(saveData);
		return f;
	}

	private RequestQueue mRequestQueue;

	private RelativeLayout nicknameLayout;
	private LinearLayout mailLayout, urlLayout1, urlLayout2, commentLayout;
	private EditText nicknameText, mailText, urlText1,urlText2, commentText;
	private ImageView snsLinkHelp;
	/**
	 * Holds one checkbox per SNS key, filled in onCreateView only for keys 10 and 30 and read on
	 * save to send is_enable_link_<key>.
	 */
	private Map<Integer, CheckBox> snsLink;
	/**
	 * SNS display resources keyed by the same integers as HostUser.SNS_SETTINGS; onCreateView
	 * reads nameId from it, so every key it renders needs an entry here.
	 */
	private HashMap<Integer,SnsUtil.SnsResource> snsRes;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRequestQueue = Volley.newRequestQueue(getActivity());
		snsRes = new SnsUtil().getSnsResource();

	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.setting_profile, container, false);
		view.setBackgroundResource(R.color.tl_bg);

		TextView userId = (TextView) view.findViewById(R.setting.editProfileUserid);
		// Shown read-only as label, colon and user id; the id is not among the saved parameters.
		String userIdstr = getString(R.string.user_id) + " : " + HostUser.USER_ID;
		userId.setText(userIdstr);

		nicknameLayout = (RelativeLayout) view.findViewById(R.setting.editProfileNicknameLayout);
		nicknameText = (EditText) view.findViewById(R.setting.editProfileNickname);
		nicknameText.setText(HostUser.USER_NM);
		nicknameLayout.setOnClickListener(this);
		// The tag holds the row's EditText, so onClick handles all five rows with one branch.
		nicknameLayout.setTag(nicknameText);
		// getInputExtras(true) creates the extras bundle when absent, and the allowEmoji flag goes
		// into the extras handed to the input method.
		Bundle extras = nicknameText.getInputExtras(true);
		if (extras != null) {
			extras.putBoolean("allowEmoji", true);
		}

		mailLayout = (LinearLayout) view.findViewById(R.setting.editProfileMailLayout);
		mailText = (EditText) view.findViewById(R.setting.editProfileMail);
		mailText.setText(HostUser.EMAIL);
		mailLayout.setOnClickListener(this);
		mailLayout.setTag(mailText);

		urlLayout1 = (LinearLayout) view.findViewById(R.setting.editProfileUrlLayout1);
		urlText1 = (EditText) view.findViewById(R.setting.editProfileUrl1);
		urlText1.setText(HostUser.WEB_URL1);
		urlLayout1.setOnClickListener(this);
		urlLayout1.setTag(urlText1);

		urlLayout2 = (LinearLayout) view.findViewById(R.setting.editProfileUrlLayout2);
		urlText2 = (EditText) view.findViewById(R.setting.editProfileUrl2);
		urlText2.setText(HostUser.WEB_URL2);
		urlLayout2.setOnClickListener(this);
		urlLayout2.setTag(urlText2);


		commentLayout = (LinearLayout) view.findViewById(R.setting.editProfileCommentLayout);
		commentText = (EditText) view.findViewById(R.setting.editProfileComment);
		commentText.setText(HostUser.MEMO);
		// The comment is capped at 300 characters by LengthFilter and also passed through a
		// LineLimitFilter built with commentText and 10. TextView applies the filters in array
		// order on each edit.
		InputFilter[] inputFilter = new InputFilter[2];
		inputFilter[0] = new InputFilter.LengthFilter(300);
		inputFilter[1] = new LineLimitFilter(commentText,10);
		commentText.setFilters(inputFilter);
		commentLayout.setOnClickListener(this);
		commentLayout.setTag(commentText);
		Bundle commentBundle = commentText.getInputExtras(true);
		if (commentBundle != null) {
			commentBundle.putBoolean("allowEmoji", true);
		}

		//一般ユーザの場合のみ
		if(HostUser.IS_BUSINESSUSER){
			nicknameLayout.setVisibility(View.GONE);
			mailLayout.setVisibility(View.GONE);
			urlLayout1.setVisibility(View.GONE);
			urlLayout2.setVisibility(View.GONE);
			commentLayout.setVisibility(View.GONE);
		}


		snsLinkHelp = (ImageView)view.findViewById(R.setting.snsLinkHelp);
		snsLinkHelp.setOnClickListener(this);

		LinearLayout linkLayout = (LinearLayout) view.findViewById(R.setting.snsLinkLayout);

		snsLink = new HashMap<Integer, CheckBox>();
		// snsRes is rebuilt here because onDestroyView nulls it, and the view can be created again
		// without a new onCreate.
		if (snsRes == null) {
			snsRes = new SnsUtil().getSnsResource();
		}

		// Walks every SNS entry the user has. The first switch adds a visible checkbox row only
		// for keys 10 and 30, checked from isEnableLink and registered in snsLink under the same
		// key.
		Iterator<Integer> it = HostUser.SNS_SETTINGS.keySet().iterator();
		while(it.hasNext()){
			Integer key = it.next();
			SnsSettings snsData = HostUser.SNS_SETTINGS.get(key);

			switch (key) {
			case 10:
			case 30:
				RelativeLayout snsLayout = (RelativeLayout)inflater.inflate(R.layout.list_setting_sns, null, false);

				TextView linkSnsName = (TextView)snsLayout.findViewById(R.setting.snsName);
				linkSnsName.setText(snsRes.get(key).nameId);

				CheckBox linkSnsCheckBox = (CheckBox)snsLayout.findViewById(R.setting.snsCheckbox);
				linkSnsCheckBox.setChecked(snsData.isEnableLink());
				snsLink.put(key, linkSnsCheckBox);

				linkLayout.addView(snsLayout);
				break;
			}

			switch (key) {
			case 10:
			case 20:
			case 30:
			case 50:
			case 80:
				RelativeLayout snsLayout = (RelativeLayout)inflater.inflate(R.layout.list_setting_sns, null, false);

				TextView summarySnsName = (TextView)snsLayout.findViewById(R.setting.snsName);
				summarySnsName.setText(snsRes.get(key).nameId);

				CheckBox summarySnsCheckBox = (CheckBox)snsLayout.findViewById(R.setting.snsCheckbox);
				summarySnsCheckBox.setChecked(snsData.isEnableSummary());

				break;
			}
		}

		// With no SNS entries at all, the whole link section is hidden.
		if(HostUser.SNS_SETTINGS.size() == 0){
			linkLayout.setVisibility(View.GONE);

		}


		return view;
	}


	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onClick(View v) {

		// All five rows resolve their EditText from the tag set in onCreateView, so any row added
		// to this branch must also get setTag.
		if(v == nicknameLayout	|| v == mailLayout
				|| v == urlLayout1 || v == urlLayout2
				|| v == commentLayout){
			EditText editText = (EditText)v.getTag();
			editText.requestFocus();
			InputMethodManager inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(editText, 0);
		}else if(v == snsLinkHelp){
			// A new popup instance is created and shown on each tap.
			DescriptionSnsSettingPopup desPop = new DescriptionSnsSettingPopup();
			desPop.show(getFragmentManager(), TAG);
		}


	}



	@Override
	public void onClickHeaderNext() {
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden first; commentText's window token stands for the whole window.
		imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);

		String nickname = nicknameText.getText().toString();
		String mail = mailText.getText().toString();
		String url1 = urlText1.getText().toString();
		String url2 = urlText2.getText().toString();
		String comment = commentText.getText().toString();

		//メールの入力チェック
		if(mail != null && mail.length() != 0 && !TextCheck.isEmail(mail)){
			AppToast.makeText(getContext(), R.string.error_email_format).show();
			return;
		}

		//ニックネームがnullの場合は、snapeeeアカであれば、user_idを指定し、
		//snsアカウントの場合は、snsにひもづいたユーザ名を指定する
		if(nickname == null || nickname.equals("")){
			// For a Snapeee account the user id becomes the nickname. Otherwise the name comes
			// from the SNS entry for HostUser.SNS_ID, and if that entry is absent the save stops
			// silently with no toast.
			if(HostUser.isSnapeeeAccount()){
				nickname = HostUser.USER_ID;
			}else{

				SnsSettings sns = HostUser.SNS_SETTINGS.get(HostUser.SNS_ID);
				if(sns == null) return;

				nickname = nickname + HostUser.SNS_SETTINGS.get(HostUser.SNS_ID).getSnsNm();
			}
		}

		// Every text field is sent even when it is unchanged or empty, so each save carries the
		// full profile.
		Params params = new Params();
		params.put("userseq",HostUser.USERSEQ);
		params.put("user_nm",nickname);
		params.put("email",mail);
		params.put("web_url1",url1);
		params.put("web_url2",url2);
		params.put("memo",comment);

		//snsLink
		Iterator<Integer> linkIte = snsLink.keySet().iterator();
		while(linkIte.hasNext()){
			Integer key = linkIte.next();
			CheckBox value = snsLink.get(key);
			params.put("is_enable_link_"+key,value.isChecked()? "1":"0");
		}

		updateSettingTask(getContext(), params);
	}

	/**
	 * The progress dialog shows the loading_setting text. On resultCode 0 the reply JSON goes to
	 * HostUser.loginByJson, and success is reported only when that returns true; any non-zero
	 * resultCode shows an error built from errorCode.
	 */
	private void updateSettingTask(final Context context, Params params){
		final ProgressDialog pd = AppProgressDialog.show(getActivity(),R.string.loading_setting);
		new UserApi().updateSetting(mRequestQueue, params, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				pd.dismiss();
				if(resultCode == 0){
					if(HostUser.loginByJson(context, jsonObj)){
						HostActivity.reloadFlg_profile = true;
						NotificationViewService.actionPoint(getContext(), 70, 70, "プロフィールを変更した");
						AppToast.makeText(context, R.string.set_editprofile_save_ok).show();
						// RESULT_OK tells a caller that started this activity for a result that
						// the profile was saved.
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					}
					else{
						AppToast.error(context).show();
					}
				}
				else{
					AppToast.error(context,errorCode).show();
				}
			}
		});
	}

	@Override
	protected void setTitle() {
		super.setTitle(R.string.set_account_profile_edit);
	}

	@Override
	protected void setMenu() {
		super.setMenu(R.drawable.header_btn_check);
	}


	@Override
	public void onResume() {
		super.onResume();
		if(mRequestQueue != null) {
			mRequestQueue.start();
		}
	}
	@Override
	public void onPause() {
		if(mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onPause();
	}
	@Override
	public void onStop() {
		super.onStop();
		// Only requests whose tag is this fragment are cancelled.
		mRequestQueue.cancelAll(this);
	}
	@Override
	public void onDestroyView() {

		// Nulls the views and clears their listeners and tags so the destroyed hierarchy keeps no
		// references. snsLink and snsRes are emptied too, which is why onCreateView rebuilds
		// snsRes when it finds it null.
		nicknameText = null;
		mailText = null;
		urlText1 = null;
		urlText2 = null;
		commentText = null;

		nicknameLayout.setOnClickListener(null);
		nicknameLayout.setTag(null);
		nicknameLayout = null;
		mailLayout.setOnClickListener(null);
		mailLayout.setTag(null);
		mailLayout = null;
		urlLayout1.setOnClickListener(null);
		urlLayout1.setTag(null);
		urlLayout1 = null;
		urlLayout2.setOnClickListener(null);
		urlLayout2.setTag(null);
		urlLayout2 = null;
		commentLayout.setOnClickListener(null);
		commentLayout.setTag(null);
		commentLayout = null;
		snsLinkHelp.setOnClickListener(null);
		snsLinkHelp.setTag(null);
		snsLinkHelp = null;

		snsLink.clear();
		snsLink = null;

		snsRes.clear();
		snsRes = null;

		super.onDestroyView();
	}

}
