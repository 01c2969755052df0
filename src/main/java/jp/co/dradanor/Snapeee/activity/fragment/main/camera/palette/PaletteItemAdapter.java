/*
 * Binds palette list rows from PackLineWrapper entries. Each row view is a vertical layout holding
 * a title bar and an item line, and it shows only one of them depending on whether its PackLine is
 * a title. The element views held by the PackLines are moved into the item line on every bind,
 * after being detached from any earlier parent. In the frame palette, frames whose size kind
 * differs from BitmapManager.mSizeKbn are wrapped with a shaded ratio label.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera.palette;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.decoration.Element.FrameElementView;
import jp.co.dradanor.Snapeee.decoration.Element.ImageElement;
import jp.co.dradanor.Snapeee.decoration.Element.WordElementView;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapManager;

public class PaletteItemAdapter extends ArrayAdapter<PackLineWrapper> {
	protected LayoutInflater mInflater;
	/**
	 * One of the PaletteHostFragment tab constants; only the frame value changes how items are
	 * placed.
	 */
	private int itemType = 0;
	private int thumbSize;
	private RelativeLayout.LayoutParams hideLayoutTallLP;
	private RelativeLayout.LayoutParams hideLayoutWideLP ;
	private RelativeLayout.LayoutParams hideLayoutSquareLP ;

	PaletteItemAdapter(Context context, int itemType) {
		super(context, 0);
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.itemType = itemType;
		// Brush and frame items use twice the base item size. Only the frame case builds the three
		// cover layouts, each centered in its wrapper; the other types leave them null.
		switch(itemType){
		case PaletteHostFragment.HISTORY:

			thumbSize = (int) getContext().getResources().getDimension(R.dimen.palette_item_size);
			break;

		case PaletteHostFragment.STAMP:

			thumbSize = (int) getContext().getResources().getDimension(R.dimen.palette_item_size);
			break;

		case PaletteHostFragment.BRUSH:

			thumbSize = (int) getContext().getResources().getDimension(R.dimen.palette_item_size)*2;
			break;

		case PaletteHostFragment.FRAME:
			thumbSize = (int) getContext().getResources().getDimension(R.dimen.palette_item_size)*2;
			int margin = Tool.dp2px(getContext(), 5);
			// Example: with thumbSize 200 px and a 10 px margin, tall is 190 and wide is (int)(190
			// × 0.75) = 142, giving covers of 142×190, 190×142 and 190×190.
			int tall = thumbSize -  margin ;
			int wide = (int)((float)tall * 0.75f);
			hideLayoutTallLP= new RelativeLayout.LayoutParams(wide, tall);
			hideLayoutWideLP= new RelativeLayout.LayoutParams(tall, wide);
			hideLayoutSquareLP= new RelativeLayout.LayoutParams(tall, tall);
			hideLayoutTallLP.addRule(RelativeLayout.CENTER_IN_PARENT);
			hideLayoutWideLP.addRule(RelativeLayout.CENTER_IN_PARENT);
			hideLayoutSquareLP.addRule(RelativeLayout.CENTER_IN_PARENT);
			break;

		default:
			break;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PackLineWrapper pack = this.getItem(position);

		ViewHolder holder;

		// A new row creates both parts once and stores the holder as the view tag, so reused rows
		// skip inflation.
		if (convertView == null) {

			convertView =  new LinearLayout(getContext());

	        ((LinearLayout) convertView).setOrientation(LinearLayout.VERTICAL);

			holder =  new ViewHolder();


				//タイトルバー
				holder.titleBar = (LinearLayout)mInflater.inflate(R.layout.palette_pack_title, null, false);

				// Setting a listener, even a null one, marks the view clickable, so taps on it are
				// consumed by the view itself.
				holder.titleBar.setOnClickListener(null);
				holder.icon = (ImageView)holder.titleBar.findViewById(R.palette.packIcon);
				holder.name = (TextView)holder.titleBar.findViewById(R.palette.packName);

				((LinearLayout) convertView).addView(holder.titleBar);


				//アイテムラインバー
				holder.itemLine = new LinearLayout(getContext());
				holder.itemLine.setOnClickListener(null);

				holder.itemLine.setBackgroundColor(0x50ffffff);

				//アイテムライン
				int margin = Tool.dp2px(getContext(), 5);
				// Example: at 5 dp = 10 px the line gets 10 px left and right, no top padding and
				// 20 px at the bottom.
				holder.itemLine.setPadding(margin, 0, margin, margin*2);

				((LinearLayout) convertView).addView(holder.itemLine);

			convertView.setTag(holder);


		} else {
			holder = (ViewHolder) convertView.getTag();

			// Element views from the previous bind are removed so items do not pile up when the
			// row is reused.
			holder.itemLine.removeAllViews();

		}

		//ラインビューのタイトル表示
		if(pack.packline.isTitle()){
			//表示
			holder.titleBar.setVisibility(View.VISIBLE);


			//アイテムラインバーは消し
			holder.itemLine.setVisibility(View.GONE);

			// An icon id of 999 falls back to the no-icon drawable; any other value is used as a
			// resource id.
			if(pack.packline.getIconId() != 999){
				holder.icon.setImageResource(pack.packline.getIconId());
			}else{
				holder.icon.setImageResource(R.drawable.palette_icon_noicon);
			}

			holder.name.setText(pack.packline.getPackName());

		}else{
			//タイトルバーは消し
			holder.titleBar.setVisibility(View.GONE);

			//アイテムラインバーは表示
			holder.itemLine.setVisibility(View.VISIBLE);

			//ライン追加
			ArrayList<?> items = pack.packline.getItems();

			for(int i = 0; i < items.size(); i++){

				Object obj = pack.packline.getItems().get(i);

				// Elements of any other type are skipped.
				if(obj instanceof ImageElement){
					ImageElement elm = ((ImageElement)obj);

					setImageElement(holder, elm);

				}else if(obj instanceof WordElementView){
					WordElementView view = ((WordElementView)obj);

					setWordElementView(holder, view);

				}
			}
		}


		return convertView;

	}

	/**
	 * A view can have only one parent, so an element still in another row's line is detached
	 * first; the cast assumes that parent is a LinearLayout.
	 */
	protected void setWordElementView(ViewHolder holder, WordElementView view) {
		//すでに親がいれば外す
		if(view.getParent() != null) {
			((LinearLayout)view.getParent()).removeView(view);
		}

		holder.itemLine.addView(view);
	}

	/**
	 * Calls setImage first, then either wraps the element with a cover or adds it directly. In
	 * both cases it is first detached from its old parent, which may be an item line or a cover
	 * wrapper.
	 */
	protected void setImageElement(ViewHolder holder, ImageElement elm) {
		//画像セット
		elm.setImage();

		//枠はサイズが合わないとカバーを重ねて表示

		if(itemType == PaletteHostFragment.FRAME && BitmapManager.mSizeKbn != ((FrameElementView)elm).getSizekbn() ){

			//すでに親がいれば外す
			RelativeLayout parent;
			if(elm.getParent() != null) {
				// The previous parent may be a RelativeLayout wrapper or an item LinearLayout.
				((ViewGroup)elm.getParent()).removeView(elm);
			}

			parent =  new RelativeLayout(getContext());

			// The covered frame is made non-clickable, so taps do not register as a click on it.
			elm.setClickable(false);

			parent.addView(elm);

			//非表示カバー
			TextView myhide = new TextView(getContext());
			myhide.setGravity(Gravity.CENTER);
			myhide.setBackgroundResource(R.color.shadow);
			myhide.setTextColor(getContext().getResources().getColor(R.color.white));

			// Size kind 1 gets the tall cover labelled 3:4, 2 gets the wide cover labelled 4:3,
			// and any other value gets the square 1:1 cover.
			switch(((FrameElementView)elm).getSizekbn()){
			case 1:
				myhide.setText("3:4");
				myhide.setLayoutParams(hideLayoutTallLP);
				break;
			case 2:
				myhide.setText("4:3");
				myhide.setLayoutParams(hideLayoutWideLP);
				break;
			default:
				myhide.setText("1:1");
				myhide.setLayoutParams(hideLayoutSquareLP);
				break;
			}

			parent.addView(myhide);

			// A new wrapper is built on every bind; the old one is left empty once the element is
			// detached from it.
			holder.itemLine.addView(parent);
		}else{

			//すでに親がいれば外す
			ViewGroup parent;
			if(elm.getParent() != null) {
				// The previous parent may be an item LinearLayout or a RelativeLayout cover wrapper.
				parent = (ViewGroup)elm.getParent();
				parent.removeView(elm);
			}

			holder.itemLine.addView(elm);
		}
	}

	/**
	 * Caches the parts of a row view, so rebinding changes only visibility, text and the item
	 * line's children.
	 */
	static class ViewHolder {
		LinearLayout itemLine;
		ImageView icon;
		TextView name;
		LinearLayout titleBar;
	}

}
