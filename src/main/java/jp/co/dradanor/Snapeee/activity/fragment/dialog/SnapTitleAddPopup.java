/*
 * Full-window popup for typing a snap's title, prefilled with any existing title passed to create.
 * The text box allows up to 300 characters, applies LineLimitFilter with a limit of 10, sets an
 * allowEmoji input extra and places the cursor at the end. The keyboard opens with the dialog.
 * Tapping OK hands the typed text to OnTitleAddListener, hides the keyboard and dismisses.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.Utils;
import jp.co.dradanor.Snapeee.utility.textfilter.LineLimitFilter;

public class SnapTitleAddPopup extends AppDialogFragment implements View.OnClickListener {

    private EditText mEditText;
    private Button mOkBtn;
    private static final String SAVE_TITLE = "save_title";

    private OnTitleAddListener mListener;

    public interface OnTitleAddListener {
        public void onWrite(String write);
    }

    /**
     * An empty or null title leaves the fragment without arguments, so onCreateView starts with an
     * empty box.
     */
    public static SnapTitleAddPopup create(final String snaptitle) {

        final SnapTitleAddPopup instance = new SnapTitleAddPopup();

        if (Utils.isNotEmpty(snaptitle)) {
            final Bundle saveData = new Bundle();
            saveData.putString(SAVE_TITLE, snaptitle);
            instance.setArguments(saveData);
        }

        return instance;
    }

    @Override
    protected String getScreenName() {
        return "(\u30c0\u30a4\u30a2\u30ed\u30b0)\u5199\u771f\u6295\u7a3f\uff1e\u30bf\u30a4\u30c8\u30eb\u5165\u529b>\u30bf\u30a4\u30c8\u30eb\u5165\u529b";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogStyle(R.style.PreviewDialog);
        setDialogHeight(App.WINDOW_HEIGTH);
        setDialogWidth(App.WINDOW_WIDTH);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.camera_post_addtitle_dialog, container, false);

        String snaptitle = null;
        if (getArguments() != null) {
            snaptitle = getArguments().getString(SAVE_TITLE);
        }

        mEditText = (EditText) v.findViewById(R.popup.editText);
        // snaptitle may be null here, which leaves the box empty.
        mEditText.setText(snaptitle);

        // true makes getInputExtras create the extras Bundle if it does not exist yet; the null
        // check only guards the put.
        final Bundle inputExtars = mEditText.getInputExtras(true);
        if (inputExtars != null)
            inputExtars.putBoolean("allowEmoji", true);

        final InputFilter[] inputFilter = new InputFilter[] {
                new InputFilter.LengthFilter(300),
                new LineLimitFilter(mEditText, 10)
        };

        mEditText.setFilters(inputFilter);
        //テキストの長さを取得
        final int pos = mEditText.getText().length();
        //現在のカーソルを最後居に設定
        mEditText.setSelection(pos);

        mOkBtn = (Button) v.findViewById(R.popup.okBtn);
        mOkBtn.setOnClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // Asking for a visible soft input on the dialog window makes the keyboard appear as soon
        // as the dialog shows.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(final View v) {
        if (v == mOkBtn) {
            // The text is passed on as typed, even when empty; the caller decides what an empty
            // title means.
            final String write = mEditText.getText().toString();
            if (mListener != null) {
                mListener.onWrite(write);
            }

            // The keyboard is hidden before dismiss so it does not stay open over the screen
            // beneath.
            Utils.hideSoftkeybord(getContext(), mEditText);
            dismiss();

        }

    }

    /**
     * Not restored after recreation, so it must be set again on each new instance for OK to report
     * the text.
     */
    public void setOnTitleAddListener(final OnTitleAddListener listener) {
        mListener = listener;
    }


}
