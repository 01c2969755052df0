/*
 * Base for decorations backed by one image, either an app resource id or a downloaded file path.
 * The setters record which source applies, and getItemName turns that source into a name unless
 * the item is marked as photocode.
 */
package jp.co.dradanor.Snapeee.decoration.Attach;

import android.content.res.Resources;

import java.io.Serializable;

import jp.co.dradanor.Snapeee.utility.Utils;

public abstract class PackageAttach extends Attach implements Serializable{

    private static final long serialVersionUID = 2991206424756347311L;
    
    protected int mResId;
    protected String mFilePath;
    protected boolean mIsDownload;
    protected boolean mIsPhotocode;
    /**
     * Transient, so it is null after deserialization until setmResources is called again.
     */
    protected transient Resources mResources;
    
    public void setmResources(Resources mResources) {
        this.mResources = mResources;
    }

    public PackageAttach(){}

    public PackageAttach(Resources res){
        mResources = res;
    }
    
    public void setAttachDownloadData(String filePath){
        mIsDownload = true;
        mFilePath = filePath;
    }
    
    public void setAttachDefaultData(Integer resId){
        mIsDownload = false;
        mResId = resId.intValue();
    }

    @Override
    public String getItemName() {
        if(!mIsPhotocode){
            String itemName = null;
            // A non-empty file path wins over the resource; a resource name has ".png" removed,
            // e.g. "a.png" gives "a", and a missing resource yields null.
            if (Utils.isNotEmpty(mFilePath)) {
                itemName = mFilePath;
            }else if(mResources != null){
                try {
                    itemName = mResources.getString(mResId).replace(".png", "");
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                }
            }
            return itemName;
        }
        return null;
    }

    public void setPhotocode(boolean isPhotocode) {
        mIsPhotocode = isPhotocode;
    }
}
