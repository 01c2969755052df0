/*
 * Base for serializable decorations layered on a photo: each keeps an index and an active flag,
 * and subclasses supply drawing onto a Canvas and an item name.
 */
package jp.co.dradanor.Snapeee.decoration.Attach;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;

public abstract class Attach implements Serializable{
    private static final long serialVersionUID = -2038622401412704147L;
    
    /**
     * Default scale factor; BrushAttach multiplies its brush size by it.
     */
    public static final float MSCALE_DEF = 0.8f;

    private int mIndex;
    protected boolean mIsActive = true;
    

    public int getIndex() {
        return mIndex;
    }
    public void setIndex(int mIndex) {
        this.mIndex = mIndex;
    }
    
    public void setIsActive(boolean isActive) {
        mIsActive = isActive;
    }

    public boolean isActive() {
        return mIsActive;
    }
    
    public abstract void draw(Canvas canvas, Paint paint);
    public abstract String getItemName();
}
