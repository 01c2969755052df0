/*
 * A stamp that is either a bitmap (from a file or a resource) or multi-line text. One of the
 * setAttachData methods must run first: it measures itemWidth and itemHeight, then places the
 * centre. setMatrix maps the item rectangle by moving its centre to the origin, scaling, rotating
 * and then moving it to mPoint. draw, the hit tests and isClicked all rebuild the matrix first, so
 * they reflect the current fields. Mirroring applies only to the painted content; the frame, the
 * three corner buttons and touch handling use the unmirrored matrix. changeScaleAndRotateByPoint
 * turns a finger position on the resize button into a new scale and rotation.
 */
package jp.co.dradanor.Snapeee.decoration.Attach;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;

import java.io.Serializable;

import jp.co.dradanor.Snapeee.serializable.MatrixSerializable;
import jp.co.dradanor.Snapeee.serializable.PointFSerializable;

/**
 * A stamp or word that can be moved, scaled, rotated and mirrored. The item is an itemWidth x
 * itemHeight rectangle centred on mPoint, scaled by mScale and rotated by mRotate degrees about
 * mPoint. While active it shows a frame with a trash icon (top left), a resize/rotate arrow
 * (bottom right) and a mirror icon (top right).
 */
public class ResizableAttach extends PackageAttach implements Serializable {

    /**
     * A fixed serialVersionUID; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -4305671958266418127L;

    // 文字スタンプの基本サイズ(px)
    private static final float WORD_TEXT_SIZE = 64f;
    // リサイザーのアイコン半径(px)
    private static final float ICON_RADIUS = 28f;
    // アイコンのタッチ判定半径(px)
    private static final float ICON_HIT_RADIUS = 44f;

    // 中心座標
    protected PointFSerializable mPoint;
    // 拡大率
    public float mScale;
    // 回転角(度)
    protected float mRotate;
    // 左右反転
    public boolean mMirrored;
    // 拡大・回転前のサイズ
    protected int itemWidth;
    /**
     * Filled by updateBitmapSize or updateWordSize; both stay 0 until a setAttachData method runs.
     */
    protected int itemHeight;

    // 文字スタンプ
    protected boolean isWord;
    protected String mWordText;
    protected int mWordColor;
    protected String mWordFontPath;

    /**
     * Maps the unscaled item rectangle (0,0)-(itemWidth,itemHeight) onto the canvas, without the
     * mirroring; the frame, icons and hit tests use it.
     */
    protected MatrixSerializable mMatrix = new MatrixSerializable();

    /**
     * Transient because Typeface is not serializable. After deserialization it is null, and
     * createWordPaint loads it again from mWordFontPath.
     */
    private transient Typeface mTypeface;

    public ResizableAttach(Resources res, float scale, float rotate) {
        super(res);
        mScale = scale;
        mRotate = rotate;
        mMirrored = false;
        // The centre stays at the origin until a setAttachData method or setPos places it.
        mPoint = new PointFSerializable(0f, 0f);
    }

    public ResizableAttach(Resources res, float scale, boolean mirrored) {
        super(res);
        mScale = scale;
        mRotate = 0f;
        mMirrored = mirrored;
        mPoint = new PointFSerializable(0f, 0f);
    }

    /**
     * ダウンロードしたスタンプ画像を中心座標に配置
     */
    public void setAttachData(String filePath, PointF point) {
        // mIsDownload decides whether updateBitmapSize and decodeBitmap read mFilePath or mResId.
        // The size must be read before setPos, because setPos builds the matrix from it.
        mIsDownload = true;
        mFilePath = filePath;
        updateBitmapSize();
        setPos(point);
    }

    /**
     * リソースのスタンプ画像を中心座標に配置
     */
    public void setAttachData(int resId, PointF point) {
        mIsDownload = false;
        mResId = resId;
        updateBitmapSize();
        setPos(point);
    }

    /**
     * 文字スタンプを中心座標に配置
     */
    public void setAttachData(String text, int color, String fontPath, PointF point) {
        isWord = true;
        mWordText = text;
        mWordColor = color;
        mWordFontPath = fontPath;
        // Measures the text before setPos, for the same reason the bitmap variants read the size
        // first.
        updateWordSize();
        setPos(point);
    }

    /**
     * テンプレートの画像を配置。テンプレートの座標は拡大後の画像の左上
     */
    public void setAttachTemplateData(String filePath, PointF point) {
        mIsDownload = true;
        mFilePath = filePath;
        updateBitmapSize();
        // The size must already be known, because topLeftToCenter uses itemWidth, itemHeight and
        // mScale.
        setPos(topLeftToCenter(point));
    }

    public void setAttachTemplateData(int resId, PointF point) {
        mIsDownload = false;
        mResId = resId;
        updateBitmapSize();
        setPos(topLeftToCenter(point));
    }

    private PointF topLeftToCenter(PointF point) {
        // Example: top left (10,20), a 200x100 image and scale 0.5 give the centre (10 + 50, 20 +
        // 25) = (60,45). The offset ignores mRotate, so it matches the top left only while the
        // rotation is 0.
        return new PointF(point.x + itemWidth * mScale / 2f, point.y + itemHeight * mScale / 2f);
    }

    /**
     * 画像のサイズだけを読み込む
     */
    private void updateBitmapSize() {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled, so no pixel memory is allocated. If decoding
        // fails, Android sets both to -1.
        opts.inJustDecodeBounds = true;
        if (mIsDownload) {
            BitmapFactory.decodeFile(mFilePath, opts);
        } else {
            BitmapFactory.decodeResource(mResources, mResId, opts);
        }
        itemWidth = opts.outWidth;
        itemHeight = opts.outHeight;
    }

    private Bitmap decodeBitmap() {
        if (mIsDownload) {
            // Returns a new full bitmap on each call; draw recycles it straight after use.
            return BitmapFactory.decodeFile(mFilePath);
        } else {
            return BitmapFactory.decodeResource(mResources, mResId);
        }
    }

    private Paint createWordPaint() {
        // The font file is loaded once per instance; later paints reuse the cached Typeface.
        if (mTypeface == null) {
            mTypeface = Typeface.createFromFile(mWordFontPath);
        }
        Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wordPaint.setTypeface(mTypeface);
        wordPaint.setTextSize(WORD_TEXT_SIZE);
        wordPaint.setColor(mWordColor);
        return wordPaint;
    }

    /**
     * 文字列の幅と行数からサイズを求める
     */
    private void updateWordSize() {
        Paint wordPaint = createWordPaint();
        Paint.FontMetrics fm = wordPaint.getFontMetrics();
        // Example: "AB\nCDEF" gives two lines, so the width is the wider line's width and the
        // height is 2 * (descent - ascent). split drops trailing empty strings, so "A\n" counts as
        // one line.
        String[] lines = mWordText.split("\n");
        float width = 0f;
        for (String line : lines) {
            width = Math.max(width, wordPaint.measureText(line));
        }
        // Rounding up keeps the box from clipping the text: a width of 130.2 becomes 131.
        itemWidth = (int) Math.ceil(width);
        itemHeight = (int) Math.ceil((fm.descent - fm.ascent) * lines.length);
    }

    /**
     * 中心座標・拡大率・回転角から変換行列を作り直す
     */
    protected void setMatrix() {
        // The order matters. Scaling and rotation happen about the item's centre, and only then
        // does the item move to mPoint. Example: a 200x100 item at scale 2, rotation 0 and centre
        // (300,400) maps its corner (0,0) to (-100,-50), then (-200,-100), then (100,300).
        mMatrix.setTranslate(-itemWidth / 2f, -itemHeight / 2f);
        mMatrix.postScale(mScale, mScale);
        mMatrix.postRotate(mRotate);
        mMatrix.postTranslate(mPoint.x, mPoint.y);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // Rebuilt on every draw, so direct writes to the public mScale show up on the next frame.
        setMatrix();

        // 反転は画像・文字の描画にだけ掛ける
        Matrix drawMatrix = new Matrix(mMatrix);
        if (mMirrored) {
            // Flips about the item's centre in item coordinates, so the mirrored content still
            // fills the same rectangle.
            drawMatrix.preScale(-1f, 1f, itemWidth / 2f, itemHeight / 2f);
        }

        if (isWord) {
            Paint wordPaint = createWordPaint();
            Paint.FontMetrics fm = wordPaint.getFontMetrics();
            float lineHeight = fm.descent - fm.ascent;
            String[] lines = mWordText.split("\n");
            canvas.save();
            // The text is laid out in item coordinates. save and restore keep this transform from
            // affecting later drawing on the canvas.
            canvas.concat(drawMatrix);
            for (int i = 0; i < lines.length; i++) {
                // The ascent is negative, so the first baseline sits at -ascent and the text's top
                // touches y = 0. Example: with ascent -60 and descent 15, the baselines fall at
                // 60, 135 and so on.
                canvas.drawText(lines[i], 0f, lineHeight * i - fm.ascent, wordPaint);
            }
            canvas.restore();
        } else {
            // Decoded on every draw and recycled right after, like the other attaches.
            Bitmap bitmap = decodeBitmap();
            // When decoding fails nothing is painted, but the frame below is still drawn if the
            // item is active.
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, drawMatrix, paint);
                // Frees the pixels at once; the bitmap must not be used after this line.
                bitmap.recycle();
            }
        }

        // Drawn after the content so the frame and buttons sit on top.
        if (isActive()) {
            drawResizer(canvas, paint);
        }
    }

    /**
     * 選択枠とボタンを描画
     */
    protected void drawResizer(Canvas canvas, Paint paint) {
        // Uses the unmirrored matrix, so the frame looks the same whether or not the item is
        // mirrored.
        float[] pts = mapCorners();
        Path path = new Path();
        path.moveTo(pts[0], pts[1]);
        path.lineTo(pts[2], pts[3]);
        path.lineTo(pts[4], pts[5]);
        path.lineTo(pts[6], pts[7]);
        path.close();

        Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
        framePaint.setColor(Color.WHITE);
        canvas.drawPath(path, framePaint);

        drawResizerButtonIcon(canvas, paint);
    }

    protected void drawResizerButtonIcon(Canvas canvas, Paint paint) {
        // Buttons are drawn in this order, so where they overlap the later ones cover the earlier
        // ones.
        drawTrashbox(canvas, paint);

        drawArrowButton(canvas, paint);

        drawMirrorButton(canvas, paint);
    }

    /**
     * ゴミ箱ボタン（左上）
     */
    protected void drawTrashbox(Canvas canvas, Paint paint) {
        PointF c = getTrashIconPoint();
        Paint iconPaint = drawIconBase(canvas, c);
        // An X whose arms reach 0.4 * 28 = 11.2 px from the centre along each axis.
        float d = ICON_RADIUS * 0.4f;
        canvas.drawLine(c.x - d, c.y - d, c.x + d, c.y + d, iconPaint);
        canvas.drawLine(c.x - d, c.y + d, c.x + d, c.y - d, iconPaint);
    }

    /**
     * 拡大・回転ボタン（右下）
     */
    protected void drawArrowButton(Canvas canvas, Paint paint) {
        PointF c = getResizeIconPoint();
        Paint iconPaint = drawIconBase(canvas, c);
        // A diagonal from the top left to the bottom right of the disc (d = 12.6 px), with a 7 px
        // horizontal and vertical tick at each end.
        float d = ICON_RADIUS * 0.45f;
        float h = ICON_RADIUS * 0.25f;
        canvas.drawLine(c.x - d, c.y - d, c.x + d, c.y + d, iconPaint);
        canvas.drawLine(c.x + d, c.y + d, c.x + d - h, c.y + d, iconPaint);
        canvas.drawLine(c.x + d, c.y + d, c.x + d, c.y + d - h, iconPaint);
        canvas.drawLine(c.x - d, c.y - d, c.x - d + h, c.y - d, iconPaint);
        canvas.drawLine(c.x - d, c.y - d, c.x - d, c.y - d + h, iconPaint);
    }

    /**
     * 反転ボタン（右上）
     */
    private void drawMirrorButton(Canvas canvas, Paint paint) {
        PointF c = getMirrorIconPoint();
        Paint iconPaint = drawIconBase(canvas, c);
        float d = ICON_RADIUS * 0.45f;
        // Two triangles that mirror each other across the vertical line through the centre, each
        // pushed 2.8 px away from it.
        float g = ICON_RADIUS * 0.1f;
        Path path = new Path();
        path.moveTo(c.x - g, c.y - d);
        path.lineTo(c.x - g, c.y + d);
        path.lineTo(c.x - d - g, c.y + d);
        path.close();
        path.moveTo(c.x + g, c.y - d);
        path.lineTo(c.x + g, c.y + d);
        path.lineTo(c.x + d + g, c.y + d);
        path.close();
        // drawIconBase returns the paint in STROKE style; switching to FILL makes the triangles
        // solid.
        iconPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, iconPaint);
    }

    /**
     * Draws the white disc with a dark rim and returns the paint for the glyph on it.
     */
    private Paint drawIconBase(Canvas canvas, PointF c) {
        Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconPaint.setStyle(Paint.Style.FILL);
        iconPaint.setColor(Color.WHITE);
        canvas.drawCircle(c.x, c.y, ICON_RADIUS, iconPaint);
        // The second circle draws the rim. The paint is returned still set to a 3 px dark-grey
        // stroke, which is what the glyph lines use.
        iconPaint.setStyle(Paint.Style.STROKE);
        iconPaint.setStrokeWidth(3f);
        iconPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(c.x, c.y, ICON_RADIUS, iconPaint);
        return iconPaint;
    }

    /**
     * Corners in the order top left, top right, bottom right, bottom left.
     */
    private float[] mapCorners() {
        float[] pts = new float[] {
                0f, 0f,
                itemWidth, 0f,
                itemWidth, itemHeight,
                0f, itemHeight
        };
        // mapPoints overwrites the array in place with canvas coordinates.
        mMatrix.mapPoints(pts);
        return pts;
    }

    private PointF getTrashIconPoint() {
        float[] pts = mapCorners();
        // The buttons sit on the mapped corners, so they follow rotation: the trash button on the
        // top left, mirror on the top right and resize on the bottom right.
        return new PointF(pts[0], pts[1]);
    }

    private PointF getMirrorIconPoint() {
        float[] pts = mapCorners();
        return new PointF(pts[2], pts[3]);
    }

    private PointF getResizeIconPoint() {
        float[] pts = mapCorners();
        return new PointF(pts[4], pts[5]);
    }

    private boolean hitTestIcon(PointF icon, PointF p) {
        float dx = p.x - icon.x;
        float dy = p.y - icon.y;
        // Compares squared distances to avoid a square root: a hit means dx² + dy² ≤ 44² = 1936.
        return dx * dx + dy * dy <= ICON_HIT_RADIUS * ICON_HIT_RADIUS;
    }

    public boolean hitTestTrushIcon(PointF p) {
        // The matrix is rebuilt first, so the test uses the current centre, scale and rotation
        // even if nothing has been drawn since they changed.
        setMatrix();
        return hitTestIcon(getTrashIconPoint(), p);
    }

    public boolean hitTestResizeIcon(PointF p) {
        setMatrix();
        return hitTestIcon(getResizeIconPoint(), p);
    }

    public boolean hitTestMirrorIcon(PointF p) {
        setMatrix();
        return hitTestIcon(getMirrorIconPoint(), p);
    }

    /**
     * True inside the rotated rectangle, or, while active, on one of its buttons (which sit on the
     * corners and reach outside it).
     */
    public boolean isClicked(PointF p) {
        setMatrix();
        Matrix inverse = new Matrix();
        // invert fails when the matrix is singular, for example at mScale 0. In that case only the
        // buttons can be hit.
        if (mMatrix.invert(inverse)) {
            float[] pt = new float[] { p.x, p.y };
            inverse.mapPoints(pt);
            // After the inverse mapping the rectangle is axis-aligned, so a plain bounds check
            // works at any rotation.
            if (0f <= pt[0] && pt[0] <= itemWidth && 0f <= pt[1] && pt[1] <= itemHeight) {
                return true;
            }
        }
        // The buttons reach outside the rectangle, so they are tested separately, and only while
        // they are shown.
        if (isActive()) {
            return hitTestIcon(getTrashIconPoint(), p)
                    || hitTestIcon(getResizeIconPoint(), p)
                    || hitTestIcon(getMirrorIconPoint(), p);
        }
        return false;
    }

    /**
     * The bottom-right corner follows the finger: the distance from the centre gives the scale
     * and the angle gives the rotation.
     */
    public void changeScaleAndRotateByPoint(PointF p) {
        float halfW = itemWidth / 2f;
        float halfH = itemHeight / 2f;
        float dx = p.x - mPoint.x;
        float dy = p.y - mPoint.y;

        // The scale is the finger's distance from the centre over the half-diagonal. Example: with
        // a 200x100 item centred at (0,0), a finger at (-100,200) gives hypot = 223.6 against
        // 111.8, a scale of 2. A finger on the centre gives a scale of 0.
        mScale = (float) (Math.hypot(dx, dy) / Math.hypot(halfW, halfH));
        // The rotation is the finger's angle minus the corner's resting angle. In the same
        // example: atan2(200,-100) = 116.57°, minus atan2(50,100) = 26.57°, gives 90°.
        mRotate = (float) Math.toDegrees(Math.atan2(dy, dx) - Math.atan2(halfH, halfW));
        setMatrix();
    }

    /**
     * 中心座標を移動
     */
    public void setPos(PointF p) {
        mPoint = new PointFSerializable(p);
        // The matrix is rebuilt at once so the frame and hit tests use the new centre.
        setMatrix();
    }

    public void toggleMirrored() {
        // Only the drawn content flips, and draw reads this flag directly, so no matrix rebuild is
        // needed.
        mMirrored = !mMirrored;
    }
}
