/*
 * Renders invitation candidates in the paged list supplied by ItemListFragment, one row per
 * InviteUser bean. Each row shows an avatar, an optional subtitle, the name, an optional mail
 * address and an invite toggle button. Joined users get no button. Tapping the button flips the
 * bean's invite flag and restyles the button in place. Because the flag lives on the bean, a
 * recycled row shows the right state when it is bound again. Row views are looked up once and
 * cached in a ViewHolder stored as the row's tag.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.bean.InviteUser;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.utility.Utils;
import jp.co.dradanor.Snapeee.view.DLImageView;

public abstract class InviteUserlistFragment extends ItemListFragment {

	@Override
	protected ArrayAdapter<BeanManage> getAdapter() {
		// ItemListFragment calls this on first setup and again after every listClear, so each
		// clear starts with a new, empty adapter.
		return new InviteUserListAdapter(getContext());
	}

	private class InviteUserListAdapter extends ArrayAdapter<BeanManage> {

		public InviteUserListAdapter(Context context) {
			super(context, R.layout.list_invite_user);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast assumes every item added to this adapter is an InviteUser; any other
			// BeanManage would throw ClassCastException here.
			InviteUser mInviteUser = (InviteUser) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.list_invite_user, null);
				holder = new ViewHolder();
				holder.subtitle = (TextView) convertView
						.findViewById(R.invite_user.subtitle);
				holder.userImage = (DLImageView) convertView
						.findViewById(R.invite_user.userImage);
				holder.userName = (TextView) convertView
						.findViewById(R.invite_user.userName);
				holder.userMail = (TextView) convertView
						.findViewById(R.invite_user.userMail);
				holder.inviteBtn = (LinearLayout) convertView
						.findViewById(R.invite_user.inviteBtn);
				holder.inviteBtnText = (TextView) convertView
						.findViewById(R.invite_user.inviteBtnText);

				convertView.setTag(holder);
			} else {
				// 既にViewが生成されている場合はキャッシュされたViewのタグからViewHolderを返す
				holder = (ViewHolder) convertView.getTag();
			}

			// ユーザの画像
			if (holder.userImageContainer != null)
				holder.userImageContainer.cancelRequest();
			// A recycled row may still be loading the previous user's image, so that request is
			// cancelled just above. Without a URL the container is dropped and the drawable
			// cleared, so the old picture does not stay on the row.
			if (Utils.isNotEmpty(mInviteUser.getUserImageUrl())) {
				holder.userImageContainer = mImageLoader.get(
						mInviteUser.getUserImageUrl(),
						ImageLoaderUtil.getUserImageListener(holder.userImage));
			} else {
				holder.userImageContainer = null;
				holder.userImage.setImageDrawable(null);
			}
			// A subtitle resource id of 0 means no subtitle, and GONE removes the line from the
			// layout.
			if (mInviteUser.getSubtitleResId() != 0) {
				holder.subtitle.setVisibility(View.VISIBLE);
				holder.subtitle.setText(mInviteUser.getSubtitleResId());
			} else {
				holder.subtitle.setVisibility(View.GONE);
			}

			holder.userName.setText(mInviteUser.getUser_nm());
			// A null or empty address hides the mail line instead of showing a blank field.
			if (mInviteUser.getMailAddress() == null
					|| mInviteUser.getMailAddress().length() == 0) {
				holder.userMail.setVisibility(View.GONE);
			} else {
				holder.userMail.setVisibility(View.VISIBLE);
				holder.userMail.setText(mInviteUser.getMailAddress());
			}

			// The listener is replaced on every bind so it points at the bean now shown, not the
			// one the recycled row held before.
			if(mInviteUser.isJoined()){
				holder.inviteBtn.setVisibility(View.GONE);
			} else {
				holder.inviteBtn.setVisibility(View.VISIBLE);
				setInviteBtnDisp(mInviteUser.isInvite(), holder);
				holder.inviteBtn.setOnClickListener(new OnClickBtn(mInviteUser,holder));
			}

			return convertView;
		}

		/**
		 * isDelete true means the user is already marked for invitation, so the revoke text and
		 * background are shown; false shows the invite style.
		 */
		private void setInviteBtnDisp(boolean isDelete, ViewHolder holder){
			if(isDelete){
				holder.inviteBtnText.setText(R.string.sns_delete_invite);
				holder.inviteBtn.setBackgroundResource(R.drawable.revoke_btn_bg);
			} else {
				holder.inviteBtnText.setText(R.string.sns_invite_user);
				holder.inviteBtn.setBackgroundResource(R.drawable.follow_btn_bg);
			}
		}

		@Override
		public void clear() {
			// getCount is read on each pass and clearing a bean does not remove it, so every bean
			// is cleared before super.clear empties the list.
			for (int i = 0; i < getCount(); i++) {
				getItem(i).clear();
			}
			super.clear();
		}

		private class ViewHolder {
			DLImageView userImage;
			LinearLayout inviteBtn;
			TextView subtitle;
			TextView userName;
			TextView userMail;
			TextView inviteBtnText;
			ImageLoader.ImageContainer userImageContainer;
		}

		/**
		 * A click flips the bean's flag: a user with isInvite false becomes true, and the button
		 * switches to the revoke text and background. The holder is that of the row the listener
		 * was set on.
		 */
		class OnClickBtn implements View.OnClickListener{

			private InviteUser user;
			private ViewHolder holder;

			public OnClickBtn(InviteUser user, ViewHolder holder){
				this.user = user;
				this.holder = holder;
			}
			@Override
			public void onClick(View paramView) {
				boolean isInvite = !user.isInvite();
				setInviteBtnDisp(isInvite,holder);
				user.setInvite(isInvite);
			}

		}

	}

}
