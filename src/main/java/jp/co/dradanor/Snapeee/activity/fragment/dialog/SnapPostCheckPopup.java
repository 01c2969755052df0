/*
 * Confirms a pending post before it is sent. getPopupView builds the message from the privacy kind
 * and the list of SNS icon resource ids that newInstance stores in the arguments, and adds an icon
 * row when that list is not empty. The OK button calls the listener registered through
 * setOnSnapPostListener and then closes the popup; the re-edit button only closes it.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.fragment.main.camera.SnapPostFragment;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.UserCreateFlowFragment;
import jp.co.dradanor.Snapeee.utility.Tool;

// 選択した投稿方法の確認
public class SnapPostCheckPopup extends NotificationPopup implements View.OnClickListener {

    /**
     * Argument keys written by newInstance and read back in getPopupView.
     */
    private static final String SAVE_PRIVATEKBN = "save_privateKbn";
    private static final String SAVE_SNSLIST = "save_snsList";

    @Override
    protected String getScreenName() {
        return "(ダイアログ)写真投稿確認";
    }

    private TextView mOkBtn, mReeditBtn;

    /**
     * Set by the caller through setOnSnapPostListener and cleared in onDestroyView. It must be
     * registered again after the view is recreated for OK to do more than close the popup.
     */
    private OnSnapPostDialogListener mListener;

    public static SnapPostCheckPopup newInstance(final int privateKbn, final ArrayList<Integer> snsIconResIdList) {
        final SnapPostCheckPopup popup = new SnapPostCheckPopup();
        final Bundle saveData = new Bundle();
        saveData.putInt(SAVE_PRIVATEKBN, privateKbn);
        saveData.putIntegerArrayList(SAVE_SNSLIST, snsIconResIdList);
        popup.setArguments(saveData);
        return popup;
    }

    @Override
    public View getPopupView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.camera_post_check_dialog, container, false);

        final int privateKbn = getArguments().getInt(SAVE_PRIVATEKBN);
        int privateTextId = 0;
        String message = null;
        // Kinds 0 to 3 fill {{privateState}} in check_post with the text at the same index of
        // SnapPostFragment.PRIVATE_TEXT_IDS; kind 2, for example, uses PRIVATE_TEXT_IDS[2]. Kind 4
        // uses the save-to-storage text instead.
        switch (privateKbn) {
            case 0:
            case 1:
            case 2:
            case 3:
                message = getString(R.string.check_post);
                privateTextId = SnapPostFragment.PRIVATE_TEXT_IDS[privateKbn];
                message = message.replace("{{privateState}}", getString(privateTextId));
                break;
            case 4:
                message = getString(R.string.save_to_strage_check);
                break;
        }

        final LinearLayout snsLayout = (LinearLayout) view.findViewById(R.popup.snsLayout);
        final ArrayList<Integer> snsImageResIdList = getArguments().getIntegerArrayList(SAVE_SNSLIST);
        // A non-empty list appends a share heading to the message and adds one 30dp square icon
        // per id, each with a 10dp left margin, in list order.
        if (snsImageResIdList.size() > 0) {
            snsLayout.setVisibility(View.VISIBLE);
            message += "\n\n[" + getString(R.string.share) + "]";
            final int iconSize = Tool.dp2px(getContext(), 30);
            final int margin = Tool.dp2px(getContext(), 10);
            for (final int snsIconResId : snsImageResIdList) {
                final ImageView sns = new ImageView(getContext());
                sns.setImageResource(snsIconResId);
                final LinearLayout.LayoutParams snsLP = new LinearLayout.LayoutParams(iconSize, iconSize);
                snsLP.setMargins(margin, 0, 0, 0);
                snsLayout.addView(sns, snsLP);
            }
        } else {
            snsLayout.setVisibility(View.GONE);
        }

        final TextView text = (TextView) view.findViewById(R.popup.text);
        text.setText(message);

        final boolean isAccountCreatedDay = UserCreateFlowFragment.isAccountCreatedDay(getContext());
        final boolean isTodayPosted = CameraActivity.isTodayPosted(getContext());
        // The caution text appears only for kind 4, on the day the account was created and before
        // any post has been made that day.
        if(isAccountCreatedDay && !isTodayPosted) {
            switch (privateKbn) {
                case 4:
                    final TextView caution = (TextView) view.findViewById(R.popup.caution);
                    caution.setVisibility(View.VISIBLE);
                    caution.setText(R.string.guide_colorfuldays_exception_save);
                    break;
            }
        }

        mOkBtn = (TextView) view.findViewById(R.popup.okBtn);
        mOkBtn.setOnClickListener(this);
        mReeditBtn = (TextView) view.findViewById(R.popup.reeditBtn);
        mReeditBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(final View v) {
        // execute is called before dismiss; with no listener set, OK only closes the popup.
        if (v == mOkBtn) {
            // 投稿を実行
            if (mListener != null) {
                mListener.execute();
            }
            dismiss();
        } else if (v == mReeditBtn) {
            dismiss();
        }
    }

    /**
     * Clears the listener together with the button references and their click listeners, so a
     * later execute can only come from a listener set again.
     */
    @Override
    public void onDestroyView() {
        mListener = null;
        mOkBtn.setOnClickListener(null);
        mOkBtn = null;
        mReeditBtn.setOnClickListener(null);
        mReeditBtn = null;
        super.onDestroyView();
    }

    public void setOnSnapPostListener(final OnSnapPostDialogListener listener) {
        mListener = listener;
    }

    public interface OnSnapPostDialogListener {
        void execute();
    }

}
