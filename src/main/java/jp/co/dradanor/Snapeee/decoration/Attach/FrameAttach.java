/*
 * Draws a frame image stretched over a fixed rectangle, taking the bitmap from a downloaded file
 * or an app resource as the inherited mIsDownload flag chooses, and recycles it right after
 * drawing.
 */
package jp.co.dradanor.Snapeee.decoration.Attach;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.Serializable;

import jp.co.dradanor.Snapeee.serializable.RectFSerializable;

public class FrameAttach extends PackageAttach implements Serializable {
    private static final long serialVersionUID = 7563420934366711303L;
    
    /**
     * Destination rect; the whole bitmap (null source rect) is scaled into it.
     */
    private RectFSerializable mFrameSize;
    
    public FrameAttach(Rect sezerect) {
        super();
        mFrameSize = new RectFSerializable(sezerect);
    }

    public FrameAttach(Resources res, Rect sezerect) {
        super(res);
        mFrameSize = new RectFSerializable(sezerect);
    }
    
    @Override
    public void draw(Canvas c, Paint p) {
        if(mIsDownload){
            if (mFilePath != null) {
                Bitmap frame = BitmapFactory.decodeFile(mFilePath);
                // decodeFile returns null when the file can't be decoded; the resulting
                // NullPointerException from drawBitmap is caught and the recycle is skipped.
                try {
                    c.drawBitmap(frame, null, mFrameSize, p);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (frame != null) {
                    frame.recycle();
                }
            }
        }else{
            // 0 is the field's unset default, so nothing is drawn until setAttachDefaultData runs.
            if (mResId != 0) {
                Bitmap frame = BitmapFactory.decodeResource(mResources, mResId);
                try {
                    c.drawBitmap(frame, null, mFrameSize, p);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                if (frame != null) {
                    frame.recycle();
                }
            }
        }
    }

}
