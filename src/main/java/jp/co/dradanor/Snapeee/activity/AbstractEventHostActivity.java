/*
 * Base for a screen with three swipeable tabs, whose tab names and fragments are supplied by
 * subclasses. onCreate sets the title, builds the fragments, and then wires a TabHost, a ViewPager
 * and a scroll indicator together through TabsAdapter. Selecting a tab moves the pager, swiping
 * the pager selects the tab, and tab clicks go through the same TabHost path. In each case
 * onTabChanged recolours the tab labels and moves the indicator. Tab order, tag text and pager
 * position all use the TAB_ constants, so they must stay aligned. The home button returns to
 * HostActivity.
 */
package jp.co.dradanor.Snapeee.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.list.EventTimelineListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.ItemListFragment;
import jp.co.dradanor.Snapeee.utility.Utils;
import jp.co.dradanor.Snapeee.view.ScrollViewPagerIndicator;

/**
 * 専門チャンネル用マスターアクティビティ。
 *
 */
public abstract class AbstractEventHostActivity extends AppActivity {
	//SAVE
	/**id*/
	protected final static String SAVE_TITLE = "save_title";

	/**NEWタブ***/
	public static final int TAB_NEW = 0;
	/**POPULARタブ***/
	public static final int TAB_POPLAR = 1;
	/**USERタブ***/
	public static final int TAB_USER = 2;
	/**TAB_COUNT***/
	public static final int TAB_COUNT = 3;
	/**new_tab_name_id***/
	protected abstract int getNewTabNameId();

	/**popular_tab_name_id***/
	protected abstract int getPopularTabNameId();

	/**use_tab_name_id***/
	protected abstract int getUserTabNameId();

	/**
	 * Each of these is called once per onCreate through createFragment; the returned objects are
	 * exactly what getItem hands to the pager.
	 */
	protected abstract EventTimelineListFragment getNewTlFragment();

	protected abstract EventTimelineListFragment getPopularTlFragment();

	protected abstract ItemListFragment getUserListFragment();
	//UI関連
	private TabHost mTabHost;
	private ViewPager mViewPager;
	private ScrollViewPagerIndicator mViewPagerIndicator;
	//OBJECT FOR OTHER
	private EventTimelineListFragment newTlFragment;
	private EventTimelineListFragment poplarTlFragment;
	private Fragment userListFragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//LAYOUT
		setContentView(R.layout.event_tabs);
		//ACTIONBAR
		String title = null;
		// With no non-empty title extra under SAVE_TITLE, the action bar shows the logo instead.
		if(getIntent() != null)title = getIntent().getStringExtra(SAVE_TITLE);
		if(Utils.isNotEmpty(title))getSupportActionBar().setTitle(title);
		else getSupportActionBar().setLogo();
		getSupportActionBar().showBackArrow(true);
		// Turning this off makes AppActivity.addFragment and removeFragment do nothing, so this
		// screen's fragments cannot take over the action bar menu.
		mAllowChangeMenuFromFragment = false;
		getSupportActionBar().setDefaultMenu();
		// Must run before the adapter is attached, because getItem returns these fields.
		createFragment();
		//TABHOST
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		// A TabHost found by id needs setup() before any addTab call.
		mTabHost.setup();

		  mViewPager = (ViewPager)findViewById(R.id.pager);
		  TabsAdapter tabAdapter = new TabsAdapter(this, getSupportFragmentManager(),
				  mTabHost, mViewPager);
          mViewPager.setAdapter(tabAdapter);
          // Tags become "0", "1" and "2" in TAB_ constant order, so tab index, tag and pager
          // position always match.
          tabAdapter.addTab(setIndicator(TAB_NEW,getNewTabNameId()));
          tabAdapter.addTab(setIndicator(TAB_POPLAR,getPopularTabNameId()));
          tabAdapter.addTab(setIndicator(TAB_USER,getUserTabNameId()));
          // Must follow the addTab calls, because it fetches tab views by index 0 to TAB_COUNT-1.
          tabAdapter.setOnclickListener();
          mViewPagerIndicator = (ScrollViewPagerIndicator)findViewById(R.id.indicator);
          mViewPagerIndicator.setCount(AbstractEventHostActivity.TAB_COUNT);
          // Called by hand so that on first display tab 0's label gets the selected colour and the
          // pager and indicator sit on position 0.
          tabAdapter.onTabChanged(String.valueOf(TAB_NEW));
	}

	/***
	 * OBJECT再生インスタンス
	 */
	private void createFragment(){
		newTlFragment = getNewTlFragment();
		poplarTlFragment = getPopularTlFragment();
		userListFragment = getUserListFragment();
	}

	/**
	 * The tag is the index as text; onTabChanged parses it back with Integer.valueOf, so tags must
	 * stay numeric.
	 */
	private TabHost.TabSpec setIndicator(int index,int resId){
		View tabIndicator = LayoutInflater.from(mTabHost.getContext()).inflate(R.layout.event_tab_widget_view, null);
		String tag = String.valueOf(index);
		TextView title = (TextView) tabIndicator.findViewById(R.id.tabText);
		title.setText(resId);
		return mTabHost.newTabSpec(tag).setIndicator(tabIndicator);
	}

	/**
	 * タブアダプタ
	 *
	 */
	  public class TabsAdapter extends FragmentPagerAdapter
	  implements View.OnClickListener,TabHost.OnTabChangeListener,
	  ViewPager.OnPageChangeListener {
		    private final Context context;
		    private final TabHost tabHost;
		    private final ViewPager viewPager;
		/**
		 * コンストラクタ
		 * @param context コンテキスト
		 * @param fm
		 * @param tabHost
		 * @param pager
		 */
		public TabsAdapter(Context context,FragmentManager fm,TabHost tabHost,ViewPager pager) {
			// Registers itself as the TabHost change listener and as the pager's adapter and page
			// listener, which is how the two stay in sync.
			super(fm);
		      this.context = context;
		      this.tabHost = tabHost;
		      this.tabHost.setOnTabChangedListener(this);
		      this.viewPager = pager;
		      this.viewPager.setAdapter(this);
		      this.viewPager.setOnPageChangeListener(this);
		}

		public void addTab(TabHost.TabSpec spec){
			// A TabHost tab needs content, so a zero-size placeholder view is used; the visible
			// content comes from the pager.
			spec.setContent(new DummyTabFactory(context));
			this.tabHost.addTab(spec);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Fixed at TAB_COUNT whatever the number of added tabs; getItem covers positions 0 to
			// 2.
			return TAB_COUNT;
		}
		class DummyTabFactory implements TabHost.TabContentFactory {
			  private final Context mContext;
			  public DummyTabFactory(Context context) {
				  mContext = context;
			  }
			  @Override
			  public View createTabContent(String tag) {
				  View view = new View(mContext);
			      view.setMinimumWidth(0);
			      view.setMinimumHeight(0);
			      return view;
			  }
		 }

		@Override
		public void onTabChanged(String tabId) {
			// The pager follows the TabHost's current index, while tabId (the tag) decides which
			// label is highlighted.
			int position = this.tabHost.getCurrentTab();
			this.viewPager.setCurrentItem(position);
				int index = 0;
				int tabID = Integer.valueOf(tabId);
				for (int i=0;i<TAB_COUNT;i++) {
					View tab = null;
					// 古いOSではタブの間に区切りビューが入るため子ビューの位置が2倍になる
					if (android.os.Build.VERSION.SDK_INT >= 14) index = i;
					else index = 2*i;
		        	// For example, on an old OS tab 2 is child 4.
		        	tab = mTabHost.getTabWidget().getChildAt(index);
		          if(tab != null){
		        	  final TextView title =	(TextView) tab.findViewById(R.id.tabText);
			        	// For instance, tabId "1" gives tab 1 the main_tab_underbar colour and
			        	// tabs 0 and 2 the main_tabtext colour.
			        	if(i == tabID )
			        		title.setTextColor(getResources().getColor(R.color.main_tab_underbar));
			        	else
			        		title.setTextColor(getResources().getColor(R.color.main_tabtext));
			        	if(mViewPagerIndicator != null)mViewPagerIndicator.setCurrentPosition(position);
		          }
			    }
		}

		@Override
		public Fragment getItem(int position) {
			// Positions outside 0 to 2 fall to default and return null.
			Fragment frag = null;
			switch (position) {
			case TAB_NEW:
				frag = newTlFragment;
				break;
			case TAB_POPLAR:
				frag = poplarTlFragment;
				break;
			case TAB_USER:
				frag = userListFragment;
				break;
			default:
				break;
			}
			return frag;
		}

		 @Override
		 public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
			 // Scroll events are passed to the indicator only on API levels above 11.
			 if(android.os.Build.VERSION.SDK_INT  > 11)
			 mViewPagerIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
		 }

			@Override
			public void onPageSelected(int position) {
				// A swipe selects the matching tab; when the tab actually changes this fires
				// onTabChanged, which recolours the labels.
				mTabHost.setCurrentTab(position);
				if(android.os.Build.VERSION.SDK_INT  > 11)mViewPagerIndicator.onPageSelected(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				 if(android.os.Build.VERSION.SDK_INT  > 11)mViewPagerIndicator.onPageScrollStateChanged(state);
			}

			public void setOnclickListener(){
				for(int i = 0;i < TAB_COUNT; i++){
					View view = this.tabHost.getTabWidget().getChildTabViewAt(i);
					// The index stored as the tag is read back in onClick as an Integer.
					view.setTag(i);
					view.setOnClickListener(this);
				}
			}
			@Override
			public void onClick(View v) {
				int tabid= (Integer) v.getTag();
				int currentId=this.tabHost.getCurrentTab();
			    // Only a different tab is selected, so a click on the current tab triggers no
			    // tab-change work.
			    if (currentId !=tabid ) {
			    	this.tabHost.setCurrentTab(tabid);
			    }
			}

	  }

	  @Override
	  public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    if (mTabHost != null) {
	    	// The current tag ("0" to "2") is stored under the key "tab".
	    	outState.putString("tab", mTabHost.getCurrentTabTag());
	    }
	  }

		@Override
		protected void onDestroy() {
			// タブ関連オブジェクトを削除
			try {
				if (mTabHost != null) {
			        mTabHost.clearAllTabs();
			        mTabHost = null;
				}

				if (mViewPager != null) {
					mViewPager.setAdapter(null);
					mViewPager = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Releasing the fragment fields after the pager's adapter is cleared drops this
			// activity's references to them.
			newTlFragment = null;
			poplarTlFragment = null;
			userListFragment = null;
			super.onDestroy();
		}
		@Override
		public void onClickHome() {
			Intent intent = new Intent(getApplicationContext(), HostActivity.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing HostActivity, finishing the activities
			// above it instead of starting a new copy. This replaces AppActivity's default of
			// forwarding home clicks to the top fragment.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}

}
