/*
 * Lists users with an avatar, a name, an optional section title, star and official badges, and a
 * follow button. getView inflates the row views on first use, caches them in a ViewHolder and
 * rebinds them for each position. The row and follow-button listeners are shared by all rows and
 * find the user through tags on the clicked view.
 */
package jp.co.dradanor.Snapeee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.FollowUser;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.view.DLImageView;
import jp.co.dradanor.Snapeee.view.FollowButton;

public class EventJoinListAdapter extends ArrayAdapter<BeanManage> {
    private ImageLoader _imageLoaderReference;

    private View.OnClickListener _onClickUser;
    private View.OnClickListener _onClickFollowBtn;

    public EventJoinListAdapter(Context context, ImageLoader imageLoaderReference,
                                View.OnClickListener onClickUser,
                                View.OnClickListener follwerClick) {
        // The ArrayAdapter keeps the application context, so getContext in getView returns it
        // rather than the caller's context.
        super(context.getApplicationContext(), R.layout.list_user_eventjoin);
        this._imageLoaderReference = imageLoaderReference;
        this._onClickUser = onClickUser;
        this._onClickFollowBtn = follwerClick;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Items must be FollowUser instances for this cast to succeed.
        FollowUser followUser = (FollowUser) getItem(position);

        ViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.list_user_eventjoin, parent, false);

            // Both shared listeners are attached once, when the row is first created.
            convertView.setOnClickListener(_onClickUser);

            holder = new ViewHolder();

            holder.title = (TextView) convertView.findViewById(R.userlist.title);

            holder.listView = (RelativeLayout) convertView.findViewById(R.userlist.list);

            holder.userImage = (DLImageView) convertView.findViewById(R.userlist.userImage);

            holder.userName = (TextView) convertView.findViewById(R.userlist.userName);

            holder.officialMark = (ImageView) convertView
                    .findViewById(R.userlist.officialMark);

            holder.starBatch = (ImageView) convertView
                    .findViewById(R.userlist.starBatch);

            holder.followBtn = (FollowButton) convertView
                    .findViewById(R.userlist.followBtn);
            holder.followBtn.setOnClickListener(_onClickFollowBtn);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Drops the avatar request left over from the user this recycled row showed before, so a
        // stale image cannot replace the new one.
        if (holder.userImageContainer != null) {
            holder.userImageContainer.cancelRequest();
        }

        holder.userImageContainer = this._imageLoaderReference.get(
                followUser.getUserImageUrl(),
                ImageLoaderUtil.getUserImageListener(holder.userImage));

        // getTitle returns a string resource id; 0 means no header, and GONE removes the header's
        // space.
        if (followUser.getTitle() != 0) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(followUser.getTitle());
        } else {
            holder.title.setVisibility(View.GONE);
        }

        // Keyed tags sit alongside the ViewHolder stored under the unkeyed tag, so the row
        // listener can read the user sequence and business flags without disturbing the holder.
        convertView.setTag(R.string.tagid_userseq, followUser.getUserSeq());
        convertView.setTag(R.string.tagid_isBusinessUser, followUser.isBusinessUser());
        convertView.setTag(R.string.tagid_isBusinessTest, followUser.isBusinessTest());

        holder.userName.setTextSize(18);
        holder.userName.setText(followUser.getUser_nm());

        // The star collapses with GONE, while the official mark below uses INVISIBLE and keeps its
        // space.
        holder.starBatch.setVisibility(followUser.isStar() ? View.VISIBLE : View.GONE);

        // An image resource id, where 0 means no badge.
        int officialIcon = followUser.getOfficialIcon();
        if (officialIcon != 0) {
            holder.officialMark.setVisibility(View.VISIBLE);
            holder.officialMark.setImageResource(officialIcon);
        } else {
            holder.officialMark.setVisibility(View.INVISIBLE);
        }


        holder.followBtn.changeButton(followUser.isFollow());
        // The follow button carries the FollowUser so the shared follow listener knows which user
        // to act on.
        holder.followBtn.setTag(followUser);


        // Hides the follow button on the row whose user sequence equals HostUser.USERSEQ; the
        // VISIBLE branch restores it when a recycled row shows someone else.
        if (followUser.getUserSeq().equals(HostUser.USERSEQ)) {
            holder.followBtn.setVisibility(View.INVISIBLE);
        } else {
            holder.followBtn.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Holds the row's views and its pending avatar request for reuse across positions.
     */
    private class ViewHolder {

        TextView title;                 //行头标题

        RelativeLayout listView;

        DLImageView userImage;

        TextView userName;

        ImageView officialMark;         // 官方标志

        ImageView starBatch;

        FollowButton followBtn;

        ImageLoader.ImageContainer userImageContainer;
    }

}
