/*
 * An ImageView that shows a picture with a movable, resizable crop box and then renders the boxed
 * area into a bitmap of a size looked up from SnapUtil. setOriginalImage takes the bitmap, builds
 * a fixed 250dp offscreen bitmap and canvas, and computes the display matrix and the bounds
 * rectangle where the picture lands. It then has redrawAll paint the picture and the box. Touches
 * are shifted by the margin between view and canvas and passed to the inner BoxTool, which moves
 * or resizes its rect inside bounds and repaints through drawItem. createTrimmedBitmap inverts the
 * display matrix to carry the box back onto the source pixels, so setOriginalImage must run before
 * touches or trimming.
 */
package jp.co.dradanor.Snapeee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.utility.SnapUtil;
import jp.co.dradanor.Snapeee.utility.Tool;

public class RegistIconTrimmingView extends ImageView {

	/**
	 * Offscreen bitmap set as this view's image; the picture, dimming and grips are all painted
	 * into it through canvasContainer.
	 */
	private Bitmap bitmapContainer;
	private Canvas canvasContainer;
	/**
	 * Source picture; this view recycles it when a new one is set and in recycleBitmapPallete, so
	 * callers must not reuse it afterwards.
	 */
	private Bitmap originalImage;
	private Paint paint;

	/**
	 * Rotation in degrees; (rotate / 90) % 2 separates upright turns from sideways ones, e.g. 90
	 * gives 1 (sideways) and 180 gives 2 (upright).
	 */
	private int rotate;

	private int sizeKbn;
	private boolean enable = true;

    //ビューとキャンバスの余白補正値
    protected float blankWidth = 0;
    protected float blankHeight = 0;
    protected float correctionWidth = 0;
    protected float correctionHeight = 0;
    
	private BoxTool tool = new BoxTool();

	/**
	 * Maps source pixels to canvas pixels: rotate about the picture centre, scale from the origin,
	 * then translate to centre it; used for drawing and inverted for trimming.
	 */
	private Matrix mDispMatrix = new Matrix();
	/**
	 * Canvas area covered by the displayed picture; the box is clamped inside it and the dimming
	 * is drawn up to its edges.
	 */
	protected RectF bounds = new RectF();
	
	public RegistIconTrimmingView(Context context) {
		this(context, null);
	}

	public RegistIconTrimmingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RegistIconTrimmingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}

	private void initView(Context context, AttributeSet attrs, int defStyle) {
		// FIT_CENTER, set last, is the scale type in effect.
		setScaleType(ScaleType.MATRIX);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setOriginalImage(final Bitmap image, final int sizeKbn) {
		if (originalImage != null && !originalImage.isRecycled()) {
			originalImage.recycle();
		}
		originalImage = image;
		this.sizeKbn = sizeKbn;

		// Reset before the matrix and bounds are computed so a new picture always starts
		// unrotated.
		rotate = 0;

		paint = new Paint();
		paint.setAntiAlias(true);

		// Must come before redrawAll, since calcRect reads bounds and drawOriginalImage reads
		// mDispMatrix.
		createBitmapPallete();
		redrawAll();
	}

	private void createBitmapPallete() {
		Point size = calcSize();
		// Created only once; calcSize always returns the same size, so the container is reused
		// until recycleBitmapPallete nulls it.
		if (bitmapContainer == null) {
			bitmapContainer = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
			canvasContainer = new Canvas(bitmapContainer);
		}
		float scale = calcScale(size);
		calcDispMatrix(size, scale);
		calcBounds(size, scale);
		setImageBitmap(bitmapContainer);
	}

	public void recycleBitmapPallete() {
		canvasContainer = null;
		setImageDrawable(null);
		if (bitmapContainer != null) {
			bitmapContainer.recycle();
			bitmapContainer = null;
		}
		// The field is not cleared, but the isRecycled check in setOriginalImage keeps a later
		// call from recycling it twice.
		if (originalImage != null && !originalImage.isRecycled()) {
			originalImage.recycle();
		}
	}

	/**
	 * For upright turns the longer side fills the canvas, e.g. a 500x500 canvas and a 1000x800
	 * picture give 0.5, so the picture is drawn at 500x400.
	 */
	protected float calcScale(final Point viewsize) {
		float scale = 0.0f;
		if ((rotate / 90) % 2 == 0) {
			if (originalImage.getWidth() >= originalImage.getHeight()) {
				scale = (float) viewsize.x / (float) originalImage.getWidth();
			} else if (originalImage.getWidth() < originalImage.getHeight()) {
				scale = (float) viewsize.y / (float) originalImage.getHeight();
			}
		} else {
			float vaspect = (float) viewsize.y / (float) viewsize.x;
			float oaspect = (float) originalImage.getHeight() / (float) originalImage.getWidth();
			if (vaspect <= oaspect) {
				float newh = (float) viewsize.x * viewsize.x / (float) viewsize.y;
				scale = newh / (float) originalImage.getWidth();
			} else {
				scale = (float) viewsize.x / (float) originalImage.getHeight();
			}
		}
		return scale;
	}

	protected void calcDispMatrix(final Point size, final float scale) {
		float canvasImageWidth = originalImage.getWidth() * scale;
		float canvasImageHeight = originalImage.getHeight() * scale;
		// Centres the unrotated scaled size, e.g. 500x400 on a 500x500 canvas gives a translation
		// of (0, 50).
		float translateX = (size.x - canvasImageWidth) / 2;
		float translateY = (size.y - canvasImageHeight) / 2;

		mDispMatrix.reset();
		mDispMatrix.postRotate(rotate, originalImage.getWidth() / 2,
								originalImage.getHeight() / 2);
		mDispMatrix.postScale(scale, scale, 0.0f, 0.0f);
		mDispMatrix.postTranslate(translateX, translateY);
	}

	protected void calcBounds(final Point viewsize, final float scale) {

		float vaspect = (float) viewsize.y / (float) viewsize.x;
		float oaspect = (float) originalImage.getHeight() / (float) originalImage.getWidth();
		// Upright: the margin goes on the side where the picture is relatively shorter, e.g.
		// 1000x800 at 0.5 on 500x500 leaves 50 above and below, giving bounds (0, 50, 500, 450).
		if ((rotate / 90) % 2 == 0) {
			if (vaspect < oaspect) {
				float merginh = (viewsize.x - originalImage.getWidth() * scale) / 2.0f;
				bounds.set(merginh, 0.0f, viewsize.x - merginh, viewsize.y);
			} else if (vaspect > oaspect) {
				float merginh = (viewsize.y - originalImage.getHeight() * scale) / 2.0f;
				bounds.set(0.0f, merginh, viewsize.x, viewsize.y - merginh);
			} else {
				bounds.set(0f, 0f, viewsize.x, viewsize.y);
			}
		} else {
			// Sideways turns only ever put margins above and below.
			if (vaspect <= oaspect) {
				float newh = (float) viewsize.x * viewsize.x / (float) viewsize.y;
				float merginh = ((float) viewsize.y - newh) / 2.0f;
				bounds.set(0.0f, merginh, viewsize.x, viewsize.y - merginh);
			} else {
				float merginh = (viewsize.y - originalImage.getWidth() * scale) / 2.0f;
				bounds.set(0.0f, merginh, viewsize.x, viewsize.y - merginh);
			}
		}
	}

	protected Point calcSize() {
		// Fixed 250dp square; the view's real size only affects the blankWidth and blankHeight
		// touch offsets.
		Point size = new Point(Tool.dp2px(getContext(), 250.0f), Tool.dp2px(getContext(), 250.0f));
		return size;
	}

	/**
	 * BOXの表示サイズが変化する場合に呼び出します。.
	 *
	 * @param sizeKbn  サイズ区分
	 */
	public void changeBoxSize(final int sizeKbn) {
		this.sizeKbn = sizeKbn;
		// redrawAll recomputes the box centred at full size, so any earlier drag or resize is
		// discarded.
		redrawAll();
	}
	
	/**
	 * リサイズした画像を生成します。.
	 *
	 * @return リサイズした画像
	 */
	public Bitmap createTrimmedBitmap() {
		//表示画像座標系に定義されているtoolのrectをオリジナル画像座標系に変換
		RectF rectOnOrig = new RectF(tool.rect);
		// The inverse is valid while scale is non-zero; the result of invert is not checked.
		Matrix matrixFromViewToOrig = new Matrix();
		mDispMatrix.invert(matrixFromViewToOrig);
		matrixFromViewToOrig.mapRect(rectOnOrig);
		
		//リサイズ目標サイズを定義
		Point trimmedsize = new Point(SnapUtil.getWidth(sizeKbn), SnapUtil.getHeight(sizeKbn));
		
		//リサイズスケールの計算
		float scale;
		// Output scale comes from the box width. For sideways turns the inverse map swaps axes, so
		// the box's screen width becomes the height of rectOnOrig. For example, a target width of
		// 640 and a mapped extent of 320 give 2.
		if ((rotate / 90) % 2 == 0){
			scale = (float)trimmedsize.x / rectOnOrig.width();
		}else {
			scale = (float)trimmedsize.x / rectOnOrig.height();
		}
		
		//オリジナル画像をリサンプリングし、CANVAS座標系へ変換
		Matrix matrixFromOrigToTrimmed = new Matrix();
		matrixFromOrigToTrimmed.reset();
		matrixFromOrigToTrimmed.postRotate(rotate, originalImage.getWidth() / 2, originalImage.getHeight() / 2);
		matrixFromOrigToTrimmed.postScale(scale, scale, originalImage.getWidth() / 2, originalImage.getHeight() / 2);
		// Rotating and scaling about the picture centre, then mapping the box through the same
		// matrix, shows where the box lands at output scale; the next translate moves its corner
		// to (0,0).
		matrixFromOrigToTrimmed.mapRect(rectOnOrig);
		//boxの左上隅が0,0になるようオフセット
		matrixFromOrigToTrimmed.postTranslate(-rectOnOrig.left, -rectOnOrig.top);
		
		//trimmedサイズの空のビットマップを作り、リサンプリング指定matrixに従って描画
		Bitmap resizeImage = Bitmap.createBitmap(trimmedsize.x, trimmedsize.y, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resizeImage);
		canvas.drawBitmap(originalImage, matrixFromOrigToTrimmed, paint);
		return resizeImage;
	}

	/** bitmapContainerの元画像およびboxを描画             **/
	private void drawItem() {
		// Skips drawing once the container has been released, unlike redrawAll, which assumes it
		// exists.
		if (bitmapContainer != null) {
			drawOriginalImage();
			tool.draw();
			invalidate();
		}
	}

	/** 回転等、元画像自体に変化があった場合に呼び出されるメソッド **/
	protected void redrawAll() {
		// Picture first, then box, so the box and dimming overlay it; calcRect needs bounds to be
		// current.
		drawOriginalImage();
		tool.calcRect(sizeKbn);
		tool.draw();
		invalidate();
	}

	/** bitmapContainerに元画像を描画           **/
	protected void drawOriginalImage() {
		// Clearing is needed because the picture may not cover the whole canvas and the old box
		// must disappear.
		bitmapContainer.eraseColor(Color.TRANSPARENT);
		canvasContainer.drawBitmap(originalImage, mDispMatrix, paint);
	}

	@Override
	public void setEnabled(final boolean isEnabled) {
		this.enable = isEnabled;
		super.setEnabled(isEnabled);
	}

	/** タッチイベントのリスナ*/
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true, even when disabled, so the view keeps the gesture and gets MOVE and
		// UP after DOWN.
		if (enable) {
			// タッチ座標を取得
			PointF p = calcPointOnViewCoodination(event.getX(), event.getY());
			// タッチイベント
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				tool.onTouchDown(p.x, p.y);
				break;
			case MotionEvent.ACTION_UP:
				tool.onTouchUp(p.x, p.y);
				break;
			case MotionEvent.ACTION_MOVE:
				tool.onTouchMove(p.x, p.y);
				break;
			}
		}
		return true;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    // Margins are updated before the superclass sees the new size.
	    calcViewCoordinations(w, h);
	    super.onSizeChanged(w, h, oldw, oldh);
	}
	
	 /** ビューとキャンバスの余白補正 **/
    protected void calcViewCoordinations(int w, int h){
    	
    	//補正値算出
		blankWidth =  (getWidth() - canvasContainer.getWidth()) / 2.0f;
		blankHeight =  (getHeight() - canvasContainer.getHeight()) / 2.0f;

	 }
    
    protected PointF calcPointOnViewCoodination(float x, float y){
       	// Converts view coordinates to canvas ones by assuming the canvas is centred at 1:1, e.g.
       	// an 800px-wide view with a 600px canvas gives blankWidth 100, so a touch at x = 150 maps
       	// to 50.
       	PointF p = new PointF(x - blankWidth, y - blankHeight);
       	return p;
	 }


    /**
     * Holds the crop rect in canvas pixels, hit-tests its body and four edge grips, moves or
     * resizes it within bounds while keeping the SnapUtil aspect, and paints it.
     */
    private class BoxTool {

		/** boxの当たり判定に使う定数 */
		private int ICONSIZE = 100;

		/** 切り取り範囲のサイズ等 */
		public Rect rect = new Rect();
		
		/** 選択中のタイプ */
		private int sizeKbn = 0;
		/**
		 * Box size chosen by calcRect, then used to centre the rect.
		 */
		private int cutWidth = 1;
		private int cutHeight = 1;

		/** -1:操作なし 0:移動中 1～4:上下左右の掴みで拡大縮小中 */
		private int mChangeScaleMode = -1;

		/** 移動時に使う */
		private float startX, startY;
		/**
		 * Offset between the grabbed edge and the finger at touch-down, so the edge does not jump
		 * to the finger when resizing starts.
		 */
		private float startGrid = 0.0f;

		/** コンストラクタ */
		public BoxTool() {
			// Replaces the initial 100 with 35dp; it is the half-extent of each grip's hit square.
			ICONSIZE = Tool.dp2px(getContext(), 35.0f);
		}

		/** BOX上かどうかの当たり判定 */
		private boolean hittest(final float x, final float y) {
			// Edges count as inside.
			if (x < rect.left) {
				return false;
			}
			if (rect.right < x) {
				return false;
			}
			if (y < rect.top) {
				return false;
			}
			if (rect.bottom < y) {
				return false;
			}
			return true;
		}

		/** BOX上部のボタン当たり判定 */
		private boolean hittestTopBar(final float x, final float y) {
			// Hit square of side 2*ICONSIZE centred on the top-edge midpoint, e.g. left 100, right
			// 300 and ICONSIZE 70 accept x in 130..270 and y within 70 of top.
			int center = (rect.left + rect.right) / 2;
			if (x < center - ICONSIZE) {
				return false;
			}
			if (center + ICONSIZE < x) {
				return false;
			}
			if (y < rect.top - ICONSIZE) {
				return false;
			}
			if (rect.top + ICONSIZE < y) {
				return false;
			}
			return true;
		}

		/** BOX下部のボタン当たり判定 */
		private boolean hittestBottomBar(final float x, final float y) {
			int center = (rect.left + rect.right) / 2;
			if (x < center - ICONSIZE) {
				return false;
			}
			if (center + ICONSIZE < x) {
				return false;
			}
			if (y < rect.bottom - ICONSIZE) {
				return false;
			}
			if (rect.bottom + ICONSIZE < y) {
				return false;
			}
			return true;
		}

		/** BOX左部のボタン当たり判定 */
		private boolean hittestLeftBar(final float x, final float y) {
			int center = (rect.top + rect.bottom) / 2;
			if (x < rect.left - ICONSIZE) {
				return false;
			}
			if (rect.left + ICONSIZE < x) {
				return false;
			}
			if (y < center - ICONSIZE) {
				return false;
			}
			if (center + ICONSIZE < y) {
				return false;
			}
			return true;
		}

		/** BOX右部のボタン当たり判定 */
		private boolean hittestRightBar(final float x, final float y) {
			int center = (rect.top + rect.bottom) / 2;
			if (x < rect.right - ICONSIZE) {
				return false;
			}
			if (rect.right + ICONSIZE < x) {
				return false;
			}
			if (y < center - ICONSIZE) {
				return false;
			}
			if (center + ICONSIZE < y) {
				return false;
			}
			return true;
		}

		/** BOXの上下左右を表示範囲のサイズに合わせる */
		private void calcRect(final int sizeKbn) {
			this.sizeKbn = sizeKbn;
			// With square bounds, sizeKbn decides which side fills them; any other sizeKbn keeps
			// the previous cut size. Otherwise the narrower side of bounds is filled and the other
			// side is derived through SnapUtil.
			if (bounds.width() == bounds.height()) {
				switch (sizeKbn) {
					case 0:
						cutWidth = (int) bounds.width();
						cutHeight = cutWidth;
						break;

					case 1:
						cutHeight = (int) bounds.height();
						cutWidth = SnapUtil.getWidth(sizeKbn, cutHeight);
						break;

					case 2:
						cutWidth = (int) bounds.width();
						cutHeight = SnapUtil.getHeight(sizeKbn, cutWidth);
						break;
					default:
						break;
				}
			} else {
				if (bounds.width() < bounds.height()) {
					cutWidth = (int) bounds.width();
					cutHeight = SnapUtil.getHeight(sizeKbn, cutWidth);
				} else {
					cutHeight = (int) bounds.height();
					cutWidth = SnapUtil.getWidth(sizeKbn, cutHeight);
				}
			}

			// Centred with integer halves, e.g. canvas 500 and cut 250 give left 125.
			rect.left = canvasContainer.getWidth() / 2 - cutWidth / 2;
			rect.top = canvasContainer.getHeight() / 2 - cutHeight / 2;
			rect.right = rect.left + cutWidth;
			rect.bottom = rect.top + cutHeight;

			// For square pictures the box is inset by ICONSIZE/2 on every side; tool is this same
			// instance.
			if (originalImage.getWidth() == originalImage.getHeight()) {
				rect.left += tool.ICONSIZE / 2;
				rect.top += tool.ICONSIZE / 2;
				rect.right -= tool.ICONSIZE / 2;
				rect.bottom -= tool.ICONSIZE / 2;
			}

		}

		/** bitmapContainerにboxを描画　*/
		private void draw() {
			// Gap matching half of the 4px stroke, so the dimming starts just outside the frame
			// line.
			final int line = 2;

			// box枠の描画
			Paint paintBox = new Paint();
			paintBox.setStyle(Paint.Style.STROKE);
			paintBox.setStrokeWidth(4);
			paintBox.setColor(0x70FFFFFF);
			canvasContainer.drawRect(rect, paintBox);
			paintBox.setStyle(Paint.Style.FILL);
			paintBox.setColor(0x70000000);
			// Side strips span the full bounds height, while top and bottom strips lie only
			// between the box's sides, so the four strips do not overlap.
			if (bounds.left < rect.left) {
				canvasContainer.drawRect(bounds.left - line, bounds.top
						- line, rect.left - line, bounds.bottom + line,
						paintBox);
			}
			if (rect.right < bounds.right) {
				canvasContainer.drawRect(rect.right + line, bounds.top
						- line, bounds.right + line, bounds.bottom + line,
						paintBox);
			}
			if (bounds.top < rect.top) {
				canvasContainer.drawRect(rect.left - line, bounds.top
						- line, rect.right + line, rect.top - line,
						paintBox);
			}
			if (rect.bottom < bounds.bottom) {
				canvasContainer.drawRect(rect.left - line, rect.bottom
						+ line, rect.right + line, bounds.bottom + line,
						paintBox);
			}

			// grip描画
			paintBox.setColor(Color.BLACK);
			drawGrip(
					canvasContainer,
					true,
					new Point((rect.left + rect.right) / 2, rect.top),
					paintBox);
			drawGrip(
					canvasContainer,
					true,
					new Point((rect.left + rect.right) / 2, rect.bottom),
					paintBox);
			drawGrip(
					canvasContainer,
					false,
					new Point(rect.left, (rect.top + rect.bottom) / 2),
					paintBox);
			drawGrip(
					canvasContainer,
					false,
					new Point(rect.right, (rect.top + rect.bottom) / 2),
					paintBox);

		}

		/**
		 * 掴み部分の描画.
		 *
		 * @param  c       描画先のCanvas
		 * @param  vorh    縦横方向　trueなら縦
		 * @param  loc     中心位置
		 * @param  p       描画に使うPaint
		 */
		protected void drawGrip(final Canvas c, final boolean vorh, final Point loc, final Paint p) {
			// Decoded on every draw and recycled afterwards; scale 1 draws it at decoded size,
			// centred on loc.
			Bitmap bitmap;
			if (vorh) {
				bitmap = BitmapFactory.decodeResource(getResources(),
													R.drawable.trimming_btn_height);
			} else {
				bitmap = BitmapFactory.decodeResource(getResources(),
													R.drawable.trimming_btn_side);
			}
			Matrix m = new Matrix();
			float scale = 1.0f;
			m.postScale(scale, scale);
			m.postTranslate(loc.x - bitmap.getWidth() * scale / 2,
							loc.y - bitmap.getHeight() * scale / 2);
			c.drawBitmap(bitmap, m, p);
			bitmap.recycle();
		}

		/** ドラッグ量に応じてboxを移動 */
		private void setPos(final float x, final float y) {
			Rect r = new Rect(rect);
			// Trial move by the whole drag; if it crosses bounds, the offset is cut so the box
			// edge meets that bound, e.g. left 110, bounds.left 100 and a drag of -30 become -10.
			r.offset((int) (x - startX), (int) (y - startY));

			// 移動前と移動後の座標比較
			float mx = x - startX;
			float my = y - startY;
			if (r.left < bounds.left) {
				// 左端を超える場合
				mx = bounds.left - rect.left;
			} else if (bounds.right < r.right) {
				// 右端を超える場合
				mx = bounds.right - rect.right;
			}
			if (r.top < bounds.top) {
				// 上端を超える場合
				my = bounds.top - rect.top;
			} else if (bounds.bottom < r.bottom) {
				// 下端を超える場合
				my = bounds.bottom - rect.bottom;
			}
			rect.offset((int) mx, (int) my);

			// Only the integer part was applied, so the fraction is kept for the next move; start
			// 10.0 and x 12.7 shift by 2 and leave startX at 12.0.
			startX = x - (mx - (int) mx);
			startY = y - (my - (int) my);
		}

		/** 指定した位置にboxの左右端を移動 */
		private void resizeRectH(final float x) {
			// Target edge position; half-width is its distance to the centre, so the box grows or
			// shrinks symmetrically.
			float f = x + startGrid;
			Rect r = new Rect(rect);
			int centerX = (r.left + r.right) / 2;
			// rの左右
			int halfH = (int) Math.abs(f - centerX);
			// Minimum size: with bounds 300 wide, a half-width below 50 is refused, so the box
			// stays at least 100 wide.
			if (halfH < bounds.width() / 6) {
				return;
			}
			// rの左右
			r.left = centerX - halfH;
			r.right = centerX + halfH;
			if (r.left < bounds.left) {
				// 左端を超える場合
				r.left = (int) bounds.left;
			}
			if (bounds.right < r.right) {
				// 右端を超える場合
				r.right = (int) bounds.right;
			}
			// rの上下
			int halfV = SnapUtil.getHeight(sizeKbn, r.width() / 2);
			int centerY = (r.top + r.bottom) / 2;
			r.top = centerY - halfV;
			r.bottom = centerY + halfV;
			if (r.top < bounds.top) {
				// 上端を超える場合
				r.top = (int) bounds.top;
			}
			if (bounds.bottom < r.bottom) {
				// 下端を超える場合
				r.bottom = (int) bounds.bottom;
			}
			// rの左右
			halfH = SnapUtil.getWidth(sizeKbn, r.height() / 2);
			if (halfH < bounds.width() / 6) {
				return;
			}
			// rの左右
			centerX = (r.left + r.right) / 2;
			r.left = centerX - halfH;
			r.right = centerX + halfH;

			// Replaced only after every check passes; early returns leave the box unchanged.
			rect = r;
		}

		/** 指定した位置にboxの上下端を移動 */
		private void resizeRectV(final float y) {
			float f = y + startGrid;
			Rect r = new Rect(rect);
			int centerY = (r.top + r.bottom) / 2;
			// 上下
			int halfV = (int) Math.abs(f - centerY);
			r.top = centerY - halfV;
			r.bottom = centerY + halfV;
			if (r.top < bounds.top) {
				// 上端を超える場合
				r.top = (int) bounds.top;
			}
			if (bounds.bottom < r.bottom) {
				// 下端を超える場合
				r.bottom = (int) bounds.bottom;
			}
			// 左右
			int halfH = SnapUtil.getWidth(sizeKbn, r.height() / 2);
			if (halfH < bounds.width() / 6) {
				return;
			}
			int centerX = (r.left + r.right) / 2;
			r.left = centerX - halfH;
			r.right = centerX + halfH;
			if (r.left < bounds.left) {
				// 左端を超える場合
				r.left = (int) bounds.left;
			}
			if (bounds.right < r.right) {
				// 右端を超える場合
				r.right = (int) bounds.right;
			}
			// 上下
			halfV = SnapUtil.getHeight(sizeKbn, r.width() / 2);
			centerY = (r.top + r.bottom) / 2;
			r.top = centerY - halfV;
			r.bottom = centerY + halfV;

			rect = r;
		}

		/** 押し下げイベントのリスナ */
		public void onTouchDown(final float x, final float y) {
			startX = x;
			startY = y;

			// Grips are tested before the body, so a grip square that reaches inside the box wins;
			// on small boxes the order top, bottom, left, right settles overlaps.
			if (hittestTopBar(x, y)) {
				startGrid = rect.top - y;
				mChangeScaleMode = 1;
			} else if (hittestBottomBar(x, y)) {
				startGrid = rect.bottom - y;
				mChangeScaleMode = 2;
			} else if (hittestLeftBar(x, y)) {
				startGrid = rect.left - x;
				mChangeScaleMode = 3;
			} else if (hittestRightBar(x, y)) {
				startGrid = rect.right - x;
				mChangeScaleMode = 4;
			} else if (hittest(x, y)) {
				mChangeScaleMode = 0;
			} else {
				mChangeScaleMode = -1;
			}
		}

		/** ドラッグイベントのリスナ */
		public void onTouchMove(final float x, final float y) {
			// Modes 1 and 2 share resizeRectV, and 3 and 4 share resizeRectH, because startGrid
			// already records which edge was grabbed; -1 does nothing.
			switch (mChangeScaleMode) {
			case 0:
				setPos(x, y);
				drawItem();
				break;
			case 1:
				resizeRectV(y);
				drawItem();
				break;
			case 2:
				resizeRectV(y);
				drawItem();
				break;
			case 3:
				resizeRectH(x);
				drawItem();
				break;
			case 4:
				resizeRectH(x);
				drawItem();
			}

		}

		/** 押し上げイベントのリスナ */
		public void onTouchUp(final float x, final float y) {
			// Cleared so a later move without a new down changes nothing.
			mChangeScaleMode = -1;
		}
	}

}
