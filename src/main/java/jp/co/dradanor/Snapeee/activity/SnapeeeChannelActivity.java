/*
 * Event host screen for a channel, identified by an event category value and a tag sequence passed
 * as extras from open(). When it is launched with save_openByGCM, onCreate removes notification
 * 1000 and records an analytics event before the base class is created. The tab factories pass the
 * category and tag sequence into the new, popular and joined-user list fragments.
 */
package jp.co.dradanor.Snapeee.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.list.EventJoinUserListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.EventTimelineListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.ItemListFragment;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.NotificationUtil;
import jp.co.dradanor.Snapeee.utility.Utils;

public class SnapeeeChannelActivity extends AbstractEventHostActivity {

	public static final String SAVE_EVENTKBN = "save_eventKbn";
	
	public static final String SAVE_TAGSEQ = "save_tagseq";
	
	private int mEventKbn;
	
	private String mTagseq;

	public static void open(Context context, int eventKbn, String tagseq) {
		// Delegates with an empty title, and the title extra is put only when Utils.isNotEmpty
		// accepts it.
		open(context, "", eventKbn, tagseq);
	}
	
	public static void open(Context context, String title, int eventKbn, String tagseq) {

		Intent intent = new Intent(context, SnapeeeChannelActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Utils.isNotEmpty(title)) intent.putExtra("save_title", title);
		intent.putExtra(SAVE_EVENTKBN, eventKbn);
		intent.putExtra(SAVE_TAGSEQ, tagseq);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Both values are read before super.onCreate, so they are set if the base class calls the
		// tab getters during creation. Missing extras give 0 and null.
		mEventKbn = getIntent().getIntExtra(SAVE_EVENTKBN, 0);
		mTagseq = getIntent().getStringExtra(SAVE_TAGSEQ);
		
		// GCMからの起動の場合
		if (getIntent() != null && getIntent().getBooleanExtra("save_openByGCM", false)) {
			// 通知表示を消す
			NotificationUtil.deleteIcon(this, 1000);
			// GA
			GoogleAnalyticsUtil.sendEvent("GCMからの起動", "SnapeeeChannelページ", mTagseq, 0L);
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getNewTabNameId() {
		return R.string.new_arrivals;
	}
	
	@Override
	protected EventTimelineListFragment getNewTlFragment() {
		// Index 0 selects the new-arrivals list, and getPopularTlFragment passes 1 with the same
		// category and tag sequence.
		return EventTimelineListFragment.newInstance(0, mEventKbn, mTagseq);
	}
	
	@Override
	protected int getPopularTabNameId() {
		return R.string.popular;
	}
	
	@Override
	protected EventTimelineListFragment getPopularTlFragment() {
		return EventTimelineListFragment.newInstance(1, mEventKbn, mTagseq);
	}
	
	@Override
	protected int getUserTabNameId() {
		return R.string.event_join_user;
	}
	
	@Override
	protected ItemListFragment getUserListFragment() {
		// The user tab lists participants filtered by the same category and tag sequence as the
		// timelines.
		return EventJoinUserListFragment.newInstance(mEventKbn, mTagseq);
	}
	
}
