/*
 * A list header that inflates friendlist_head at full width and passes taps on its all-follow
 * button to the owning fragment's allfollow().
 */
package jp.co.dradanor.Snapeee.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.list.FriendListSnsJoinedFragment;

/**
 * 友だちリスト Header
 *
 */
public class FriendListSnsJoinedHeaderView extends LinearLayout {

    public FriendListSnsJoinedHeaderView(FriendListSnsJoinedFragment fragment) {
		// The fragment must be attached to an activity, because getActivity() supplies both the
		// context and the inflater.
		super(fragment.getActivity().getApplicationContext());
		final FriendListSnsJoinedFragment fragmentF = fragment;

		// ヘッダー初期化
		View view = fragment.getActivity().getLayoutInflater().inflate(R.layout.friendlist_head, null, false);
		TextView allfollowBtn = (TextView)view.findViewById(R.invite_user.allfollowBtn);
		allfollowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragmentF.allfollow();
			}
		});

        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
