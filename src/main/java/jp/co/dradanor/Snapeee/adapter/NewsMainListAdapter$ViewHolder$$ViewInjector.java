/*
 * Binds the eight views of a news row into a NewsMainListAdapter.ViewHolder, and reset clears
 * them. Every lookup uses findRequiredView, so a layout that lacks any of these ids makes inject
 * throw, naming the missing field, instead of leaving a null field. Three ids feed fields with
 * different names: img_thumb1 fills imgIcon, img_thumb2 fills imgReply, and officialMark fills
 * userOfficialMark.
 */
package jp.co.dradanor.Snapeee.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.view.DLImageView;

public class NewsMainListAdapter$ViewHolder$$ViewInjector<T extends NewsMainListAdapter.ViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.news_main.img_thumb1, "field 'imgIcon'");
    target.imgIcon = finder.castView(view, R.news_main.img_thumb1, "field 'imgIcon'");
    view = finder.findRequiredView(source, R.news_main.officialMark, "field 'userOfficialMark'");
    target.userOfficialMark = finder.castView(view, R.news_main.officialMark, "field 'userOfficialMark'");
    view = finder.findRequiredView(source, R.news_main.img_patch, "field 'imgPatch'");
    target.imgPatch = finder.castView(view, R.news_main.img_patch, "field 'imgPatch'");
    view = finder.findRequiredView(source, R.news_main.txt_message_title, "field 'txtMessageTitle'");
    target.txtMessageTitle = finder.castView(view, R.news_main.txt_message_title, "field 'txtMessageTitle'");
    view = finder.findRequiredView(source, R.news_main.txt_message, "field 'txtMessage'");
    target.txtMessage = finder.castView(view, R.news_main.txt_message, "field 'txtMessage'");
    view = finder.findRequiredView(source, R.news_main.txt_pass_time, "field 'txtPassTime'");
    target.txtPassTime = finder.castView(view, R.news_main.txt_pass_time, "field 'txtPassTime'");
    view = finder.findRequiredView(source, R.news_main.img_thumb2, "field 'imgReply'");
    target.imgReply = finder.castView(view, R.news_main.img_thumb2, "field 'imgReply'");
    view = finder.findRequiredView(source, R.news_main.followBtn, "field 'followBtn'");
    target.followBtn = finder.castView(view, R.news_main.followBtn, "field 'followBtn'");
  }

  /**
   * Nulls all eight fields so the holder no longer references the row's views. bindView would fail
   * on these fields until inject runs again.
   */
  @Override public void reset(T target) {
    target.imgIcon = null;
    target.userOfficialMark = null;
    target.imgPatch = null;
    target.txtMessageTitle = null;
    target.txtMessage = null;
    target.txtPassTime = null;
    target.imgReply = null;
    target.followBtn = null;
  }
}
