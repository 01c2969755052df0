/*
 * Brush decoration tool: each stroke is a BrushAttach added to the owning DecorationView, built
 * from bundled resource ids or downloaded file paths chosen in create. A touch-down starts a
 * stroke, or on the active stroke removes it through the trash icon, rescales it through the
 * resize icon, or moves it. Moves extend an unfinished stroke with points at least the touch
 * tolerance apart, and touch-up finishes and selects it. savePrevCanvas runs before each new
 * stroke; later changes call loadPrevCanvas and then drawItem.
 */
package jp.co.dradanor.Snapeee.view;

import android.graphics.PointF;

import java.util.ArrayList;

import jp.co.dradanor.Snapeee.decoration.Attach.BrushAttach;

/**
 * ブラシツールのデコクラス
 * 
 */
public class DecorationToolBrush extends DecorationTool {
	/**
	 * コンストラクタ
	 * 
	 * @param owner
	 */
	public DecorationToolBrush(DecorationView owner) {
		super(owner);
		mDecorateType = DECORATETYPE_BRUSH;
	}

	/**
	 * 選択されているブラシアイテム
	 */
	public BrushAttach mBrushAtt;
	public ArrayList<Integer> mBrushResIds = null;
	public ArrayList<String> mBrushFilePaths = null;
	public float mBrushScale = 1.0f;
	
	/**
	 * Stores the scale for later strokes and, if a stroke exists, rescales it and repaints it.
	 */
	public void setBrushScale(float scale) {
		mBrushScale = scale;
		if (mBrushAtt != null) {
			mBrushAtt.setBrushScale(scale);
			mOwner.loadPrevCanvas();
			mOwner.drawItem();
		}
	}

	/**
	 * True from newItem until the next touch-up, marking a stroke begun in the current gesture.
	 */
	protected boolean mIsNew = false;

	/**
	 * Touch-down point, reused by touch-up when a short tap on the selected stroke places it
	 * there.
	 */
	private PointF mPoint = null;

	/**
	 * ブラシ初期化
	 * 
	 * @param isDownload
	 * @param resid
	 * @param path
	 */
	public void create(boolean isDownload, ArrayList<Integer> resid,
			ArrayList<String> path) {
		// Only the list for the chosen source is replaced; the other keeps its earlier value, so
		// isValid stays true once either has been set.
		if (isDownload) {
			mIsDownloadItem = true;
			mBrushFilePaths = path;
		} else {
			mIsDownloadItem = false;
			mBrushResIds = resid;
		}
		if (mCurrentAtt != null)
			mCurrentAtt.setIsActive(false);
		if (mBrushAtt != null)
			mBrushAtt.setIsActive(false);
		// Deactivation happens before drawAllItems repaints; clearing mBrushAtt afterwards makes
		// the next touch-down start a new stroke.
		mOwner.drawAllItems();
		mCurrentAtt = null;
		mBrushAtt = null;
	}

	/**
	 * 使用中かどうかを取得する
	 * 
	 * @return 使用中であればtrue
	 */
	public boolean isValid() {
		return (mBrushResIds != null || mBrushFilePaths != null);
	}

	/**
	 * 選択中の対象を非活性にする
	 */
	public void inactivate() {
		if (mCurrentAtt != null)
			mCurrentAtt.setIsActive(false);
		if (mBrushAtt != null)
			mBrushAtt.setIsActive(false);
	}

	/**
	 * 新しいブラシのアイテムを作る
	 */
	public void newItem(PointF pt) {
		mIsNew = true;
		// Each stroke gets its own BrushAttach at the current brush scale; it starts inactive, so
		// onTouchMove adds points to it instead of moving it.
		mBrushAtt = new BrushAttach(mOwner.getResources(), 1.0f, mBrushScale);
		if (mIsDownloadItem)
			mBrushAtt.setAttachDownloadData(mBrushFilePaths);
		else
			mBrushAtt.setAttachDefaultData(mBrushResIds);
		mBrushAtt.setIsActive(false);
		mOwner.addAttach(mBrushAtt);
	}

	/**
	 * 既存のアイテムを選択しているか、新しいアイテムを作成する必要があるかを判定する
	 * 
	 * @param point
	 * @return　新しいアイテムを作る必要があればtrueを返す
	 */
	public boolean isNewItemRequired(PointF point) {
		// A new stroke is needed unless the point hits the stroke that is currently active.
		if (mBrushAtt != null && mBrushAtt.isActive() && mBrushAtt.isClicked(point))
			return false;
		else
			return true;
	}

	/**
	 * タッチ時の処理
	 * 
	 * @param x
	 *            タッチ位置のx座標
	 * @param y
	 *            タッチ位置のｙ座標
	 */
	@Override
	public void onTouchDown(float x, float y) {
		mPoint = new PointF(x, y);

		// No stroke yet, or an inactive one, always starts a new stroke; only an active stroke is
		// tested for icons or a hit.
		if (mBrushAtt == null) {
			createAndDrawNewItem(mPoint);
		} else {
			if (mBrushAtt.isActive()) {
				if (mBrushAtt.hitTestTrushIcon(mPoint)) {
					// trushモードの時の処理
					mBrushAtt = null;
					// mBrushAtt is cleared before undo so that later touches start a new stroke.
					mOwner.undo();
				} else if (mBrushAtt.hitTestResizeIcon(mPoint)) {
					// resizeモードの時の処理
					mChangeScaleMode = true;
					// Resize mode stays on until touch-up, so onTouchMove keeps scaling and
					// rotating by the finger position.
					mBrushAtt.changeScaleAndRotateByPoint(mPoint);
					mOwner.loadPrevCanvas();
					mOwner.drawItem();
				} else if (!mBrushAtt.isClicked(mPoint)) {
					// 新規作成モードの処理
					createAndDrawNewItem(mPoint);
				} else {
					// 通常モードではオブジェクトの移動
					mBrushAtt.setPos(mPoint);
					mOwner.drawItem();
				}
			} else {
				// アイテムを作り直す
				createAndDrawNewItem(mPoint);
			}
		}
	}
	
	protected boolean mChangeScaleMode = false;

	/**
	 * Finishes any current stroke by deactivating and repainting it, snapshots the canvas, then
	 * starts the new stroke at the touch point.
	 */
	protected void createAndDrawNewItem(PointF point) {
		// アイテムを新規作成
		mBrushX = point.x;
		mBrushY = point.y;
		if (mBrushAtt != null) {
			mBrushAtt.setIsActive(false);

			mOwner.loadPrevCanvas();
			mOwner.drawItem();
		}
		mOwner.savePrevCanvas();

		newItem(point);
		mBrushAtt.add(point);
		mOwner.drawItem();
	}

	public float mBrushX, mBrushY;

	/**
	 * タッチ移動時の処理
	 * 
	 * @param x
	 *            　タッチ位置のｘ座標
	 * @param y
	 *            タッチ位置のｙ座標
	 */
	@Override
	public void onTouchMove(float x, float y) {
		if (mBrushAtt == null)
			return;
		PointF point = new PointF(x, y);

		// Resize mode takes precedence over moving or drawing.
		if (mChangeScaleMode) {
			mBrushAtt.changeScaleAndRotateByPoint(point);
			mOwner.loadPrevCanvas();
			mOwner.drawItem();

		} else {
			if (mBrushAtt.isActive()) {
				// 選択中のオブジェクトを移動
				mBrushAtt.setPos(point);
				mOwner.loadPrevCanvas();
				mOwner.drawItem();
			} else {

				// Example: with a tolerance of 4 and last point (10,10), a move to (12,13) is
				// ignored, while (14,11) adds a point because dx 4 reaches the tolerance.
				float dx = Math.abs(x - mBrushX);
				float dy = Math.abs(y - mBrushY);

				if (dx >= mBrushAtt.getTouchTolerance()
						|| dy >= mBrushAtt.getTouchTolerance()) {
					mBrushAtt.add(point);
					mBrushX = x;
					mBrushY = y;
					mOwner.drawItem();
				}
			}
		}

	}

	/**
	 * タッチエンド時の処理
	 * 
	 * @param x
	 *            タッチ位置のx座標
	 * @param y
	 *            タッチ位置のy座標
	 */
	@Override
	public void onTouchUp(float x, float y, long downTime) {
		mChangeScaleMode = false;
		if (mBrushAtt == null)
			return;
		// A freshly drawn stroke has its lines recalculated once and becomes the active selection;
		// an already active one is left as it is.
		if (!mBrushAtt.isActive()) {
			mBrushAtt.recalcLines();
			mBrushAtt.setIsActive(true);
		}

		mOwner.loadPrevCanvas();
		mOwner.drawItem();

		PointF point = new PointF(x, y);

		// Only for a touch that did not start a stroke and still lands on the active one: if
		// downTime is under 100, the stroke is placed at the touch-down point, deselected, and the
		// canvas is snapshotted again.
		if (!mIsNew && !isNewItemRequired(point)) {
			if (downTime < 100) {
				// 選択のみ
				mBrushAtt.setPos(mPoint);
				inactivate();
				mOwner.drawAllItems();
				mOwner.savePrevCanvas();
			}
		}

		// Reset here so the next gesture is not taken as the one that created the stroke.
		mIsNew = false;

		// 新しいオブジェクトは選択中の状態で確定
	}

	/**
	 * ブラシのデコを新規追加から確定させる
	 */
	public void pauseTool() {
		// This calls the override below, which drops the stroke; the base pauseTool calls it
		// again, and that second call does nothing once mBrushAtt is null.
		clearAttatch();
		
		super.pauseTool();
	}

	/**
	 * Overrides the base version and handles mBrushAtt only; mCurrentAtt is left as it is.
	 */
	@Override
	public void clearAttatch() {
		if (mBrushAtt != null) {
			mBrushAtt.setIsActive(false);
			mBrushAtt = null;
		}
	}

}
