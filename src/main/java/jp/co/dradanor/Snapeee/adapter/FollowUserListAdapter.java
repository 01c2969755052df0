/*
 * Shows a list of users, one row per FollowUser item, each with an image, a name, an optional
 * official mark and a follow button. newView inflates list_user, binds a ViewHolder to it and
 * stores the holder as the row's tag. bindView reads that tag back on every reuse and refills the
 * row from the item at the position. Clicks on the row background and on the follow button go to
 * the OnItemClickListener given to setOnItemClickListener. Until a listener is set, those clicks
 * do nothing.
 */
package jp.co.dradanor.Snapeee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.FollowUser;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.prototype.FollowManage;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.view.DLImageView;
import jp.co.dradanor.Snapeee.view.FollowButton;

public class FollowUserListAdapter extends BindableAdapter<BeanManage> {

    private OnItemClickListener onItemClickListener;

    /**
     * onClickUser gets the clicked user's seq and two business flags. onClickFollowBtn gets the
     * button together with the item, so the handler can redraw that exact button after changing
     * the follow state.
     */
    public static interface OnItemClickListener {
        void onClickUser(String userSeq, boolean isBusiness, boolean isBusinessTest);

        void onClickFollowBtn(FollowButton btn, FollowManage followUser);
    }

    public FollowUserListAdapter(Context context) { super(context); }


    static class ViewHolder{
        @InjectView(R.userlist.listBg) @Optional LinearLayout listBg;
        @InjectView(R.userlist.userImage) @Optional DLImageView userImage;
        @InjectView(R.userlist.userName) @Optional TextView userName;
        @InjectView(R.userlist.officialMark) @Optional ImageView officialMark;
        @InjectView(R.userlist.followBtn) @Optional FollowButton followBtn;
        /**
         * Pending image request for this row. It is kept so the next bind of a recycled row can
         * cancel it, which stops a late response for an earlier user from landing in the reused
         * image view.
         */
        ImageLoader.ImageContainer userImageContainer;

        public ViewHolder(View view) { ButterKnife.inject(this, view); }
    }

    @Override public View newView(LayoutInflater inflater, int position, ViewGroup container) {
        // The container supplies layout params while attachToRoot is false, because the list adds
        // the returned row itself.
        View view = inflater.inflate(R.layout.list_user, container, false);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);

        return view;
    }

    @Override public void bindView(BeanManage item, final int position, View view) {
        final ViewHolder holder = (ViewHolder)view.getTag();
        // The item is read through getItem(position) and cast, so every entry in this adapter must
        // be a FollowUser, or the cast throws ClassCastException.
        final FollowUser user = (FollowUser) getItem(position);

        //ユーザ画像
        if (holder.userImageContainer != null) { holder.userImageContainer.cancelRequest();}
        // mImageLoader comes from BindableAdapter. The returned container is stored so the cancel
        // at the start of the next bind can reach it.
        holder.userImageContainer = mImageLoader.get(user.getUserImageUrl(), ImageLoaderUtil.getUserImageListener(holder.userImage));

        // リスト背景イベント（ユーザページへ遷移）
        holder.listBg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) { if(onItemClickListener != null) onItemClickListener.onClickUser(user.getUserSeq(), user.isBusinessUser(), user.isBusinessTest()); }
        });

        // ユーザ名
        holder.userName.setTextSize(18.0f);
        holder.userName.setText(user.getUser_nm());

        //公式マーク
        int officialIconResId = user.getOfficialIcon();
        // A resource id of 0 means the user has no mark. The else branch must hide the mark
        // explicitly, or a recycled row would keep showing the previous user's mark.
        if (officialIconResId != 0) {
            holder.officialMark.setVisibility(View.VISIBLE);
            holder.officialMark.setImageResource(officialIconResId);
        }
        else{
            holder.officialMark.setVisibility(View.INVISIBLE);
        }

        // フォローボタンセット
        holder.followBtn.changeButton(user.isFollow());
        // The listener is attached again on every bind, so it captures the current user and holder
        // rather than those of an earlier bind of this row.
        holder.followBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) { if(onItemClickListener != null) onItemClickListener.onClickFollowBtn(holder.followBtn, user);
            }
        });
        // The user is also stored as the button's tag, so code that holds only the button can get
        // the item back from it.
        holder.followBtn.setTag(user);

        // フォローボタンを表示/非表示
        if(user.getUserSeq().equals(HostUser.USERSEQ)){
            // The host's own row is found by comparing user seq with HostUser.USERSEQ. INVISIBLE
            // hides the button but keeps its space, so the row layout matches every other row.
            holder.followBtn.setVisibility(View.INVISIBLE);
        }
        else{
            holder.followBtn.setVisibility(View.VISIBLE);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
