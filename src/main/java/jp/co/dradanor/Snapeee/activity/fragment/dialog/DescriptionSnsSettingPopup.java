/*
 * Full-window help popup about SNS links in profile editing. It writes no preference, and its
 * close button only dismisses it.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.context.App;

public class DescriptionSnsSettingPopup extends AppDialogFragment implements View.OnClickListener {

    @Override
    protected String getScreenName() {
        return "(ダイアログ)プロフィール編集＞SNSのヘルプ＞SNSリンクの説明";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the base class reads them in onCreateDialog and onActivityCreated.
        this.setDialogStyle(R.style.PreviewDialog);
        this.setDialogHeight(App.WINDOW_HEIGTH);
        this.setDialogWidth(App.WINDOW_WIDTH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.description_sns_setting, container, false);

        // The click handler compares against this field, so onClick only responds to this button.
        okBtn = (Button) view.findViewById(R.popup.closeBtn);
        okBtn.setOnClickListener(this);

        return view;
    }

    private Button okBtn;

    @Override
    public void onClick(View v) {
        if (v == okBtn) {
            this.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Clears listener, tag and reference so nothing still points at the destroyed view.
        okBtn.setOnClickListener(null);
        okBtn.setTag(null);
        okBtn = null;
        super.onDestroyView();
    }
}
