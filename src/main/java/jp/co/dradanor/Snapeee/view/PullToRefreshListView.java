/*
 * Pull-to-refresh works by shifting the drawn rows down by mPullHeight and painting an arc in the
 * gap, with touches shifted by the same amount. onTouchEvent runs the state machine. A downward
 * drag from the top moves from NORMAL to PULL, and past the header height to RELEASE. Lifting in
 * RELEASE starts REFRESHING and calls the listener. Drags are ignored in REFRESHING until
 * completeRefreshing; loadingFromFirst enters that state without calling the listener.
 */
package jp.co.dradanor.Snapeee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 引っ張って更新できるListView
 * 引っ張った分だけ中身を下にずらし、空いたところにインジケーターを描く
 * （ヘッダービューを使わないので行の位置はずれない）
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		public void onRefresh(PullToRefreshListView listView);
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_PULL = 1;		// 引っ張り中
	private static final int STATE_RELEASE = 2;		// 離すと更新
	private static final int STATE_REFRESHING = 3;	// 更新中

	// 引っ張りの抵抗
	private static final float PULL_RATIO = 0.5f;

	private OnRefreshListener mOnRefreshListener;
	private int mState = STATE_NORMAL;
	/**
	 * 60 dp in px (180 at density 3): the pull needed for RELEASE and the gap held while
	 * refreshing.
	 */
	private int mHeaderHeight;
	// 中身をずらしている量
	private int mPullHeight = 0;
	// 処理中のタッチイベントをずらした量
	private int mTouchOffset = 0;
	/**
	 * -1 means no anchor: the drag did not start at the top, or it has ended.
	 */
	private float mStartY = -1;
	private boolean mIsPulling = false;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArcRect = new RectF();

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		mHeaderHeight = (int) (60 * density + 0.5f);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3 * density);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setColor(0xFF999999);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	/**
	 * 更新完了。インジケーターを閉じてリストを再描画する
	 */
	public void completeRefreshing() {
		mState = STATE_NORMAL;
		mIsPulling = false;
		mStartY = -1;
		setPullHeight(0);
		ListAdapter adapter = getAdapter();
		// ListView wraps the adapter in HeaderViewListAdapter when headers or footers exist, so it
		// is unwrapped to reach the BaseAdapter.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof BaseAdapter) {
			((BaseAdapter) adapter).notifyDataSetChanged();
		}
	}

	/**
	 * 先頭に戻して更新中の表示にする（読み込みは呼び出し側で行う）
	 */
	public void loadingFromFirst() {
		setSelection(0);
		mState = STATE_REFRESHING;
		mIsPulling = false;
		setPullHeight(mHeaderHeight);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mStartY = -1;
			mIsPulling = false;
		}
		// 表示をずらしている分、タッチ位置も合わせる
		int offset = mPullHeight;
		if (offset == 0) return super.dispatchTouchEvent(ev);
		ev.offsetLocation(0, -offset);
		// Lets onTouchEvent add the shift back and measure the drag in unshifted coordinates
		// during this dispatch.
		mTouchOffset = offset;
		boolean handled = super.dispatchTouchEvent(ev);
		mTouchOffset = 0;
		// Restores the location because the MotionEvent object belongs to the caller.
		ev.offsetLocation(0, offset);
		return handled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getY() + mTouchOffset;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A press below the top row sets no anchor; MOVE sets one later once the list reaches
			// the top.
			mStartY = isAtTop() ? y : -1;
			mIsPulling = false;
			break;

		case MotionEvent.ACTION_MOVE:
			if (mState == STATE_REFRESHING) break;
			if (mStartY < 0) {
				// 先頭に着いたところから引っ張りを数える
				if (isAtTop()) mStartY = y;
				break;
			}
			// Half the finger travel: with mStartY 100 and y 500 the pull is 200, which is RELEASE
			// against a 180 px header.
			int pull = (int) ((y - mStartY) * PULL_RATIO);
			if (pull > 0 && (mIsPulling || isAtTop())) {
				if (!mIsPulling) {
					// リスト側のスクロール・タップを取り消す
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					mIsPulling = true;
				}
				mState = pull >= mHeaderHeight ? STATE_RELEASE : STATE_PULL;
				setPullHeight(pull);
				return true;
			} else if (mIsPulling) {
				// 戻しきった
				mIsPulling = false;
				mState = STATE_NORMAL;
				setPullHeight(0);
				// Re-anchors at this y and hands the list a fresh DOWN, so it takes the rest of
				// the gesture as a new scroll from here.
				mStartY = y;
				MotionEvent down = MotionEvent.obtain(ev);
				down.setAction(MotionEvent.ACTION_DOWN);
				super.onTouchEvent(down);
				down.recycle();
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			if (mIsPulling) {
				mIsPulling = false;
				if (mState == STATE_RELEASE) {
					mState = STATE_REFRESHING;
					setPullHeight(mHeaderHeight);
					if (mOnRefreshListener != null) {
						// Only completeRefreshing moves the view out of REFRESHING.
						mOnRefreshListener.onRefresh(this);
					}
				} else {
					mState = STATE_NORMAL;
					setPullHeight(0);
				}
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	// 先頭が見えているか
	private boolean isAtTop() {
		if (getFirstVisiblePosition() != 0) return false;
		if (getChildCount() == 0) return true;
		// An empty list counts as top; otherwise the first child must sit at or below the top
		// padding.
		return getChildAt(0).getTop() >= getPaddingTop();
	}

	private void setPullHeight(int height) {
		mPullHeight = height;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int height = mPullHeight;
		if (height <= 0) {
			super.dispatchDraw(canvas);
			return;
		}
		canvas.save();
		canvas.translate(0, height);
		super.dispatchDraw(canvas);
		canvas.restore();

		float density = getResources().getDisplayMetrics().density;
		float radius = 12 * density;
		float cx = getWidth() / 2f;
		float cy = getPaddingTop() + height / 2f;
		mArcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

		if (mState == STATE_REFRESHING) {
			// 回転するインジケーター
			float start = (SystemClock.uptimeMillis() % 1000) * 360f / 1000f;
			mPaint.setAlpha(255);
			canvas.drawArc(mArcRect, start, 270, false, mPaint);
			// Requests another frame, so the spin keeps going while the state stays REFRESHING.
			ViewCompat.postInvalidateOnAnimation(this);
		} else {
			// 引っ張った量に応じて円を描く。離すと更新になったら閉じた円
			float progress = Math.min(1f, (float) height / mHeaderHeight);
			mPaint.setAlpha(mState == STATE_RELEASE ? 255 : 128);
			canvas.drawArc(mArcRect, -90, 360 * progress, false, mPaint);
		}
	}
}
