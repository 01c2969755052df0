/*
 * Rebuilds a TextView's text with clickable spans. URLs found by Android's WEB_URL pattern open
 * WebActivity, and #tags open a hashtag timeline. Both are drawn by LinkSpan in the link colour
 * without underline. URLs are marked first, so the tag pass can skip any # inside them.
 */
package jp.co.dradanor.Snapeee.utility;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.SwitchTimelineActivity;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.HashTagTimelineListFragment;

/**
 * TextViewの文字列にリンクを張るクラス
 */
public class LinkUtil {

	/** ハッシュタグ（#の後に半角英数字） */
	private static final Pattern HASHTAG_PATTERN = Pattern.compile("#[0-9A-Za-z_]+");

	/**
	 * URLとハッシュタグにリンクを張る。
	 * URLはアプリ内ブラウザ、ハッシュタグはそのタグのタイムラインを開く。
	 * 同じTextViewに何度呼んでもリンクは重ならない。
	 */
	public static void addLinks(final Context context, TextView textView) {
		CharSequence text = textView.getText();
		if (text == null || text.length() == 0) {
			return;
		}
		// Copying from toString() drops every existing span, which is how repeat calls avoid
		// stacking new links on earlier ones.
		SpannableString spannable = new SpannableString(text.toString());
		boolean hasLink = false;

		// URL
		Matcher urlMatcher = Patterns.WEB_URL.matcher(spannable);
		while (urlMatcher.find()) {
			String url = urlMatcher.group();
			if (!url.contains("://")) {
				url = "http://" + url;
			}
			final String linkUrl = url;
			spannable.setSpan(new LinkSpan(context) {
				@Override
				public void onClick(View widget) {
					WebActivity.open(context, linkUrl);
				}
			}, urlMatcher.start(), urlMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			hasLink = true;
		}

		// ハッシュタグ（URLの中の#は対象外）
		Matcher tagMatcher = HASHTAG_PATTERN.matcher(spannable);
		while (tagMatcher.find()) {
			// A tag overlapping a URL span already set is skipped, so a # inside a link stays part
			// of that link.
			if (spannable.getSpans(tagMatcher.start(), tagMatcher.end(), LinkSpan.class).length > 0) {
				continue;
			}
			// Drops the leading #, so #snap_01 opens the timeline for snap_01.
			final String tag = tagMatcher.group().substring(1);
			spannable.setSpan(new LinkSpan(context) {
				@Override
				public void onClick(View widget) {
					SwitchTimelineActivity.open(context, HashTagTimelineListFragment.newInstance(tag));
				}
			}, tagMatcher.start(), tagMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			hasLink = true;
		}

		// When nothing matched, the TextView keeps its original text and movement method.
		if (hasLink) {
			textView.setText(spannable);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * リンク色・下線なしのClickableSpan
	 */
	private static abstract class LinkSpan extends ClickableSpan {
		private final int mColor;

		LinkSpan(Context context) {
			// The colour is read once per span here rather than at each draw.
			mColor = context.getResources().getColor(R.color.text_link);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setColor(mColor);
			ds.setUnderlineText(false);
		}
	}
}
