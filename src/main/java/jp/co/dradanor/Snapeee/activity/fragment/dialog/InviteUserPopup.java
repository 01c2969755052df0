/*
 * Shows a popup inside the NotificationPopup frame with a single OK button that dismisses it.
 * onDestroyView detaches the button's click listener and tag and drops the field before calling
 * the parent teardown.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.co.dradanor.Snapeee.R;

public class InviteUserPopup extends NotificationPopup implements View.OnClickListener {

    private Button okBtn;

    @Override
    protected String getScreenName(){
        return "(ダイアログ)設定＞友達を探す＞検索元SNS選択画面＞SNS連携の説明";
    }

    @Override
    public View getPopupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.popup_share_friend, container, false);

        // The button is stored so onClick can identify it by reference.
        okBtn = (Button) view.findViewById(R.popup_invite.btn_ok);
        okBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View view) {
        if (view == okBtn) {
            // Uses the inherited dismiss(); the popup has no other action.
            dismiss();

        }
    }

    @Override
    public void onDestroyView() {
        okBtn.setOnClickListener(null);
        okBtn.setTag(null);
        okBtn = null;

        super.onDestroyView();
    }

}
