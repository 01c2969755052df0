/*
 * Shows one row per social network, each with an icon, and lets the user either open the list of
 * friends found on a network that is already linked or start that network's login activity. Row
 * icons come from the map field, which holds HostUser.SNS_SHARED and uses a fixed integer key per
 * network. A login activity reports back through onActivityResult. loginSnsTask then sends its
 * extras to the server, HostUser.loginByJson parses a successful reply, and the icons are redrawn.
 * The Volley queue is created in onCreate, started on resume, stopped on pause, and its tagged
 * requests are cancelled on stop.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Map;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.InviteUserPopup;
import jp.co.dradanor.Snapeee.activity.fragment.list.FriendListSnsJoinedFragment;
import jp.co.dradanor.Snapeee.activity.sns.AmebaLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.FacebookLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.GreeLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.MixiLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.QzoneLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.RenRenLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.SinaLoginActivity;
import jp.co.dradanor.Snapeee.activity.sns.TwitterLoginActivity;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.SnsSettings;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.SnsUtil;

import org.json.JSONObject;

/**
 * ------------------------------------------------
 * SNS名簿選択画面
 *-------------------------------------------------
 */
public class SettingSnsFriendFragment extends AppFragment implements View.OnClickListener {

    /**
     * Request code given to startActivityForResult for every login activity started from onClick;
     * onActivityResult does not compare requestCode against it and branches on resultCode alone.
     */
    private static final int RESULT_SNS = 333;

    /**
     * Clickable rows, one per network. onClick identifies the tapped network by comparing the view
     * reference with these fields, so they must stay the same objects that were registered as
     * listeners.
     */
    private LinearLayout mLlFacebook;
    private LinearLayout mLlTwitter;
    private LinearLayout mLlGree;
    private LinearLayout mLlMixi;
    private LinearLayout mLlAmeba;
    private LinearLayout mLlRenRen;
    private LinearLayout mLlSina;
    private LinearLayout mLlQzone;

    /**
     * Icon views inside the rows; setContactView switches each between its on and off drawable.
     */
    private ImageView mImgFacebook;
    private ImageView mImgTwitter;
    private ImageView mImgGree;
    private ImageView mImgMixi;
    private ImageView mImgAmeba;
    private ImageView mImgRenRen;
    private ImageView mImgSina;
    private ImageView mImgQzone;

    /**
     * Created in onCreate, so it exists before any view or click can send a request; every
     * loginSnsTask call shares it.
     */
    private RequestQueue mRequestQueue;
    /**
     * Linked-state flags keyed by network id, read by setContactView and onClick. The keys used
     * are 10, 20, 30, 50, 80, 90, 100 and 110, one per row. loginSnsTask reassigns it after a
     * successful login reply.
     */
    private Map<Integer, Boolean> map = HostUser.SNS_SHARED;
    /**
     * Set only when onCreateView creates and shows a new invite popup.
     */
    private InviteUserPopup popup = null;

    @Override
    protected String getScreenName() {
        // Returns a fixed escaped string as this screen's name for the base class.
        return "\u8a2d\u5b9a\uff1e\u53cb\u9054\u3092\u63a2\u3059\uff1e\u691c\u7d22\u5143SNS\u9078\u629e\u753b\u9762";
    }

    /**
     * Takes no arguments, so the fragment gets no argument bundle.
     */
    public static SettingSnsFriendFragment newInstance() {
        SettingSnsFriendFragment fragment = new SettingSnsFriendFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 通信管理アダプター
        mRequestQueue = Volley.newRequestQueue(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // 画面フレーム配置
        View rootView =
                inflater.inflate(R.layout.setting_find_friend_sns, container, false);

        // Each lookup below expects the setting_find_friend_sns layout to contain the id. The
        // listener and visibility calls that follow rely on every lookup returning a view.
        mLlFacebook =
                (LinearLayout) rootView.findViewById(R.setting_sns.ll_facebook);
        mLlTwitter =
                (LinearLayout) rootView.findViewById(R.setting_sns.ll_twitter);
        mLlGree =
                (LinearLayout) rootView.findViewById(R.setting_sns.ll_gree);
        mLlMixi =
                (LinearLayout) rootView.findViewById(R.setting_sns.ll_mixi);
        mLlRenRen =
                (LinearLayout) rootView.findViewById(R.setting_sns.ll_renren);
        mLlAmeba =
                (LinearLayout) rootView.findViewById(R.setting_sns.ll_ameba);
        mLlSina =
                (LinearLayout) rootView.findViewById(R.setting_sns.ll_weibo);
        mLlQzone =
                (LinearLayout) rootView.findViewById(R.setting_sns.ll_qzone);

        mImgFacebook =
                (ImageView) rootView.findViewById(R.setting_sns.img_facebook);
        mImgTwitter =
                (ImageView) rootView.findViewById(R.setting_sns.img_twitter);
        mImgGree =
                (ImageView) rootView.findViewById(R.setting_sns.img_gree);
        mImgMixi =
                (ImageView) rootView.findViewById(R.setting_sns.img_mixi);
        mImgAmeba =
                (ImageView) rootView.findViewById(R.setting_sns.img_ameba);
        mImgRenRen =
                (ImageView) rootView.findViewById(R.setting_sns.img_renren);
        mImgSina =
                (ImageView) rootView.findViewById(R.setting_sns.img_weibo);
        mImgQzone =
                (ImageView) rootView.findViewById(R.setting_sns.img_qzone);

        // All eight rows share this fragment as their listener; onClick tells them apart by
        // identity.
        mLlFacebook.setOnClickListener(this);
        mLlTwitter.setOnClickListener(this);
        mLlGree.setOnClickListener(this);
        mLlMixi.setOnClickListener(this);
        mLlRenRen.setOnClickListener(this);
        mLlAmeba.setOnClickListener(this);
        mLlSina.setOnClickListener(this);
        mLlQzone.setOnClickListener(this);



        /**
         * sns情報取得する → SNS なし→ noDataの枠を表示して　未登録  Contact→設定して登録済み
         */
        Map<Integer, SnsSettings> map = HostUser.SNS_SETTINGS;
        // The local map here is HostUser.SNS_SETTINGS and shadows the field, which holds
        // HostUser.SNS_SHARED. Only this emptiness check uses SNS_SETTINGS; the icons and the
        // click routing use the field. Example: with SNS_SETTINGS empty, all rows are made visible
        // and the icons keep whatever the layout defines.
        if (map == null || map.size() == 0) {
            // SNS未登録
           // 招待チュートリアルのポップを表示する
            // The popup is shown under the "popup" tag. It is created only when no fragment with
            // that tag is already present.
            if (getFragmentManager().findFragmentByTag("popup") == null) {
                popup = new InviteUserPopup();
                popup.show(getFragmentManager(), "popup");
            }
            setNoContactView();
        } else {
            // SNS登録済み
            setContactView();
        }

        return rootView;
    }

    /**
     * sns設定状態の表示
     */
    private void setNoContactView() {
        // 全SNSを表示
        mLlFacebook.setVisibility(View.VISIBLE);
        // Only visibility changes here and no icon image is set, so the icons keep the drawables
        // from the layout until setContactView runs after a successful login.
        mLlTwitter.setVisibility(View.VISIBLE);
        mLlGree.setVisibility(View.VISIBLE);
        mLlMixi.setVisibility(View.VISIBLE);
        mLlRenRen.setVisibility(View.VISIBLE);
        mLlAmeba.setVisibility(View.VISIBLE);
        mLlSina.setVisibility(View.VISIBLE);
        mLlQzone.setVisibility(View.VISIBLE);
    }

    private void setContactView() {
        // Each block reads one key from the field map and picks the on or off drawable. Key 30
        // drives the Facebook icon, and onClick reads the same key for that row, so the keys here
        // and there must be changed together.
        if(map.get(30)){
            mImgFacebook.setImageResource(R.drawable.sns_icon_facebook_on);
        }else{
            mImgFacebook.setImageResource(R.drawable.sns_icon_facebook_off);
        }

        if(map.get(10)){
            mImgTwitter.setImageResource(R.drawable.sns_icon_twitter_on);
        }else{
            mImgTwitter.setImageResource(R.drawable.sns_icon_twitter_off);
        }

        if(map.get(50)){
            mImgGree.setImageResource(R.drawable.sns_icon_gree_on);
        }else{
            mImgGree.setImageResource(R.drawable.sns_icon_gree_off);
        }

        if(map.get(20)){
            mImgMixi.setImageResource(R.drawable.sns_icon_mixi_on);
        }else{
            mImgMixi.setImageResource(R.drawable.sns_icon_mixi_off);
        }

        if(map.get(90)){
            mImgRenRen.setImageResource(R.drawable.sns_icon_renren_on);
        }else{
            mImgRenRen.setImageResource(R.drawable.sns_icon_renren_off);
        }

        if(map.get(80)){
            mImgAmeba.setImageResource(R.drawable.sns_icon_ameba_on);
        }else{
            mImgAmeba.setImageResource(R.drawable.sns_icon_ameba_off);
        }

        // Key 100 pairs the weibo drawables with mImgSina, and onClick uses it for the mLlSina
        // row.
        if(map.get(100)){
            mImgSina.setImageResource(R.drawable.sns_icon_weibo_on);
        }else{
            mImgSina.setImageResource(R.drawable.sns_icon_weibo_off);
        }

        if(map.get(110)){
            mImgQzone.setImageResource(R.drawable.sns_icon_qzone_on);
        }else{
            mImgQzone.setImageResource(R.drawable.sns_icon_qzone_off);
        }
    }

    @Override
    protected void setTitle() {
        super.setTitle(R.string.hint_search_friend);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child login activity ends in one of three ways: RESULT_OK passes its intent to
        // loginSnsTask, RESULT_CANCELED does nothing, and any other code shows a generic error
        // toast.
        if(resultCode == Activity.RESULT_OK){
            // The context captured here is used later by the callback for toasts and for
            // loginByJson, even though the reply arrives after this method returns.
            loginSnsTask(getContext(), data);
        }else if(resultCode == Activity.RESULT_CANCELED){
            // 何もしない
        }else{
            AppToast.error(getContext()).show();
        }
    }

    private void loginSnsTask(final Context context, Intent intent) {
        // プログレスダイアログ表示
        final ProgressDialog pd =
                AppProgressDialog.show(getActivity());

        intent.getIntExtra("sns_id", -1);

        // Builds the request parameters from the extras that the login activity returned; the host
        // user's userseq is added on top of them.
        Params param = SnsUtil.getParam(intent);

        // UserSeq
        param.put("userseq", HostUser.USERSEQ);

        UserApi api = new UserApi();
        // The callback treats resultCode 0 as a server success. Any other value shows a toast
        // built from errorCode. A zero result whose JSON loginByJson rejects shows the generic
        // error toast instead.
        api.snsUpdate(mRequestQueue, param, new Api.ServerReturn() {
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                // プログレスダイアログを閉じる
                pd.dismiss();

                if (resultCode == 0) {
                    // Json解析処理
                    if (HostUser.loginByJson(context, jsonObj)) {
                        // success
                        if (getActivity() != null) {
                            // The field is re-read because loginByJson may have replaced
                            // HostUser.SNS_SHARED. The redraw runs only while the fragment is
                            // attached to an activity and has its view.
                            map = HostUser.SNS_SHARED;
                            if (getView() != null) {
                                setContactView();
                            }
                        }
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
    public void onClick(View v) {
        // Each branch checks the tapped row's key in the field map. True opens
        // FriendListSnsJoinedFragment for that same key inside a StandardActivity; false starts
        // the matching login activity for a result. Example: tapping mLlMixi while map.get(20) is
        // false starts MixiLoginActivity. After an OK result and a successful login, map is
        // refreshed, and the next tap opens the list for 20.
        if (v == mLlFacebook) {
            if(map.get(30)){
                FriendListSnsJoinedFragment f =
                        FriendListSnsJoinedFragment.newInstance(30);
                StandardActivity.open(getContext(), f);
            }else{
                Intent data = new Intent(getContext(), FacebookLoginActivity.class);
                startActivityForResult(data, RESULT_SNS);
            }
        } else if (v == mLlTwitter) {
            if(map.get(10)){
                FriendListSnsJoinedFragment f =
                        FriendListSnsJoinedFragment.newInstance(10);
                StandardActivity.open(getContext(), f);
            }else{
                Intent data = new Intent(getContext(), TwitterLoginActivity.class);
                startActivityForResult(data, RESULT_SNS);
            }
        } else if (v == mLlGree) {
            if(map.get(50)){
                FriendListSnsJoinedFragment f =
                        FriendListSnsJoinedFragment.newInstance(50);
                StandardActivity.open(getContext(), f);
            }else{
                Intent data = new Intent(getContext(), GreeLoginActivity.class);
                startActivityForResult(data, RESULT_SNS);
            }
        } else if (v == mLlMixi) {
            if(map.get(20)){
                FriendListSnsJoinedFragment f =
                        FriendListSnsJoinedFragment.newInstance(20);
                StandardActivity.open(getContext(), f);
            }else{
                Intent data = new Intent(getContext(), MixiLoginActivity.class);
                startActivityForResult(data, RESULT_SNS);
            }
        } else if (v == mLlAmeba) {
            if(map.get(80)){
                FriendListSnsJoinedFragment f =
                        FriendListSnsJoinedFragment.newInstance(80);
                StandardActivity.open(getContext(), f);
            }else{
                Intent data = new Intent(getContext(), AmebaLoginActivity.class);
                startActivityForResult(data, RESULT_SNS);
            }
        } else if (v == mLlRenRen) {
            if(map.get(90)){
                FriendListSnsJoinedFragment f =
                        FriendListSnsJoinedFragment.newInstance(90);
                StandardActivity.open(getContext(), f);
            }else{
                Intent data = new Intent(getContext(), RenRenLoginActivity.class);
                startActivityForResult(data, RESULT_SNS);
            }
        } else if (v == mLlSina) {
            if(map.get(100)){
                FriendListSnsJoinedFragment f =
                        FriendListSnsJoinedFragment.newInstance(100);
                StandardActivity.open(getContext(), f);
            }else{
                Intent data = new Intent(getContext(), SinaLoginActivity.class);
                startActivityForResult(data, RESULT_SNS);
            }
        } else if (v == mLlQzone) {
            if(map.get(110)){
                FriendListSnsJoinedFragment f =
                        FriendListSnsJoinedFragment.newInstance(110);
                StandardActivity.open(getContext(), f);
            }else{
                Intent data = new Intent(getContext(), QzoneLoginActivity.class);
                startActivityForResult(data, RESULT_SNS);
            }
        }

    }


    @Override
    public void onResume() {
        // Starts the queue again after onPause stopped it; the null check skips this when no queue
        // exists.
        super.onResume();

        // start RequestQueue
        if (mRequestQueue != null) {
            mRequestQueue.start();
        }
    }

    @Override
    public void onPause() {

        // stop RequestQueue
        if (mRequestQueue != null) {
            // Stops dispatching before super.onPause, and onResume starts it again.
            mRequestQueue.stop();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // cancel all request
        mRequestQueue.cancelAll(this);
    }

    @Override
    public void onDestroyView() {

        // Listeners and tags are cleared and the fields set to null, so this fragment keeps no
        // reference to the destroyed view hierarchy. After this point setContactView and onClick
        // would read null fields, which is why the login callback checks getView() before
        // redrawing.
        mLlFacebook.setOnClickListener(null);
        mLlFacebook.setTag(null);
        mLlFacebook = null;
        mLlTwitter.setOnClickListener(null);
        mLlTwitter.setTag(null);
        mLlTwitter = null;
        mLlGree.setOnClickListener(null);
        mLlGree.setTag(null);
        mLlGree = null;
        mLlMixi.setOnClickListener(null);
        mLlMixi.setTag(null);
        mLlMixi = null;
        mLlRenRen.setOnClickListener(null);
        mLlRenRen.setTag(null);
        mLlRenRen = null;
        mLlAmeba.setOnClickListener(null);
        mLlAmeba.setTag(null);
        mLlAmeba = null;
        mLlSina.setOnClickListener(null);
        mLlSina.setTag(null);
        mLlSina = null;
        mLlQzone.setOnClickListener(null);
        mLlQzone.setTag(null);
        mLlQzone = null;

        // The image fields are only set to null because they never received listeners or tags.
        mImgFacebook = null;
        mImgTwitter = null;
        mImgGree = null;
        mImgMixi = null;
        mImgAmeba = null;
        mImgRenRen = null;
        mImgSina = null;
        mImgQzone = null;
        super.onDestroyView();
    }

}
