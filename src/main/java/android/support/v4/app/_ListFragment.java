/*
 * Adds two floating overlays to a support ListFragment: a "new data" label at the top centre and a
 * round go-to-top button at the bottom right, plus a way to replace the progress container's
 * content with a custom loading view. onCreateView puts both overlays on the root FrameLayout and
 * records the fragment in a static list of weak references, and onDestroyView removes it again, so
 * the static hideAllGoTop only reaches fragments that currently have views. Both overlays start
 * hidden and fade in and out through show and hide. Tapping either one hides both and jumps the
 * list to its first row.
 */
package android.support.v4.app;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.utility.Tool;

/**
 * ListFragment に「トップへ戻る」ボタン・新着表示・ローディングビューを加えたもの。
 * サポートライブラリと同じパッケージに置き、ListFragment のコンテナを直接使う。
 */
public class _ListFragment extends ListFragment {

	// ビューを持っているインスタンス（hideAllGoTop 用）
	private static final List<WeakReference<_ListFragment>> sInstances = new ArrayList<WeakReference<_ListFragment>>();

	/**
	 * Both overlay fields are null before onCreateView, after onDestroyView, and whenever the root
	 * is not a FrameLayout, so the show and hide methods treat a null view as nothing to do.
	 */
	private View mGoTopView;
	private View mNewDataView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// If the superclass returns anything other than a FrameLayout, no overlays are added and
		// the fragment is never registered, so every show and hide call becomes a no-op.
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// リストコンテナの外（ルート）に重ねるので、リストの差し替えで消えない
		if (root instanceof FrameLayout) {
			Context context = root.getContext();
			FrameLayout frame = (FrameLayout) root;

			mNewDataView = createNewDataView(context);
			FrameLayout.LayoutParams newDataParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			newDataParams.topMargin = Tool.dp2px(context, 8);
			frame.addView(mNewDataView, newDataParams);

			mGoTopView = createGoTopView(context);
			// The go-to-top button is a fixed 48dp square, inset 12dp from the bottom and right
			// edges.
			int size = Tool.dp2px(context, 48);
			FrameLayout.LayoutParams goTopParams = new FrameLayout.LayoutParams(size, size,
					Gravity.BOTTOM | Gravity.RIGHT);
			goTopParams.rightMargin = Tool.dp2px(context, 12);
			goTopParams.bottomMargin = Tool.dp2px(context, 12);
			frame.addView(mGoTopView, goTopParams);

			// Registration comes after both overlays exist, so hideAllGoTop never reaches a
			// fragment that has no button.
			register(this);
		}
		return root;
	}

	@Override
	public void onDestroyView() {
		// Unregistering before the views are dropped stops hideAllGoTop from reaching this
		// fragment while it has no views.
		unregister(this);
		mGoTopView = null;
		mNewDataView = null;
		super.onDestroyView();
	}

	/**
	 * ローディング中に表示するビューを設定（プログレスの代わりに表示）
	 */
	public void setLoadingView(View view) {
		// The view is only swapped in once the progress container exists, which means after
		// onCreateView; earlier, or if the container is not a ViewGroup, the call does nothing.
		// Everything the container held before is removed.
		if (mProgressContainer instanceof ViewGroup) {
			ViewGroup progress = (ViewGroup) mProgressContainer;
			progress.removeAllViews();
			progress.addView(view, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * トップへ戻るボタンを表示
	 */
	public void showGoTop() {
		show(mGoTopView);
	}

	/**
	 * トップへ戻るボタンを隠す
	 */
	public void hideGoTop() {
		hide(mGoTopView);
	}

	/**
	 * 新着表示
	 */
	public void showNewData() {
		show(mNewDataView);
	}

	/**
	 * 新着表示を隠す
	 */
	public void hideNewData() {
		hide(mNewDataView);
	}

	/**
	 * 表示中の全リストのトップへ戻るボタンを隠す
	 */
	public static void hideAllGoTop() {
		// hideGoTop never changes sInstances, so this loop can iterate it directly; references
		// already cleared are skipped here and pruned later by unregister.
		for (WeakReference<_ListFragment> ref : sInstances) {
			_ListFragment fragment = ref.get();
			if (fragment != null) {
				fragment.hideGoTop();
			}
		}
	}

	// リストの先頭へ
	private void scrollToTop() {
		// The user lands on the top row, so neither prompt is useful any more.
		hideNewData();
		hideGoTop();
		if (mList != null) {
			mList.setSelection(0);
		}
	}

	private View createGoTopView(Context context) {
		TextView view = new TextView(context);
		view.setText("\u25B2");
		view.setTextColor(Color.WHITE);
		view.setTextSize(18);
		view.setGravity(Gravity.CENTER);
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.OVAL);
		bg.setColor(0x99000000);
		view.setBackgroundDrawable(bg);
		// Starting as GONE lets the first show call pass its visibility check and fade the view
		// in.
		view.setVisibility(View.GONE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToTop();
			}
		});
		return view;
	}

	private View createNewDataView(Context context) {
		TextView view = new TextView(context);
		view.setText(R.string.new_arrivals);
		view.setTextColor(Color.WHITE);
		view.setTextSize(14);
		view.setGravity(Gravity.CENTER);
		int h = Tool.dp2px(context, 16);
		int v = Tool.dp2px(context, 6);
		view.setPadding(h, v, h, v);
		GradientDrawable bg = new GradientDrawable();
		bg.setCornerRadius(Tool.dp2px(context, 16));
		bg.setColor(0xCC000000);
		view.setBackgroundDrawable(bg);
		view.setVisibility(View.GONE);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scrollToTop();
			}
		});
		return view;
	}

	private static void show(View view) {
		// Returning early on a visible view stops repeated calls from restarting the fade-in
		// animation.
		if (view == null || view.getVisibility() == View.VISIBLE) return;
		view.setVisibility(View.VISIBLE);
		AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(200);
		view.startAnimation(anim);
	}

	private static void hide(View view) {
		// The fade-out starts before the view is set to GONE, and a view that is already hidden is
		// left alone.
		if (view == null || view.getVisibility() != View.VISIBLE) return;
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(200);
		view.startAnimation(anim);
		view.setVisibility(View.GONE);
	}

	private static void register(_ListFragment fragment) {
		// Removing first means a second onCreateView on the same fragment leaves only one entry,
		// and it also prunes references that have been cleared.
		unregister(fragment);
		sInstances.add(new WeakReference<_ListFragment>(fragment));
	}

	private static void unregister(_ListFragment fragment) {
		Iterator<WeakReference<_ListFragment>> it = sInstances.iterator();
		while (it.hasNext()) {
			_ListFragment f = it.next().get();
			if (f == null || f == fragment) it.remove();
		}
	}
}
