/*
 * Shows the users the logged-in user has blocked. The list is read through UserApi.blockRead with
 * the host user's sequence as its only parameter and parsed into a BlockList. Tapping a row opens
 * that user's profile. Tapping the unblock button asks for confirmation; on yes it calls
 * blockDelete and removes the row locally only when the server reports success. Request params are
 * built in onCreateView after the base view exists, and every network call uses the fragment's own
 * Volley queue.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.adapter.BlockUserListAdapter;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.BlockList;
import jp.co.dradanor.Snapeee.bean.Result;
import jp.co.dradanor.Snapeee.bean.User;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockUserListFragment extends UserListFragment {

    /**
     * Fragment-manager tag for the confirmation and result dialogs shown here.
     */
    private static final String TAG = "BlockUserListFragment";

    @Override
    protected String getScreenName() {
        return "ブロックユーザーリスト";
    }

    @Override
    protected ArrayAdapter<BeanManage> getAdapter() {
        // Each row gets both click listeners and the shared image loader, and the adapter is built
        // on the application context.
        return new BlockUserListAdapter(getContext(), onClickUser, onClickUnblockBtn, mImageLoader);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // Built after super.onCreateView and read by executeApi whenever the list loads.
        mApiParams = new Params();
        mApiParams.put("userseq", HostUser.USERSEQ);

        return view;
    }

    @Override
    protected DataList<?> json2Bean(JSONObject jsonObj) throws JSONException {
        return BlockList.newInstance(jsonObj);
    }

    @Override
    protected void executeApi(Api.ServerReturn listener) {
        new UserApi().blockRead(mRequestQueue, mApiParams, listener);
    }

    @Override
    protected void setTitle() {
        // Replaces the base default, which shows the logo, with the block-user title.
        super.setTitle(R.string.block_user);
    }

    private View.OnClickListener onClickUser = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 次画面にわたすデータを保持
            String userSeq = (String) v.getTag(R.string.tagid_userseq);
            // The row view must carry Boolean tags under both ids, because unboxing a missing tag
            // throws a NullPointerException.
            boolean isBusinessuser = (Boolean) v.getTag(R.string.tagid_isBusinessUser);
            boolean isBusinesstest = (Boolean) v.getTag(R.string.tagid_isBusinessTest);
            // 次画面へ
            Fragment profile = ProfileListFragment.newInstance(userSeq, isBusinessuser, isBusinesstest);
            // The profile opens in a separate StandardActivity rather than replacing this
            // fragment.
            StandardActivity.open(getContext(), profile);
        }
    };


    private View.OnClickListener onClickUnblockBtn = new View.OnClickListener() {

        // Holds the user from the most recently tapped button. blockDelete and its server callback
        // both read it, so it must be set before the dialog can call blockDelete.
        private User blockUser;

        @Override
        public void onClick(View view) {
            // The button's plain tag, with no key, holds the User bean for that row.
            blockUser = (User) view.getTag();

            MainDialog dialog = MainDialog.create(getContext(), R.string.check, R.string.tl_report_menu_unblock, R.string.btn_yes, R.string.btn_no);
            dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
                @Override
                public void onClickDialogBtn(int buttonNum) {
                    // 100: 「はい」ボタン
                    if (buttonNum == 100) {
                        blockDelete();
                    }
                }
            });
            dialog.show(getFragmentManager(), TAG);
        }

        private void blockDelete() {
            // The progress dialog stays up until the server callback dismisses it, whatever the
            // outcome.
            final ProgressDialog pd = AppProgressDialog.show(getActivity());

            final Params params = new Params();
            params.put("userseq", HostUser.USERSEQ);
            // The server needs both the acting user and the user to unblock.
            params.put("target_userseq", blockUser.getUserSeq());

            new UserApi().blockDelete(mRequestQueue, params, new Api.ServerReturn() {
                @Override
                public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                    pd.dismiss();

                    // A result code of 0 only means the call returned. The Result body's value
                    // decides whether the unblock happened; a false value leaves the list
                    // unchanged and shows a generic error toast.
                    if (resultCode == 0) {
                        Result result = Result.newInstance(jsonObj);
                        if (result.value) {
                            MainDialog.create(getContext(), 0, R.string.tl_report_menu_unblock_success).show(getFragmentManager(), TAG);
                            // ArrayAdapter.remove matches by equals, so blockUser must equal the
                            // bean stored in the adapter for the row to disappear.
                            getListAdapter().remove(blockUser);
                        } else {
                            AppToast.error(getContext()).show();
                        }
                    } else {
                        // Any non-zero result code passes its error code to the toast.
                        AppToast.error(getContext(), errorCode).show();
                    }
                }
            });
        }
    };

}
