package jp.co.dradanor.Snapeee.view;

import android.graphics.PointF;

import jp.co.dradanor.Snapeee.decoration.Attach.Attach;

/**
 * 「デコレーションツールクラスの親クラス」 ブラシツールやフレームツールなどのデコツールの親クラス。
 */
public class DecorationTool {
	/**
	 * デコツールの種類
	 */
	public int mDecorateType = DECORATETYPE_STAMP;
	public static final int DECORATETYPE_STAMP = 0;
	public static final int DECORATETYPE_BRUSH = 1;
	public static final int DECORATETYPE_FRAME = 2;
	public static final int DECORATETYPE_FUKIDASHI = 3;
	public static final int DECORATETYPE_WORD = 4;
	public static final int DECORATETYPE_WORD_BRUSH = 5;
	/**
	 * The filter type is 0x80, kept apart from the item types 0 to 5.
	 */
	public static final int DECORATETYPE_FILTER = 0x80;

	public static final int DECORATETYPE_NONE = -1;

	DecorationView mOwner = null;

	public boolean mChengeAttFlg = false;

	/**
	 * デコレーションツールの親クラスのコンストラクタ
	 * 
	 * @param owner
	 */
	public DecorationTool(DecorationView owner) {
		mOwner = owner;
		// The field starts as STAMP, but this sets NONE. Each subclass sets its own type after
		// super().
		mDecorateType = DECORATETYPE_NONE;
	}

	public boolean isFrame() {
		return mDecorateType == DECORATETYPE_FRAME;
	}

	/**
	 * 使用中かどうかを取得する
	 * 
	 * @return 使用中であればtrue
	 */
	public boolean isValid() {
		// The base tool is never usable. Subclasses that hold data override this.
		return false;
	}

	/**
	 * ダウンロードアイテムかどうかのフラグ
	 */
	public boolean mIsDownloadItem = false;

	/**
	 * 選択されているデコレーションアイテム
	 */
	public Attach mCurrentAtt = null;

	public void newItem(PointF point) {
		// サブクラスで実装する
	}

	/**
	 * デコレーションアイテム用インスタンスの非アクティブを呼び出す
	 */
	public void inactivate() {

	}

	/**
	 * タッチ時の処理
	 * 
	 * @param x
	 *            タッチ位置のx座標
	 * @param y
	 *            タッチ位置のy座標
	 */
	public void onTouchDown(float x, float y) {

	}

	/**
	 * タッチ移動時の処理
	 * 
	 * @param x
	 *            タッチ位置のx座標
	 * @param y
	 *            タッチ位置のy座標
	 */
	public void onTouchMove(float x, float y) {

	}

	/**
	 * タッチエンド時の処理
	 * 
	 * @param x
	 *            タッチ位置のx座標
	 * @param y
	 *            タッチ位置のy座標
	 * @param downTime
	 *            タッチした時間
	 */
	public void onTouchUp(float x, float y, long downTime) {

	}

	/**
	 * 選択されているデコアイテムを初期化する
	 */
	public void clearAttatch() {
		// The item is marked inactive before the reference is dropped, so it is not left active.
		if (mCurrentAtt != null) {
			mCurrentAtt.setIsActive(false);
			mCurrentAtt = null;
		}
	}

	/**
	 * 活性化しているデコアイテムを非活性化する。
	 */
	public void pauseTool() {
		// This calls the subclass's clearAttatch if it overrides it, which changes what pausing
		// releases.
		clearAttatch();
	}
}
