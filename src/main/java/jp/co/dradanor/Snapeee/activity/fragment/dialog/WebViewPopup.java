/*
 * Shows a full-window dialog holding a web page, and turns link taps inside that page into app
 * actions instead of page loads. newInstance stores a tag sequence, a page URL and two share texts
 * in the arguments. onCreateView loads the URL with a country code and installs a WebViewClient
 * that parses "action=...,itemid=..." pairs from each tapped URL. Depending on the action, it
 * opens another screen and dismisses itself, starts the camera, or runs the share flow: log in to
 * the SNS if needed (through onActivityResult and loginSnsTask), confirm with alertSendInvite,
 * then post with sendSnsTask. A Volley request queue created in onCreate is shared by both server
 * calls and follows the fragment's resume, pause and stop.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.ProfileListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.main.ShopeeeWebFragment;
import jp.co.dradanor.Snapeee.activity.sns.FacebookLoginActivity;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Result;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.context.theme.Lang;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.SnsUtil;

import org.json.JSONObject;

/**
 * Implements OnClickListener so the close button can use the fragment itself as its listener;
 * onClick reacts only to that button.
 */
public class WebViewPopup extends AppDialogFragment implements View.OnClickListener {

    private WebView mWebView;
    private ImageView mCloseBtn;

    /**
     * Created in onCreate, started in onResume and stopped in onPause; sendSnsTask and
     * loginSnsTask both queue their server calls on it, so requests added while it is stopped are
     * not dispatched until it is started again.
     */
    private RequestQueue mRequestQueue;

    /**
     * Argument keys written by newInstance and read back through getArguments(); the tag sequence
     * becomes the camera's eventPost extra, and the two text keys supply the share text for each
     * SNS id.
     */
    private static final String SAVE_TAGSEQ = "save_tagseq";
    private static final String SAVE_URL = "save_url";
    /**
     * Names and values of the action protocol parsed from URLs the page navigates to: ACTION and
     * ITEMID are parameter names, and the rest are action values compared in
     * shouldOverrideUrlLoading.
     */
    private static final String ACTION = "action";
    private static final String URL = "url";
    private static final String POST = "post";
    private static final String ITEM = "item";
    private static final String CATEGORY = "category";
    private static final String SHOPEEE = "shopeee";
    private static final String BUSINESSUSER= "businessuser";
    private static final String OFFICIALUSER= "officialuser";
    private static final String POST_SNS= "post_sns";
    private static final String ITEMID = "itemid";
    private static final String SAVE_TW_TEXT = "save_twitter_text";
    private static final String SAVE_FB_TEXT = "save_facebook_text";
    /**
     * Request code for both SNS login routes; onActivityResult handles only this code.
     */
    private static final int RESULT_SNS = 10;

    @Override
    protected String getScreenName() {
        return "(ダイアログ)イベントヘッダー＞Web";
    }

    /**
     * Any of the strings may be null; a null share text makes alertSendInvite skip its
     * confirmation for that SNS.
     */
    public static WebViewPopup newInstance(String tagseq, String url, String twText, String fbText) {
        WebViewPopup dialog = new WebViewPopup();
        Bundle saveData = new Bundle();
        saveData.putString(SAVE_TAGSEQ, tagseq);
        saveData.putString(SAVE_URL, url);
        saveData.putString(SAVE_TW_TEXT, twText);
        saveData.putString(SAVE_FB_TEXT, fbText);

        dialog.setArguments(saveData);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogStyle(R.style.PreviewDialog);
        setDialogHeight(App.WINDOW_HEIGTH);
        setDialogWidth(App.WINDOW_WIDTH);

        // Needs an attached activity; one queue per dialog instance, reused by every server call
        // it makes.
        mRequestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.webview_dialog, container, false);
        mCloseBtn = (ImageView) view.findViewById(R.popup.closeBtn);
        mCloseBtn.setOnClickListener(this);

        mWebView = (WebView) view.findViewById(R.popup.webview);
        // The language code is appended as a country query parameter to the saved URL exactly as
        // it was given.
        mWebView.loadUrl(getArguments().getString(SAVE_URL) + "?country=" + Lang.getLanguageCodeString());
        // Scales the page against a 320-pixel-wide layout: a window width of 1080 gives 1080 / 320
        // * 100 = 337.5, which the cast truncates to 337 percent.
        int initialScale = (int) (App.WINDOW_WIDTH / 320f * 100);
        mWebView.setInitialScale(initialScale);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String action = null;
                String itemId = null;
                // Parsing starts at the last occurrence of the text "action", so everything before
                // it is ignored: for ".../e?x=1#action=item,itemid=42", the tail
                // "action=item,itemid=42" splits on commas into action "item" and itemId "42". A
                // repeated itemid keeps the last value.
                int listHead = url.lastIndexOf(ACTION);
                if (listHead != -1) {
                    // 最後のactionを探す
                    url = url.substring(listHead);
                    String[] params = url.split(",");
                    for (int i = 0; i < params.length; i++) {
                        // A pair without '=' leaves its variable untouched, and any text after a
                        // second '=' is cut off because only param[1] is kept.
                        String[] param = params[i].split("=");
                        if (param[0].equals(ACTION)) {
                            if (param.length > 1) {
                                action = param[1];
                            }
                        } else if (param[0].equals(ITEMID)) {
                            if (param.length > 1) {
                                itemId = param[1];
                            }
                        }
                    }


                    if (action != null) {
                        if (action.equals(URL)) {
                            int idHead = url.indexOf(ITEMID + "=");
                            WebActivity.open(WebViewPopup.this.getContext(), idHead != -1 ? url.substring(idHead + ITEMID.length() + 1) : itemId);
                            WebViewPopup.this.dismiss();
                        } else if (action.equals(POST)) {
                            // 写真を投稿
                            Intent i = new Intent(getContext(), CameraActivity.class);
                            // The camera starts with mode 11 and the event's tag sequence; unlike
                            // the other actions, the popup is not dismissed here and stays open.
                            i.putExtra("start", 11);
                            i.putExtra("eventPost", getArguments().getString(SAVE_TAGSEQ));
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            WebViewPopup.this.getContext().startActivity(i);
                        } else if (action.equals(ITEM)) {
                            // 商品詳細
                            ShopeeeWebFragment.openItem(WebViewPopup.this.getContext(), itemId, "イベントのWebダイアログ");
                            WebViewPopup.this.dismiss();
                        } else if (action.equals(CATEGORY)) {
                            // カテゴリ
                            ShopeeeWebFragment.openItemGroup(WebViewPopup.this.getContext(), itemId, "イベントのWebダイアログ");
                            WebViewPopup.this.dismiss();
                        } else if (action.equals(SHOPEEE)) {
                            // メイン画面（shopeee)
                            ShopeeeWebFragment.open(WebViewPopup.this.getContext(), "イベントのWebダイアログ");
                            WebViewPopup.this.dismiss();
                        } else if (action.equals(BUSINESSUSER)) {
                            //企業ページ
                            Fragment fragment = ProfileListFragment.newInstance(itemId, true, true);
                            StandardActivity.open(WebViewPopup.this.getContext(), fragment);
                            WebViewPopup.this.dismiss();
                        } else if (action.equals(OFFICIALUSER)) {
                            //スタッフページ
                            Fragment fragment = ProfileListFragment.newInstance(itemId, false, false);
                            StandardActivity.open(WebViewPopup.this.getContext(), fragment);
                            WebViewPopup.this.dismiss();
                        } else if (action.equals(POST_SNS) && itemId != null) {
                            // SNSシェア
                            int snsId = Integer.parseInt(itemId);
                            if (snsId != 30 && HostUser.SNS_SETTINGS.get(snsId) != null) {
                                alertSendInvite(snsId);
                            } else if (snsId == 30 && HostUser.SNS_SETTINGS.get(snsId) != null && FacebookLoginActivity.hasPublishPermission(WebViewPopup.this.getActivity())) {
                                alertSendInvite(snsId);
                            } else {
                                // まだログインしてない場合は先にログインさせる
                                final SnsUtil.SnsResource snsRes = new SnsUtil().getSnsResource().get(snsId);
                                String snsName = WebViewPopup.this.getContext().getString(snsRes.nameId);
                                String dialogTitle = WebViewPopup.this.getContext().getString(R.string.sns_share).replace("{{sns}}", snsName);
                                MainDialog dialog = MainDialog.create("", dialogTitle, R.string.btn_yes, R.string.btn_no);
                                dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
                                    @Override
                                    public void onClickDialogBtn(int buttonNum) {
                                        // Only button code 100 starts a login: id 30 goes through
                                        // FacebookLoginActivity's own launcher, and other ids
                                        // start the resource's login activity. Both report back to
                                        // onActivityResult with RESULT_SNS, which on success
                                        // continues to loginSnsTask and then alertSendInvite.
                                        if (buttonNum == 100) {
                                            if (snsRes.snsId == 30) {
                                                FacebookLoginActivity.startActivityForResult(WebViewPopup.this, 1, RESULT_SNS);
                                            } else {
                                                Intent intent = new Intent(WebViewPopup.this.getContext(), snsRes.loginActivity);
                                                WebViewPopup.this.startActivityForResult(intent, RESULT_SNS);
                                            }
                                        }
                                    }
                                });
                                dialog.showForce(WebViewPopup.this.getFragmentManager(), "SnsLoginDialog");
                            }
                        }
                    }
                }
                // Always returns true, so the WebView never follows a navigation itself; URLs
                // without an action, or with an unknown one, do nothing.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRequestQueue != null) {
            mRequestQueue.start();
        }
    }

    @Override
    public void onPause() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels only the queued requests whose tag is this fragment object.
        mRequestQueue.cancelAll(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseBtn) {
            dismiss();
        }
    }

    /**
     * Builds a confirmation dialog for posting the stored share text, replacing the title's
     * {{sns}} placeholder with the SNS name. Only ids 10 and 30 have texts; for any other id, or a
     * null text from newInstance, no dialog is shown and nothing is posted.
     */
    private void alertSendInvite(int snsId) {
        String title = getResources().getString(R.string.sns_send_invite_check);
        String snsName = getContext().getString(new SnsUtil().getSnsResource().get(snsId).nameId);
        title = title.replace("{{sns}}", snsName);
        String text = null;
        switch (snsId) {
            case 10: // Twitter
                text = getArguments().getString(SAVE_TW_TEXT);
                break;
            case 30: // Facebook
                text = getArguments().getString(SAVE_FB_TEXT);
                break;
        }
        if (text != null) {
            final String dialogText = text;
            MainDialog dialog = MainDialog.create(title, dialogText, R.string.btn_yes, R.string.btn_no);
            dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
                @Override
                public void onClickDialogBtn(int buttonNum) {
                    // Only button 100 sends the post, using the same text the user saw in the
                    // dialog.
                    if (buttonNum == 100) {
                        sendSnsTask(getContext(), snsId, dialogText);
                    }
                }
            });
            dialog.showForce(getFragmentManager(), "SendInvite");
        }
    }

    /**
     * Posts the text for the host user through UserApi.snsPost on the shared queue. Status 0 with
     * a true result value shows the success toast, a false value shows a generic error, and a
     * non-zero status shows the error for errorCode.
     */
    private void sendSnsTask(final Context context, final int snsId, String text) {
        Params params = new Params();
        params.put("userseq", HostUser.USERSEQ);
        params.put("sns_id", String.valueOf(snsId));
        params.put("text", text);
        new UserApi().snsPost(mRequestQueue, params, new Api.ServerReturn() {
            @Override
            public void result(int status, JSONObject json, int errorCode) {
                if (status == 0) {
                    Result result = Result.newInstance(json);
                    if (result.value) {
                        AppToast.makeText(context, R.string.post_success).show();
                    } else {
                        AppToast.error(context).show();
                    }
                } else {
                    AppToast.error(context, errorCode).show();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only RESULT_SNS is handled. An OK result refreshes the SNS login on the server before
        // the share confirmation, a cancel is only logged, and any other result code shows an
        // error.
        switch (requestCode) {
            case RESULT_SNS :
                if (resultCode == Activity.RESULT_OK) {
                    // アクセストークン更新
                    loginSnsTask(getContext(), intent);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Log.d("sns", "SNS is canceled");
                } else {
                    AppToast.error(getContext()).show();
                }
                break;
        }
    }

    /**
     * Sends the login data returned by the SNS login activity to the server through
     * UserApi.snsUpdate while a progress dialog is shown. snsId comes from the result's sns_id
     * extra and defaults to -1. On status 0 the response is applied with HostUser.loginByJson, and
     * the share confirmation for the same snsId opens only if that succeeds.
     */
    private void loginSnsTask(final Context context, Intent intent) {
        final ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_setting);
        final int snsId = intent.getIntExtra("sns_id", -1);
        Params params = SnsUtil.getParam(intent);
        params.put("userseq", HostUser.USERSEQ);
        // SNSをタイムラインに表示するかどうか
        if (HostUser.SNS_SHARED.get(snsId)) {
            params.put("permission_kbn", "20");
        } else {
            params.put("permission_kbn", "40");
        }
        new UserApi().snsUpdate(mRequestQueue, params, new Api.ServerReturn() {
            @Override
            public void result(int status, JSONObject json, int errorCode) {
                if (status == 0) {
                    // The progress dialog is dismissed on both branches before any follow-up
                    // dialog or toast.
                    pd.dismiss();
                    if (HostUser.loginByJson(context, json)) {
                        // 更新成功
                        alertSendInvite(snsId);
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


    @Override
    public void onDismiss(DialogInterface dialog) {
        // Clears the web view reference and detaches this fragment from the close button before
        // the base class handles the dismissal.
        mWebView = null;
        mCloseBtn.setOnClickListener(null);
        mCloseBtn = null;
        super.onDismiss(dialog);
    }
}
