/*
 * Full-window popup explaining the favourite feature. When its view is built, it sets a preference
 * flag, and the close button dismisses it.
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

public class DescriptionSnapFavoritePopup extends AppDialogFragment implements View.OnClickListener {

    @Override
    protected String getScreenName() {
        return "(ダイアログ)アップデートの説明";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so the base class finds these values when it creates and sizes the
        // dialog.
        this.setDialogStyle(R.style.PreviewDialog);
        this.setDialogHeight(App.WINDOW_HEIGTH);
        this.setDialogWidth(App.WINDOW_WIDTH);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.description_snap_favorite, container, false);

        // Uses the three-argument PreferenceUtil.write, unlike the popups that name the
        // "preference_application" file, so the flag is stored wherever that overload writes.
        PreferenceUtil.write(getContext(), "pre_show_description_favorite", true);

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
        // Releases the listener and button reference before the base class tears the view down.
        okBtn.setOnClickListener(null);
        okBtn = null;
        super.onDestroyView();
    }
}
