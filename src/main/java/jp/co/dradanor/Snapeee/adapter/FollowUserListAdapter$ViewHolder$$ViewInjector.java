/*
 * Binds the five views of a follow-user list row into a FollowUserListAdapter.ViewHolder, and
 * reset clears them again. Each view is looked up with findOptionalView, so a missing id leaves
 * its field null instead of throwing. The found view is then cast to the field's type.
 */
package jp.co.dradanor.Snapeee.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.view.DLImageView;
import jp.co.dradanor.Snapeee.view.FollowButton;

public class FollowUserListAdapter$ViewHolder$$ViewInjector<T extends FollowUserListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.userlist.listBg, null);
    target.listBg = finder.castView(view, R.userlist.listBg, "field 'listBg'");
    view = finder.findOptionalView(source, R.userlist.userImage, null);
    target.userImage = finder.castView(view, R.userlist.userImage, "field 'userImage'");
    view = finder.findOptionalView(source, R.userlist.userName, null);
    target.userName = finder.castView(view, R.userlist.userName, "field 'userName'");
    view = finder.findOptionalView(source, R.userlist.officialMark, null);
    target.officialMark = finder.castView(view, R.userlist.officialMark, "field 'officialMark'");
    view = finder.findOptionalView(source, R.userlist.followBtn, null);
    target.followBtn = finder.castView(view, R.userlist.followBtn, "field 'followBtn'");
  }

  /**
   * Nulls all five fields so the holder no longer references the row's views. bindView would fail
   * on these null fields until inject runs again.
   */
  @Override public void reset(T target) {
    target.listBg = null;
    target.userImage = null;
    target.userName = null;
    target.officialMark = null;
    target.followBtn = null;
  }
}
