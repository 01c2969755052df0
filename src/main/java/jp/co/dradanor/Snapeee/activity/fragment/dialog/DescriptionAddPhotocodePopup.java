/*
 * Full-window explanation popup about adding a photo code. When its view is built, it records in
 * preferences that it has been shown. Its close button only dismisses it.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

public class DescriptionAddPhotocodePopup extends AppDialogFragment implements View.OnClickListener {

    @Override
    protected String getScreenName() {
        return "(ダイアログ)フォトコード追加の説明";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the values are in place before AppDialogFragment builds and sizes the
        // dialog.
        this.setDialogStyle(R.style.PreviewDialog);
        this.setDialogHeight(App.WINDOW_HEIGTH);
        this.setDialogWidth(App.WINDOW_WIDTH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.description_add_photocode, container, false);

        // The flag is written as soon as the view is built, so the popup counts as seen even if it
        // is closed with back rather than the button.
        PreferenceUtil.write(getContext(), "preference_application", "pre_HostActivity_showAddPhotocode_Xmas", true);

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
        // Drops the listener and the button reference so the destroyed view is not kept alive
        // through this fragment.
        okBtn.setOnClickListener(null);
        okBtn.setTag(null);
        okBtn = null;
        super.onDestroyView();
    }
}
