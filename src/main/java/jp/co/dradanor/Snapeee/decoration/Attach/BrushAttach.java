/*
 * Draws a brush stroke as a chain of stamped bitmaps, one per touch point, cycling through a list
 * of resource ids or downloaded file paths. add stores each point as a fixed-size rect in canvas
 * coordinates. The first inactive draw stamps the dots in place and stores the stroke's bounds and
 * center in the inherited itemWidth, itemHeight and mPoint. recalcLines then rewrites the rects
 * relative to that center, and from then on every draw places dots through calcDotMatrix, so the
 * stroke moves, scales and rotates as one item.
 */
package jp.co.dradanor.Snapeee.decoration.Attach;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.Serializable;
import java.util.ArrayList;

import jp.co.dradanor.Snapeee.serializable.PointFSerializable;
import jp.co.dradanor.Snapeee.serializable.RectFSerializable;

public class BrushAttach extends ResizableAttach implements Serializable{

    private static final long serialVersionUID = 1975881200707728546L;
    
    /**
     * Each rect is one dot; before recalcLines it is in canvas coordinates, afterwards it is
     * relative to mPoint.
     */
    private ArrayList<RectFSerializable> mLine;
    private ArrayList<Integer> mResIds;
    private ArrayList<String> mFilePaths;
    private float mHalfWidth, mHalfHeight;
    private float mTouchTolerance;
    /**
     * Chooses between the two inactive drawing paths; false until recalcLines runs.
     */
    private boolean mDrawAfterRecalculatedLines;
    private static final int MAX_WIDTH = 100;
    private static final int MAX_HEIGHT = 100;
    public float mBrushScale = 1.0f;
    
    public BrushAttach(Resources res, float scale, float brushScale) {
        super(res, scale, 0f);
        mLine = new ArrayList<RectFSerializable>();
        mDrawAfterRecalculatedLines = false;
        
        mBrushScale = brushScale;
    }

    public void setBrushScale(float scale) {
        mBrushScale = scale;
    }

    /**
     * Only the first path goes into mFilePath; the whole list is cycled when stamping, and get(0)
     * needs a non-empty list.
     */
    public void setAttachDownloadData(ArrayList<String> filePaths) {
        mIsDownload = true;
        mFilePath = filePaths.get(0);
        mFilePaths = filePaths;
        updateScale();
    }

    public void setAttachDefaultData(ArrayList<Integer> resIds) {
        mIsDownload = false;
        mResId = resIds.get(0);
        mResIds = resIds;
        updateScale();
    }
    
    public void setAttachData(String text, int color, String filepath) {
        isWord = true;
        mWordText = text;
        mWordColor = color;
        mWordFontPath = filepath;
        updateScale();
    }
    
    /**
     * Half size is fixed at 50*0.8 = 40, so each added rect spans 80x80 around its point; until a
     * set* method calls this, the half sizes are 0 and add stores empty rects.
     */
    public void updateScale() {
        float width = 50;
        float height = 50;
        
        width *= 0.8f;
        height *= 0.8f;
        
        mHalfWidth = width;
        mHalfHeight = height;
        mTouchTolerance = 88f;
    }
    
    public BrushAttach add(PointF dotF) {
        mLine.add(new RectFSerializable(dotF.x - mHalfWidth, dotF.y - mHalfHeight, dotF.x + mHalfWidth, dotF.y + mHalfHeight));
        return this;
    }
    
    /**
     * Scales the bitmap to brush size at the origin, moves it to the dot's offset from mPoint,
     * then scales by mScale and rotates by mRotate about mPoint, so all dots transform around the
     * stroke's center.
     */
    protected Matrix calcDotMatrix(RectF dot, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        setMatrixScale(matrix, bitmap);
        // 左上のxy座標を移動
        matrix.postTranslate(mPoint.x + dot.left,
                mPoint.y + dot.top);
        // 縮小率
        matrix.postScale(mScale, mScale, mPoint.x, mPoint.y);
        // 回転
        matrix.postRotate(mRotate, mPoint.x, mPoint.y);
        return matrix;
    }
    
    /**
     * Target size is brushScale*0.8*100 px whatever the bitmap size, e.g. brushScale 1 and a 200
     * px wide bitmap give 80/200 = 0.4; setScale replaces the whole matrix, so a reused matrix
     * starts fresh.
     */
    private void setMatrixScale(Matrix matrix, Bitmap bitmap) {
        matrix.setScale(
                (mBrushScale * MSCALE_DEF) * MAX_WIDTH / bitmap.getWidth(),
                (mBrushScale * MSCALE_DEF) * MAX_HEIGHT / bitmap.getHeight(),
                0, 0);
    }
    
    @Override
    public void draw(Canvas canvas, Paint paint) {
        if(isActive()){
            drawAfterRecalculatedLines(canvas, paint);
            drawResizer(canvas, paint);
        }else{
            
            // Not yet recalculated: stamp dots at their canvas positions and take the union of
            // their rects as the stroke bounds.
            if(mDrawAfterRecalculatedLines){
                drawAfterRecalculatedLines(canvas, paint);
            }else{
                Bitmap dotBitmap;
                Matrix dotMatrix;
                dotMatrix = new Matrix();
                RectF oldRect = new RectF();
                if(!isWord){
                    // j walks the bitmap list and wraps to 0, so with three bitmaps the dots use
                    // 0,1,2,0,1,...; at least one dot is needed, since mLine.get(0) is read first.
                    int j=0;
                    int size = mLine.size();
                    if (mIsDownload) {
                        dotBitmap = BitmapFactory.decodeFile(mFilePaths.get(j));
                        oldRect.set(mLine.get(0));
                        drawSingleBitmap(canvas, paint, dotMatrix, mLine.get(j), dotBitmap);
                        dotBitmap.recycle();
                        j = j < mFilePaths.size() -1 ? j + 1 : 0;
                        for (int i = 1; i < size; i++) {
                            dotBitmap = BitmapFactory.decodeFile(mFilePaths.get(j));
                            oldRect.union(mLine.get(i));
                            drawSingleBitmap(canvas, paint, dotMatrix, mLine.get(i), dotBitmap);
                            dotBitmap.recycle();
                            j = j < mFilePaths.size() -1 ? j + 1 : 0;
                        }
                    } else {
                        dotBitmap = BitmapFactory.decodeResource(mResources, mResIds.get(j));
                        oldRect.set(mLine.get(0));
                        drawSingleBitmap(canvas, paint, dotMatrix, mLine.get(j), dotBitmap);
                        dotBitmap.recycle();
                        j = j < mResIds.size() -1 ? j + 1 : 0;
                        for (int i = 1; i < size; i++) {
                            dotBitmap = BitmapFactory.decodeResource(mResources, mResIds.get(j));
                            oldRect.union(mLine.get(i));
                            drawSingleBitmap(canvas, paint, dotMatrix, mLine.get(i), dotBitmap);
                            dotBitmap.recycle();
                            j = j < mResIds.size() -1 ? j + 1 : 0;
                        }
                    }
                }
                // For a word no rect reaches oldRect, so size and center come out as 0; otherwise
                // bounds 10..210 by 20..120 give 200x100 and center (110, 70).
                itemWidth = (int) (oldRect.width());
                itemHeight = (int) (oldRect.height());
                mPoint = new PointFSerializable(
                        (oldRect.left + oldRect.right) / 2,
                        (oldRect.top + oldRect.bottom) / 2);
            }
        }
    }
    
    private void drawSingleBitmap(Canvas canvas, Paint paint, Matrix dotMatrix,
            RectF line, Bitmap dotBitmap) {
        // The same matrix serves every dot; setMatrixScale resets it before the translate.
        setMatrixScale(dotMatrix, dotBitmap);
        dotMatrix.postTranslate(line.left, line.top);
        canvas.drawBitmap(dotBitmap, dotMatrix, paint);
    }
    
    protected void drawAfterRecalculatedLines(Canvas canvas, Paint paint) {
        // Calls the inherited setMatrix first, then places every dot through calcDotMatrix,
        // cycling bitmaps as in draw.
        setMatrix();
        Bitmap dotBitmap;
        Matrix dotMatrix;
        int size = mLine.size();
        int j=0;
        
        if (mIsDownload) {
            for (int i = 0; i < size; i++) {
                dotBitmap = BitmapFactory.decodeFile(mFilePaths.get(j));
                dotMatrix = calcDotMatrix(mLine.get(i), dotBitmap);
                canvas.drawBitmap(dotBitmap, dotMatrix, paint);
                dotBitmap.recycle();
                j = j < mFilePaths.size() -1 ? j + 1 : 0;
            }   
        }
        else {
            for (int i = 0; i < size; i++) {
                dotBitmap = BitmapFactory.decodeResource(mResources, mResIds.get(j));
                dotMatrix = calcDotMatrix(mLine.get(i), dotBitmap);
                canvas.drawBitmap(dotBitmap, dotMatrix, paint);
                dotBitmap.recycle();
                j = j < mResIds.size() -1 ? j + 1 : 0;
            }
        }
    }

    /**
     * Shifts every rect by -mPoint so it is relative to the center set by the inactive draw; it
     * must follow that draw and run once, since a second call shifts the rects again.
     */
    public void recalcLines(){
        int size = mLine.size();
        for(int i=0; i<size; i++){
            mLine.get(i).offset(-mPoint.x, -mPoint.y);
        }

        mDrawAfterRecalculatedLines = true;
    }
    
    @Override
    protected void drawResizerButtonIcon(Canvas canvas, Paint paint) {
        drawTrashbox(canvas, paint);
        
        drawArrowButton(canvas, paint);
    }
    
    public float getTouchTolerance(){
        return mTouchTolerance;
    }
}
