/*
 * Screen for typing the text of a word stamp and choosing its color, previewed in the chosen font.
 * newInstance stores a font file path, a language value and a thumbnail path as arguments.
 * onCreateView loads them, links the 28 color swatches to their colors by index, and restores the
 * last text from the static inputText. A TextWatcher shows the remaining character count and
 * disables the check button once the limit is passed. The check and close handlers both pass a
 * result to SnapArrangeFragment, re-enable touch on DecorationView and remove this fragment. Check
 * sends the typed text or a default, and close sends an empty string.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment;
import jp.co.dradanor.Snapeee.utility.CommonUtils;
import jp.co.dradanor.Snapeee.view.DecorationView;

public class WordStampFragment extends AppFragment {
	
	private static final String THUMB_PATH = "thumbpath";
	private static final String LANG = "lang";
	private static final String SAVE_PATH = "fontPath";
	/**
	 * Only one of these two limits applies, chosen by platform version in onCreateView.
	 */
	private static final int EDIT_SMALL_CHAR_CNT = 50;
	private static final int EDIT_BIG_CHAR_CNT = 80;
	
	private EditText textWordInput;
	private TextView textCharCnt;
	private TextView checkBtn;

	private int limitCharCnt;
	private ImageView[] wordColorViews;
	private ImageView prevColorView;
	/**
	 * Entry i here is paired with entry i of wordColorIds, so both arrays must keep the same
	 * length and order. A shorter wordColorIds would throw an index error in the onCreateView
	 * loop.
	 */
	private final int[] wordColorViewIds = {
			R.arrange.wordcolor1,
			R.arrange.wordcolor2,
			R.arrange.wordcolor3,
			R.arrange.wordcolor4,
			R.arrange.wordcolor5,
			R.arrange.wordcolor6,
			R.arrange.wordcolor7,
			R.arrange.wordcolor8,
			R.arrange.wordcolor9,
			R.arrange.wordcolor10,
			R.arrange.wordcolor11,
			R.arrange.wordcolor12,
			R.arrange.wordcolor13,
			R.arrange.wordcolor14,
			R.arrange.wordcolor15,
			R.arrange.wordcolor16,
			R.arrange.wordcolor17,
			R.arrange.wordcolor18,
			R.arrange.wordcolor19,
			R.arrange.wordcolor20,
			R.arrange.wordcolor21,
			R.arrange.wordcolor22,
			R.arrange.wordcolor23,
			R.arrange.wordcolor24,
			R.arrange.wordcolor25,
			R.arrange.wordcolor26,
			R.arrange.wordcolor27,
			R.arrange.wordcolor28,
			};
	private final int[] wordColorIds = {
			R.color.black,
			R.color.white,
			R.color.wordcolor3,
			R.color.wordcolor4,
			R.color.wordcolor5,
			R.color.wordcolor6,
			R.color.wordcolor7,
			R.color.wordcolor8,
			R.color.wordcolor9,
			R.color.wordcolor10,
			R.color.wordcolor11,
			R.color.wordcolor12,
			R.color.wordcolor13,
			R.color.wordcolor14,
			R.color.wordcolor15,
			R.color.wordcolor16,
			R.color.wordcolor17,
			R.color.wordcolor18,
			R.color.wordcolor19,
			R.color.wordcolor20,
			R.color.wordcolor21,
			R.color.wordcolor22,
			R.color.wordcolor23,
			R.color.wordcolor24,
			R.color.wordcolor25,
			R.color.wordcolor26,
			R.color.wordcolor27,
			R.color.wordcolor28,
			};
	/**
	 * Because it is static, the last confirmed text outlives this fragment and is shown again by
	 * the next instance. It is shared across every instance.
	 */
	private static String inputText = "";
	private SnapArrangeFragment mArrangeFragment = null;
	private String fontPath = "";
	private String thumbpath = "";
	private int lang;
	/**
	 * Holds a color resource id, not a color value. It starts at black, matching the text color
	 * set in onCreateView.
	 */
	private int selectColor = wordColorIds[0];

	@Override
	protected String getScreenName() {
		return "アレンジ画面＞文字スタンプ入力画面";
	}


	/**
	 * ファクトリメソッド
	 * @return
	 */
	public static WordStampFragment newInstance(final String fontPath, final int lang, final String thumbPath) {
		final WordStampFragment fragment = new WordStampFragment();
		final Bundle saveInstanceState = new Bundle();
		saveInstanceState.putString(SAVE_PATH, fontPath);
		saveInstanceState.putInt(LANG, lang);
		saveInstanceState.putString(THUMB_PATH, thumbPath);
		fragment.setArguments(saveInstanceState);
		return fragment;
	}

	@Override
	public View onCreateView(
			final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		final View view = inflater.inflate(R.layout.palette_input_word, container, false);
		// Setting any listener, even null, makes the root clickable, so taps on empty areas are
		// consumed here instead of reaching views behind it.
		view.setOnClickListener(null);

		fontPath = this.getArguments().getString(SAVE_PATH);
		thumbpath= this.getArguments().getString(THUMB_PATH);
		lang = this.getArguments().getInt(LANG);

		textWordInput = (EditText)view.findViewById(R.arrange.textWordInput);
		textWordInput.setTextColor(Color.BLACK);
		textWordInput.setTypeface(Typeface.createFromFile(fontPath));
		textWordInput.addTextChangedListener(new TextCounter());
		textCharCnt = (TextView)view.findViewById(R.arrange.textCharCnt);
		if (Build.VERSION.SDK_INT >= 9) { // Gingerbread
			limitCharCnt = EDIT_BIG_CHAR_CNT;
		} else {
			limitCharCnt = EDIT_SMALL_CHAR_CNT;
		}
		// Until the watcher first runs, the counter shows only the limit. After that it shows the
		// remaining/limit form.
		textCharCnt.setText(String.valueOf(limitCharCnt));
		wordColorViews = new ImageView[wordColorViewIds.length];
		for (int i = 0; i < wordColorViews.length; i++) {
			wordColorViews[i] = (ImageView) view.findViewById(wordColorViewIds[i]);
			wordColorViews[i].setOnClickListener(new OnClickColor(wordColorIds[i]));
		}
		// The first swatch starts as the selected one, which matches the black text, but it gets
		// no highlight until a swatch is tapped.
		prevColorView = wordColorViews[0];
		checkBtn = (TextView)view.findViewById(R.arrange.checkBtn);
		checkBtn.setOnClickListener(onClickCheckButon);
		// This must come after textCharCnt and checkBtn are assigned, because the watcher fires on
		// setText and uses both.
		textWordInput.setText(inputText);
		final ImageView closeBtn = (ImageView)view.findViewById(R.arrange.close);
        closeBtn.setOnClickListener(onClickCloseButton);
		return view;
	}

	@Override
	public void onDestroyView() {
		this.textWordInput = null;
		this.textCharCnt = null;
		this.wordColorViews = null;
		this.prevColorView = null;
		this.checkBtn = null;
		super.onDestroyView();
	}
	
	/**
	 * Resets the shared text so the next instance opens empty, since TextView.setText shows null
	 * as empty text.
	 */
	public static void clear() {
		inputText = null;
	}

	class TextCounter implements TextWatcher {

		@Override
		public void afterTextChanged(final Editable s) {
		}

		@Override
		public void beforeTextChanged(
				final CharSequence s, final int start, final int count, final int after) {
		}

		@Override
		public void onTextChanged(
				final CharSequence s, final int start, final int before, final int count) {
			// The remaining count can go negative. With a limit of 80 and 83 characters it shows
			// -3/80, and the button is disabled with its label cleared.
			final int charCnt = limitCharCnt - s.length();
			textCharCnt.setText(String.valueOf(charCnt) + "/" + limitCharCnt);
			if (charCnt < 0) {
				checkBtn.setEnabled(false);
				checkBtn.setBackgroundResource(R.color.black);
				checkBtn.setText("");
			} else {
				checkBtn.setEnabled(true);
				checkBtn.setBackgroundResource(R.color.check_btn_bg);
				checkBtn.setText(R.string.palette_word_done_btn);
			}
		}
	}
	
	private View.OnClickListener onClickCheckButon = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			CommonUtils.hideSoftkeybord(getContext(),textWordInput);
			// The typed text is saved to the static field, so it is restored the next time this
			// screen opens. Empty input is replaced by a fixed default.
			inputText = textWordInput.getText().toString();
			if(inputText == null || inputText.equals("")) {
				inputText = "Snapeee";
			}
			// isBrush is true only when the tapped view is not checkBtn.
			final boolean isBrush = (v != checkBtn);
			SnapArrangeFragment.getInstance()
				.finishInputWordstamp(getResources(), inputText, fontPath, lang, thumbpath , selectColor, isBrush);
			// The DecorationView flag and touch state are reset before leaving, so that view takes
			// input again.
			DecorationView.mSaveImageIsRunable = false;
			DecorationView.getInstance().setTouchEnabled(true);
			getActivity().getSupportFragmentManager().popBackStack();
			getActivity().getSupportFragmentManager().beginTransaction().remove(WordStampFragment.this).commit();
		}
	};

    private View.OnClickListener onClickCloseButton = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CommonUtils.hideSoftkeybord(getContext(),textWordInput);        // キーボード非表示
            // Closing discards the text: the shared inputText is emptied, and an empty string is
            // passed on with isBrush false.
            inputText = "";
            SnapArrangeFragment.getInstance().finishInputWordstamp(getResources(), inputText,
                    fontPath, lang, thumbpath , selectColor, false);

            DecorationView.mSaveImageIsRunable = false;
            DecorationView.getInstance().setTouchEnabled(true);
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().beginTransaction().remove(WordStampFragment.this).commit();
        }
    };
	
	class OnClickColor implements View.OnClickListener {
		private int color = R.color.black;
		public OnClickColor(final int color) {
			this.color = color;
		}
		@Override
		public void onClick(final View v) {
			// Padding is saved first because setBackgroundResource can replace it with the
			// drawable's own padding. It is restored just after.
			final int top = v.getPaddingTop();
			final int bottom = v.getPaddingBottom();
			final int left = v.getPaddingLeft();
			final int right = v.getPaddingRight();
			selectColor = color;
			textWordInput.setTextColor(getResources().getColor(selectColor));
			// White text gets a soft shadow (radius 5, offset 1,1, semi-transparent black). Any
			// other color removes the shadow by using radius 0.
			if (selectColor == R.color.white) {
				textWordInput.setShadowLayer(5, 1, 1, 0x50000000);
			} else {
				textWordInput.setShadowLayer(0, 0, 0, 0xFFFFFFFF);
			}
			((ImageView)v).setBackgroundResource(R.drawable.arrange_item_selected);
			v.setPadding(left, top, right, bottom);
			// 同じ色を選び直した場合は選択表示を残す
			if (prevColorView != v) {
				// When the same swatch is tapped again, the old and new views are the same, so its
				// highlight stays.
				prevColorView.setBackgroundResource(0);
			}
			prevColorView = (ImageView)v;
		}
	}
}
