/*
 * Binds the list_party row's child views by id into a CategoryListAdapter.ViewHolder, and clears
 * them again. inject runs when the holder's constructor calls ButterKnife.inject. Each
 * findRequiredView fails with a message naming the field if that id is missing from the row, and
 * castView casts the view to the field's declared type.
 */
package jp.co.dradanor.Snapeee.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.view.FontFitTextView;

public class CategoryListAdapter$ViewHolder$$ViewInjector<T extends CategoryListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The string argument only labels the field in the error raised when the view is absent.
    view = finder.findRequiredView(source, R.event.partyName, "field 'partyName'");
    target.partyName = finder.castView(view, R.event.partyName, "field 'partyName'");
    view = finder.findRequiredView(source, R.event.left, "field 'left'");
    target.left = finder.castView(view, R.event.left, "field 'left'");
    view = finder.findRequiredView(source, R.event.leftSelect, "field 'leftSelect'");
    // leftSelect and rightSelect are declared as plain View, so they are assigned without a cast.
    target.leftSelect = view;
    view = finder.findRequiredView(source, R.event.leftImage, "field 'leftImage'");
    target.leftImage = finder.castView(view, R.event.leftImage, "field 'leftImage'");
    view = finder.findRequiredView(source, R.event.leftTitle, "field 'leftTitle'");
    target.leftTitle = finder.castView(view, R.event.leftTitle, "field 'leftTitle'");
    view = finder.findRequiredView(source, R.event.right, "field 'right'");
    target.right = finder.castView(view, R.event.right, "field 'right'");
    view = finder.findRequiredView(source, R.event.rightSelect, "field 'rightSelect'");
    target.rightSelect = view;
    view = finder.findRequiredView(source, R.event.rightImage, "field 'rightImage'");
    target.rightImage = finder.castView(view, R.event.rightImage, "field 'rightImage'");
    view = finder.findRequiredView(source, R.event.rightTitle, "field 'rightTitle'");
    target.rightTitle = finder.castView(view, R.event.rightTitle, "field 'rightTitle'");
  }

  /**
   * Nulls every bound field so that the holder no longer references the row's views.
   */
  @Override public void reset(T target) {
    target.partyName = null;
    target.left = null;
    target.leftSelect = null;
    target.leftImage = null;
    target.leftTitle = null;
    target.right = null;
    target.rightSelect = null;
    target.rightImage = null;
    target.rightTitle = null;
  }
}
