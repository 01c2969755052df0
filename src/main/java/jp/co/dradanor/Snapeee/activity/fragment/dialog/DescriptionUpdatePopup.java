/*
 * Non-cancelable popup that asks the user to update the app through the store named by MarketUtil.
 * With isForce it offers only the update button. Both buttons dismiss the popup and finish the
 * host activity, so the user cannot carry on in it.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.utility.MarketUtil;

public class DescriptionUpdatePopup extends NotificationPopup implements View.OnClickListener {

    private static final String SAVE_ISFORCE = "isForce";

    @Override
    protected String getScreenName() {
        return "(ダイアログ)アップデートの誘導";
    }

    /**
     * isForce goes into the arguments so the choice survives recreation; getPopupView reads it
     * back.
     */
    public static DescriptionUpdatePopup newInstance(boolean isForce) {
        DescriptionUpdatePopup fragment = new DescriptionUpdatePopup();

        Bundle saveData = new Bundle();
        saveData.putBoolean(SAVE_ISFORCE, isForce);
        fragment.setArguments(saveData);

        return fragment;
    }

    @Override
    public View getPopupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.description_update, container, false);

        // Makes the dialog non-cancelable, so AppDialogFragment.onBackPressed ignores the back key
        // and only the buttons close it.
        this.setCancelable(false);

        boolean isForce = getArguments().getBoolean(SAVE_ISFORCE);

        TextView textView = (TextView) view.findViewById(R.popup.text);
        String text = getString(R.string.description_update_text);
        // Fills the {{market}} placeholder in the string resource with the store name from
        // MarketUtil.
        text = text.replace("{{market}}", MarketUtil.getMarketName());
        textView.setText(text);

        updateBtn = (Button) view.findViewById(R.popup.updateBtn);
        updateBtn.setOnClickListener(this);
        laterBtn = (Button) view.findViewById(R.popup.laterBtn);
        // In forced mode the later button is hidden and gets no listener, leaving update as the
        // only way out.
        if (isForce) {
            laterBtn.setVisibility(View.GONE);
        } else {
            laterBtn.setOnClickListener(this);
        }

        return view;
    }

    private Button updateBtn;
    private Button laterBtn;

    @Override
    public void onClick(View v) {
        if (v == updateBtn) {
            // Opens the store URI with ACTION_VIEW before dismissing, then finishes the host
            // activity.
            Intent intent = new Intent(Intent.ACTION_VIEW, MarketUtil.getMarketUri());
            startActivity(intent);
            this.dismiss();
            getActivity().finish();

        } else if (v == laterBtn) {
            // Even without updating, the host activity is finished after dismissal.
            this.dismiss();
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        updateBtn.setOnClickListener(null);
        updateBtn.setTag(null);
        updateBtn = null;

        // The later button is cleared too; a hidden button still exists in the layout.
        laterBtn.setOnClickListener(null);
        laterBtn.setTag(null);
        laterBtn = null;
        super.onDestroyView();
    }
}
