/*
 * Event host screen for official accounts. open() passes an optional title and an official
 * category value. onCreate stores that value before the base class is created, and the three tab
 * factories use it to build a new-arrivals timeline, a popular timeline and an official-user list.
 */
package jp.co.dradanor.Snapeee.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.list.EventTimelineListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.OfficialUserListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.UserListFragment;
import jp.co.dradanor.Snapeee.utility.Utils;

public class OfficialUserEventActivity extends AbstractEventHostActivity {

	private static final String SAVE_OFFICIALKBN = "save_officialKbn";
	
	private int mOfficialKbn;
	
	/**
	 * Delegates with a null title, so no title extra is put.
	 */
	public static void open(Context context, int officialKbn) {
		open(context, null, officialKbn);
	}
	
	public static void open(Context context, String title, int officialKbn) {
		
		Intent intent = new Intent(context, OfficialUserEventActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The title extra is added only when it is non-empty.
		if (Utils.isNotEmpty(title)) intent.putExtra("save_title", title);
		intent.putExtra(SAVE_OFFICIALKBN, officialKbn);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate, so the value is already set if the base class calls the tab
		// getters while it is being created. A missing extra gives 0.
		mOfficialKbn = getIntent().getIntExtra(SAVE_OFFICIALKBN, 0);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getNewTabNameId() {
		return R.string.new_arrivals;
	}
	
	@Override
	protected EventTimelineListFragment getNewTlFragment() {
		// The first argument picks the list: 0 here for new arrivals, 1 in getPopularTlFragment.
		return EventTimelineListFragment.newInstance(0, mOfficialKbn);
	}
	
	@Override
	protected int getPopularTabNameId() {
		return R.string.popular;
	}
	
	@Override
	protected EventTimelineListFragment getPopularTlFragment() {
		return EventTimelineListFragment.newInstance(1, mOfficialKbn);
	}
	
	@Override
	protected int getUserTabNameId() {
		return R.string.official_account;
	}
	
	@Override
	protected UserListFragment getUserListFragment() {
		return OfficialUserListFragment.newInstance(mOfficialKbn);
	}
	
}
