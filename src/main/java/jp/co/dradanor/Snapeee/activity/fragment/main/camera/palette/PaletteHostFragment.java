/*
 * Hosts the palette as a five-tab TabHost whose tabs are icons only, while the real content is a
 * fragment swapped into the tab content area on each tab change. onCreateView builds all five
 * fragments before adding tabs, restores the scroll position only for the tab shown last time, and
 * opens the saved tab only when the stamp history has records. onTabChanged repaints the tab icons
 * and the header, swaps the fragment and records the tag in prevTagId. onDestroyView uses
 * prevTagId to free bitmaps, save the last tab to preferences and remember the list scroll
 * position for the next view.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera.palette;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.PaletteEditHostActivity;
import jp.co.dradanor.Snapeee.activity.fragment.list.PaletteEditListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.main.camera.SnapArrangeFragment;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.UserCreateFlowFragment;
import jp.co.dradanor.Snapeee.db.DBException;
import jp.co.dradanor.Snapeee.db.StampHistoryDB;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Tool;

/**
 * パレットViewのベース Tabのレイアウトと各Fragmentをセットする
 * ボタンタッチイベント通知もここ
 */
public class PaletteHostFragment extends Fragment implements TabHost.OnTabChangeListener{

	/**
	 * Keyed by the tab constants 0 to 4. It is rebuilt in createFragment and nulled in
	 * onDestroyView, so it exists only while the view does.
	 */
	private HashMap<Integer, Fragment> fragments;
	private TabHost tabHost;

    /**
     * These drawable, string and color arrays are indexed by the tab constants below, so each must
     * keep the order history, stamp, brush, frame, word.
     */
    private int[] tabBgOnIds = new int[]{
    		R.drawable.palette_tab_history_on,
    		R.drawable.palette_tab_stamp_on,
    		R.drawable.palette_tab_brush_on,
    		R.drawable.palette_tab_frame_on,
   		R.drawable.palette_tab_text_on
    };

    private int[] tabIconOnIds = new int[]{
    		R.drawable.palette_icon_history_on,
    		R.drawable.palette_icon_stamp_on,
    		R.drawable.palette_icon_brush_on,
    		R.drawable.palette_icon_frame_on,
    		R.drawable.palette_icon_text_on
    };

    private int[] tabIconOffIds = new int[]{
    		R.drawable.palette_icon_history_off,
    		R.drawable.palette_icon_stamp_off,
    		R.drawable.palette_icon_brush_off,
    		R.drawable.palette_icon_frame_off,
    		R.drawable.palette_icon_text_off
    };

    private int[] tabIconCloseIds = new int[]{
    		R.drawable.palette_icon_down_history,
    		R.drawable.palette_icon_down_stamp,
    		R.drawable.palette_icon_down_brush,
    		R.drawable.palette_icon_down_frame,
    		R.drawable.palette_icon_down_text
    };

    private int[] tabTitleIds = new int[]{
    		R.string.palette_title_history,
    		R.string.palette_title_stamp,
    		R.string.palette_title_brush,
    		R.string.palette_title_frame,
    		R.string.palette_title_text
    };

    private int[] tabTitleColorIds = new int[]{
    		R.color.palette_header_title_history,
    		R.color.palette_header_title_stamp,
    		R.color.palette_header_title_brush,
    		R.color.palette_header_title_frame,
    		R.color.palette_header_title_word
    };

	/**
	 * The tab constants double as tab tags (as strings), map keys and array indexes; TAB_COUNT
	 * bounds the icon loop in onTabChanged.
	 */
	public static final int TAB_COUNT = 5;
	public static final int HISTORY = 0;
	public static final int STAMP = 1;
	public static final int BRUSH = 2;
	public static final int FRAME = 3;
	public static final int WORD = 4;


	//タイトル
	private TextView mTitle;

	//クローズアイコン
	private ImageView mCloseIcon;

	private SnapArrangeFragment mArrangeFragment = null;
	/**
	 * Tag of the tab on screen, as a string. It starts at the stamp tab and is parsed back to an
	 * int wherever it is used as a key or saved.
	 */
	private String prevTagId = "1";

	 /**
	  * Leaves mArrangeFragment null, in which case the close button does nothing.
	  */
	 public PaletteHostFragment() {

	 }

	public PaletteHostFragment(SnapArrangeFragment fragment) {
		mArrangeFragment  = fragment;
	}

	private static final String PRE_PALETTE_LASTSHOWID = "pre_palette_lastShowId";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		//会員登録初日のみ [パレットを開いた]イベントを送信
    	if(UserCreateFlowFragment.isAccountCreatedDay(getContext())){
        	// Sent on each creation of this fragment, but only on the day the account was created.
        	GoogleAnalyticsUtil.sendEvent("会員登録初日の行動", "パレットを開いた", "", 0);
    	}


	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.palette_host, container, false);

		//テキスト
		mTitle = (TextView)rootView.findViewById(R.palette.title);
		//クローズアイコン
		mCloseIcon = (ImageView)rootView.findViewById(R.palette.closeIcon);


		//前回表示していたタブを読みこみ
		int lastShowId = PreferenceUtil.readInt(getContext(), PRE_PALETTE_LASTSHOWID);


		//タブアクティビティ
		createFragment(lastShowId);


		//パレット編集ボタン
		TextView paletteEditBtn = (TextView)rootView.findViewById(R.palette.paletteEditBtn);
		paletteEditBtn.setOnClickListener(onClickPaletteEditBtn);

		//閉じるボタン
		RelativeLayout closeBtn = (RelativeLayout)rootView.findViewById(R.palette.close);
		closeBtn.setOnClickListener(onClickCloseBtn);


		// インスタンス化
	    tabHost = (TabHost)rootView.findViewById(android.R.id.tabhost);

		//setup
		tabHost.setup();
		// The listener is set before the tabs are added. TabHost selects the first tab as it is
		// added, so onTabChanged already runs for tag 0 here and needs the fragments map built
		// above.
		tabHost.setOnTabChangedListener(this);

		//各TAB
		addTab(setIndicator(HISTORY, R.drawable.palette_icon_history_on));
		addTab(setIndicator(STAMP, R.drawable.palette_icon_stamp_off));
		addTab(setIndicator(BRUSH, R.drawable.palette_icon_brush_off));
		addTab(setIndicator(FRAME, R.drawable.palette_icon_frame_off));
		addTab(setIndicator(WORD, R.drawable.palette_icon_text_off));

		// With no history records the stamp tab opens whatever was saved. Example: a saved value
		// of 3 opens the frame tab when history exists and the stamp tab when it is empty.
		if(!hasHistory()){
			tabHost.setCurrentTabByTag(String.valueOf(STAMP));
		}else{
			tabHost.setCurrentTabByTag(String.valueOf(lastShowId));
		}

		return rootView;
	}

	/**
	 * 各パレットFragmentを作成
	 */
	private void createFragment(int lastShowId) {
		fragments = new HashMap<Integer, Fragment>();

		// Only the fragment for the last shown tab gets the remembered first visible row and its
		// top offset; the others start at row 0, offset 0. A saved word tab, or any other value,
		// takes the default branch where every list starts at the top.
		switch(lastShowId){
			case HISTORY:
				fragments.put(HISTORY, PaletteListFragment.newInstance(HISTORY, mPrevPosition, mPrevPositionY));
				fragments.put(STAMP, PaletteListFragment.newInstance(STAMP, 0, 0));
				fragments.put(BRUSH, PaletteListFragment.newInstance(BRUSH, 0, 0));
				fragments.put(FRAME, PaletteListFragment.newInstance(FRAME, 0, 0));
				break;

			case STAMP:
				fragments.put(HISTORY, PaletteListFragment.newInstance(HISTORY, 0 , 0));
				fragments.put(STAMP, PaletteListFragment.newInstance(STAMP, mPrevPosition, mPrevPositionY));
				fragments.put(BRUSH, PaletteListFragment.newInstance(BRUSH, 0, 0));
				fragments.put(FRAME, PaletteListFragment.newInstance(FRAME, 0, 0));
				break;

			case BRUSH:
				fragments.put(HISTORY, PaletteListFragment.newInstance(HISTORY, 0 , 0));
				fragments.put(STAMP, PaletteListFragment.newInstance(STAMP, 0, 0));
				fragments.put(BRUSH, PaletteListFragment.newInstance(BRUSH, mPrevPosition, mPrevPositionY));
				fragments.put(FRAME, PaletteListFragment.newInstance(FRAME, 0, 0));
				break;

			case FRAME:
				fragments.put(HISTORY, PaletteListFragment.newInstance(HISTORY, 0 , 0));
				fragments.put(STAMP, PaletteListFragment.newInstance(STAMP, 0, 0));
				fragments.put(BRUSH, PaletteListFragment.newInstance(BRUSH, 0, 0));
				fragments.put(FRAME, PaletteListFragment.newInstance(FRAME, mPrevPosition, mPrevPositionY));
				break;

			default:
				fragments.put(HISTORY, PaletteListFragment.newInstance(HISTORY, 0 , 0));
				fragments.put(STAMP, PaletteListFragment.newInstance(STAMP, 0, 0));
				fragments.put(BRUSH, PaletteListFragment.newInstance(BRUSH, 0, 0));
				fragments.put(FRAME, PaletteListFragment.newInstance(FRAME, 0, 0));
				break;
		}

		// The word tab gets a new PaletteWordstampFragment outside the switch, so the map always
		// holds all five keys.
		fragments.put(WORD, new PaletteWordstampFragment());
	}


	/**
	 * TabSpecを作成する
	 * @param tag	タブのタグ
	 * @param resId	表示画像のリソースID
	 * @return
	 */
	 private TabHost.TabSpec setIndicator(int tag, int resId) {

		 // Every tab starts with the off background and the off icon for its index, and
		 // onTabChanged switches the selected one to its on images.
		 Context context = getActivity().getApplicationContext();
	    	ImageView tabView = new ImageView(context);
	    	tabView.setBackgroundResource(R.drawable.palette_tab_bg_off);
	    	tabView.setImageResource(tabIconOffIds[tag]);

	        int padding = Tool.dp2px(context, 10);
	    	tabView.setPadding(padding, padding, padding, padding);

		// インスタンス化
		TabHost.TabSpec tabSpec = tabHost.newTabSpec(String.valueOf(tag)).setIndicator(tabView);

		return tabSpec;
	}

	/**
	 * タブを追加する
	 * @param tabSpec 追加するTabSpec
	 */
	public void addTab(TabHost.TabSpec tabSpec){


		// TabContentFactoryの作成
		tabSpec.setContent(new DummyTabFactory(getActivity().getApplicationContext()));
		// タブを追加する
		tabHost.addTab(tabSpec);
	}

	/**
	* タブ切り替えイベントを通知する。
	*/
	@Override
	public void onTabChanged(String tag) {

		Context context = getActivity().getApplicationContext();
        int padding = Tool.dp2px(context, 10);
		// Walks all five tab slots. While tabs are still being added some slots do not exist yet,
		// hence the null check.
		for(int i = 0; i < TAB_COUNT; i++){

			ImageView tabIcon = (ImageView)tabHost.getTabWidget().getChildAt(i);

			if(tabIcon != null){
				// Tags are the tab constants as strings, so the tag parses straight to the index
				// of the selected tab.
				if(i == Integer.parseInt(tag)){
					//選択中タブの背景
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					  	// Below Honeycomb the icons keep their initial off images; the header
					  	// still follows the selection.
					  	tabIcon.setBackgroundResource(tabBgOnIds[i]);
					  	tabIcon.setImageResource(tabIconOnIds[i]);
					}

					//タイトル
					if(mTitle != null){
						// The header title, its color and the close icon follow the selected tab;
						// mCloseIcon is assumed set whenever mTitle is, since both come from
						// onCreateView.
						mTitle.setText(tabTitleIds[i]);
						mTitle.setTextColor(getResources().getColor(tabTitleColorIds[i]));
						mCloseIcon.setImageResource(tabIconCloseIds[i]);
					}

				}else{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
					  	tabIcon.setBackgroundResource(R.drawable.palette_tab_bg_off);
					  	tabIcon.setImageResource(tabIconOffIds[i]);
					}
				}

  			  	// Applied after the background change, because setting a background drawable can
  			  	// replace the view's padding.
  			  	tabIcon.setPadding(padding, padding, padding, padding);
			}
		}

		//各タブに切り替え
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Each change replaces whatever fragment sits in the tab content container with the one
		// mapped to the tag.
		ft.replace(android.R.id.tabcontent, fragments.get(Integer.parseInt(tag)));
		ft.commit();


		// Read later by reset and onDestroyView to find the fragment on screen.
		prevTagId = tag;
	}


	/**
	 * [パレット編集]ボタンタッチ時
	 */
	private View.OnClickListener onClickPaletteEditBtn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			//スタンプ編集
			PaletteEditHostActivity.open(getActivity().getApplicationContext(), PaletteEditListFragment.newInstance());

		}
	};

	/**
	 * [パレットを閉じる]ボタンタッチ時
	 */
	private View.OnClickListener onClickCloseBtn = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			//パレットを閉じる
			if( mArrangeFragment != null ){
				// Closing is delegated to the arrange fragment given in the constructor.
				mArrangeFragment.closePalette();
			}
		}
	};


	/**
	 * リソース解放処理
	 */
	public void reset(){

		//ビットマップ
		if(!prevTagId.equals(String.valueOf(WORD))){
			((PaletteListFragment) fragments.get(Integer.parseInt(prevTagId))).recycleBitmap();
		}
	}


	/**
	 * 前回表示位置
	 */
	private int mPrevPosition = 0;
	/**
	 * mPrevPosition and mPrevPositionY live only in this instance: onDestroyView writes them, and
	 * createFragment reads them the next time this same fragment builds its view.
	 */
	private int mPrevPositionY = 0;

	@Override
	public void onDestroyView() {

		//リソース解放
		reset();

		//前回表示していたタブを保存
		PreferenceUtil.write(getContext(), PRE_PALETTE_LASTSHOWID, Integer.parseInt(prevTagId));

		//戻る時の位置を保存
		if(!prevTagId.equals(String.valueOf(WORD))){
			// The word tab has no list, so scroll state is captured only for list tabs; on the
			// word tab the earlier values are kept.
			PaletteListFragment f = (PaletteListFragment) fragments.get(Integer.parseInt(prevTagId));
			// Example: if row 12 is the first visible row and its top edge sits 30 px above the
			// list, the next view restores position 12 with offset -30.
			mPrevPosition = f.getListView().getFirstVisiblePosition();
			// An empty list has no child 0, in which case the previous Y offset is kept.
			if(f.getListView().getChildAt(0) != null){
				mPrevPositionY = f.getListView().getChildAt(0).getTop();
			}
		}

		//clear
		if( tabHost != null ){
			tabHost.clearAllTabs();
			tabHost = null;
		}

		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// The keys are exactly 0 to 4, so iterating indexes up to size removes every fragment.
		for( int i = 0; i < fragments.size(); i++){
			ft.remove(fragments.get(i));
		}
		// Allowing state loss lets this commit go through even if it runs after the host's state
		// has been saved during teardown.
		ft.commitAllowingStateLoss();
		// Once the map is nulled, reset and onTabChanged must not run again until onCreateView
		// rebuilds it.
		fragments.clear();
		fragments = null;

		super.onDestroyView();
	};

	@Override
	public void onDestroy() {
		mArrangeFragment = null;
		super.onDestroy();
	}

	/**
	 * タブにセットするダミーファクトリークラス
	 */
	class DummyTabFactory implements TabHost.TabContentFactory{
		private final Context mContext;

		/**
		*	コンストラクタ
		*/
		public DummyTabFactory(Context context) {
			mContext = context;
		}

		/**
		 * コンテンツを作成する。
		 */
		@Override
		public View createTabContent(String tag) {
			// TabHost needs some content for each tab. An empty view with zero minimum size fills
			// that slot, while the palette itself comes from the fragment placed in the tab
			// content container.
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
  	}


	/**
	 * @return Context
	 */
	private Context getContext(){
		// Requires the fragment to be attached, since getActivity is dereferenced.
		return getActivity().getApplicationContext();
	}

	/**
	 * 履歴の有無
	 */
	private boolean hasHistory() {

		// Stays false if opening or reading the database throws, so a failure opens the stamp tab.
		boolean result = false;
		List<StampHistoryDB.Record> dataList;
		StampHistoryDB manager = StampHistoryDB.newInstance();
		try {

			manager.open(getContext());

			// Loads every record only to test for at least one.
			dataList = manager.getData();//全件取得
			if (dataList != null &&  dataList.size() > 0) result = true;

		} catch (DBException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// In finally, so the database is closed after a read error as well.
			manager.close();
		}

		return result;
	}
}
