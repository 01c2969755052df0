/*
 * Renders the news feed, one row per NewsMain item. Each row has a left icon, an optional right
 * thumbnail, a title and message, the elapsed time and, for follow news, a follow button. newView
 * stores a ViewHolder under the tagid_holder key. bindView loads the two images using the URLs
 * from getLeftImageUrl and getRightImageUrl, then settingViewInfo resets the row with
 * initViewHolder and fills it according to the item's news id. The follow button reports clicks to
 * the OnItemClickListener, and changeFollowBtn lets that caller redraw the button. clear lets each
 * item release its own data before the list is emptied.
 */
package jp.co.dradanor.Snapeee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.NewsMain;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.utility.Utils;
import jp.co.dradanor.Snapeee.view.DLImageView;

public class NewsMainListAdapter extends BindableAdapter<BeanManage>{

    /**
     * The handler receives the news item and its button, so it can update the follow state and
     * then call changeFollowBtn on that same button.
     */
    public static interface OnItemClickListener {
        void followBtnOnClick(NewsMain news, ImageView followBtn);
    }
    private OnItemClickListener onItemClickListener;

    static class ViewHolder{
        @InjectView(R.news_main.img_thumb1) DLImageView imgIcon;
        @InjectView(R.news_main.officialMark) ImageView userOfficialMark;
        @InjectView(R.news_main.img_patch) ImageView imgPatch;
        @InjectView(R.news_main.txt_message_title) TextView txtMessageTitle;
        @InjectView(R.news_main.txt_message) TextView txtMessage;
        @InjectView(R.news_main.txt_pass_time) TextView txtPassTime;
        @InjectView(R.news_main.img_thumb2) DLImageView imgReply;
        @InjectView(R.news_main.followBtn) ImageView followBtn;
        /**
         * One pending load each for the left icon and the right thumbnail. Both are cancelled at
         * the start of every bind so a reused row never receives an image meant for an earlier
         * item.
         */
        ImageLoader.ImageContainer iconImageContainer;
        ImageLoader.ImageContainer snapImageContainer;

        public ViewHolder(View view) { ButterKnife.inject(this, view); }
    }

    public NewsMainListAdapter(Context context) { super(context); }




    @Override
    public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        View view = inflater.inflate(R.layout.news_main_list, null);
        ViewHolder holder = new ViewHolder(view);
        // The holder is stored under the tagid_holder key, and bindView must read it back with
        // that same key.
        view.setTag(R.string.tagid_holder, holder);
        return view;
    }

    @Override
    public void bindView(BeanManage item, int position, View view) {
        ViewHolder holder = (ViewHolder) view.getTag(R.string.tagid_holder);
        // The item is read through getItem(position) and cast, so every entry must be a NewsMain,
        // or the cast throws ClassCastException.
        final NewsMain newsMain = (NewsMain) getItem(position);

        // ユーザーサムネ
        if(holder.iconImageContainer != null) {
            holder.iconImageContainer.cancelRequest();
        }
        // The mark is hidden first and shown again only when there is an icon URL and a nonzero
        // official icon. A recycled row therefore never keeps a previous item's mark.
        holder.userOfficialMark.setVisibility(View.GONE);
        String iconUrl = getLeftImageUrl(newsMain);
        // Without a usable URL the no-image icon is shown. For the ids that getLeftImageUrl maps
        // to null, settingViewInfo then overwrites it with the shop or app icon.
        if (Utils.isNotEmpty(iconUrl) ) {
            holder.iconImageContainer = mImageLoader.get(iconUrl, ImageLoaderUtil.getUserImageListener(holder.imgIcon));
            if (newsMain.getOfficialIcon() != 0) {
                holder.userOfficialMark.setVisibility(View.VISIBLE);
                holder.userOfficialMark.setImageResource(newsMain.getOfficialIcon());
            }
        }else {
            holder.imgIcon.setImageDrawable(null);
            holder.imgIcon.setImageResource(R.drawable.user_image_noimage);
        }

        // スナップサムネ
        if(holder.snapImageContainer != null) {
            holder.snapImageContainer.cancelRequest();
        }
        String snapUrl = getRightImageUrl(newsMain);
        if (Utils.isNotEmpty(snapUrl) ) {
            holder.imgReply.setVisibility(View.VISIBLE);
            // The thumbnail is made visible again here because an earlier bind of this row may
            // have set it to GONE.
            holder.snapImageContainer = mImageLoader.get(snapUrl, ImageLoaderUtil.getSquareImageListener(holder.imgReply));
        }else {
            holder.imgReply.setImageDrawable(null);
            // The drawable is cleared and the view removed from layout, so a reused row shows no
            // stale thumbnail.
            holder.imgReply.setVisibility(View.GONE);
        }

        // 残り情報
        settingViewInfo(holder, newsMain);

        // 経過時間
        holder.txtPassTime.setText(newsMain.getElapsedSec());

    }

    public void setOnItemClickListener(final OnItemClickListener _listener) {
        onItemClickListener = _listener;
    }

    /**
     * With follow true the unfollow background and icon are drawn, otherwise the follow ones. It
     * is public so a listener can redraw the button it received once the state has changed.
     */
    public void changeFollowBtn(ImageView followBtn, boolean follow){
        if (follow){
            followBtn.setBackgroundResource(R.drawable.unfollow_btn_bg);
            followBtn.setImageResource(R.drawable.unfollow_btn_icon);
        }else{
            followBtn.setBackgroundResource(R.drawable.follow_btn_bg);
            followBtn.setImageResource(R.drawable.follow_btn_icon);
        }
    }


    /**
     * initViewHolder must run first, because each case sets only the views it needs. Without that
     * reset, a recycled row would keep an earlier item's title, patch icon or follow button.
     * Message templates are filled by plain string replace of {{itemnm}}, {{eventnm}} or
     * {{usernm}}. An id that is not listed falls to default and keeps the reset state: an empty
     * title and an empty message.
     */
    private void settingViewInfo(final ViewHolder holder, final NewsMain news){
        // ViewHolder初期化
        initViewHolder(holder);

        switch (news.getNewsId()) {
        case 120:   //商品セール終了
            holder.imgIcon.setImageResource(R.drawable.user_image_shopeee);
            holder.txtMessageTitle.setVisibility(View.GONE);
            holder.txtMessage.setText(getContext().getString(R.string.news_message_item_end).replace("{{itemnm}}", news.getItemNm()));
            break;
        case 130:   //商品セール開始
            holder.imgIcon.setImageResource(R.drawable.user_image_shopeee);
            holder.txtMessageTitle.setVisibility(View.GONE);
            holder.txtMessage.setText(getContext().getString(R.string.news_message_sale_start).replace("{{itemnm}}", news.getItemNm()));
            break;
        case 140:   //商品セール中
            holder.imgIcon.setImageResource(R.drawable.user_image_shopeee);
            holder.txtMessageTitle.setVisibility(View.GONE);
            holder.txtMessage.setText(getContext().getString(R.string.news_message_sale_progress).replace("{{itemnm}}", news.getItemNm()));
            break;
        case 150:   //商品セール終了
            holder.imgIcon.setImageResource(R.drawable.user_image_shopeee);
            holder.txtMessageTitle.setVisibility(View.GONE);
            holder.txtMessage.setText(getContext().getString(R.string.news_message_sale_end).replace("{{itemnm}}", news.getItemNm()));
            break;
        case 210:   //event参加開始
            holder.imgIcon.setImageResource(R.drawable.user_image_snapeee);
            holder.txtMessageTitle.setVisibility(View.GONE);
            holder.txtMessage.setText(getContext().getString(R.string.news_message_event_start).replace("{{eventnm}}", news.getText()));
            break;
        case 215:   //event参加受付開始(一般ユーザー用)
            holder.imgIcon.setImageResource(R.drawable.user_image_snapeee);
            holder.txtMessageTitle.setVisibility(View.GONE);
            holder.txtMessage.setText(news.getText());
            break;
        case 220:   //event参加中
            holder.imgIcon.setImageResource(R.drawable.user_image_snapeee);
            holder.txtMessageTitle.setVisibility(View.GONE);
            holder.txtMessage.setText(getContext().getString(R.string.news_message_event_progress).replace("{{eventnm}}", news.getText()));
            break;
        case 230:   //event参加終了
            holder.imgIcon.setImageResource(R.drawable.user_image_snapeee);
            holder.txtMessageTitle.setVisibility(View.GONE);
            holder.txtMessage.setText(getContext().getString(R.string.news_message_event_end).replace("{{eventnm}}", news.getText()));
            break;
        // Ids 310 and 320 share one branch: a congratulations title, plus the listed-event
        // template filled with the news text.
        case 310://リスト参加開始時
        case 320://リスト参加終了時
            holder.imgIcon.setImageResource(R.drawable.user_image_snapeee);
            holder.txtMessageTitle.setText(R.string.congratulations);
            holder.txtMessage.setText(getContext().getString(R.string.news_message_listed_event).replace("{{eventnm}}", news.getText()));
            break;
        // Example: a 50-character guidance text shows as its first 40 characters followed by
        // "...", under the switch_news_for_you title.
        case 0: //案内系セット
            holder.imgIcon.setImageResource(R.drawable.user_image_snapeee);
            holder.txtMessageTitle.setText(R.string.switch_news_for_you);
            holder.txtMessage.setText(cutMsgTxt(news.getText()));
            break;
        case 110: //商品セール開始時
            holder.imgIcon.setImageResource(R.drawable.user_image_shopeee);
            holder.txtMessageTitle.setVisibility(View.GONE);
            holder.txtMessage.setText(getContext().getString(R.string.news_message_item_start).replace("{{itemnm}}", news.getItemNm()));
            break;
        case 111: //商品セール開始時(link有り)
            holder.imgIcon.setImageResource(R.drawable.user_image_shopeee);
            holder.txtMessageTitle.setVisibility(View.GONE);
            holder.txtMessage.setText(news.getText());
            break;
        case 800: //運営者から直通メッセージ
            // The app icon is set only when the user image URL is empty. Otherwise the user image
            // requested in bindView stays in place.
            if (Utils.isEmpty(news.getUserImageUrl())) holder.imgIcon.setImageResource(R.drawable.user_image_snapeee);
            holder.txtMessageTitle.setVisibility(View.GONE);
            holder.txtMessage.setText(cutMsgTxt(news.getText()));
            break;
        case 10:    //フォローされた時
            holder.txtMessageTitle.setVisibility(View.GONE);
            holder.txtMessage.setText(news.getText());

            // This is the only case that shows the follow button. Every other row keeps it GONE
            // from initViewHolder.
            holder.followBtn.setVisibility(View.VISIBLE);
            changeFollowBtn(holder.followBtn, news.isFollow());
            // The click listener is set again on each bind, so it captures the current news item
            // and holder.
            holder.followBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onItemClickListener != null)onItemClickListener.followBtnOnClick(news, holder.followBtn);
                }
            });

            break;
        // Example: a comment whose text is "Nice\nphoto" shows the comment patch, the title
        // "Nicephoto" (under 20 characters, so not cut), and the comment template filled with the
        // user's name.
        case 40:   //コメントがきた
            holder.imgPatch.setVisibility(View.VISIBLE);
            holder.imgPatch.setImageResource(R.drawable.tl_icon_comment);
            holder.txtMessageTitle.setText(cutTitleTxt(news.getText()));

            holder.txtMessage.setText(getContext().getString(R.string.news_message_comment).replace("{{usernm}}", news.getUserNm()));
            break;
        case 50:   //ぷっしゅされた
            int feelingId = news.getFeelingId();

            holder.imgPatch.setVisibility(View.VISIBLE);
            holder.imgPatch.setImageResource(R.drawable.tl_icon_push);
            holder.txtMessage.setText(getContext().getString(R.string.news_message_push).replace("{{usernm}}", news.getUserNm()));

            // Feeling ids other than 10, 20, 30 and 40 fall back to the same title as 10.
            switch (feelingId) {
                case 10: holder.txtMessageTitle.setText(R.string.push_great); break;
                case 20: holder.txtMessageTitle.setText(R.string.push_cute); break;
                case 30: holder.txtMessageTitle.setText(R.string.push_yummy); break;
                case 40: holder.txtMessageTitle.setText(R.string.push_like); break;
                default: holder.txtMessageTitle.setText(R.string.push_great); break;
            }

            break;
        case 90: //コメント返信された

            holder.imgPatch.setVisibility(View.VISIBLE);
            holder.imgPatch.setImageResource(R.drawable.tl_icon_comment);
            holder.txtMessageTitle.setText(cutTitleTxt(news.getText()));

            // コメント元がスナップ情報の場合とし分け
            if (news.getCommentSnapUrl().length() == 0) {
                holder.txtMessage.setText(getContext().getString(R.string.news_message_comment).replace("{{usernm}}", news.getUserNm()));
            }else{
                holder.txtMessage.setText(getContext().getString(R.string.news_message_snap_comment).replace("{{usernm}}", news.getUserNm()));
            }
            break;

        default:
            break;
        }
    }

    /**
     * Returns null for the listed ids (guidance, sale, event and list news), which get a fixed
     * icon in settingViewInfo instead. Every other id, including 10, 40, 50, 90, 800 and any
     * unknown id, gets the user's image URL.
     */
    public String getLeftImageUrl(NewsMain newsMain) {
        String leftImgUrl = null;

        switch (newsMain.getNewsId()){
            case 0:
            case 110:
            case 111:
            case 120:
            case 130:
            case 140:
            case 150:
            case 210:
            case 215:
            case 220:
            case 230:
            case 310:
            case 320:
                break;

            default:
                leftImgUrl = newsMain.getUserImageUrl();
                break;

        }
        return leftImgUrl;
    }

    /**
     * Sale and event ids take the item's url, while comment, push and list ids take the snap url.
     * Ids 0, 10 and 800 and any unlisted id stay null, so bindView hides the thumbnail.
     */
    public String getRightImageUrl(NewsMain newsMain) {
        String rightImgUrl = null;

        switch (newsMain.getNewsId()){
            case 110:  //商品セール開始時
            case 111:  //商品セール開始時(link有り)
            case 120:  //商品セール終了
            case 130:  //商品セール開始
            case 140:  //商品セール中
            case 150:  //商品セール終了
            case 210:  //event参加開始
            case 215:  //event参加受付開始(一般ユーザー用)
            case 220:  //event参加中
            case 230:  //event参加終了
                rightImgUrl = newsMain.getUrl();
                break;

            case 40: //コメントがきた
            case 50: //ぷっしゅされた
            case 90: //コメント返信された
            case 310://リスト参加開始時
            case 320://リスト参加終了時
                rightImgUrl = newsMain.getSnapUrl();
                break;

            case 0:
            case 10: //フォローされた時
            case 800: //運営者から直通メッセージ
                break;

        }
        return rightImgUrl;
    }


    /**
     * Removes newlines, then keeps the first 20 characters and appends "..." only when the text is
     * longer. Example: a 25-character text becomes 20 characters plus "...", 23 in total, while a
     * 20-character text is returned unchanged.
     */
    private String cutTitleTxt(String text) {
        final String moreCheck = "...";
        final int maxText = 20;

        text = text.replace("\n", "");
        return (text.length() > maxText)? text.substring(0, maxText) + moreCheck : text;
    }

    /**
     * Same rule as cutTitleTxt with a limit of 40. Example: "a\nb" becomes "ab", and a
     * 41-character text becomes its first 40 characters plus "...".
     */
    private String cutMsgTxt(String text) {
        final String moreCheck = "...";
        final int maxText = 40;

        text = text.replace("\n", "");
        return (text.length() > maxText)? text.substring(0, maxText) + moreCheck : text;
    }

    /**
     * Sets the base state that every case in settingViewInfo builds on, so no field set for one
     * news id survives into a row showing another.
     */
    private void initViewHolder(final ViewHolder holder) {
        holder.imgIcon.setVisibility(View.VISIBLE);
        holder.imgPatch.setVisibility(View.GONE);
        holder.txtMessageTitle.setVisibility(View.VISIBLE);
        holder.txtMessage.setVisibility(View.VISIBLE);
        holder.followBtn.setVisibility(View.GONE);

        holder.txtMessageTitle.setText("");
        holder.txtMessage.setText("");
    }

    /**
     * Each item's own clear runs while getItem can still reach it. Calling super.clear first would
     * empty the list and leave nothing to iterate.
     */
    @Override
    public void clear() {
        for (int i=0; i < getCount(); i ++) {
            final BeanManage item = getItem(i);
            item.clear();
        }
        super.clear();
    }
}
