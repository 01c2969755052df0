/*
 * Shows one row per supported SNS and lets the user link or unlink each account. onCreateView
 * builds the rows from the parallel id and view-id arrays and stores each row's views in maps
 * keyed by SNS id. Tapping an unlinked row confirms, then starts that SNS's login activity; its
 * result reaches onActivityResult and then loginSnsTask, which posts the update. Tapping a linked
 * row either opens the Facebook unlink screen (id 30) or confirms and deletes the link through the
 * API. Each server reply re-logs the host user from the JSON and repaints only the affected row,
 * unless the views are already gone.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.HostActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.SnsUtil;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.json.JSONObject;

/**
 * SNS共有設定画面
 */
public class SettingSnsFragment extends AppFragment{

    private static final String TAG = "SettingSnsFragment";                 // ログ

    //　requestコード
    private static final int SET_SNS = 10;          // SNSログイン
    private static final int SET_FACEBOOK = 11;     // Facebook連携解除
    /**
     * Loop bound in onCreateView; it equals the length of snsIds and of the three view-id arrays
     * below.
     */
    private static final int SNS_CNT = 8;
    /**
     * SNS ids in the same order as the view-id arrays, so index i here pairs with index i there;
     * 30 sits at index 0 next to the Facebook views and is the id this class treats as Facebook.
     */
    private final int[] snsIds = {
            30,
            10,
            50,
            20,
            80,
            90,
            100,
            110
    };
    private RequestQueue mRequestQueue;
    /**
     * Per-SNS resources keyed by SNS id (name string, on/off icons, login activity class), loaded
     * from SnsUtil; onDestroyView clears and nulls it, and onCreateView reloads it.
     */
    private HashMap<Integer, SnsUtil.SnsResource> snsRes;

    /**
     * SNSの連携設定マップ
     */
    private HashMap<Integer, RelativeLayout> snsBg = new HashMap<>();
    /**
     * Row container view ids, in snsIds order; each found view is stored in snsBg under its SNS
     * id.
     */
    private final int[] snsBgLayoutResIds = {
            R.setting.snsFacebookBg,
            R.setting.snsTwitterBg,
            R.setting.snsGreeBg,
            R.setting.snsMixiBg,
            R.setting.snsAmebaBg,
            R.setting.snsRenrenBg,
            R.setting.snsSinaBg,
            R.setting.snsQzoneBg
    };
    /**
     * Icon views by SNS id; the icon shows iconOn when linked and iconOff when not.
     */
    private HashMap<Integer, ImageView> snsIcon = new HashMap<>();
    private final int[] snsIconLayoutResIds = {
            R.setting.snsFacebookIcon,
            R.setting.snsTwitterIcon,
            R.setting.snsGreeIcon,
            R.setting.snsMixiIcon,
            R.setting.snsAmebaIcon,
            R.setting.snsRenrenIcon,
            R.setting.snsSinaIcon,
            R.setting.snsQzoneIcon
    };
    /**
     * User-name views by SNS id; they are shown only for linked rows with a usable name.
     */
    private HashMap<Integer, TextView> snsName = new HashMap<>();
    private final int[] snsNameLayoutResIds = {
            R.setting.snsFacebookName,
            R.setting.snsTwitterName,
            R.setting.snsGreeName,
            R.setting.snsMixiName,
            R.setting.snsAmebaName,
            R.setting.snsRenrenName,
            R.setting.snsSinaName,
            R.setting.snsQzoneName
    };
    /**
     * 連携設定していないsnsを連携するためのClickListener
     */
    public View.OnClickListener onClickSns = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // タップされたSNSのリソースを取得する
            final SnsUtil.SnsResource snsRes = (SnsUtil.SnsResource)v.getTag();
            // Fills the {{sns}} placeholder in the prompt with this SNS's display name.
            String text = getString(R.string.sns_share).replace("{{sns}}", getString(snsRes.nameId));
			final MainDialog dialog = MainDialog.create("", text, R.string.btn_yes, R.string.btn_no);

            dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
                @Override
                public void onClickDialogBtn(int buttonNum) {
                    // Only button value 100 acts; any other value closes the dialog without doing
                    // anything.
                    if(buttonNum == 100){
                        // snslogin用のactivityを起動
                        Intent data = new Intent(getContext(), snsRes.loginActivity);
                        // The login activity's result comes back to onActivityResult under
                        // SET_SNS, which hands it to loginSnsTask.
                        startActivityForResult(data, SettingSnsFragment.SET_SNS);
                    }
                }
            });
            dialog.show(getFragmentManager(), "SnsLoginDialog");
        }
    };

    /**
     * 追加で登録したSNS（現在はtwitter等）を外すための処理を行う
     */
    private View.OnClickListener onClickDeleteSns = new View.OnClickListener() {
        // Id of the most recently tapped linked row; onClick sets it and snsDelete and its reply
        // callback read it from here, so one listener instance can serve every non-Facebook row.
        private int snsId;
        @Override
        public void onClick(View v) {
            // タップされたSNSのリソースを取得する(現在はsnsidのみ)
            snsId = (int)v.getTag();
        	// Unlike onClickSns, this confirmation has fixed text and does not name the SNS.
        	MainDialog snsDeleteDialog = MainDialog.create(getContext(),
                    R.string.check, R.string.sns_delete,
                    R.string.btn_yes, R.string.btn_no
            );
            snsDeleteDialog.setOnDialogListener(new MainDialog.OnDialogListener() {
                @Override
                public void onClickDialogBtn(final int buttonNum) {
                    if(buttonNum == 100){
                    	Context context = getContext();
                    	snsDelete(context);
                    }
                }
            });
            snsDeleteDialog.show(getFragmentManager(), "SettingSnsFragment");
        }

        /**
         * SNS連携の削除処理を行う
         * @param context
         */
        private void snsDelete(final Context context){
            // Blocks the screen while the delete request runs; the reply callback dismisses it
            // first on every path.
            final ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_remove);
            Params apiParams = new Params();
            apiParams.put("userseq", HostUser.USERSEQ);
            apiParams.put("sns_id", String.valueOf(snsId));
            UserApi userApi = new UserApi();
            userApi.snsDelete(
                    mRequestQueue,
                    apiParams,
                    new Api.ServerReturn() {
                        @Override
                        public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                            // プログレスダイアログを殺す
                            pd.dismiss();

                            // A result code of 0 means the request went through; other codes show
                            // an error toast carrying errorCode.
                            if (resultCode == 0) {
                                // Reloads the host user from the reply; a false return shows a
                                // generic error and leaves the row unchanged.
                                if (HostUser.loginByJson(context, jsonObj)) {
                                    // 画面描画(削除したユーザは外す処理を行う)
                                    if (snsBg != null) {
                                        // Resets the row to the same unlinked state onCreateView
                                        // gives it: a link listener with the resource as tag, the
                                        // off icon and a hidden name. The snsBg null check skips
                                        // this when the reply arrives after onDestroyView.
                                        snsBg.get(snsId).setOnClickListener(onClickSns);
                                        snsBg.get(snsId).setTag(snsRes.get(snsId));
                                        snsIcon.get(snsId).setImageResource(snsRes.get(snsId).iconOff);
                                        snsName.get(snsId).setVisibility(View.GONE);
                                    }
                                    HostActivity.reloadFlg_profile = true;
                                } else {
                                    AppToast.error(context).show();
                                }
                            } else {
                                AppToast.error(context, errorCode).show();
                            }
                        }
                    }
            );
        }
    };

    @Override
    protected String getScreenName() {
        return "設定＞共有設定の編集＞各SNSの共有設定画面";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One request queue per fragment instance, shared by the delete and update calls; onResume
        // and onPause start and stop it.
        mRequestQueue = Volley.newRequestQueue(getActivity());
        SnsUtil sns = new SnsUtil();
        snsRes = sns.getSnsResource();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        /* -----  レイアウトから画面の構築 ---------------------------------- */
        // レイアウトのinflate
        View view = inflater.inflate(R.layout.setting_sns, container, false);
        // onDestroyView nulls these maps, but a fragment can get a new view without a new
        // onCreate, so they are rebuilt here in that case.
        if (snsRes == null) {
            snsRes = new SnsUtil().getSnsResource();
            snsBg = new HashMap<>();
            snsIcon = new HashMap<>();
            snsName = new HashMap<>();
        }

        //view部品の取得、画面の構築
        for (int i = 0; i < SNS_CNT; i++){
            // レイアウトの取得
            RelativeLayout bg = (RelativeLayout) view.findViewById(snsBgLayoutResIds[i]);
            ImageView icon = (ImageView) view.findViewById(snsIconLayoutResIds[i]);
            TextView name = (TextView) view.findViewById(snsNameLayoutResIds[i]);
            final Integer key = snsIds[i];
            // 連携設定していない項目は連携を追加するためのイベントを付与し、連携設定をしている場合は登録したユーザ情報を表示する
            if (HostUser.SNS_SHARED.containsKey(snsIds[i]) && !HostUser.SNS_SHARED.get(snsIds[i])) {
                bg.setOnClickListener(onClickSns);
                bg.setTag(snsRes.get(key));
                icon.setImageResource(snsRes.get(key).iconOff);
                name.setVisibility(View.GONE);
            } else {
                icon.setImageResource(snsRes.get(key).iconOn);
                // 登録したユーザ名を表示
                String userName = HostUser.SNS_SETTINGS.get(key).getSnsNm();
                // A name equal to "0" is handled like an empty one, so the name view stays hidden.
                if (Utils.isNotEmpty(userName) && !userName.equals("0")) {
                    name.setVisibility(View.VISIBLE);
                    name.setText(userName);
                } else {
                    name.setVisibility(View.GONE);
                }

                // The Facebook row does not use the delete dialog; it opens its own screen, whose
                // result onActivityResult handles under SET_FACEBOOK.
                if (snsIds[i] == 30) {
                    // Facebookは連携解除用の画面を開く
                    bg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SettingSnsFacebookFragment fragment = new SettingSnsFacebookFragment();
                            StandardActivity.openForResult(SettingSnsFragment.this, fragment, SET_FACEBOOK);
                        }
                    });
                } else {
                    // 連携済みのSNSには削除用のイベントを付与する
                    bg.setOnClickListener(onClickDeleteSns);
                    // The tag is the boxed SNS id, which onClickDeleteSns casts back to int.
                    bg.setTag(key);
                }
            }
            // Both branches record the row views by SNS id so later replies can repaint just that
            // row.
            snsBg.put(key, bg);
            snsIcon.put(key, icon);
            snsName.put(key, name);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        switch (requestCode){
            // SNSログインをしてHOSTユーザ情報の更新
            case SET_SNS:
                // RESULT_OK runs the server update; a cancel is only logged; any other code shows
                // a generic error toast.
                if (resultCode == Activity.RESULT_OK ) {
                    loginSnsTask(getContext(), data);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    Log.d(TAG, "SNS is canceled");
                } else {
                    AppToast.makeText(getContext(), R.string.error).show();
                }
                break;
            case SET_FACEBOOK:
                // Only RESULT_OK changes anything: row 30 goes back to its unlinked state as in
                // the delete reply. Other result codes leave the row as it was.
                if (resultCode == Activity.RESULT_OK ) {
                    // 画面描画(削除したユーザは外す処理を行う)
                    if (snsBg != null) {
                        // Facebook's SNS id, matching the check in onCreateView.
                        int snsId = 30;
                        snsBg.get(snsId).setOnClickListener(onClickSns);
                        snsBg.get(snsId).setTag(snsRes.get(snsId));
                        snsIcon.get(snsId).setImageResource(snsRes.get(snsId).iconOff);
                        snsName.get(snsId).setVisibility(View.GONE);
                    }
                    HostActivity.reloadFlg_profile = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 指定したSNSログインActivityからの結果をHostユーザ情報をAPIを経由して更新する
     *
     * @param context コンテキスト
     * @param intent  SNSログインActivityからの返し
     */
    private void loginSnsTask(final Context context, Intent intent) {
        final ProgressDialog pd = AppProgressDialog.show(getActivity());
        // Falls back to -1 when the login activity sets no sns_id extra.
        final int snsId = intent.getIntExtra("sns_id", -1);

        // SnsUtil builds the request parameters from the login result; the host user's userseq is
        // then added to them.
        Params param = SnsUtil.getParam(intent);
        param.put("userseq", HostUser.USERSEQ);

        UserApi userApi = new UserApi();
        userApi.snsUpdate(
                mRequestQueue,
                param,
                new Api.ServerReturn() {
                    @Override
                    public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                        // プログレスダイアログを殺す
                        pd.dismiss();

                        if (resultCode == 0) {
                            if (HostUser.loginByJson(context, jsonObj)) {
                                // When the view has been destroyed, only the reload flag is raised
                                // and no row is repainted.
                                if (snsBg == null) {
                                    HostActivity.reloadFlg_profile = true;
                                    return;
                                }
                                // 画面描画
                                snsIcon.get(snsId).setImageResource(snsRes.get(snsId).iconOn);
                                // 登録したユーザ名を表示
                                String userName = HostUser.SNS_SETTINGS.get(snsId).getSnsNm();
                                TextView name = snsName.get(snsId);
                                if (Utils.isNotEmpty(userName) && !userName.equals("0")) {
                                    name.setVisibility(View.VISIBLE);
                                    name.setText(userName);
                                } else {
                                    name.setVisibility(View.GONE);
                                }
                                // Gives the newly linked row the same listener onCreateView would:
                                // the Facebook screen for id 30, otherwise the delete listener
                                // with the id as its tag.
                                if (snsId == 30) {
                                    // Facebookは連携解除用の画面を開く
                                    snsBg.get(snsId).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            SettingSnsFacebookFragment fragment = new SettingSnsFacebookFragment();
                                            StandardActivity.openForResult(SettingSnsFragment.this, fragment, SET_FACEBOOK);
                                        }
                                    });

                                } else {
                                    // イベント追加
                                    snsBg.get(snsId).setOnClickListener(onClickDeleteSns);
                                    snsBg.get(snsId).setTag(snsId);
                                }
                                HostActivity.reloadFlg_profile = true;

                            } else {
                                AppToast.error(context).show();
                            }
                        } else {
                            AppToast.error(context, errorCode).show();
                        }
                    }
                }
        );
    }


    @Override
    protected void setTitle() {
        super.setTitle(R.string.set_account_sns_setting);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null check guards the case where onCreate has not yet created the queue.
        if(mRequestQueue != null){
            mRequestQueue.start();
        }
    }

    @Override
    public void onPause() {
        if(mRequestQueue != null){
            mRequestQueue.stop();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Volley drops queued requests whose tag is this fragment.
        mRequestQueue.cancelAll(this);
    }

    @Override
    public void onDestroyView() {
        // Nulling the maps lets late API replies detect the lost view through their snsBg null
        // checks; onCreateView rebuilds all four maps when snsRes is null.
        snsRes.clear();
        snsRes = null;
        snsBg.clear();
        snsBg = null;
        snsIcon.clear();
        snsIcon = null;
        snsName.clear();
        snsName = null;
        super.onDestroyView();
    }
}
