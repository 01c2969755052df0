/*
 * Full-window popup explaining an app update. When its view is built, it records in preferences
 * that it has been shown, and its close button dismisses it.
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

public class DescriptionOriginalUpdatePopup extends AppDialogFragment implements View.OnClickListener {

    @Override
    protected String getScreenName() {
        return "(ダイアログ)アップデートの説明";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate because the base class reads the style in onCreateDialog and the size
        // in onActivityCreated.
        this.setDialogStyle(R.style.PreviewDialog);
        this.setDialogHeight(App.WINDOW_HEIGTH);
        this.setDialogWidth(App.WINDOW_WIDTH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.description_update_original, container, false);

        // Written on view creation, so the guide counts as seen even if dismissed by back instead
        // of the button.
        PreferenceUtil.write(getContext(), "preference_application", "pre_HostActivity_showUpdateGuide_ver2.5.0", true);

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
        // Detaches the listener and reference so the view hierarchy can be released after the view
        // is destroyed.
        okBtn.setOnClickListener(null);
        okBtn.setTag(null);
        okBtn = null;
        super.onDestroyView();
    }
}
