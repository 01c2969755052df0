/*
 * Shows blocked users, each row with an avatar, a name and an unblock button. getView inflates the
 * row views once, caches them in a ViewHolder and rebinds them for each position. The two click
 * listeners are shared by every row, so each row carries tags that tell the listener which user
 * was clicked.
 */
package jp.co.dradanor.Snapeee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.User;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.view.DLImageView;

public class BlockUserListAdapter extends ArrayAdapter<BeanManage> {
	private ImageLoader _imageLoaderReference;

	private View.OnClickListener onClickUser;
	private View.OnClickListener onClickUnblockBtn;

	public BlockUserListAdapter(Context context,
			View.OnClickListener onClickUser,
            View.OnClickListener onClickUnblockBtn, ImageLoader imageLoaderReference) {
		super(context, R.layout.list_user_pushed);
		this.onClickUser = onClickUser;
		this.onClickUnblockBtn = onClickUnblockBtn;
		_imageLoaderReference = imageLoaderReference;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Every item must be a User; any other BeanManage subtype would fail this cast.
		User user = (User) getItem(position);

		// holder pattern
		ViewHolder holder = null;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.list_block_user, parent,
					false);

			holder = new ViewHolder();
			holder.listBg = (LinearLayout) convertView
					.findViewById(R.userlist.listBg);
			// The row listener is attached only when the view is created, since it is the same for
			// every position.
			holder.listBg.setOnClickListener(onClickUser);

			holder.userImage = (DLImageView) convertView
					.findViewById(R.userlist.userImage);

			holder.userName = (TextView) convertView
					.findViewById(R.userlist.userName);

			holder.blockBtn = (Button) convertView
					.findViewById(R.userlist.blockBtn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled row may still have an avatar request in flight for its previous user;
		// cancelling it keeps that image from landing on the new user's row.
		if (holder.userImageContainer != null) {
			holder.userImageContainer.cancelRequest();
		}

		holder.userImageContainer = this._imageLoaderReference.get(
				user.getUserImageUrl(),
				ImageLoaderUtil.getUserImageListener(holder.userImage));
		// These keyed tags let the shared onClickUser listener read the user sequence and business
		// flags from the clicked view.
		holder.listBg.setTag(R.string.tagid_userseq, user.getUserSeq());
		holder.listBg.setTag(R.string.tagid_isBusinessUser,
				user.isBusinessUser());
		holder.listBg.setTag(R.string.tagid_isBusinessTest,
				user.isBusinessTest());
		holder.userName.setText(user.getUser_nm());
		holder.blockBtn.setOnClickListener(onClickUnblockBtn);
		// The button carries the whole User so the shared unblock listener knows which user to act
		// on.
		holder.blockBtn.setTag(user);

		return convertView;
	}



	/**
	 * Caches the row's child views and its current avatar request; it is stored as the row's
	 * unkeyed tag.
	 */
	private class ViewHolder {
		LinearLayout listBg;
		DLImageView userImage;
		TextView userName;
		Button blockBtn;
        ImageLoader.ImageContainer userImageContainer;
	}

}
