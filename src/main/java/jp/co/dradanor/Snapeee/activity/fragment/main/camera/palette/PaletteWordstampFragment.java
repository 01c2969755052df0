/*
 * Builds a scrollable palette of word-stamp font previews: an English section, preceded by a
 * Japanese section when the language id is 2. The preview views are created once per fragment
 * instance from fixed lists of font files in the system font folder and the app's files directory.
 * Only files that exist are kept, and each kept view is paired with the thumbnail name at the same
 * index. Each section is a title bar followed by rows of two equal-width previews. The same view
 * instances are reused on every onCreateView, so each one is detached from its old parent before
 * it is added again.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera.palette;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.context.theme.Lang;
import jp.co.dradanor.Snapeee.decoration.Element.WordElementView;
import jp.co.dradanor.Snapeee.utility.Tool;

public class PaletteWordstampFragment extends Fragment {
	public static final int LANG_JP = 0;
	public static final int LANG_OTHER = 1;

	/**
	 * Read by index in step with the font path lists in getAllAvailableFontView (3 Japanese, 6
	 * English). Both must keep the same order and length, or the thumbnail lookup goes out of
	 * bounds.
	 */
	private static final String[] mJaFontThumbs = new String[] { "word_jp_001on", "word_jp_002on", "word_jp_003on" };
	private static final String[] mEnFontThumbs = new String[] { "word_en_001on", "word_en_002on", "word_en_003on",
			"word_en_004on", "word_en_005on", "word_en_006on" };

	/**
	 * Keyed by LANG_JP and LANG_OTHER. It is filled on the first layout and kept for the
	 * fragment's life, which is why the views must be detached before reuse.
	 */
	private HashMap<Integer, ArrayList<WordElementView>> mFontPaths;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return setPaletteWordLayout();
	}

	private ScrollView setPaletteWordLayout() {
		// Built lazily, so the font file checks run only once per instance.
		if(mFontPaths == null)
			mFontPaths = getAllAvailableFontView();

		final LinearLayout llContainer = new LinearLayout(getContext());
		llContainer.setOrientation(LinearLayout.VERTICAL);

		// The English section below is always added; the Japanese one only when Lang reports id 2.
		if (Lang.getLanguageId() == 2) {
			// Japanese
			final ArrayList<WordElementView> jpFontPaths = mFontPaths.get(LANG_JP);
			addTitle(llContainer, R.drawable.icon_text_ja, R.string.palette_font_jp);
			addPaletteLanguageLayout(llContainer, LANG_JP, jpFontPaths);
		}

		// English
		final ArrayList<WordElementView> enFontPaths = mFontPaths.get(LANG_OTHER);
		addTitle(llContainer, R.drawable.icon_text_en, R.string.palette_font_en);
		addPaletteLanguageLayout(llContainer, LANG_OTHER, enFontPaths);

		final ScrollView scrollContainer = new ScrollView(getContext());
		scrollContainer.addView(llContainer);

		return scrollContainer;
	}

	public HashMap<Integer, ArrayList<WordElementView>> getAllAvailableFontView() {
		// Fonts bundled with the system live under the Android root directory; the others are
		// expected in the app's private files directory.
		final String sysFontFolder = Environment.getRootDirectory() + File.separator + "fonts" + File.separator;
		final String appFontFolder = getContext().getFilesDir().getAbsolutePath() + File.separator;

		String mEnFontPaths[] = null;
		if (mEnFontPaths == null || mEnFontPaths.length == 0) {
			// English
			mEnFontPaths = new String[] { sysFontFolder + "DroidSansMono.ttf", // "Droid Sans Mono"
					appFontFolder + "chunkfive.otf", // "Chunk Five"
					sysFontFolder + "DroidSans-Bold.ttf", // "Droid Sans Bold"
					sysFontFolder + "DroidSerif-BoldItalic.ttf", // "Droid Serif"

					appFontFolder + "lobster.otf", // "Lobster"
					appFontFolder + "dancingscript.ttf" // "DancingScript"
			};
		}

		String mJaFontPath[] = null;
		if (mJaFontPath == null || mJaFontPath.length == 0) {
			// Japanese
			mJaFontPath = new String[] { appFontFolder + "mplus-bold.ttf", // M+フォント：MPLUS+G+J
					sysFontFolder + "DroidSansJapanese.ttf", // Droid Sans Japanese
					appFontFolder + "fui.ttf" // FUI　/　花雲ＩＩ
			};
		}

		HashMap<Integer, ArrayList<WordElementView>> result = new HashMap<Integer, ArrayList<WordElementView>>();

		int i = 0;
		final ArrayList<WordElementView> avaJpFontPaths = new ArrayList<WordElementView>();
		for (i = 0; i < mJaFontPath.length; i++) {
			// Missing files are skipped, but i still picks the thumbnail. If only the second
			// Japanese font is absent, the list holds mplus with word_jp_001on and fui with
			// word_jp_003on.
			if (new File(mJaFontPath[i]).exists()) {
				final WordElementView wev = new WordElementView(getContext(), mJaFontPath[i], LANG_JP,
						mJaFontThumbs[i]);
				avaJpFontPaths.add(wev);
			}
		}
		result.put(LANG_JP, avaJpFontPaths);

		final ArrayList<WordElementView> avaEnFontPaths = new ArrayList<WordElementView>();
		for (i = 0; i < mEnFontPaths.length; i++) {
			if (new File(mEnFontPaths[i]).exists()) {
				final WordElementView wev = new WordElementView(getContext(), mEnFontPaths[i], LANG_OTHER,
						mEnFontThumbs[i]);
				avaEnFontPaths.add(wev);
			}
		}
		result.put(LANG_OTHER, avaEnFontPaths);

		return result;
	}

	private void addTitle(LinearLayout llContainer, int iconResId, int nameResId) {
		// Inflated without a parent, so it is attached only by the addView below.
		final LinearLayout titleBar = (LinearLayout) getLayoutInflater(null).inflate(R.layout.palette_pack_title, null,
				false);

		final ImageView icon = (ImageView) titleBar.findViewById(R.palette.packIcon);
		icon.setImageResource(iconResId);

		final TextView name = (TextView) titleBar.findViewById(R.palette.packName);
		name.setText(nameResId);

		llContainer.addView(titleBar);
	}

	private void addPaletteLanguageLayout(LinearLayout llContainer, Integer languageCode,
			ArrayList<WordElementView> fontPaths) {
		// With no available fonts the section gets its title but no rows.
		if (fontPaths.size() >= 1) {

			// LayoutParam
			final ViewGroup.LayoutParams fwLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			LinearLayout.LayoutParams twLp;

			final LinearLayout rlSingleLine = new LinearLayout(getContext());
			rlSingleLine.setLayoutParams(fwLp);

			// Single Line
			final int padding = Tool.dp2px(getContext(), 10);
			LinearLayout rlSingleLine1 = new LinearLayout(getContext());
			rlSingleLine1.setPadding(0, 0, 0, padding);
			rlSingleLine1.setBackgroundColor(0X50FFFFFF);
			rlSingleLine1.setLayoutParams(fwLp);

			ViewGroup itemParent;

			final int height = Tool.dp2px(getContext(), 60);

			for (int j = 0; j < fontPaths.size(); j++) {
				// True for j = 2, 4, …, so the full row is added before a new one starts. Five
				// fonts give rows [0,1], [2,3], [4].
				if (j > 0 && (j + 1) % 2 == 1) {
					// Single line
					llContainer.addView(rlSingleLine1, fwLp);

					rlSingleLine1 = new LinearLayout(getContext());
					rlSingleLine1.setPadding(0, 0, 0, padding);
					rlSingleLine1.setBackgroundColor(0X50FFFFFF);
					rlSingleLine1.setLayoutParams(fwLp);
				}

				// The cached views may still sit in a row from an earlier layout; adding a view
				// that already has a parent throws IllegalStateException.
				itemParent = (ViewGroup) fontPaths.get(j).getParent();
				if (itemParent != null)
					itemParent.removeView(fontPaths.get(j));

				// Zero width with weight 1 lets two previews split a row evenly, and a lone last
				// preview takes the whole row.
				twLp = new LinearLayout.LayoutParams(0, height);
				twLp.weight = 1;

				rlSingleLine1.addView(fontPaths.get(j), twLp);
			}
			// Adds the final row, which the loop only adds when a following item starts a new row.
			if (rlSingleLine1.getChildCount() > 0) {
				llContainer.addView(rlSingleLine1, fwLp);
			}
		}
	}

	/**
	 * Every view and path here uses the application context of the host activity, so these calls
	 * need the fragment to be attached.
	 */
	private Context getContext() {
		return getActivity().getApplicationContext();
	}
}
