/*
 * Lets the user choose where Facebook posts go: their own timeline or one of the pages that the
 * Graph "/me/accounts" call returns. A UiLifecycleHelper sends session changes through mCallback
 * to onSessionStateChange, and a LoginButton clicked from code starts the login. Once the session
 * holds manage_pages, the fragment either registers the token with the server through loginSnsTask
 * and then loads the pages, or loads the pages directly. The choice stays in mPostTargetId and
 * mPostTargetToken until the header check button sends it. The back key compares it with the
 * stored setting first, and the delete button unlinks the account.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.LoginButton;

import java.util.ArrayList;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.ItemDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.SnsSettings;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppLog;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingSnsFacebookFragment extends AppFragment implements View.OnClickListener {

    /**
     * Shows the chosen target's name; the timeline label is set whenever no target id is held.
     */
    private TextView mPostTargetTextView;

    /**
     * Stays null until getPostTarget parses a response, and taps on the share row are ignored
     * while it is null.
     */
    private ArrayList<FacebookPageInfo> mPages;
    private RequestQueue mRequestQueue;

    /**
     * Null or empty means the user's own timeline, and showBackcheckDialog treats the two alike.
     */
    private String mPostTargetId;

    /**
     * Page access token sent as fanpage_token; cleared together with mPostTargetId when the
     * timeline is picked.
     */
    private String mPostTargetToken;

    private static final String PERMISSION_FANPAGE = "manage_pages";

    private View mDeleteBtn;
    private View mShareLayout;

    /**
     * Every lifecycle call below is forwarded to this helper so session state and login results
     * reach mCallback.
     */
    private UiLifecycleHelper mUiHelper;

    /**
     * Set by getPermission so the next opened session that holds manage_pages registers the token
     * via loginSnsTask instead of only loading pages.
     */
    private boolean mGetParmission = false;

    @Override
    protected String getScreenName() {

        return "設定＞共有設定の編集＞各SNSの共有設定画面>Facebook詳細設定画面";
    }

    @Override
    protected void setTitle() {
        super.setTitle(R.string.sns_facebook);
    }

    @Override
    protected void setMenu() {
        super.setMenu(R.drawable.header_btn_check);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mCallback is a field initializer, so it is already assigned when onCreate runs.
        mUiHelper = new UiLifecycleHelper(getActivity(), mCallback);
        mUiHelper.onCreate(savedInstanceState);
        mRequestQueue = Volley.newRequestQueue(getActivity());

        // Restores the flag so a recreated fragment does not ask for manage_pages a second time.
        if(savedInstanceState != null)
        {
            pendingPublishReauthorization = savedInstanceState.getBoolean(PENDING_PUBLISH_KEY, false);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.setting_sns_facebook, container, false);

        mShareLayout = view.findViewById(R.id.shareLayout);
        mShareLayout.setOnClickListener(this);
        mPostTargetTextView = (TextView)view.findViewById(R.id.selectedShare);

        // Key 30 is the same sns_id value that every server request in this class sends.
        SnsSettings facebookInfo = HostUser.SNS_SETTINGS.get(30);
        mPostTargetId = facebookInfo == null? null : facebookInfo.getPostTargetId();

        // With a stored id the label keeps its layout text until getPostTarget finds the page with
        // that id.
        if(Utils.isEmpty(mPostTargetId)) {
            mPostTargetTextView.setText(R.string.facebook_my_timeline);
        }
        mDeleteBtn = view.findViewById(R.id.delete);
        mDeleteBtn.setOnClickListener(this);

        TextView snsName = (TextView)view.findViewById(R.id.facebook_snsName);
        if(facebookInfo != null && Utils.isNotEmpty(facebookInfo.getSnsNm()))
        {
            String text = getString(R.string.facebook_share_name);
            // Fills the {{name}} placeholder in the localized string with the linked account name.
            text = text.replace("{{name}}", facebookInfo.getSnsNm());
            snsName.setText(text);
        }
        else
        {
            snsName.setVisibility(View.GONE);
        }
        // The button is created only to start login with this fragment as host, so the result
        // comes back through onActivityResult.
        LoginButton authButton = new LoginButton(getContext());
        authButton.setFragment(this);

        authButton.performClick();
        return view;
    }

    @Override
    public void onClickHeaderNext() {

        // Optional fields are left out when empty, so choosing the timeline sends only userseq and
        // sns_id.
        Params params = new Params();
        params.put("userseq", HostUser.USERSEQ);
        params.put("sns_id", String.valueOf(30));
        if(Utils.isNotEmpty(mPostTargetId)) params.put("post_target_id", String.valueOf(mPostTargetId));
        if(Utils.isNotEmpty(mPostTargetToken)) params.put("fanpage_token", mPostTargetToken);
        final ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_setting);

		new UserApi().facebookUpdatePostTarget(mRequestQueue, params, new Api.ServerReturn() {

			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {

				pd.dismiss();
				// Success needs both result code 0 and loginByJson accepting the returned user
				// data; otherwise the screen stays open.
				if (resultCode == 0 && HostUser.loginByJson(getContext(), jsonObj)) {

					AppToast.makeText(getContext(), R.string.save_success).show();

					getActivity().finish();
				} else {
					AppToast.error(getContext()).show();
				}
			}
		});
    }

    @Override
    public void onClick(View v) {
        if (v == mShareLayout) {
            if (mPages != null) {
                // 選択肢リストを作成
                String[] texts = new String[mPages.size() + 1];
                texts[0] = getString(R.string.facebook_my_timeline);

                for (int i = 0; i < mPages.size(); i++) {
                    texts[i + 1] = mPages.get(i).name;
                }

                // アイテムダイアログ作成
                ItemDialog dialog = ItemDialog.create(getContext(), R.string.facebook_post_target, texts);
                dialog.setOnItemDialogListener(new ItemDialog.OnItemDialogListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == 0) {
                            mPostTargetTextView.setText(R.string.facebook_my_timeline);
                            mPostTargetId = null;
                            mPostTargetToken = null;
                        } else {
                            FacebookPageInfo page = mPages.get(which - 1);
                            mPostTargetTextView.setText(page.name);
                            mPostTargetId = page.id;
                            mPostTargetToken = page.token;
                        }
                    }
                });
                dialog.show(getFragmentManager(),null);
            }
        }
        else if(v == mDeleteBtn)
        {
            // 削除ボタンが押された場合
            shareDeleteCheck();
        }
    }

    /**
     * One entry of the "/me/accounts" data array; the token is the page's own access token.
     */
    class FacebookPageInfo
    {
        public String id;
        public String name;
        public String token;
    }


    private void shareDeleteCheck()
    {
        MainDialog snsDeleteDialog = MainDialog.create(getContext(), R.string.check, R.string.sns_delete,
                R.string.btn_yes, R.string.btn_no);
        snsDeleteDialog.setOnDialogListener(new MainDialog.OnDialogListener() {
            @Override
            public void onClickDialogBtn(int buttonNum) {
                // 100 is handled as the yes button here and in showBackcheckDialog, where 101 is
                // no.
                if(buttonNum == 100)
                {
                    shareDelete();
                }
            }
        });
        snsDeleteDialog.show(getFragmentManager(),null);
    }

    private void shareDelete()
    {
        final ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_remove);

        Params apiParams = new Params();
        apiParams.put("userseq", HostUser.USERSEQ);
        apiParams.put("sns_id", String.valueOf(30));

        UserApi api = new UserApi();

        api.snsDelete(mRequestQueue, apiParams, new Api.ServerReturn()
        {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode)
            {
                pd.dismiss();
                if(resultCode == 0)
                {
                    if(HostUser.loginByJson(getContext(), jsonObj))
                    {
                        // Asks HostActivity to reload the profile and reports RESULT_OK to the
                        // caller before closing.
                        HostActivity.reloadFlg_profile = true;
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    }
                    else
                    {
                        AppToast.error(getContext()).show();
                    }
                }
                else
                {
                    AppToast.error(getContext(), errorCode).show();
                }
            }
        });
    }

    // ----------------------------
    // Facebook認証用ステータスコールバック
    // ----------------------------
    private Session.StatusCallback mCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state,
            Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };

    private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
    private boolean pendingPublishReauthorization = false;

    //ログイン状態の変化を受け取る
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // Three cases: opened with manage_pages, opened without it, or closed.
        if (state.isOpened() && session.getPermissions().contains(PERMISSION_FANPAGE)) {

            // After a permission request the token changed, so it is registered with the server
            // first and the pages are loaded afterwards.
            if (mGetParmission) {

                loginSnsTask(session);
                mGetParmission = false;
            } else {
                getPostTarget();
            }
        } else if (state.isOpened()) {

        	// The pending flag allows only one request, and OPENED_TOKEN_UPDATED is skipped
        	// because that state follows a permission request; this keeps a declined request from
        	// being asked for again.
        	if (!pendingPublishReauthorization && !state.equals(SessionState.OPENED_TOKEN_UPDATED)) {

                pendingPublishReauthorization = true;

                getPermission(PERMISSION_FANPAGE);

        	}
        } else if (state.isClosed()) {
            AppLog.d("sns", "isClosed");
        }
    }


    private void getPostTarget() {

        // A null graph object, as on a failed call, returns early and leaves mPages as it was.
        Request.Callback callback = new Request.Callback() {
            @Override
            public void onCompleted(Response response) {

                GraphObject obj = response.getGraphObject();
                if (obj == null) {
                    return;
                }

                JSONObject innerJSONObject = obj.getInnerJSONObject();

                try {

                    JSONArray data = innerJSONObject.getJSONArray("data");

                    // The list is replaced on each load; if an entry lacks a key, the
                    // JSONException ends the loop and only the pages parsed before it stay.
                    mPages = new ArrayList<FacebookPageInfo>();

                    for (int i = 0; i < data.length(); i++) {

                        JSONObject info = (JSONObject) data.get(i);

                        FacebookPageInfo page = new FacebookPageInfo();

                        page.id = info.getString("id");

                        page.name = info.getString("name");

                        page.token = info.getString("access_token");

                        // 設定しているFacebookの名前を表示する
                        if(Utils.isNotEmpty(page.id)
                                && Utils.isNotEmpty(mPostTargetId)
                                && mPostTargetId.equals(page.id)) {
                            mPostTargetTextView.setText(page.name);
                        }
                        mPages.add(page);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        };
        // Runs with the active session, which by this point holds manage_pages.
        Request request = new Request(Session.getActiveSession(), "/me/accounts", null, HttpMethod.GET, callback);
        request.executeAsync();
    }
    private void loginSnsTask(Session session) {

        final ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_setting);

        Params param = new Params();

        param.put("userseq", HostUser.USERSEQ);

        param.put("sns_id", String.valueOf(30));
        // The session token is what the server stores for later posting; the permission_kbn value
        // is passed as it stands.
        param.put("token", session.getAccessToken());
        param.put("permission_kbn", "30");

        // Captured once so the callback uses the same context as when the request started.
        final Context context = getContext();

        new UserApi().snsUpdate(mRequestQueue, param, new Api.ServerReturn() {

            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {

                if (resultCode == 0) {

                    pd.dismiss();

                    if (HostUser.loginByJson(context, jsonObj)) {

                        // The server accepted the token, so the page list can now be loaded for
                        // the picker.
                        getPostTarget();
                    } else {
                        AppToast.error(context).show();
                    }
                } else {

                    pd.dismiss();
                    AppToast.error(context, errorCode).show();
                }
            }
        });

    }

    private void getPermission(String permission) {
        Session session = Session.getActiveSession();
        if (session != null) {
            // The flag is set even when the permission is already held and no request is made; it
            // then stays set until the next opened callback with manage_pages.
            mGetParmission = true;

            // Check for publish permissions
            List<String> permissions = session.getPermissions();
            if (!permissions.contains(permission)) {
                // Requested as a publish permission, with this fragment receiving the activity
                // result.
                Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(this, permission);
                session.requestNewPublishPermissions(newPermissionsRequest);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes login and permission results to the SDK so the session reaches its new state.
        mUiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {

    	super.onResume();

        // The Volley queue runs only while the fragment is resumed, and is stopped again in
        // onPause.
        if (mRequestQueue != null) {
            mRequestQueue.start();
        }
        mUiHelper.onResume();
    }

    @Override
    public void onPause() {

        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        mUiHelper.onPause();

        super.onPause();
    }

    @Override
    public void onStop() {

    	if (mRequestQueue != null) {
    		// Cancels queued requests whose tag is this fragment.
    		mRequestQueue.cancelAll(this);
    	}

        mUiHelper.onStop();

        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PENDING_PUBLISH_KEY, pendingPublishReauthorization);
        mUiHelper.onSaveInstanceState(outState);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean b = false;
        switch (event.getKeyCode())
        {
            // Back is always consumed and never passed to the superclass; the dialog or finish()
            // decides how the screen closes.
            case KeyEvent.KEYCODE_BACK:
                showBackcheckDialog();
                b = true;
                break;
            default:
                b = super.dispatchKeyEvent(event);
                break;
        }
        return b;
    }

    private void showBackcheckDialog()
    {
        SnsSettings facebookInfo = HostUser.SNS_SETTINGS.get(30);
        // Null is mapped to "" on both sides, so a stored null and a timeline pick (null) compare
        // equal and the screen closes with no dialog.
        String before = facebookInfo == null ? null : facebookInfo.getPostTargetId();
        if(before == null){before = "";}
        String after = mPostTargetId;
        if(after == null){after = "";}
        if(!before.equals(after))
        {
            MainDialog dialog = MainDialog.create(getContext(), R.string.check, R.string.set_notification_nosaved,
                   R.string.btn_yes, R.string.btn_no);
            dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
                @Override
                public void onClickDialogBtn(int buttonNum) {
                    if(buttonNum == 100)
                    {
                        // Yes saves through the same path as the header button, which closes the
                        // screen only on success.
                        onClickHeaderNext();
                    }
                    else if(buttonNum == 101)
                    {
                        // 詳細画面を閉じる
                        getActivity().finish();
                    }
                }
            });
            dialog.show(getFragmentManager(),null);
        }
        else
        {
            // 詳細画面を閉じる
            getActivity().finish();
        }
    }
}
