/*
 * A single ImageView shows the photo being decorated and keeps every placed item (Attach objects
 * such as resizable stamps, frames and filters) in one serializable list with an undo/redo cursor.
 * A redraw copies the fragment's effected bitmap (or the trimmed one, for comparison) into the
 * decoration bitmap and paints the visible items on it through one Canvas. It also keeps a
 * snapshot in a second bitmap, so a tool can repaint only the top or selected item. Touches are
 * mapped from view pixels to photo pixels and handed to the current DecorationTool, which the
 * createTool methods swap out while recording the choice in a history database.
 * createBitmapPallete must run before any draw method, because they all paint through the Canvas
 * and snapshot bitmap it sets up.
 */
package jp.co.dradanor.Snapeee.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.main.camera.SnapArrangeFragment;
import jp.co.dradanor.Snapeee.activity.fragment.main.camera.WordStampFragment;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.db.BrushHistoryDB;
import jp.co.dradanor.Snapeee.db.DBException;
import jp.co.dradanor.Snapeee.db.FrameHistoryDB;
import jp.co.dradanor.Snapeee.db.StampHistoryDB;
import jp.co.dradanor.Snapeee.db.WordHistoryDB;
import jp.co.dradanor.Snapeee.decoration.Attach.Attach;
import jp.co.dradanor.Snapeee.decoration.Attach.FilterAttach;
import jp.co.dradanor.Snapeee.decoration.Attach.FrameAttach;
import jp.co.dradanor.Snapeee.decoration.Attach.ResizableAttach;
import jp.co.dradanor.Snapeee.decoration.Attach.SnapeeTemplate;
import jp.co.dradanor.Snapeee.filter.GPUImageOptionParam;
import jp.co.dradanor.Snapeee.filter.NdkFilterManager;
import jp.co.dradanor.Snapeee.utility.AppLog;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.SnapUtil;
import jp.co.dradanor.Snapeee.utility.Utils;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapManager;

public class DecorationView extends ImageView {

	/**
	 * Shared by newInstance and getInstance so other screens reach the same view; reset to null
	 * when the view leaves its window.
	 */
	private static DecorationView mInstance = null;
	private SnapArrangeFragment mArrangeFragment = null;
	
	private Canvas mCanvasContainer = null;
	private Bitmap mBitmapContainerPrev = null;
	public static boolean mSaveImageIsRunable = false;
	private static boolean mSaveImageAddItem = true;

	private Rect mPhotoRect;
	private Paint mPaint;

	// View座標計算用のデータ
	protected float blankWidth = 0.0f;
	protected float blankHeight = 0.0f;
	protected float correctionWidth = 0.0f;
	protected float correctionHeight = 0.0f;
	/**
	 * Photo pixels per view pixel, set by calcViewCoordinations and used to map touch points into
	 * photo coordinates.
	 */
	protected float scaleViewCoodination = 1.0f;

	/**
	 * Ordered list of every placed item; mCurrentIndex marks the last visible one, and items after
	 * it form the redo region.
	 */
	Attaches mAtts = new Attaches();
	/**
	 * Item selected by the stamp tool; redraws that take an Attach leave it out so the tool can
	 * paint it over the snapshot.
	 */
	Attach mCurrentAtt = null;
	/**
	 * Frame that drawAttach paints; any other FrameAttach in the list is skipped, so at most one
	 * frame shows.
	 */
	private Attach mFrameAtt = null;
	/**
	 * Latest visible filter; while it is non-null, drawAllItems keeps the effected bitmap instead
	 * of resetting it from the trimmed one.
	 */
	private Attach mFilterAtt = null;
	private Thread mInactAttThread;
	/**
	 * Reset to zero by onTouchEvent on each touch while touch is enabled.
	 */
	public static int mInactAttSec;
	private boolean mIsRunInactAttThread;

	private boolean mIsTouchEnabled = true;

	public boolean isTouchEnabled() {
		return mIsTouchEnabled;
	}

	public void setTouchEnabled(boolean touchEnabledOrNot) {
		this.mIsTouchEnabled = touchEnabledOrNot;
	}

	/**
	 * Builds the view only when none exists; later calls return the existing view and ignore both
	 * arguments until onDetachedFromWindow clears the static reference.
	 */
	public static DecorationView newInstance(Context context, SnapArrangeFragment _arrangeFragment) {
		if (mInstance == null) {
			mInstance = new DecorationView(context, _arrangeFragment);
		}
		return mInstance;
	}

	public static DecorationView getInstance() {
		return mInstance;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Dropping both references lets the next newInstance build a fresh view bound to the new
		// fragment.
		mInstance = null;
		mArrangeFragment = null;
		super.onDetachedFromWindow();
	}

	private DecorationView(Context context) {
		super(context);
	}

	private DecorationView(Context context,  SnapArrangeFragment _arrangeFragment) {
		super(context);

		mArrangeFragment = _arrangeFragment;
		initialize(context);
	}

	private void initialize(Context context) {
		// The effected bitmap's size defines the photo coordinate space used by
		// calcViewCoordinations, so the fragment must already hold that bitmap.
		Bitmap trim_bitmap = mArrangeFragment.getEffectedBitmap(true);
		mPhotoRect = new Rect(0, 0, trim_bitmap.getWidth(),
				trim_bitmap.getHeight());

		mPaint = new Paint();
		mPaint.setAntiAlias(true);

		setKeepScreenOn(true);
		setFocusable(true);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		calcViewCoordinations(w, h);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Fits the photo to the view's width for size kinds 0, 2 and 3, and to its height for kind 1,
	 * centring it on the other axis. For example, a 1080-wide photo in a 540-wide view gives scale
	 * 2.0, and blankHeight is half of whatever height SnapUtil.getHeight leaves unused. Any other
	 * kind keeps the previous values.
	 */
	protected void calcViewCoordinations(int w, int h) {

		switch (BitmapManager.mSizeKbn) {
		case 0:
		case 2:
		case 3:
			this.scaleViewCoodination = (float) this.mPhotoRect.width() / w;
			this.blankWidth = 0.0f;
			this.blankHeight = (h - SnapUtil.getHeight(BitmapManager.mSizeKbn, w)) / 2.0f;
			break;
		case 1:
			this.scaleViewCoodination = (float) this.mPhotoRect.height() / h;
			this.blankHeight = 0.0f;
			this.blankWidth = (w - SnapUtil.getWidth(BitmapManager.mSizeKbn, h)) / 2.0f;
			break;
		}
	}

	/**
	 * Writes the whole Attaches object with Java serialization to the fragment's save path. An
	 * empty list returns true without writing a file. Any failure is logged and returns false.
	 */
	public boolean saveAttachs() {
		// 貼り付け済のアイテムが一つもなければなにもしない
		if (mAtts.attaches.isEmpty()) {
			return true;
		}

		String filePath = mArrangeFragment.getAttachsSaveFilePath();

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			int size = mAtts.attaches.size();
			// Deactivating first means no item comes back shown as selected after a reload.
			for(int i=0; i < size; i++){
				mAtts.attaches.get(i).setIsActive(false);
			}
			fos = new FileOutputStream(filePath);
			oos = new ObjectOutputStream(fos);

			oos.writeObject(mAtts);

		} catch (Exception e) {

			e.printStackTrace();
			return false;
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return true;
	}

	/**
	 * Restores the list written by saveAttachs, then rebuilds the frame and filter references from
	 * the restored cursor. Returns false when the file is missing or cannot be read.
	 */
	public boolean loadAttachs(Resources res) {
		String filePath = mArrangeFragment.getAttachsSaveFilePath();

		FileInputStream fis = null;
		ObjectInputStream ois = null;
		try {
			fis = new FileInputStream(filePath);
			ois = new ObjectInputStream(fis);

			mAtts = (Attaches) ois.readObject();

			if (mAtts != null) {
				int size = mAtts.attaches.size();
				// Clamps the cursor down to the last index; with an empty list it becomes -1, and
				// both finds below then return null.
				if(size - 1 <= mAtts.mCurrentIndex){
					// 全てのアイテムを最前面としておく。
					mAtts.mCurrentIndex = size -1;
				}
				mFrameAtt = findFrameAttach(mAtts.mCurrentIndex);
				mFilterAtt = findFilterAttach(mAtts.mCurrentIndex);

				// Reloaded resizable and frame items get the Resources passed in here, which they
				// hold via setmResources.
				for(int i=0; i < size; i++) {
					Attach att = mAtts.attaches.get(i);
					if(att instanceof ResizableAttach){
						((ResizableAttach)att).setmResources(res);
					} else if(att instanceof FrameAttach){
						((FrameAttach)att).setmResources(res);
					}
				}
			} else {
				mAtts = new Attaches();
			}

		} catch (Exception e) {

			e.printStackTrace();
			return false;
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs in finally, so the save file is deleted after every load attempt, whether it
			// succeeded or failed.
			File tempFile = new File(filePath);
			tempFile.delete();
		}

		return true;
	}

	/**
	 * The decoration bitmap is created only if the fragment has none, so an existing one keeps its
	 * contents. The Canvas always targets the fragment's current bitmap, and the snapshot bitmap
	 * is made the same size as the photo.
	 */
	public void createBitmapPallete() {
		Bitmap trim_bitmap = mArrangeFragment.getEffectedBitmap(true);

		if (mArrangeFragment.getDecorationViewBitmap() == null) {
			Bitmap decorateBitmap = Bitmap.createBitmap(
					trim_bitmap.getWidth(), trim_bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			mArrangeFragment.setDecorationViewBitmap(decorateBitmap);
		}

		this.setImageBitmap(mArrangeFragment.getDecorationViewBitmap());
		
		this.mCanvasContainer = new Canvas(mArrangeFragment.getDecorationViewBitmap());

    	// A recycled snapshot is replaced as well, because recycleBitmapPallete may have freed it.
    	if(this.mBitmapContainerPrev == null || this.mBitmapContainerPrev.isRecycled()){
    		this.mBitmapContainerPrev = Bitmap.createBitmap(
    				trim_bitmap.getWidth(), trim_bitmap.getHeight(),
    				Bitmap.Config.ARGB_8888);
    	}
    }

	/**
	 * With the flag set, also detaches the image and drops the fragment's decoration, trimmed and
	 * effected bitmaps. The snapshot bitmap is recycled in every case.
	 */
	public void recycleBitmapPallete(boolean mainDeleteFlg) {
		if (mainDeleteFlg) {
			if (this.mCanvasContainer != null) {
				this.mCanvasContainer = null;
			}
			this.setImageDrawable(null);
			mArrangeFragment.setDecorationViewBitmap(null);
			mArrangeFragment.setTrimmedBitmap(null, true);
			mArrangeFragment.setEffectedBitmap(null, true);
		}
		if (mBitmapContainerPrev != null) {
			mBitmapContainerPrev.recycle();
			mBitmapContainerPrev = null;
		}
	}

	/**
	 * 加工完了時のデータをログに残す
	 */
	public void saveArrangeLog() {
		// Item names are cut to their last path segment and joined with commas; for example,
		// "stamp/a" and "b" give "a,b". The log is stored under "pre_arrangeLog" only when it is
		// non-empty, and any exception is swallowed.
		try {
			if(this.mAtts != null && this.mAtts.attaches != null) {
				StringBuffer log = new StringBuffer();
				for (int i = 0; i < this.mAtts.attaches.size(); i++) {
					Attach attach = this.mAtts.attaches.get(i);
					String item_name = attach.getItemName();
					if (Utils.isNotEmpty(item_name)) {
						if (log.length() != 0) {
							log.append(",");
						}
						int index = item_name.lastIndexOf("/");
						log.append(item_name.substring(index + 1));
					}
				}
				// The template name chosen in drawTemplate is appended last, so a template-only
				// edit still produces a log.
				if (Utils.isNotEmpty(DecorationView.mSelectPhotocode)) {
					log.append(",photocode_" + DecorationView.mSelectPhotocode);
				}
				if (log.length() > 0) {
					PreferenceUtil.write(getContext(), "pre_arrangeLog", log.toString());
				} 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

  /*
	 * レタッチ中の写真のリサイクル
	 */
    public void recyclePhoto(){
    	// Clearing the items first means nothing refers to the list while the bitmaps are
    	// released.
    	clearAttachs();
    	recycleBitmapPallete(true);
    }
    
	public void finishStamp() {
		// DecorationToolWord extends DecorationToolStamp, so this also finishes the word tool;
		// frame and filter tools are left active.
		if( tool instanceof DecorationToolStamp || tool instanceof DecorationToolBrush){
			tool.inactivate();
			drawAllItems();
		}
	}
	
	public void finishEdit() {
        tool.inactivate();
		drawAllItems();
	}
	
	public void clearAndRedrawAll() {
		clearAttachs();
		drawAllItems();
	}

	/**
	 * 一番前面にのみがフレームをを描画させるためのメソッド
	 * 
	 * @param canvas
	 * @param att
	 */
	protected void drawAttach(Canvas canvas, Attach att) {
		// Filters are never painted here, because their effect already lives in the effected
		// bitmap copied in underneath.
		if (att instanceof FrameAttach) {
			if (this.mFrameAtt == att) {
				att.draw(canvas, mPaint);
			}
		} else if (att instanceof FilterAttach) {

		} else {
			att.draw(canvas, mPaint);
		}
	}

	/**
	 * Full redraw: photo, items up to the cursor except the top one, snapshot, then the top item.
	 * For example, with five items and cursor 2, items 0 and 1 are drawn, the snapshot is taken,
	 * and item 2 is drawn last. With cursor -1 only the photo remains.
	 */
	public void drawAllItems() {
    	mArrangeFragment.getDecorationViewBitmap().eraseColor(0);
		// Without an active filter, the effected bitmap is reset to the plain trimmed photo, which
		// clears any earlier filter result.
		if(this.mFilterAtt == null){
			NdkFilterManager.copyBitmap(mArrangeFragment.getTrimmedBitmap(true),
					mArrangeFragment.getEffectedBitmap(true));
    	}
		
    	Bitmap srcBitmap = mArrangeFragment.getEffectedBitmap(true);
    	NdkFilterManager.copyBitmap(srcBitmap, mArrangeFragment.getDecorationViewBitmap());

		// mAtts.mCurrentIndexがattachesのサイズ内であるかチェック
		int size = mAtts.attaches.size();
		int last = Math.min(size - 1, mAtts.mCurrentIndex);

		drawItemsByLastIndex(this.mCanvasContainer, last - 1);

		// ★Prevを持つ
		savePrevCanvas();

		if (last >= 0) {
			drawAttach(this.mCanvasContainer, mAtts.attaches.get(last));
		}

    	invalidate();	// 画面を更新
    	mSaveImageAddItem = true;
	}
	
	/**
	 * Same as drawAllItems, but skips mCurrentAtt wherever it sits and takes the snapshot after
	 * every other visible item is drawn. The stamp tool can then move the selected item over the
	 * snapshot.
	 */
	public void drawAllItems(Attach att) {
    	mArrangeFragment.getDecorationViewBitmap().eraseColor(0);
		if(this.mFilterAtt == null){
			NdkFilterManager.copyBitmap(mArrangeFragment.getTrimmedBitmap(true),
					mArrangeFragment.getEffectedBitmap(true));
    	}
		
    	Bitmap srcBitmap = mArrangeFragment.getEffectedBitmap(true);
    	NdkFilterManager.copyBitmap(srcBitmap, mArrangeFragment.getDecorationViewBitmap());

		// mAtts.mCurrentIndexがattachesのサイズ内であるかチェック
		int size = mAtts.attaches.size();
		int last = Math.min(size - 1, mAtts.mCurrentIndex);

		// Indexes 0 to last-1 here; index last is handled below, so the selected item is skipped
		// in both places.
		for (int i = 0; i < last; i++) {
			try {
				Attach attach = mAtts.attaches.get(i);
				if(mCurrentAtt == attach) continue;
				drawAttach(this.mCanvasContainer, attach);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (last >= 0) {
			Attach attach = mAtts.attaches.get(last);
			if(mCurrentAtt != attach) {
				drawAttach(this.mCanvasContainer, attach);
			}
		}

		// ★Prevを持つ
		savePrevCanvas();

    	invalidate();	// 画面を更新
    	mSaveImageAddItem = true;
	}

	/**
	 * Paints the unfiltered trimmed photo with all visible items and takes no snapshot;
	 * onTouchEvent calls it on press so the user can compare before and after the filter.
	 */
	public void drawAllItemsWithoutEffect() {
    	mArrangeFragment.getDecorationViewBitmap().eraseColor(0);
    	
    	Bitmap srcBitmap = mArrangeFragment.getTrimmedBitmap(true);
    	NdkFilterManager.copyBitmap(srcBitmap, mArrangeFragment.getDecorationViewBitmap());

		// mAtts.mCurrentIndexがattachesのサイズ内であるかチェック
		int size = mAtts.attaches.size();
		int last = Math.min(size - 1, mAtts.mCurrentIndex);

		drawItemsByLastIndex(mCanvasContainer, last);

    	invalidate();	// 画面を更新
    	mSaveImageAddItem = true;
	}

	/**
	 * @param canvas
	 * @param last
	 */
	protected void drawItemsByLastIndex(Canvas canvas, int last) {
		// The bound is inclusive; a failing item is logged and skipped so the rest still draw.
		for (int i = 0; i <= last; i++) {
			try {
				Attach attach = mAtts.attaches.get(i);
				drawAttach(canvas, attach);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Like drawAllItems, but it never resets the effected bitmap, so a filter result just written
	 * into it is shown even when mFilterAtt is null.
	 */
	public void drawAllItemsForEffect() {
    	mArrangeFragment.getDecorationViewBitmap().eraseColor(0);
		
    	Bitmap srcBitmap = mArrangeFragment.getEffectedBitmap(true);
    	NdkFilterManager.copyBitmap(srcBitmap, mArrangeFragment.getDecorationViewBitmap());

		// mAtts.mCurrentIndexがattachesのサイズ内であるかチェック
		int size = mAtts.attaches.size();
		int last = Math.min(size - 1, mAtts.mCurrentIndex);

		drawItemsByLastIndex(this.mCanvasContainer, last - 1);

		// ★Prevを持つ
		savePrevCanvas();

		if (last >= 0) {
			drawAttach(this.mCanvasContainer, mAtts.attaches.get(last));
		}

    	invalidate();	// 画面を更新
    	mSaveImageAddItem = true;
	}
	
    /**
     * Copies the current decoration bitmap into the snapshot; both bitmaps must be the same size,
     * as createBitmapPallete makes them.
     */
    protected void savePrevCanvas(){
    	NdkFilterManager.copyBitmap(mArrangeFragment.getDecorationViewBitmap(), this.mBitmapContainerPrev);
    }

    protected void loadPrevCanvas(){
    	NdkFilterManager.copyBitmap(this.mBitmapContainerPrev, mArrangeFragment.getDecorationViewBitmap());
    }

    /**
     * Paints the last list item straight onto the existing picture without erasing, which is
     * faster than a full redraw. It uses the end of the list, not the cursor.
     */
    public void drawItem(){
    	if(mAtts.attaches.isEmpty()){
    		return;
    	}
    	Attach att = mAtts.attaches.get(mAtts.attaches.size() -  1);
    	att.draw(this.mCanvasContainer, mPaint); 
    	
    	invalidate();	// 画面を更新
    	mSaveImageAddItem = true;
    }

    /**
     * Paints the given item over the current picture; nothing is drawn while the list is empty.
     */
    public void drawItem(Attach att){
    	if(mAtts.attaches.isEmpty()){
    		return;
    	}
    	att.draw(this.mCanvasContainer, mPaint);
    	
    	invalidate();	// 画面を更新
    	mSaveImageAddItem = true;
    }

    /**
     * True keeps the current picture as the snapshot; false throws away anything drawn since the
     * snapshot.
     */
    protected void rebuildCanvas(boolean addFlg) {
    	if(addFlg){
    		this.savePrevCanvas();
    	} else {
    		this.loadPrevCanvas();
    	}
    }

	/**
	 * Resets the cursor to -1 and forgets the frame, filter and template name, so isUndoable and
	 * isRedoable both turn false.
	 */
	protected void clearAttachs() {
		mAtts.attaches.clear();
		mAtts.mCurrentIndex = -1;
		mFrameAtt = null;
		mFilterAtt = null;
		mSelectPhotocode = null;
		
		//言葉スタンプ入力情報クリア
		WordStampFragment.clear();
	}

	/**
	 * Starts as a base tool with no view; the createTool methods replace it, always deactivating
	 * the old one first.
	 */
	private DecorationTool tool = new DecorationTool(null);

	// x, y は未補正のイベント座標
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// With touch disabled, events are consumed and ignored unless the filter flipper is open.
		// In that case, press shows the unfiltered photo and release restores the filtered one.
		if (!mIsTouchEnabled){
			if (this.mArrangeFragment.isOpenedFilterFlipper() == false){
				return true;
			}
			
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				this.drawAllItemsWithoutEffect();
				break;

			case MotionEvent.ACTION_UP:
				this.drawAllItems();

				GoogleAnalyticsUtil.sendEvent("onClick", "FilterArrangeFragment", "mainImage", 0L);
				
				return true;
			};

			return true;
		}
		
		// Tools receive photo-pixel coordinates, so their hit tests match the bitmap the items are
		// drawn on.
		PointF p = this.calcPointOnViewCoodination(event.getX(), event.getY());

		try {
			mInactAttSec = 0;
			if (this.tool.isValid() == false) {

			} else {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					if (this.tool instanceof DecorationToolStamp) {
						Attach att = this.attFindByPoint(p);
						// Moving the selection to another item, or to empty space, deactivates the
						// tool's previous item and flags the change on the stamp tool.
						if (this.mCurrentAtt != null
								&& this.mCurrentAtt != att) {
							if (this.tool.mCurrentAtt != null)
								tool.mCurrentAtt.setIsActive(false);
							
							((DecorationToolStamp)this.tool).mChangeItem = true;
						}
						if (att != null) {
							this.mCurrentAtt = att;
							this.tool.mCurrentAtt = this.mCurrentAtt;
							// The redraw leaves the picked item out of the snapshot before the
							// tool starts dragging it.
							drawAllItems(att);
							this.tool.onTouchDown(p.x, p.y);
							mCurrentAtt.setIsActive(true);
						} else {
							this.mCurrentAtt = null;
						}
					} else if (this.tool instanceof DecorationToolBrush) {
						this.mArrangeFragment.setVisibilityBrushThumb(View.GONE);
						this.tool.onTouchDown(p.x, p.y);
					}
					break;

				case MotionEvent.ACTION_UP:
					// Press duration in milliseconds, which lets the tool tell a tap from a drag.
					int touchTime = (int) (event.getEventTime() - event
							.getDownTime());
					this.tool.onTouchUp(p.x, p.y, touchTime);
					
					if (this.tool instanceof DecorationToolBrush) {
						this.mArrangeFragment.setVisibilityBrushThumb(View.VISIBLE);
					}
					
					//一部のUI要素の状態を切り替える
					if(this.mArrangeFragment != null){
						this.mArrangeFragment.changeEditButtonsStatus();
					}
					
					break;

				case MotionEvent.ACTION_MOVE:
					if (this.tool instanceof DecorationToolStamp) {
						// A stamp drag is passed on only while an item was picked on press; brush
						// moves always go through.
						if (this.mCurrentAtt != null) {
							this.tool.onTouchMove(p.x, p.y);
						}
					} else if (this.tool instanceof DecorationToolBrush) {
						this.tool.onTouchMove(p.x, p.y);
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

    	// Always consumes the event, so a press keeps receiving its move and up events.
    	return true;
    }
	
    protected PointF calcPointOnViewCoodination(float x, float y){
    	// For example, touch (300, 400) with blankHeight 100 and scale 2.0 maps to photo point
    	// (600, 600).
    	float correct_x = (x - this.blankWidth) * this.scaleViewCoodination;
    	float correct_y = (y - this.blankHeight) * this.scaleViewCoodination;
    	return new PointF(correct_x,correct_y);
    }
	
	/**
	 * Appending discards the redo region first. With five items and cursor 2, items 3 and 4 are
	 * dropped, and the new item becomes index 3 with the cursor moved to it.
	 */
	public void addAttach( Attach att ){
		synchronized(mAtts) {
			cleanupRedo();
			this.mCurrentAtt = att;
			mAtts.attaches.add( att );
			mAtts.mCurrentIndex = mAtts.attaches.size()-1;
			att.setIndex(mAtts.mCurrentIndex);
		}
	}
	
	// 現在のインデックスより後ろ（redo用）のアイテムを削除する
	protected void cleanupRedo(){
		// Removes from the end until the cursor is the last index; with cursor -1 the list is
		// emptied.
		while(mAtts.mCurrentIndex < mAtts.attaches.size()-1) {
			mAtts.attaches.remove(mAtts.attaches.size() - 1);
		}
		
		if(mAtts.attaches.size() > 0){
			mCurrentAtt = mAtts.attaches.get(mAtts.attaches.size() - 1);
		}
	}
	
	/**
	 * Walks backward from fromIndex inclusive and returns the nearest frame, or null when none
	 * exists or fromIndex is -1. fromIndex must be below the list size.
	 */
	protected Attach findFrameAttach(int fromIndex){
		Attach attach = null;
		for( int i = fromIndex;  0 <= i; i--){
			attach = mAtts.attaches.get( i );
			if ( attach instanceof FrameAttach ){
				break;
			}
			attach = null;
		}
		return attach ;
	}

	protected Attach findFilterAttach(int fromIndex){
		Attach attach = null;
		for( int i = fromIndex;  0 <= i; i--){
			attach = mAtts.attaches.get( i );
			if ( attach instanceof FilterAttach ){
				break;
			}
			attach = null;
		}
		return attach ;
	}
	
	/**
	 * Steps the cursor back one item and always redraws. For example, with [frameA, stamp, frameB]
	 * and cursor 2, the cursor becomes 1 and the frame search from index 1 finds frameA.
	 */
	public void undo(){
		tool.clearAttatch();
		if ( mAtts.mCurrentIndex >= mAtts.attaches.size() ){
			mAtts.mCurrentIndex = mAtts.attaches.size()-1;
		}
		
		if(-1 < mAtts.mCurrentIndex ){
			// Clears the selected state on the list's last item so the active marker is not drawn
			// during the redraw.
			mAtts.attaches.get( mAtts.attaches.size()-1).setIsActive(false);
			Attach attach = mAtts.attaches.get( mAtts.mCurrentIndex );
			mAtts.mCurrentIndex--;
			
			if ( attach instanceof FrameAttach ){
				mFrameAtt = this.findFrameAttach(mAtts.mCurrentIndex);
			}
			else if ( attach instanceof FilterAttach ){
				mFilterAtt = this.findFilterAttach(mAtts.mCurrentIndex);
			}
		}
		
		drawAllItems();
	}
	
	/**
	 * Moves the cursor forward only when a redo item exists; a redone frame or filter becomes the
	 * current one.
	 */
	public void redo(){
		AppLog.v("REDO#Size###################", String.valueOf(mAtts.attaches.size()));
		if( mAtts.mCurrentIndex < mAtts.attaches.size()-1){
			mAtts.mCurrentIndex++;
			Attach attach = mAtts.attaches.get( mAtts.mCurrentIndex );
			if ( attach instanceof FrameAttach ){
				mFrameAtt = attach;
			}
			else if ( attach instanceof FilterAttach ){
				mFilterAtt = attach;
			}
			drawAllItems();
		}
	}
    public boolean isRedoable() {
		return mAtts.mCurrentIndex < (mAtts.attaches.size() - 1);
	}
    public boolean isUndoable(){
    	return -1 < mAtts.mCurrentIndex;
    }
	
    /*
     *  Frame 
     */
	public void addFrame(FrameAttach att){
		// Sets the frame reference before adding so the redraw inside this method paints the new
		// frame.
		if(att != null) {
			this.mFrameAtt = att;
			this.addAttach(att);
			drawAllItems();
			
			if(this.mArrangeFragment != null){
				this.mArrangeFragment.changeEditButtonsStatus();
			}
		}
	}

	/**
	 * Unlike addFrame, this does not redraw; callers run the filter effect and then redraw, as
	 * createToolTemplate does.
	 */
	public void addFilter(FilterAttach att){
		if(att != null) {
			this.mFilterAtt = att;
			this.addAttach(att);
			
			if(this.mArrangeFragment != null){
				this.mArrangeFragment.changeEditButtonsStatus();
			}
		}
	}
	
	public void createImageSaveThread() {
    }

    // ツールにアウトアクティビティ通知
    public void pauseTool() {
        tool.pauseTool();
    }

    // tool が FrameTool か判断する
    public boolean isFrame() {
        return tool.isFrame();
    }

    // スタンプツールを生成する
    public void createToolStamp(boolean isDownload, int resid,
			String path) {
		tool.inactivate();
		tool = null;
		mArrangeFragment.hideResizer();
		DecorationToolStamp temp = new DecorationToolStamp(this);
		// Resource id 0 with an empty path builds a stamp tool with no new item, used to select
		// and move items already placed.
		if (resid == 0 && !Utils.isNotEmpty(path)) {
			this.mCurrentAtt = null;
			tool = temp;
		} else {
			temp.create(isDownload, resid, path);
			tool = temp;

			// History is keyed by resource id for built-in stamps and by file path for downloaded
			// ones.
			StampHistoryDB manager = StampHistoryDB.newInstance();
			try {
				final Context cxt = getContext();
				manager.open(cxt);
				if (resid > 0) {
					manager.engrave(resid, "");
				} else {
					manager.engrave(0, path);
				}

			} catch (DBException e) {
				e.printStackTrace();
			} finally {
				manager.close();
			}
		}
	}
	
	public void createToolWord() {
		tool.inactivate();
        tool = null;
		// The word tool creates its item later, in setTextToToolWord.
		DecorationToolStamp temp = new DecorationToolWord(this);
		tool = temp;
		mArrangeFragment.hideResizer();
	}
	
	/**
	 * Acts only when the tool's class is exactly DecorationToolWord and create accepts the text;
	 * only then is the font recorded in word history.
	 */
	public void setTextToToolWord(String text, String fontPath, int lang, String thumbpath, int fontColor ) {
		//toolフィールドがない場合、文字入力なしの場合はなにもしない
        if( (tool.getClass() != DecorationToolWord.class)
        		|| !((DecorationToolWord)tool).create(text, fontPath, fontColor)){
        	return;
        }
        WordHistoryDB manager = WordHistoryDB.newInstance();
        try {
        	final Context cxt = getContext();
			manager.open(cxt);
			manager.engrave(fontPath, lang, thumbpath);
        } catch (DBException e) {
        	e.printStackTrace();
        } finally {
        	manager.close();
        }
	}
	
	/**
	 * Cuts the thumbnail name at its last underscore and collects every R.drawable entry starting
	 * with that prefix that is not a "_thumb" entry, in reflection order. For example,
	 * "star_thumb" gives prefix "star". The name must contain an underscore, or substring throws.
	 */
	private ArrayList<Integer> makeResourceIdList(String mThumbFileName){
		final ArrayList<Integer> resIds = new ArrayList<Integer>();
		final int gIndex = mThumbFileName.lastIndexOf("_");
		final Field[] fields = R.drawable.class.getDeclaredFields();
		final String removedExtention = mThumbFileName.substring(0, gIndex);
		for (Field field : fields) {
			try {
				if(field.getName().startsWith(removedExtention)
						&& !field.getName().endsWith("_thumb")){
					int rid = this.getResources().getIdentifier(field.getName(), "drawable", App.PACKAGENAME);
					resIds.add(rid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resIds;
	}
	
	/**
	 * Removes every "_dl" from the path, uses the last segment as a prefix, and lists matching
	 * non-"_thumb" files in the folder of the given path. For example, ".../brush/star_dl" matches
	 * files in ".../brush" that start with "star".
	 */
	private ArrayList<String> makeResourcePathList(String mSDFilePath){
		final ArrayList<String> resPaths = new ArrayList<String>();
		final String removedExtention = mSDFilePath.replace("_dl", "");
		final int gIndex = removedExtention.lastIndexOf("/");
		final String removedDir = removedExtention.substring(gIndex + 1);
		final String folderPath = mSDFilePath.substring(0, mSDFilePath.lastIndexOf("/")+1);
		final File itemFolder = new File( folderPath );
		final String[] itemlist = itemFolder.list();
		for( int i = 0; i < itemlist.length; i++ ) {
			try {
				if(itemlist[i].startsWith(removedDir)
						&& !itemlist[i].endsWith("_thumb")){
					resPaths.add(itemFolder + "/" + itemlist[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return resPaths;
	}
	
	/**
	 * Built-in brushes load every drawable in the same family; downloaded ones load every matching
	 * file. The scale comes from the fragment before the tool becomes current.
	 */
	public void createToolBrush(boolean isDownload, int resourceid, String path){
		mArrangeFragment.setBrushMode(isDownload, resourceid, path);
		
		tool.inactivate();
		tool = null;
		DecorationToolBrush toolBrush = new DecorationToolBrush(this);
		
		ArrayList<Integer> resids = null;
		ArrayList<String> paths = null;
		if(isDownload){
			paths = this.makeResourcePathList(path);
		} else {
			resids = this.makeResourceIdList(path);
		}
		toolBrush.create(isDownload, resids, paths);
		toolBrush.setBrushScale(mArrangeFragment.getBrushScale());
		tool = toolBrush;
		mArrangeFragment.showResizer();
		
		BrushHistoryDB manager = BrushHistoryDB.newInstance();
		try {
			final Context cxt = getContext();
			manager.open(cxt);
			// Both branches record the path; only built-in brushes also record their resource id.
			if (resourceid > 0) {
				manager.engrave(resourceid, path);
			} else {
				manager.engrave(0, path);
			}

		} catch (DBException e) {
			e.printStackTrace();
		} finally {
			manager.close();
		}
	}
	
	public void setBrushScale(float scale) {
		if (tool instanceof DecorationToolBrush) {
			((DecorationToolBrush)tool).setBrushScale(scale);
		}
	}
	
	public void createToolWordBrush( Resources res, String text, String fontPath, int lang, int fontColor) {
	}
	
    /**
     * The frame item is sized to the whole effected photo and added and painted before the frame
     * tool takes over.
     */
    public void createToolFrame(boolean isDownload, int resid, String path){

		tool.inactivate();
		tool = null;
		Bitmap trim_bitmap = mArrangeFragment.getEffectedBitmap(true);

		FrameAttach att = new FrameAttach(getResources(),
				new Rect(0, 0, trim_bitmap.getWidth(), trim_bitmap
						.getHeight()));
		if(isDownload){
			att.setAttachDownloadData(path);
		} else {
			att.setAttachDefaultData(resid);
		}
		this.addFrame(att);

		tool = new DecorationToolFrame(this);
		mArrangeFragment.hideResizer();
		
		// History also stores the current size kind.
		FrameHistoryDB manager = FrameHistoryDB.newInstance();
        try {
        	final Context cxt = getContext();
			manager.open(cxt);
			if (resid > 0) {
				manager.engrave(resid, "",
						BitmapManager.mSizeKbn);
			} else {
				manager.engrave(0, path,
						BitmapManager.mSizeKbn);
			}
        } catch (DBException e) {
        	e.printStackTrace();
        } finally {
        	manager.close();
        }
    }

    /**
     * The filter item is added without redrawing; the caller is left to apply the effect and
     * repaint.
     */
    public void createToolFilter(String filterName, GPUImageOptionParam optionParam){
		tool.inactivate();
		tool = null;

		FilterAttach att = new FilterAttach(filterName, optionParam);
		this.addFilter(att);

		tool = new DecorationToolFilter(this);
		mArrangeFragment.hideResizer();
    }
    
    /**
     * Requires a filter to have been set already, through addFilter, a template or a reload.
     */
    public void updateToolFilter(String filterName, GPUImageOptionParam optionParam){
    	((FilterAttach)this.mFilterAtt).update(filterName, optionParam);
    }
    
    /**
     * A stamp tool is installed so template items can be moved afterwards. drawTemplate adds the
     * items, and the filter is then applied from trimmed into effected before the final redraw
     * shows the result.
     */
    public void createToolTemplate(SnapeeTemplate template){
		tool.inactivate();
		tool = null;
		
		//移動用ツール
		tool = new DecorationToolStamp(this);
		mArrangeFragment.hideResizer();
		
		//Attachを生成して描画
		mTemplateItemsCount = this.drawTemplate(template);
		
		// Since mFilterAtt is non-null here, drawAllItems keeps this effected bitmap instead of
		// overwriting it.
		if(mFilterAtt != null){
			((FilterAttach)this.mFilterAtt).doEffect(this.getContext(), mArrangeFragment.getTrimmedBitmap(true), mArrangeFragment.getEffectedBitmap(true));
		}
	   this.drawAllItems();
	}
    
    /**
     * Rewinds the cursor past the previous template's items and drops them with cleanupRedo;
     * anything after them is dropped too. For example, cursor 4 with two template items goes back
     * to 2, and indexes 3 and 4 are removed.
     */
    public void updateToolTemplate(SnapeeTemplate template){
		this.mAtts.mCurrentIndex -= this.mTemplateItemsCount;
		this.cleanupRedo();
		
		//Attachを生成して描画
		mTemplateItemsCount = this.drawTemplate(template);

		if(mFilterAtt != null){
			((FilterAttach)this.mFilterAtt).doEffect(this.getContext(), mArrangeFragment.getTrimmedBitmap(true), mArrangeFragment.getEffectedBitmap(true));
		}
	   this.drawAllItems();
    }
    
    /**
     * Number of items the last drawTemplate call added, which updateToolTemplate removes again.
     */
    private int mTemplateItemsCount = 0;
    /**
     * Static, so the chosen template name survives a new view instance until clearAttachs resets
     * it.
     */
    private static String mSelectPhotocode = null;
    
    /**
     * A null template adds one "normal" filter and returns 1. Otherwise, kind 1 adds a resizable
     * stamp, kind 3 a frame and kind 6 a filter; any other kind is ignored and not counted. All
     * items are added inactive.
     */
    protected int drawTemplate(SnapeeTemplate template){
		
		// 選択したのがnormalだった場合
		int count = 0;
		if (template == null) {
			DecorationView.mSelectPhotocode = null;
			
			FilterAttach attach = new FilterAttach("normal", new GPUImageOptionParam());
			attach.setIsActive(false);
			this.addFilter(attach);
			count++;
		
		} else {
			DecorationView.mSelectPhotocode = template.template_nm;
			for(SnapeeTemplate.Item item : template.items) {
				switch(item.item_kbn){
				case 1:{

					// item.size is a percentage: 150 gives scale 1.5.
					float scale = (float)item.size / 100f;
					ResizableAttach attach = new ResizableAttach(getResources(), scale, (float)item.rot);
					attach.setPhotocode(true);
					
					if(template.isDownload){
						// Plain concatenation, so template.path must end with a separator.
						String filePath = template.path + item.item_nm;
						attach.setAttachTemplateData(filePath, new PointF((float)item.x, (float)item.y));
					} else {
						int resid = this.getResources().getIdentifier(item.item_nm, "drawable", App.PACKAGENAME);
						attach.setAttachTemplateData(resid, new PointF((float)item.x, (float)item.y));
					}
					attach.setIsActive(false);
					this.addAttach(attach);
					count++;
				}
				break;
				case 3:
				{
					Bitmap trimbitmap = mArrangeFragment.getEffectedBitmap(true);
					FrameAttach att = new FrameAttach(getResources(),
							new Rect(0, 0, trimbitmap.getWidth(), trimbitmap.getHeight()));
					
					att.setPhotocode(true);
					
					int resid = this.getResources().getIdentifier(item.item_nm,
							"drawable", App.PACKAGENAME);
					if(template.isDownload){
						String filePath = template.path + item.item_nm;
						 att.setAttachDownloadData(filePath);
					} else {
						att.setAttachDefaultData(resid);
					}
					
					att.setIsActive(false);
					this.addFrame(att);
					count++;
				}
				break;
				case 6:
				{
					FilterAttach attach = new FilterAttach(item.item_nm, new GPUImageOptionParam());
					attach.setPhotocode(true);
					attach.setIsActive(false);
					this.addFilter(attach);
					count++;
				}
				break;
				}

				// 最後のアイテムが画像の場合はそれを選択状態にする
				if(item == template.items[template.items.length - 1] && item.item_kbn == 1){
			    	// The last item was just added, so it sits at the cursor; it becomes active
			    	// and becomes the tool's selection.
			    	Attach activeAtt = mAtts.attaches.get(mAtts.mCurrentIndex);
			    	activeAtt.setIsActive(true);
					tool.mCurrentAtt = activeAtt;
				}
			}
		}
		
		return count;
	}
    
//----------------------------------------------
//	スタンプ用
//----------------------------------------------
    
    private Attach attFindByPoint(PointF point) {
    	
    	// The selected item wins when it is hit, so overlapping items do not steal the selection.
    	// Otherwise the list is searched from the end, so the item drawn on top is found first.
    	// Only resizable items can be hit.
    	if(mAtts.attaches.isEmpty()) return null;
    	
    	if(mCurrentAtt instanceof ResizableAttach &&  ((ResizableAttach)mCurrentAtt).isClicked( point )){
    		return mCurrentAtt;
    	} else {
    		int size = mAtts.attaches.size();
    		for(int i = size - 1; -1 < i ; i--){
    			Attach attach = mAtts.attaches.get(i);
    			if(attach instanceof ResizableAttach == false) continue;
				if(((ResizableAttach)attach).isClicked( point ))
					return attach;
    		}
    	}
    	return null;
	}
    
	/**
	 * Removes the first entry that is the same object as att and returns true at once, without
	 * redrawing or changing mCurrentIndex. When no entry matches, it redraws and returns false.
	 */
	public boolean trashItem(Attach att) {
		if(att != null){
			if(mCurrentAtt == att) mCurrentAtt = null;
			for(int i = 0; i < mAtts.attaches.size(); i++){
				if(mAtts.attaches.get(i) == att) {
					mAtts.attaches.remove(i);
					return true;
				}
			}
			drawAllItems();
		}
			
		return false;
	}

}
