/*
 * Applies colour filters to a Bitmap through the GPUImage library. filterByIndex maps a filter
 * name to a built-in effect or a raw tone-curve resource. It then calls applyTonecurve, which adds
 * brightness, contrast and saturation adjustments, or the thumbnail variant, which adds none. Both
 * build a filter list and pass it as a GPUImageFilterGroup to applyFilterGroup. That method
 * renders off-screen and destroys the renderer, filter and buffer before returning, so every call
 * sets up and frees its own GL objects.
 */
package jp.co.dradanor.Snapeee.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTwoInputFilter;
import jp.co.dradanor.Snapeee.context.App;

/**
 * GPUImageによるフィルタ処理
 */
public class GPUImageFilterManager {

    /**
     * Sentinel IDs checked before the value is treated as a raw resource ID.
     */
    private static final int CINEMA = 10001;
    private static final int SEPIA = 10002;

    public static void filterByIndex(Context context, Bitmap bitmap, String filter_name, float bright, float contrast, float sat, boolean forthumbnail) {
        // "sepia" and "cinema" map to the sentinels. Any other name is looked up as a raw
        // resource, and an unknown name gives 0, which adds no curve.
        int acvId = 0;
        if (filter_name.equals("sepia")) {
            acvId = SEPIA;
        } else if (filter_name.equals("cinema")) {
            acvId = CINEMA;
        } else {
            acvId = context.getResources().getIdentifier(filter_name, "raw", App.PACKAGENAME);
        }

        // overlay is always 0 from here. If creating the blend filter fails, the exception is
        // printed, nothing is rendered and the bitmap is left as it was.
        try {
            if (forthumbnail) {
                applyTonecurveForThumbnail(context, bitmap, acvId, 0);
            } else {
                applyTonecurve(context, bitmap, bright, contrast, sat, acvId, 0);
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * フィルタの実装
     *
     * @param bitmap       Bitmap
     * @param filtergroup フィルタ
     */
    protected static void applyFilterGroup(Bitmap bitmap, GPUImageFilter filtergroup) {

        // The renderer and the pixel buffer both wrap the same bitmap that was passed in.
        GPUImageRenderer renderer = new GPUImageRenderer(filtergroup);
        renderer.setImageBitmap(bitmap, false);
        BitmapWrappingPixelBuffer buffer = new BitmapWrappingPixelBuffer(bitmap);
        buffer.setRenderer(renderer);
        renderer.setFilter(filtergroup);

        // The method returns nothing and the result of getBitmap is not kept, so callers see the
        // output only through the bitmap argument.
        buffer.getBitmap();

        // These objects are freed only after rendering has finished.
        filtergroup.destroy();
        renderer.deleteImage();
        buffer.destroy();
    }

    /**
     * オプションの色調を変更するメソッド
     *
     * @param original_bitmap
     * @param bright
     * @param contrast
     */
    public static void colorSetting(Bitmap original_bitmap, float bright, float contrast, float saturation) {
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();

        // GPUImageFilterGroup runs its filters in list order: saturation, then brightness, then
        // contrast.
        filters.add(new GPUImageSaturationFilter(saturation));
        filters.add(new GPUImageBrightnessFilter(bright));
        filters.add(new GPUImageContrastFilter(contrast));

        GPUImageFilter filtergroup = new GPUImageFilterGroup(filters);
        applyFilterGroup(original_bitmap, filtergroup);
    }

    /**
     * トーンカーブを適用
     *
     * @param context     →コンテキスト
     * @param bitmap       →ビットマップ
     * @param bright      →明るさ
     * @param contrast    →コントラスト
     * @param res         →R.raw.xxxxx
     * @param overlay     →Overlayデータ
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    public static void applyTonecurve(Context context, Bitmap bitmap, float bright, float contrast, float saturation, int res, int overlay) throws InstantiationException,
            IllegalAccessException {
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();

        filters.add(new GPUImageSaturationFilter(saturation));
        filters.add(new GPUImageBrightnessFilter(bright));
        filters.add(new GPUImageContrastFilter(contrast));

        // At most one effect is added after the colour adjustments: grayscale for CINEMA, sepia
        // for SEPIA, or an .acv tone curve read from raw resource res.
        if (res == CINEMA) {
            filters.add(new GPUImageGrayscaleFilter());
        } else if (res == SEPIA) {
            filters.add(new GPUImageSepiaFilter());
        } else if (res != 0) {
            GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
            toneCurveFilter.setFromCurveFileInputStream(context.getResources().openRawResource(res));
            filters.add(toneCurveFilter);
        }

        // An overlay drawable, when given, is alpha-blended as the last filter, after every colour
        // change.
        if (overlay != 0) {
            // Creating the filter by reflection is what may throw the two checked exceptions
            // declared on this method.
            GPUImageTwoInputFilter blendfilter = GPUImageAlphaBlendFilter.class.newInstance();
            blendfilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), overlay));
            filters.add(blendfilter);
        }

        GPUImageFilter filtergroup = new GPUImageFilterGroup(filters);
        applyFilterGroup(bitmap, filtergroup);
    }

    /**
     * サムネイル用にフィルタ適用
     *
     * @param context
     * @param bitmap
     * @param res
     * @param overlay
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    public static void applyTonecurveForThumbnail(Context context, Bitmap bitmap, int res, int overlay) throws InstantiationException,
            IllegalAccessException {
        // No brightness, contrast or saturation filters are added here, so a thumbnail shows only
        // the effect and the overlay.
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();

        // res 0 (no such raw curve) adds no curve, as in applyTonecurve.
        if (res == CINEMA) {
            filters.add(new GPUImageGrayscaleFilter());
        } else if (res == SEPIA) {
            filters.add(new GPUImageSepiaFilter());
        } else if (res != 0) {
            GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
            toneCurveFilter.setFromCurveFileInputStream(context.getResources().openRawResource(res));
            filters.add(toneCurveFilter);
        }

        if (overlay != 0) {
            GPUImageTwoInputFilter blendfilter = GPUImageAlphaBlendFilter.class.newInstance();
            blendfilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), overlay));
            filters.add(blendfilter);
        }

        GPUImageFilter filtergroup = new GPUImageFilterGroup(filters);
        applyFilterGroup(bitmap, filtergroup);
    }
}
