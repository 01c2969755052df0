/*
 * Restyles the inherited follow button for profile screens: while following, it shows the unfollow
 * background and label and hides the icon; otherwise it shows the follow background, label and
 * icon. In both states the text is white at size 15.
 */
package jp.co.dradanor.Snapeee.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

import jp.co.dradanor.Snapeee.R;

public class ProfileFollowButton extends FollowButton {

	public ProfileFollowButton(Context context) {
		super(context);
	}

	public ProfileFollowButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProfileFollowButton(FragmentActivity activity, AttributeSet attrs, int defStyle) {
		super(activity, attrs, defStyle);
	}

	@Override
	public void changeButton(boolean isFollow) {
		if(isFollow){
		// フォロー中の場合
			this.setBackgroundResource(R.drawable.unfollow_btn_bg);
			mIcon.setVisibility(View.GONE);
			mText.setText(R.string.btn_unfollow);
			mText.setTextColor(0xffffffff);
		} else {
		// フォローされてない場合
			this.setBackgroundResource(R.drawable.follow_btn_bg);
			mIcon.setVisibility(View.VISIBLE);
			mText.setText(R.string.follow);
			mText.setTextColor(0xffffffff);
		}
		mText.setTextSize(15);
	}
}
