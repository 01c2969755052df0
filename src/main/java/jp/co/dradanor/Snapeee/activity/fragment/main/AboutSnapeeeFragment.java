/*
 * Builds the static about screen: onCreateView inflates the layout, shows the version from
 * App.VERSION and makes this fragment the click listener of five rows. The three rows that open
 * pages in WebActivity carry their address as the view tag, so onClick matches the clicked row by
 * identity and reads the address from that view. The Facebook and Twitter rows call
 * ApplicationCallUtil instead. onDestroyView undoes this wiring before the base class tears the
 * view down.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.ApplicationCallUtil;

/**
 * Snapeeeについてのフラグメント
 *
 * <p>
 * Snapeeeについて画面を表します
 */
public class AboutSnapeeeFragment extends AppFragment implements View.OnClickListener {
	/** Facebookボタン */
	private LinearLayout facebook;
	/** Twitterボタン */
	private LinearLayout twitter;
	/** Snapeeサポート ボタン */
	private LinearLayout supportSite;
	/** Snapeee利用規約 ボタン */
	private LinearLayout terms;
	/** Snapeeプライバシーポリシー ボタン */
	private LinearLayout privacy;

	/**
	 * AppFragment.onStart reports this name to analytics each time the screen becomes visible.
	 */
	@Override
	protected String getScreenName() {
		return "Snapeeeについて画面";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.about_snapeee, container, false);
		view.setBackgroundResource(R.color.tl_bg);

		TextView versionName = (TextView) view.findViewById(R.aboutSnapeee.versionNmae);
		versionName.setText("Snapeee ver " + App.VERSION);

		//facebookボタン
		facebook = (LinearLayout) view.findViewById(R.aboutSnapeee.facebook);
		facebook.setOnClickListener(this);
		//twitterボタン
		twitter = (LinearLayout) view.findViewById(R.aboutSnapeee.twitter);
		twitter.setOnClickListener(this);
		//Snapeeサポート ボタン
		supportSite = (LinearLayout) view.findViewById(R.aboutSnapeee.support);
		// The support row is forced visible here, whatever the layout declares.
		supportSite.setVisibility(View.VISIBLE);
		supportSite.setOnClickListener(this);
		String url = "http://app-support.example";
		supportSite.setTag(url);
		//Snapeee利用規約 ボタン
		terms = (LinearLayout) view.findViewById(R.aboutSnapeee.terms);
		terms.setOnClickListener(this);
		// onClick casts the tag back to String, so each row that opens WebActivity needs a string
		// tag before it can be clicked.
		url = getString(R.string.url_terms);
		terms.setTag(url);
		//Snapeeプライバシーポリシー　ボタン
		privacy = (LinearLayout) view.findViewById(R.aboutSnapeee.privacy);
		privacy.setOnClickListener(this);
		url = getString(R.string.url_terms_policy);
		privacy.setTag(url);

		return view;
	}

	/**
	 * AppFragment.onCreate calls this, so the title is set before the view exists.
	 */
	@Override
	protected void setTitle() {
		super.setTitle(R.string.set_other_snapeee);
	}

	@Override
	public void onClick(View v) {
		// Rows are compared by reference with the fields, which are valid only between
		// onCreateView and onDestroyView. A click from any other view does nothing.
		if (v == facebook) {
			ApplicationCallUtil.openSnapeeeFacebookPage(getContext());
		} else if (v == twitter) {
			ApplicationCallUtil.openSnapeeeTwitterPage(getContext());
		} else if (v == supportSite) {
			WebActivity.open(getContext(), (String)v.getTag());
		} else if (v == terms) {
			WebActivity.open(getContext(), (String)v.getTag());
		}else if (v == privacy) {
			WebActivity.open(getContext(), (String)v.getTag());
		}
	}

	@Override
	public void onDestroyView() {
		// Listeners, tags and references are cleared so the detached rows no longer point back at
		// this fragment.
		facebook.setOnClickListener(null);
		facebook.setTag(null);
		facebook = null;
		twitter.setOnClickListener(null);
		twitter.setTag(null);
		twitter = null;
		supportSite.setOnClickListener(null);
		supportSite.setTag(null);
		supportSite = null;
		terms.setOnClickListener(null);
		terms.setTag(null);
		terms = null;
		privacy.setOnClickListener(null);
		privacy.setTag(null);
		privacy = null;

		super.onDestroyView();
	}

}
