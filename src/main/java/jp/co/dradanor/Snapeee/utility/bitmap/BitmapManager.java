/*
 * Holds one shared setting bitmap in a static field. Replacing it recycles the previous bitmap if
 * it is not already recycled, so no caller should keep drawing the old image afterwards.
 */
package jp.co.dradanor.Snapeee.utility.bitmap;

import android.graphics.Bitmap;

public class BitmapManager {

	public static final String ORIGINAL_IMAGE = "original_image";
	public static final String TRIMMING_IMAGE = "trimming_image";
	public static final String EFFECTED_IMAGE = "effected_image";
	public static final String POST_IMAGE = "post_image";
	public static final String POST_IMAGE_THUMB = "post_image_thumb";

	public static int mSizeKbn = 0;
	public static Bitmap settingImage;

	public static Bitmap getSettingImage() {
		return settingImage;
	}

	public static void setSettingImage(Bitmap image) {
		if (settingImage != null) {
			// Passing null only releases the current image and leaves the field empty.
			if (settingImage.isRecycled() == false) {
				settingImage.recycle();
			}
			settingImage = null;
		}
		settingImage = image;
	}
}
