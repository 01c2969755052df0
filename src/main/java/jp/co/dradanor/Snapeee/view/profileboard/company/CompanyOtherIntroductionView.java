/*
 * Company profile board seen by another user. On top of the shared fields from CompanyInfoView, it
 * shows an options button and either a follow button or, when the profile is blocked, an unblock
 * button. A click on the options or unblock button opens a yes/no dialog chosen by the profile's
 * block flag. Confirming sends a block or unblock request through the shared RequestQueue with the
 * viewer's and the target's userseq values. On success it shows a notice and refreshes the
 * fragment. Follow clicks are passed to the follow button with the same queue.
 */
package jp.co.dradanor.Snapeee.view.profileboard.company;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.activity.fragment.list.CompanyProfileListFragment;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Profile;
import jp.co.dradanor.Snapeee.bean.Result;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.view.FollowButton;
import jp.co.dradanor.Snapeee.view.ProfileFollowButton;

import org.json.JSONObject;

/**
 * Company プロフィールボード - Other
 */
public class CompanyOtherIntroductionView extends CompanyInfoView {

    private FollowButton followBtn;

    /** オプションボタン */
    private ImageView optionBtn;

    /** ブロック解除ボタン */
    private Button unblockBtn;

    /**
     * The same queue serves follow requests and both block requests.
     */
    private RequestQueue mRequestQueue;

    /**
     * 企業アカウント プロフィールボード
     * ・アイコンの下のユーザーの各種ステータス
     */
    public CompanyOtherIntroductionView(CompanyProfileListFragment fragment, RequestQueue requestQueue, ImageLoader imageloader, Profile profile) {
        super(fragment, imageloader, profile);

        mRequestQueue = requestQueue;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.company_introduction_other, null);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)); // show content

        // As in the other board, contentView is added before setUserInfo so that the base can find
        // its views on this view.
        setUserInfo(contentView);

        // オプションボタン処理
        optionBtn = (ImageView) contentView.findViewById(R.profile.otherBtn);
        optionBtn.setVisibility(View.VISIBLE);
        optionBtn.setOnClickListener(this);

        //他人のユーザー情報の場合は表示
        View other = contentView.findViewById(R.company.otherIntroduction);
        other.setVisibility(View.VISIBLE);

        // ブロック解除ボタン処理
        unblockBtn = (Button) contentView.findViewById(R.company.blockBtn);

        // ブロックされていない時
        if (!getProfile().isBlock()) {
            // フォロー／フォロー外し
            followBtn = (ProfileFollowButton) contentView.findViewById(R.company.followBtn);
            // followBtn is assigned only for an unblocked profile. For a blocked one it stays
            // null, so the follow branch in onClick never matches a clicked view.
            followBtn.changeButton(getProfile().isFollow());
            followBtn.setVisibility(View.VISIBLE);
            followBtn.setOnClickListener(this);

        // ブロックした時
        } else {
            //unblockボタン
            unblockBtn.setOnClickListener(this);
            // unblockBtn is looked up in both cases, but it is wired and shown only when the
            // profile is blocked.
            unblockBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * クリックイベントをセット
     */
    @Override
    public void onClick(View v) {

        super.onClick(v);

        /*
         * フォローボタン押下
         */
        if (v == followBtn) {
            // The follow button handles the request itself, given the queue, the profile and a
            // label string.
            followBtn.execute(mRequestQueue, getProfile(), "企業公式プロフィールボード");

        /*
         * オプション表示ボタン押下
         */
        } else if (v == optionBtn || v == unblockBtn) {

            // blockをする
            if (!getProfile().isBlock()) {
                // The dialog is chosen from the block flag at click time. An unblocked profile
                // gets the block prompt, and a blocked one gets the unblock prompt from either
                // button.
                MainDialog blockDialog = MainDialog.create(getContext(), R.string.check, R.string.tl_report_menu_block,
                        R.string.btn_yes, R.string.btn_no);
                blockDialog.setOnDialogListener(new MainDialog.OnDialogListener() {
                    @Override
                    public void onClickDialogBtn(int buttonNum) {
                        // Only button code 100 sends the request; any other code closes the dialog
                        // with nothing sent.
                        if (buttonNum == 100) {
                            blockCreate(getContext());
                        }
                    }

                });
                blockDialog.show(getFragment().getFragmentManager(), null);

            // blockを解除する
            } else {
                // blockを解除するダイアログ
                MainDialog unblockDialog = MainDialog.create(getContext(), 0, R.string.tl_report_menu_unblock,
                        R.string.btn_yes, R.string.btn_no);
                unblockDialog.setOnDialogListener(new MainDialog.OnDialogListener() {
                    @Override
                    public void onClickDialogBtn(int buttonNum) {
                        if (buttonNum == 100) {
                            blockDelete(getContext());
                        }
                    }

                });
                unblockDialog.show(getFragment().getFragmentManager(), null);
            }
        }
    }

    /**
     * ユーザ－ブロック処理.
     * @param context コンテキスト
     */
    private void blockCreate(final Context context) {

        // The progress dialog is dismissed in the callback on both outcomes, so the request must
        // always call back.
        ProgressDialog pd = AppProgressDialog.show(getActivity(), R.string.loading_setting);
        Params apiParams = new Params();
        // userseq is the logged-in viewer and target_userseq is the profile being blocked.
        apiParams.put("userseq", HostUser.USERSEQ);// ログインしているユーザーのuserSeq
        apiParams.put("target_userseq", getProfile().getUserSeq());// ブロックするユーザーのuserSeq
        new UserApi().blockCreate(mRequestQueue, apiParams, new Api.ServerReturn() {

            @Override
            public void result(int resultCode, JSONObject result, int errorCode) {
                pd.dismiss();
                // Success needs both resultCode 0 and a true Result value; if either check fails,
                // only the generic error toast is shown and nothing is refreshed.
                if (resultCode == 0 && Result.newInstance(result).value) {
                    MainDialog.create(context, 0, R.string.tl_report_menu_block_success)
                            .show(getFragment().getFragmentManager(), null);
                    getFragment().refresh();
                } else {
                    AppToast.error(context).show();
                }
            }
        });
    }

    /**
     * ユーザーブロック削除処理
     * @param context コンテキスト
     */
    private void blockDelete(final Context context) {

        ProgressDialog pd = AppProgressDialog.show(getActivity(),
                R.string.loading_setting);
        Params params = new Params();
        params.put("userseq", HostUser.USERSEQ);
        params.put("target_userseq", getProfile().getUserSeq());
        new UserApi().blockDelete(mRequestQueue, params, new Api.ServerReturn() {

            @Override
            public void result(int resultCode, JSONObject result, int errorCode) {
                pd.dismiss();
                // Same rule as blockCreate: resultCode 0 and a true Result value; otherwise an
                // error toast and no reload.
                if (resultCode == 0 && Result.newInstance(result).value) {
                    MainDialog.create(context, 0,
                            R.string.tl_report_menu_unblock_success).show(getFragment().getFragmentManager(),
                            null);
                    getFragment().refresh();// リストをリロード
                } else {
                    AppToast.error(context).show();
                }
            }
        });
    }

    /**
     * ビューが削除された時のクリーンアップ処理
     */
    @Override
    public void onDestroyView() {
        // オプションボタン処理
        optionBtn.setOnClickListener(null);
        // This class's listeners are cleared before super.onDestroyView, which nulls the profile
        // and the shared views.
        optionBtn.setTag(null);
        optionBtn = null;

        // ブロック解除
        unblockBtn.setOnClickListener(null);
        unblockBtn.setTag(null);
        unblockBtn = null;


        // The base cleanup runs last; it needs setUserInfo to have run, which the constructor
        // guarantees.
        super.onDestroyView();
    }
}
