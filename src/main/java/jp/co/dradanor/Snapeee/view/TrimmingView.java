/*
 * Shows an image inside an offscreen bitmap sized from the window and lets the user place a crop
 * box over it, then renders the boxed part of the image at a fixed output size. setOriginalImage
 * must come first: it builds the offscreen bitmap and canvas, the display matrix and the visible
 * image bounds, then draws everything. The inner BoxTool keeps the crop rectangle in
 * offscreen-bitmap coordinates; touches are shifted into those coordinates and move or resize it
 * inside the bounds. createTrimmedBitmap inverts the display matrix to map the box back onto the
 * original image, and rotate rebuilds matrix and bounds before redrawing.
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
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.SnapUtil;
import jp.co.dradanor.Snapeee.utility.Tool;

public class TrimmingView extends ImageView {
	/**
	 * Offscreen canvas and bitmap that every draw goes to; the bitmap is what this ImageView
	 * displays.
	 */
	private Canvas canvasContainer;
	private Bitmap bitmapContainer;

	private Bitmap originalImage;// 元画像
	private Paint paint;// 描画ツール
	/**
	 * Grows by 90 on each rotate() and is never reduced; only rotate/90 % 2 is tested, so 0 and
	 * 180 behave alike, as do 90 and 270.
	 */
	private int rotate;// 回転角度
	private BoxTool tool = new BoxTool();// 動的に変化する、選択矩形
	/**
	 * Maps original-image pixels into offscreen-bitmap pixels.
	 */
	private Matrix mDispMatrix = new Matrix();

	/**
	 * Size category handed to SnapUtil for the box proportions and the output size.
	 */
	private int sizeKbn;
	/**
	 * Offsets of the offscreen bitmap inside the view, subtracted from touch coordinates.
	 */
	protected float blankWidth = 0;
	protected float blankHeight = 0;
	protected float correctionWidth = 0;
	protected float correctionHeight = 0;
	/**
	 * Part of the offscreen bitmap covered by the image; the crop box is kept inside it and the
	 * dimming is drawn over it.
	 */
	protected RectF bounds = new RectF();

	public TrimmingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs, defStyle);
	}

	public TrimmingView(Context context) {
		this(context, null);
	}

	public TrimmingView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView(Context context, AttributeSet attrs, int defStyle) {
		setScaleType(ScaleType.MATRIX);
		// The second call replaces the first, so the view ends up with FIT_CENTER.
		setScaleType(ScaleType.FIT_CENTER);
	}

	/**
	 * 設定
	 * 
	 * @param image
	 *            元画像
	 * @param sizeKbn
	 *            切抜きサイズ区分
	 */
	public void setOriginalImage(Bitmap image, int sizeKbn) {
		originalImage = image;
		this.sizeKbn = sizeKbn;
		rotate = 0;

		paint = new Paint();
		paint.setAntiAlias(true);

		// Builds the palette only if none exists yet; redrawAll then needs its canvas.
		createBitmapPallete();
		redrawAll();
	}

	/**
	 * パレットの作成
	 */
	private void createBitmapPallete() {
		// Once built, a later setOriginalImage keeps the existing bitmap, matrix and bounds until
		// recycleBitmapPallete clears them.
		if (bitmapContainer == null) {
			Point size = calcSize();

			bitmapContainer = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
			canvasContainer = new Canvas(bitmapContainer);

			float scale = calcScale(size);// ViewとOriginalImageの縮小率
			calcDispMatrix(size, scale);// OriginalImageからViewへの変換Matrixを生成
			calcBounds(size, scale);
			setImageBitmap(bitmapContainer);
		}
	}

	/**
	 * パレットの開放
	 */
	public void recycleBitmapPallete() {
		canvasContainer = null;
		// Detaches the bitmap before recycling it; nulling the field lets the next
		// createBitmapPallete build a fresh one.
		setImageDrawable(null);
		if (bitmapContainer != null) {
			bitmapContainer.recycle();
			bitmapContainer = null;
		}
	}

	/**
	 * Scaleを算出
	 * 
	 * @param viewsize
	 *            View表示サイズ
	 * @return ViewとOriginalImageの縮小率
	 */
	protected float calcScale(Point viewsize) {
		float scale;
		if (rotate / 90 % 2 == 0) {// 回転角度が0度および180度の場合
			// Fits the image width to the view, e.g. view 1080 wide and image 2000 wide gives
			// 0.54.
			scale = (float) viewsize.x / originalImage.getWidth();
		} else {// 回転角度が90度および270度の場合、画像の縦横を入れ替えて考える
			float vaspect = (float) viewsize.y / viewsize.x;
			float oaspect = (float) originalImage.getHeight() / originalImage.getWidth();
			if (vaspect <= oaspect) {// 縮尺、枠外にまでオリジナル画像が表示されている
				float newh = (float) viewsize.x * viewsize.x / viewsize.y;
				scale = newh / originalImage.getWidth();
			} else {// 縮尺、画像が枠内に表示されている
				// After a quarter turn the image height lies across the view, e.g. a 2000x1000
				// image in a 1080-wide view gives 1080 / 1000 = 1.08.
				scale = (float) viewsize.x / originalImage.getHeight();
			}
		}
		return scale;
	}

	/**
	 * OriginalImageからViewへのMatrixを算出
	 * 
	 * @param size
	 *            Viewの表示領域サイズ
	 * @param scale
	 *            ViewableImageとOriginalImageの縮小率
	 */
	protected void calcDispMatrix(Point size, float scale) {
		float canvasImageWidth = (originalImage.getWidth() * scale);
		float canvasImageHeight = (originalImage.getHeight() * scale);
		// Rotation is about the image centre, so after scaling that centre sits at (width*scale/2,
		// height*scale/2) and this shift moves it to the bitmap middle whatever the angle; e.g.
		// bitmap 1080x1600 with a 1080x810 scaled image gives translateY 395.
		float translateX = (size.x - canvasImageWidth) / 2f;
		float translateY = (size.y - canvasImageHeight) / 2f;

		mDispMatrix.reset();
		mDispMatrix.postRotate(rotate, originalImage.getWidth() / 2, originalImage.getHeight() / 2);// 回転
		mDispMatrix.postScale(scale, scale, 0, 0);// 縮小
		mDispMatrix.postTranslate(translateX, translateY);// 平行移動

	}

	/**
	 * Viewable領域の算出
	 */
	protected void calcBounds(Point viewsize, float scale) {
		// Bounds always span the full bitmap width; only the top and bottom margins vary.
		float vaspect = (float) viewsize.y / viewsize.x;
		float oaspect = (float) originalImage.getHeight() / originalImage.getWidth();

		if (rotate / 90 % 2 == 0) {// 回転角度が0度および180度の場合
			if (vaspect <= oaspect) {
				bounds.set(0, 0, viewsize.x, viewsize.y);
			} else {
				// E.g. bitmap 1600 high, image 1500 high at scale 0.54 gives 810, so a 395 margin
				// and bounds from 395 to 1205.
				float merginh = (float) (viewsize.y - originalImage.getHeight() * scale) / 2f;
				bounds.set(0, 0 + merginh, viewsize.x, viewsize.y - merginh);
			}
		} else {// 回転角度が90度および270度の場合、画像の縦横を入れ替えて考える
			if (vaspect <= oaspect) {// 縮尺、枠外にまでオリジナル画像が表示されている
				// Same height calcScale uses in this case.
				float newh = (float) viewsize.x * viewsize.x / viewsize.y;
				float merginh = (viewsize.y - newh) / 2f;
				bounds.set(0, 0 + merginh, viewsize.x, viewsize.y - merginh);
			} else {// 縮尺、画像が枠内に表示されている
				float merginh = (viewsize.y - originalImage.getWidth() * scale) / 2f;
				bounds.set(0, 0 + merginh, viewsize.x, viewsize.y - merginh);
			}
		}
	}

	/**
	 * サイズの取得
	 * 
	 * @return Viewサイズ
	 */
	protected Point calcSize() {
		// Comes from the window width and the height left after the status bar and footer, not
		// from the view's measured size.
		Point size = new Point(App.WINDOW_WIDTH, (int) (App.WINDOW_HEIGTH - App.STATUSBAR_HEIGHT - getResources().getDimension(R.dimen.main_footer_height)));
		return size;
	}

	/**
	 * サイズの変更
	 * 
	 * @param sizeKbn
	 *            画像のサイズ
	 */
	public void changeBoxSize(int sizeKbn) {
		this.sizeKbn = sizeKbn;
		redrawAll();
	}

	/**
	 * 画像の切抜き
	 * 
	 * @return 切抜き画像
	 */
	public Bitmap createTrimmedBitmap() {
		// 元画像から、切り取り矩形を計算
		RectF rectOnOrig = new RectF(tool.rect);
		Matrix matrixFromViewToOrig = new Matrix();
		// Maps the box from bitmap coordinates back onto the unrotated original image.
		mDispMatrix.invert(matrixFromViewToOrig);
		matrixFromViewToOrig.mapRect(rectOnOrig);

		Point trimmedsize = new Point(SnapUtil.getWidth(sizeKbn), SnapUtil.getHeight(sizeKbn));

		// スケール計算
		float scale;
		if (rotate / 90 % 2 == 0) {// 回転角度が0度および180度の場合
			// Output width over crop width, e.g. 640 over 1280 gives 0.5; after a quarter turn the
			// crop's height on the original is what lies across the output.
			scale = trimmedsize.x / rectOnOrig.width();
		} else {// 回転角度が90度および270度の場合、画像の縦横を入れ替えて考える
			scale = trimmedsize.x / rectOnOrig.height();
		}

		Matrix matrixFromOrigToTrimmed = new Matrix();// 回転後、すなわち表示位置での、切り抜き部分矩形を取得するのに必要
		matrixFromOrigToTrimmed.reset();
		matrixFromOrigToTrimmed.postRotate(rotate, originalImage.getWidth() / 2, originalImage.getHeight() / 2);
		matrixFromOrigToTrimmed.postScale(scale, scale, originalImage.getWidth() / 2, originalImage.getHeight() / 2);// 縮小
		// Mapping the crop through the same rotation and scale shows where it lands; shifting its
		// top-left to (0,0) makes the output bitmap hold exactly that area.
		matrixFromOrigToTrimmed.mapRect(rectOnOrig);
		matrixFromOrigToTrimmed.postTranslate(-rectOnOrig.left, -rectOnOrig.top);// 平行移動

		// 切抜き
		Bitmap resizeImage = Bitmap.createBitmap(trimmedsize.x, trimmedsize.y, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resizeImage);
		canvas.drawBitmap(originalImage, matrixFromOrigToTrimmed, paint);

		return resizeImage;
	}

	/**
	 * ボックスの描画
	 */
	private void drawItem() {
		// Skips drawing when no palette exists; unlike redrawAll it keeps the current box.
		if (bitmapContainer != null) {
			drawOriginalImage();
			tool.draw();
			invalidate();
		}
	}

	/**
	 * 画像の回転(90度単位、この単位以外では考えず、自由回転時の黒枠は考慮しない)
	 */
	public void rotate() {
		rotate += 90;
		Point size = calcSize();

		// Matrix, scale and bounds all depend on the angle, so each is rebuilt before drawing.
		float scale = calcScale(size);
		calcDispMatrix(size, scale);
		calcBounds(size, scale);

		redrawAll();
	}

	/**
	 * 全体を再描画(rotateが変化すると、items、originalImageのすべてを再描画しなければならない)
	 */
	protected void redrawAll() {
		drawOriginalImage();
		// Resets the crop box to its centred default, so rotating or changing size discards the
		// user's moves.
		tool.calcRect(sizeKbn);
		tool.draw();
		invalidate();
	}

	/**
	 * 元画像の表示分を描画
	 */
	protected void drawOriginalImage() {
		// Clears first because the image may not cover the whole bitmap, leaving its margins
		// transparent.
		bitmapContainer.eraseColor(Color.TRANSPARENT);
		canvasContainer.drawBitmap(originalImage, mDispMatrix, paint);
	}

	/**
	 * タッチイベント（ボックス移動、サイズ変更）
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are moved into offscreen-bitmap coordinates, the space the box lives in.
		PointF p = calcPointOnViewCoodination(event.getX(), event.getY());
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
		};
		// Consuming every event keeps the move and up events of the gesture coming.
		return true;
	}

	/**
	 * サイズの変更
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Reads the canvas size, so the palette must already exist.
		calcViewCoordinations(w, h);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * 表示画像のViewにおける余白を算出
	 * 
	 * @param w
	 *            横幅
	 * @param h
	 *            縦幅
	 */
	protected void calcViewCoordinations(int w, int h) {
		// Half the spare space, e.g. view 1080x1700 and bitmap 1080x1600 give blankHeight 50.
		blankWidth = (getWidth() - canvasContainer.getWidth()) / 2f;
		blankHeight = (getHeight() - canvasContainer.getHeight()) / 2f;
	}

	// タッチ座標を表示画像上の座標に変換
	protected PointF calcPointOnViewCoodination(float x, float y) {
		return new PointF((x - blankWidth), (y - blankHeight));
	}

	/**
	 * ボックス選択ツール
	 */
	private class BoxTool {
		/**
		 * Replaced in the constructor by 35dp; half the side of each grip's square touch zone.
		 */
		private int ICONSIZE = 100;
		/**
		 * Crop box in offscreen-bitmap coordinates; read by createTrimmedBitmap.
		 */
		public Rect rect = new Rect();
		/**
		 * Touch point the next move is measured from.
		 */
		private float startX, startY;

		private int sizeKbn = 0;
		private int cutWidth = 1;
		private int cutHeight = 1;
		// -1:なし 0:移動 1:上 2:下 3:左 4:右
		private int mChangeScaleMode = -1;
		/**
		 * Gap from the touch to the grabbed edge at touch-down, added to later coordinates so the
		 * edge does not jump to the finger.
		 */
		private float startGrid = 0;

		public BoxTool() {
			ICONSIZE = Tool.dp2px(getContext(), 35f);
		}

		/**
		 * 枠内がクリックされたかの判定
		 * 
		 * @param x
		 *            クリックした点の座標X
		 * @param y
		 *            クリックした点の座標y
		 * @return true クリックされた false クリックされなかった
		 */
		private boolean hittest(float x, float y) {
			// Edges count as inside.
			return !(x < rect.left || rect.right < x || y < rect.top || rect.bottom < y);
		}

		/**
		 * 上のグリップがクリックされたかの判定
		 * 
		 * @param x
		 *            クリックした点の座標X
		 * @param y
		 *            クリックした点の座標y
		 * @return
		 */
		private boolean hittestTopBar(float x, float y) {
			int centX = (rect.left + rect.right) / 2;
			// Square of side 2*ICONSIZE centred on the middle of the top edge.
			return !(x < centX - ICONSIZE || centX + ICONSIZE < x || y < rect.top - ICONSIZE || rect.top + ICONSIZE < y);
		}

		/**
		 * 下のグリップがクリックされたかの判定
		 * 
		 * @param x
		 *            クリックした点の座標X
		 * @param y
		 *            クリックした点の座標y
		 * @return
		 */
		private boolean hittestBottomBar(float x, float y) {
			int centX = (rect.left + rect.right) / 2;
			return !(x < centX - ICONSIZE || centX + ICONSIZE < x || y < rect.bottom - ICONSIZE || rect.bottom + ICONSIZE < y);
		}

		/**
		 * 左のグリップがクリックされたかの判定
		 * 
		 * @param x
		 *            クリックした点の座標X
		 * @param y
		 *            クリックした点の座標y
		 * @return
		 */
		private boolean hittestLeftBar(float x, float y) {
			int centY = (rect.top + rect.bottom) / 2;
			return !(x < rect.left - ICONSIZE || rect.left + ICONSIZE < x || y < centY - ICONSIZE || centY + ICONSIZE < y);
		}

		/**
		 * 右のグリップがクリックされたかの判定
		 * 
		 * @param x
		 *            クリックした点の座標X
		 * @param y
		 *            クリックした点の座標y
		 * @return
		 */
		private boolean hittestRightBar(float x, float y) {
			int centY = (rect.top + rect.bottom) / 2;
			return !(x < rect.right - ICONSIZE || rect.right + ICONSIZE < x || y < centY - ICONSIZE || centY + ICONSIZE < y);
		}

		/**
		 * 選択枠の矩形を求める
		 * 
		 * @param sizeKbn
		 *            選択枠サイズ区分
		 */
		private void calcRect(int sizeKbn) {
			this.sizeKbn = sizeKbn;

			// Exact float comparison; for square bounds sizeKbn 0 fills them, 1 fills the height,
			// 2 the width, and other values keep the previous cut size.
			if (bounds.width() == bounds.height()) {// 正方形の場合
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
				}
			} else {
				// Portrait bounds fill the width, landscape bounds the height, with the other side
				// taken from SnapUtil.
				if (bounds.width() < bounds.height()) {// 縦長の画像
					cutWidth = (int) bounds.width();
					cutHeight = SnapUtil.getHeight(sizeKbn, cutWidth);
				} else {// 横長の画像
					cutHeight = (int) bounds.height();
					cutWidth = SnapUtil.getWidth(sizeKbn, cutHeight);
				}
			}

			// Centres the box in the bitmap, e.g. bitmap height 1600 and box height 810 give top
			// 395.
			rect.left = canvasContainer.getWidth() / 2 - cutWidth / 2;
			rect.top = canvasContainer.getHeight() / 2 - cutHeight / 2;
			rect.right = rect.left + cutWidth;
			rect.bottom = rect.top + cutHeight;
		}

		/**
		 * 矩形領域を描画
		 */
		private void draw() {
			// The 4-pixel outline reaches 2 pixels each side of the edge, so the dim fills stop 2
			// pixels out.
			int line = 2;
			Paint paintBox = new Paint();
			paintBox.setStyle(Paint.Style.STROKE);
			paintBox.setStrokeWidth(4);
			paintBox.setColor(0x70ffffff);

			// 枠線の描画
			canvasContainer.drawRect(rect, paintBox);

			paintBox.setStyle(Paint.Style.FILL);
			// Left and right strips cover the full bounds height; top and bottom strips only span
			// the box width, so they never overlap.
			paintBox.setColor(0x70000000);

			// 左の黒塗りつぶし
			if (bounds.left < rect.left) {
				canvasContainer.drawRect(bounds.left - line, bounds.top - line, rect.left - line, bounds.bottom + line, paintBox);
			}

			// 右の黒塗りつぶし
			if (rect.right < bounds.right) {
				canvasContainer.drawRect(rect.right + line, bounds.top - line, bounds.right + line, bounds.bottom + line, paintBox);
			}

			// 上の黒塗りつぶし
			if (bounds.top < rect.top) {
				canvasContainer.drawRect(rect.left - line, bounds.top - line, rect.right + line, rect.top - line, paintBox);
			}

			// 下の黒塗りつぶし
			if (rect.bottom < bounds.bottom) {
				canvasContainer.drawRect(rect.left - line, rect.bottom + line, rect.right + line, bounds.bottom + line, paintBox);
			}

			paintBox.setColor(Color.BLACK);

			// 上のグリップを描画
			drawGrip(canvasContainer, true, new Point((rect.left + rect.right) / 2, rect.top), paintBox);
			// 下のグリップを描画
			drawGrip(canvasContainer, true, new Point((rect.left + rect.right) / 2, rect.bottom), paintBox);
			// 左のグリップを描画
			drawGrip(canvasContainer, false, new Point(rect.left, (rect.top + rect.bottom) / 2), paintBox);
			// 右のグリップを描画
			drawGrip(canvasContainer, false, new Point(rect.right, (rect.top + rect.bottom) / 2), paintBox);
		}

		/**
		 * グリップを表示
		 * 
		 * @param vorh
		 *            横か縦かの区分
		 * @param loc
		 *            表示位置
		 * @param p
		 *            ペイントの内容
		 */
		protected void drawGrip(Canvas c, boolean vorh, Point loc, Paint p) {
			Bitmap bitmap;
			if (vorh) {
				// Each grip bitmap is decoded on every call and recycled after drawing.
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.trimming_btn_height);
			} else {
				bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.trimming_btn_side);
			}

			Matrix m = new Matrix();
			m.postScale(1, 1);// 縮小
			// Centres the grip on loc; the scale of 1 keeps its size.
			m.postTranslate(loc.x - bitmap.getWidth() * 1 / 2f, loc.y - bitmap.getHeight() * 1 / 2f);// 平行移動
			c.drawBitmap(bitmap, m, p);
			bitmap.recycle();
		}

		/**
		 * 選択位置の設定
		 * 
		 * @param x
		 *            画面位置X
		 * @param y
		 *            画面位置Y
		 */
		private void setPos(float x, float y) {
			Rect r = new Rect(rect);
			r.offset((int) (x - startX), (int) (y - startY));

			float mx = x - startX;
			float my = y - startY;

			// If the moved copy would leave the bounds, the shift is cut so the box edge lands on
			// the bound, e.g. left 10, bound 0 and move -30 give -10.
			if (r.left < bounds.left) {
				mx = bounds.left - rect.left;
			} else if (bounds.right < r.right) {
				mx = bounds.right - rect.right;
			}
			if (r.top < bounds.top) {
				my = bounds.top - rect.top;
			} else if (bounds.bottom < r.bottom) {
				my = bounds.bottom - rect.bottom;
			}

			rect.offset((int) mx, (int) my);

			// The start point advances on every move, keeping only the fraction that the integer
			// offset dropped, so each offset is the delta since the last event.
			startX = x - (mx - (int) mx);
			startY = y - (my - (int) my);
		}

		/**
		 * 横方向のサイズ変更
		 * 
		 * @param x
		 *            変更後のX座標
		 */
		private void resizeRectH(float x) {
			// Adding startGrid turns the touch into the grabbed edge position.
			x = x + startGrid;
			Rect r = new Rect(rect);
			int cx = (r.left + r.right) / 2;

			int half = (int) Math.abs(x - cx);
			// Ignores widths under a third of the bounds, e.g. bounds 1080 wide need a half-width
			// of at least 180.
			if (half < bounds.width() / 6) {
				return;
			}

			r.left = cx - half;
			r.right = cx + half;

			if (r.left < bounds.left) {
				r.left = (int) bounds.left;
			}
			if (bounds.right < r.right) {
				r.right = (int) bounds.right;
			}

			// Height follows from the clamped width through SnapUtil, then is clamped; the width
			// is then recomputed from it so the proportions survive clamping.
			half = SnapUtil.getHeight(sizeKbn, r.width() / 2);
			int cy = (r.top + r.bottom) / 2;
			r.top = cy - half;
			r.bottom = cy + half;

			if (r.top < bounds.top) {
				r.top = (int) bounds.top;
			}
			if (bounds.bottom < r.bottom) {
				r.bottom = (int) bounds.bottom;
			}

			half = SnapUtil.getWidth(sizeKbn, r.height() / 2);
			if (half < bounds.width() / 6) {
				return;
			}
			cx = (r.left + r.right) / 2;
			r.left = cx - half;
			r.right = cx + half;

			// Swapped in only if every check passed; early returns leave the box unchanged.
			rect = r;
		}

		/**
		 * 縦方向のサイズ変更
		 * 
		 * @param y
		 *            変更後のY座標
		 */
		private void resizeRectV(float y) {
			// Same steps as resizeRectH with the axes swapped; the final height is not clamped
			// again.
			y = y + startGrid;
			Rect r = new Rect(rect);
			int cy = (r.top + r.bottom) / 2;

			// ======================================================================
			// Y方向のサイズ変更
			int half = (int) Math.abs(y - cy);
			r.top = cy - half;
			r.bottom = cy + half;

			if (r.top < bounds.top) {
				r.top = (int) bounds.top;
			}
			if (bounds.bottom < r.bottom) {
				r.bottom = (int) bounds.bottom;
			}

			half = SnapUtil.getWidth(sizeKbn, r.height() / 2);
			// Minimum size is tested on the derived width.
			if (half < bounds.width() / 6) {
				return;
			}

			// ======================================================================
			// X方向のサイズ変更
			int cx = (r.left + r.right) / 2;
			r.left = cx - half;
			r.right = cx + half;

			if (r.left < bounds.left) {
				r.left = (int) bounds.left;
			}
			if (bounds.right < r.right) {
				r.right = (int) bounds.right;
			}

			half = SnapUtil.getHeight(sizeKbn, r.width() / 2);
			cy = (r.top + r.bottom) / 2;
			r.top = cy - half;
			r.bottom = cy + half;
			rect = r;
		}

		public void onTouchDown(float x, float y) {
			startX = x;
			startY = y;
			// Grips are tested before the interior, so a touch near an edge inside the box resizes
			// rather than moves; e.g. top at 400 and touch at 420 give startGrid -20, so a later y
			// of 300 puts the edge at 280.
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

		public void onTouchMove(float x, float y) {
			// Mode -1 ignores moves; every handled move redraws through drawItem, which keeps the
			// edited box.
			switch (mChangeScaleMode) {
			case 3:
			case 4:
				resizeRectH(x);
				drawItem();
				break;
			case 1:
			case 2:
				resizeRectV(y);
				drawItem();
				break;
			case 0:
				setPos(x, y);
				drawItem();
				break;
			}
		}

		public void onTouchUp(float x, float y) {
			// Ends the gesture; moves do nothing until the next touch-down.
			mChangeScaleMode = -1;
		}
	}
}
