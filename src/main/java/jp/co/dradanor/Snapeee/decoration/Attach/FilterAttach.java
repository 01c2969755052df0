/*
 * Holds a named photo filter plus brightness, contrast and saturation, and applies it by copying
 * the original bitmap into the edit bitmap and running GPUImageFilterManager on the copy. draw
 * does nothing, because the effect is applied through doEffect.
 */
package jp.co.dradanor.Snapeee.decoration.Attach;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.Serializable;

import jp.co.dradanor.Snapeee.filter.GPUImageFilterManager;
import jp.co.dradanor.Snapeee.filter.GPUImageOptionParam;
import jp.co.dradanor.Snapeee.filter.NdkFilterManager;
import jp.co.dradanor.Snapeee.utility.Utils;

public class FilterAttach extends Attach implements Serializable{

    private static final long serialVersionUID = 2452349909922343593L;
    
    public final static String FILTER_NORMAL = "normal";
    
    public String mFilterName = FILTER_NORMAL;
    public GPUImageOptionParam params;
    protected boolean mIsPhotocode;
    
    public FilterAttach(String name, GPUImageOptionParam params){
        super();
        update(name, params);
    }
    
    /**
     * Builds a new GPUImageOptionParam from the argument rather than keeping the caller's
     * instance.
     */
    public void update(String name, GPUImageOptionParam params){
        mFilterName = name;
        this.params = new GPUImageOptionParam(params);
    }
    
    @Override
    public void draw(Canvas canvas, Paint paint) {
    }

    public void doEffect(Context context, Bitmap orgBitmap, Bitmap editBitmap){
        // 元画像を編集用ビットマップへコピー
        NdkFilterManager.copyBitmap(orgBitmap, editBitmap);
        
        // "normal" only adjusts colour; any other name, null included, selects a filter by name
        // with the same three adjustments.
        if(mFilterName!=null && mFilterName.equals(FILTER_NORMAL)){
            GPUImageFilterManager.colorSetting(editBitmap, params.brightness, params.contrast, params.saturation);
        }else{
            GPUImageFilterManager.filterByIndex(context, editBitmap, mFilterName, params.brightness, params.contrast, params.saturation, false);
        }
    }

    @Override
    public String getItemName() {
        // Null when marked as photocode or when the name is empty; otherwise the name gets a
        // prefix, e.g. x becomes filter_x.
        return (mIsPhotocode || !Utils.isNotEmpty(mFilterName)) ? null : "filter_" + mFilterName;
    }

    public void setPhotocode(boolean isPhotocode) {
        mIsPhotocode = isPhotocode;
    }
}
