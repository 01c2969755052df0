/*
 * Builds the "palette edit (single)" list for one item pack so the user can switch each item
 * between shown and hidden. The pack comes either from drawables bundled in the app, picked by a
 * numeric pack sequence, or from a folder on the SD card. onCreate reads the fragment arguments
 * and calls setItem, whose background task walks and sorts the SD folder when needed. On the
 * result thread, setData builds a title row followed by item rows and passes them to setView. The
 * inner adapter draws those rows; its button flips each item's show/hide state and saves it to the
 * database or to the SD file.
 */
package jp.co.dradanor.Snapeee.activity.fragment.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.AppActivity;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.ItemGroupDetail;
import jp.co.dradanor.Snapeee.bean.prototype.BeanManage;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.db.DBException;
import jp.co.dradanor.Snapeee.db.PreinItemManager;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.PaletteUtil;
import jp.co.dradanor.Snapeee.utility.ProgressAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * パレット編集＞単体の画面
 */

public class PaletteEditSingleListFragment extends ItemListFragment {
	/**
	 * These four fields belong to each instance and are read from the fragment arguments in
	 * onCreate. Each overload sets only its own source field and leaves the other at its default.
	 */
	private boolean mIsPreInItem;
	private String mFileNm;
	private String mTitleNm;
	private int mDefaultSeq;
	/**
	 * These four lists are appended to only by setSdCardItem during the background task, and
	 * setData reads them on the result thread.
	 */
	private ArrayList<String> itemFilePaths = new ArrayList<String>();
	private ArrayList<String> brushFilePaths = new ArrayList<String>();
	private ArrayList<String> frameFilePaths = new ArrayList<String>();
	private ArrayList<String> fukidashiFilePaths = new ArrayList<String>();

	@Override
	protected String getScreenName() {
		return "パレット編集画面（単体）";
	}
	
	/**
	 * Variant for bundled items: defalseq selects the drawable name prefix in getDefaultItem, and
	 * fileNm is never put in the arguments.
	 */
	public static PaletteEditSingleListFragment newInstance(int defalseq, String title) {
		PaletteEditSingleListFragment singleFragment = new PaletteEditSingleListFragment();
		Bundle args = new Bundle();
		args.putInt("defaultSeq", defalseq);
		args.putBoolean("isPreInItem", true);
		args.putString("titleNm", title);
		singleFragment.setArguments(args);
		return singleFragment;
	}
	
	/**
	 * Variant for an SD pack: itembkNm later goes to PaletteUtil.getSDItemFolder, and because
	 * defaultSeq is absent, getInt reads it as 0.
	 */
	public static PaletteEditSingleListFragment newInstance(String itembkNm,String title) {
		PaletteEditSingleListFragment singleFragment = new PaletteEditSingleListFragment();
		Bundle args = new Bundle();
		args.putString("fileNm", itembkNm);
		args.putBoolean("isPreInItem", false);
		args.putString("titleNm", title);
		singleFragment.setArguments(args);
		return singleFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if(args != null){
			mIsPreInItem = args.getBoolean("isPreInItem");
			mFileNm = args.getString("fileNm");
			mTitleNm = args.getString("titleNm");
			mDefaultSeq = args.getInt("defaultSeq");
		}
		// The list is filled locally by setItem instead of through executeApi, which is empty in
		// this class.
		mApiParams = new Params();
		showFooter = false;
		isCallSnapeeeServer = false;		
		// This runs from onCreate, so getActivity() must already be an AppActivity for the
		// ProgressAsyncTask cast in setItem to succeed.
		setItem(mFileNm, mIsPreInItem, mDefaultSeq);
	}

	/**
	 * アイテムData取得
	 * @param fileNm
	 * @param isPrein
	 * @param defaltItemseq
	 */
	private void setItem(final String fileNm, final boolean isPrein, final int defaltItemseq) {
		new ProgressAsyncTask<Boolean>((AppActivity)getActivity()){			
			@Override
			protected Boolean doInBackgroundTask() {
				// SDカード上のアイテムの場合
				if(!isPrein){
					// ディレクトリの取得
					File itemFoldar = PaletteUtil.getSDItemFolder(fileNm);				
					// 各パスにリストにセット
					try{
						setSdCardItem(itemFoldar);
						// idソートもする
						Collections.sort(itemFilePaths,new ItemFilePathComparator(ItemFilePathComparator.ASC));
						Collections.sort(brushFilePaths,new ItemFilePathComparator(ItemFilePathComparator.ASC));
						Collections.sort(frameFilePaths,new ItemFilePathComparator(ItemFilePathComparator.ASC));
						Collections.sort(fukidashiFilePaths,new ItemFilePathComparator(ItemFilePathComparator.ASC));
					}catch(Exception e){
						e.printStackTrace();
						return false;
					}	
				}
				return true;
			}
			
			@Override
			protected void onCancelTaskResult(Boolean result) {
			}
			
			@Override
			protected void onTaskResult(Boolean result) {
				
				if(result == false)	{
					AppToast.error(getContext()).show();
				}else{
					// データセット更新
					setData(isPrein);
				}
			}
			
		}.run();	
	}
	
	private void setData(boolean isPrein)
	{
		List<ItemGroupDetail> allData = new ArrayList<ItemGroupDetail>();
		// デフォルトアイテムの場合
		if(isPrein)
		{
			// IDs arrive in the declaration order of the R.drawable fields that getDefaultItem
			// filters.
			List<Integer> idList = getDefaultItem(mDefaultSeq);
			ItemGroupDetail title = new ItemGroupDetail();
			title.setTitleRow(true);
			title.setName(mTitleNm);
			allData.add(title);
			PreinItemManager manager = PreinItemManager.newInstance();
			try
			{
				// OPEN
				manager.open(getContext().getApplicationContext());
				// データセット
				for(int itemId : idList)
				{
					ItemGroupDetail data = new ItemGroupDetail();
					data.setTitleRow(false);
					data.setPreItem(true);
					data.setPreinseq(mDefaultSeq);
					data.setItemIconResource(itemId);
					//非表示の場合
					if(manager.isExist(itemId))
					{
						data.setShowBtnKbn(1);							
					}
					// 表示の場合
					else
					{
						data.setShowBtnKbn(0);							
					}
					allData.add(data);
				}
				
			}catch(DBException de)
			{
				de.printStackTrace();
			} catch (RuntimeException re)
			{
				re.printStackTrace();
			}finally
			{
				manager.close();
			}
		}else{
			
			// タイトル
			ItemGroupDetail title = new ItemGroupDetail();
			title.setTitleRow(true);
			title.setName(mTitleNm);
			allData.add(title);
			// 各データセット
			// ITEMアイテムデータセット
			for(String imgPath:itemFilePaths)
			{
				ItemGroupDetail item = new ItemGroupDetail();
				item.setTitleRow(false);
				item.setPreItem(false);
				// The hidden flag comes from the path's suffix (see checkState), not from any
				// stored state.
				int showKbn = checkState(imgPath);
				item.setShowBtnKbn(showKbn);
				item.setItemImageUrl(imgPath);
				allData.add(item);	
			}
			// ブラシアイテム
			for(String imgPath:brushFilePaths)
			{
				ItemGroupDetail item = new ItemGroupDetail();
				item.setTitleRow(false);
				item.setPreItem(false);
				int showKbn = checkState(imgPath);
				item.setShowBtnKbn(showKbn);
				item.setItemImageUrl(imgPath);
				allData.add(item);	
			}
			// フレーム
			for(String imgPath:frameFilePaths)
			{
				ItemGroupDetail item = new ItemGroupDetail();
				item.setTitleRow(false);
				item.setPreItem(false);
				int showKbn = checkState(imgPath);
				item.setShowBtnKbn(showKbn);
				item.setItemImageUrl(imgPath);
				allData.add(item);	
			}
			// 吹き出し
			for(String imgPath:fukidashiFilePaths)
			{
				ItemGroupDetail item = new ItemGroupDetail();
				item.setTitleRow(false);
				item.setPreItem(false);
				int showKbn = checkState(imgPath);
				item.setShowBtnKbn(showKbn);
				item.setItemImageUrl(imgPath);
				allData.add(item);	
			}
		}
		// view
		setView(allData);
	}
	
	@Override
	protected ArrayAdapter<BeanManage> getAdapter() {
		// Every row, title or item, goes through this one adapter.
		return new PaletteEditSingleListAdapter(getContext());
	}

	/**
	 * Left empty because this screen never calls the server.
	 */
	@Override
	protected void executeApi(Api.ServerReturn listener) {
	}

	@Override
	protected DataList<?> json2Bean(JSONObject jobj) throws JSONException {
		// Returns null because no JSON response is ever parsed here.
		return null;
	}
	
	/**
	 * SDcard上のアイテムを取得して各パス用のリストにセットする
	 * @param itemFile　読み込んでいるitemFile
	 * @return 処理結果
	 * @throws Exception
	 */
	private boolean setSdCardItem(File itemFile) throws Exception{
		// A directory is recursed into first and then classified by its own name below, so a
		// folder named with an item prefix is listed as well; if list() returns null, the length
		// access throws and setItem reports an error.
		if(itemFile.isDirectory()){
			String[] childDirs =itemFile.list();
			// Children are walked from the last entry to the first. An entry named "1_item" is
			// skipped, and the remaining entries are still scanned.
			for(int i= (childDirs.length) -1;i>= 0;i--){
				if(childDirs[i].equals("1_item")) continue;
				boolean err = setSdCardItem(new File(itemFile,childDirs[i]));
				if(!err) return false;
			}
		}
		
		// getPath keeps the parent folders in the stored path, which is why sorting and checkState
		// work on the full path.
		String itemFilePath = itemFile.getPath();
		if(itemFile.getName().startsWith("item_")){
			itemFilePaths.add(itemFilePath);
		}else if(itemFile.getName().startsWith("fukidashi_")){
			fukidashiFilePaths.add(itemFilePath);
		}else if(itemFile.getName().startsWith("brush_")){
			brushFilePaths.add(itemFilePath);
		}else if(itemFile.getName().startsWith("frame_")
				|| itemFile.getName().startsWith("hframe_")
				|| itemFile.getName().startsWith("vframe_")){
			frameFilePaths.add(itemFilePath);
		}
		return true;
	}
	
	
	/**
	 * Returns 1 (hidden) only for a path ending in "_Hide", and 0 for any other path.
	 */
	private int checkState(String fileNm){
		if(fileNm.endsWith("_Hide")){
			return 1;
		}else return 0;
	}
	
	/**
	 * Uses reflection over R.drawable to collect the "_thumb" drawables of one bundled pack; pack
	 * sequences 1 to 4 each map to a name prefix.
	 */
	private List<Integer> getDefaultItem(int defaltItemseq)
	{
		List<Integer> idList = new ArrayList<Integer>();
		
		// 全フィールドを取得
		Field[] fields=R.drawable.class.getDeclaredFields();
		Context cxt = getContext();
		// 各アイテム取得
		String defaultPackNameStartStr = "";
		if(defaltItemseq == 1){
			defaultPackNameStartStr = "addict_";
		}else if(defaltItemseq == 2){
			defaultPackNameStartStr = "girlygirl_";
		}else if(defaltItemseq == 3){
			defaultPackNameStartStr = "fashionista_";
		}else if(defaltItemseq == 4){
			defaultPackNameStartStr = "joyful_";
		}
		
		
		for (Field field : fields){
			String itemName=field.getName();
			if(itemName.startsWith(defaultPackNameStartStr) && itemName.endsWith("_thumb"))
			{
				// The ID is looked up again by name at run time, so it is the packaged drawable ID
				// that the database and setImageResource use.
				int resourceId = cxt.getResources().getIdentifier(itemName, "drawable", cxt.getPackageName());
			    idList.add(resourceId);
			}
		}
		return idList;
	}
	
	/**
	 * Title rows and item rows share one layout; setData hides whichever half does not apply.
	 */
	private class PaletteEditSingleListAdapter extends ArrayAdapter<BeanManage> {
		
		public PaletteEditSingleListAdapter(Context context){
			super(context, R.layout.list_palette_single_edit);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ItemGroupDetail data = (ItemGroupDetail)getItem(position);
			
			ViewHolder holder;
			// A new row inflates the layout once and caches its views in a ViewHolder tag, so
			// recycled rows skip the findViewById calls.
			if(convertView == null) {
				convertView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_palette_single_edit, null);
				
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.palette_edit_single.title);
				holder.llData = (LinearLayout) convertView.findViewById(R.palette_edit_single.ll_data);
				holder.imgItemIcon = (ImageView) convertView.findViewById(R.palette_edit_single.itemImage);
				holder.submit = (TextView) convertView.findViewById(R.palette_edit_single.submit);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every visible part is rewritten for every row, because a recycled view may last have
			// shown a title row.
			setData(holder, data);
			
			// One shared listener serves all rows, and the bean in the button's tag tells it which
			// item was tapped.
			holder.submit.setOnClickListener(onClickBtn);
			holder.submit.setTag(data);
			return convertView;
		}
		
		/**
		 * ボタンクリックリスナー
		 */
		private View.OnClickListener onClickBtn = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bean and the button change at once, and the new state is then saved: bundled
				// items go to the database, SD items are renamed.
				ItemGroupDetail detail = (ItemGroupDetail)v.getTag();
				TextView txt = (TextView)v;
				int showKbn = detail.getShowBtnKbn();
				boolean isPreItem = detail.isPreItem();
				
				if(showKbn == 0){
					// データ
					detail.setShowBtnKbn(1);
					// ボタンレイアウト
					setBtnLayout(1,txt);
					
					if(isPreItem)
					{
						// データベース
						PreinItemManager manager = PreinItemManager.newInstance();
						try
						{
							manager.open(getContext());
							// Inserting the resource ID marks it hidden; the delete in the other
							// branch shows it again.
							manager.insert(detail.getItemIconResource());
							manager.close();
						}catch(DBException de)
						{
							de.printStackTrace();
						}
					}else
					{
						// ファイル名を変更する
						PaletteUtil.changeRenameSDcardItemDetail(detail.getItemImageUrl(), false);
					}
				}else{
					// データ
					detail.setShowBtnKbn(0);
					// ボタンレイアウト
					setBtnLayout(0,txt);
					if(isPreItem)
					{
						// データベース
						PreinItemManager manager = PreinItemManager.newInstance();
						try
						{
							manager.open(getContext());
							manager.delete(detail.getItemIconResource());
							manager.close();
						}catch(DBException de)
						{
							de.printStackTrace();
						}
					}else
					{
						// ファイル名を変更する
						PaletteUtil.changeRenameSDcardItemDetail(detail.getItemImageUrl(), true);
					}
				}
				
			}
		};
		
		/**
		 * データセット
		 * @param holder
		 * @param data
		 */
		private void setData(final ViewHolder holder,final ItemGroupDetail data) {
			// Called for every bind; it reads only the bean, so the bean's fields must be current
			// before the list is redrawn.
			boolean isTitle = data.isTitleRow();
			boolean isPreIem = data.isPreItem();
			int btnShowKbn = data.getShowBtnKbn();
			// タイトルの場合
			if(isTitle){
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(data.getName());			
				holder.llData.setVisibility(View.GONE);
			}else{				
				holder.title.setVisibility(View.GONE);
				holder.llData.setVisibility(View.VISIBLE);
				// 実データ
				if(isPreIem){
					holder.imgItemIcon.setImageResource(data.getItemIconResource());
				}else
				{
					// The file is decoded on the UI thread each time the row binds; if decodeFile
					// returns null, the image view ends up empty.
					Bitmap bmp=BitmapFactory.decodeFile(data.getItemImageUrl()); 
					holder.imgItemIcon.setImageBitmap(bmp);
				}
				// ボタン
				setBtnLayout(btnShowKbn,holder.submit);
				
			}
		}
		
		/**
		 * ボタンレイアウト
		 * @param showKbn
		 * @param txt
		 */
		private void setBtnLayout(int showKbn,TextView txt)
		{
			
			// Kbn 0 draws the "show" style and any other value draws the "hide" style, so the
			// button shows the current state.
			if(showKbn == 0){
				// ボタンレイアウト
				txt.setBackgroundResource(R.drawable.palette_edit_show);
				txt.setText(R.string.palette_show);
				txt.setGravity(Gravity.CENTER);
				txt.setTextColor(getContext().getResources().getColor(R.color.palette_show));
			}else{
				// ボタンレイアウト
				txt.setBackgroundResource(R.drawable.palette_edit_hide);
				txt.setText(R.string.palette_hide);
				txt.setGravity(Gravity.CENTER);
				txt.setTextColor(getContext().getResources().getColor(R.color.palette_hide));
			}
			
		}
		
		@Override
		public void clear() {
			// Each bean is cleared before the adapter drops its entries, and the listener
			// reference is released along with them.
			for(int i = 0; i < getCount(); i++)
				((BeanManage)getItem(i)).clear();
			
			onClickBtn = null;
			super.clear();
		}
		
		/**
		 * Caches a row's title text, data container, icon and toggle button.
		 */
		private class ViewHolder {
			
			TextView title;
			LinearLayout llData;
			ImageView imgItemIcon;
			TextView submit;

		}
		
	}
	
	@Override
	public void onClickHome() {
		// Home closes the whole activity, not just this fragment.
		getActivity().finish();
	}
	
	/**
	 * ファイル名(id)の大小で比較をするComparator
	 *
	 */
	class ItemFilePathComparator implements Comparator<Object> {
	    public static final int DESC = -1;
	    public static final int ASC = 1;
	    private int sort = ASC;
	    
	    public ItemFilePathComparator(int sort) {
	        this.sort = sort;
	    }

	    @Override
	    public int compare(Object arg0, Object arg1) {

	        // Rejects values that are not Comparable; the String paths given by setItem always
	        // pass this check.
	        if(!(arg0 instanceof java.lang.Comparable) || !(arg1 instanceof java.lang.Comparable)) {
	            throw new IllegalArgumentException("arg0 & arg1 must implements interface of java.lang.Comparable.");
	        }
	        // With ASC (1) the natural order is kept; with DESC (-1) it is reversed, so "a"
	        // against "b" gives a negative result under ASC and a positive one under DESC.
	        return ((Comparable<Object>)arg0).compareTo(arg1) * this.sort;
	    }
	}
	
}
