/*
 * Text-style sample cell that shows sample text in a font loaded from a file. A tap opens the word
 * stamp editor in SnapArrangeFragment with that font path and language code.
 */
package jp.co.dradanor.Snapeee.decoration.Element;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.co.dradanor.Snapeee.activity.fragment.main.camera.SnapArrangeFragment;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.theme.Lang;
import jp.co.dradanor.Snapeee.utility.Tool;

/**
 * デコレーション　ワード
 */
public class WordElementView extends TextView implements OnClickListener {
	private int langCode;

	public String fontPath;
	public WordElementView(Context context, String fontPath, int langCode,String countSep) {
		super(context);

		this.fontPath = fontPath;
		this.langCode  = langCode;
		// If the font file cannot be loaded, the exception is swallowed and init is skipped. The
		// cell then gets only its layout size, with no text, colour or click listener.
		try {
			Typeface hoge = Typeface.createFromFile(fontPath);
			setTypeface(hoge);
			init();
		} catch (Exception e) {
		}
		setSize();
	}

	private void init() {
		// With language ID 2, langCode 1 shows a Latin sample and 0 a Japanese one, and any other
		// code leaves the text empty. Any other language ID always shows "Snapeee".
		if (Lang.getLanguageId() == 2) {
			if (langCode == 1) {
				setText("Abcdefg");
			} else if (langCode == 0) {
				setText("おはよう");
			}
		} else {
			setText("Snapeee");
		}
		// The size is converted to pixels first, so it is set with COMPLEX_UNIT_PX to avoid
		// scaling twice.
		int textSize = Tool.dp2px(getContext(), 12);

		setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

		setTextColor(Color.WHITE);
		setOnClickListener(this);
		setGravity(Gravity.CENTER);
	}

	@Override
	public void onClick(View v) {
		SnapArrangeFragment.getInstance().openWordStampFragment(fontPath, langCode,"");
	}

	private void setSize() {
		int hei = Tool.dp2px(getContext(), 60);
		// Same cell size as a brush cell: half the window width after a 10 dp gap, and 60 dp high.
		int wid = (App.WINDOW_WIDTH - Tool.dp2px(getContext(), 10)) / 2;
		setLayoutParams(new ViewGroup.LayoutParams(wid, hei));
	}

}
