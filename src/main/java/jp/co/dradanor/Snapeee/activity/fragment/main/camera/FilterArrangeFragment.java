/*
 * Shows a photo-filter picker: a row of small masked previews of the trimmed photo, one per named
 * filter plus an unfiltered one, and sliders for brightness, contrast and saturation. Creating the
 * view pulls the base photo and the output bitmap from CameraActivity, builds the masked base
 * thumbnail, then starts six tasks that render the filter previews and wire each one to a
 * thumbnail button. Tapping a thumbnail selects it and loads that thumbnail's own OptionParam into
 * the sliders. Releasing a slider writes the slider values back and re-renders the full photo.
 * Each render recopies the original into the output bitmap, applies the filter and colour
 * settings, tells DecorationView which filter is active and asks SnapArrangeFragment to redraw.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.filter.GPUImageFilterManager;
import jp.co.dradanor.Snapeee.filter.GPUImageOptionParam;
import jp.co.dradanor.Snapeee.filter.NdkFilterManager;
import jp.co.dradanor.Snapeee.filter.OptionParam;
import jp.co.dradanor.Snapeee.utility.AppAsyncTask;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapManager;
import jp.co.dradanor.Snapeee.view.DecorationView;

public class FilterArrangeFragment extends Fragment {

    /**アレンジから渡される。
     * 加工されるベースの写真
     */
    private Bitmap mPhoto = null;
    /**一覧用に縮小して倍率を合わせたフレーム */
    private Bitmap mFramebitmap = null;
    /**擬似画像 */
    private ImageView mThumbNormal;
    /**擬似画像加工後 */
    private ArrayList<ImageView> mFilterButton;
    /**フィルター効果後の写真 */
    private Bitmap mCompPhoto;
    /**サムネイルの大きさ */
    private final static int THUMBNAILSIZE = 128;
    /**サムネイルのマージン*/
    private final static int THUMBNAILMARGINE = 8;
    /**サムネイル */
    private ArrayList<Bitmap> mThumbnailBitmap;
    /**サムネイル幅 */
    private int mThumbWidth = 0;
    /**サムネイル高さ */
    private int mThumbHeight = 0;
    /**サムネイルとパラメータのマップ */
    private HashMap<ImageView, OptionParam> mOptionParams = new HashMap<ImageView, OptionParam>();
    /**現在選択されているサムネイル */
    private View mCurrentThumb = null;
    /** フィルター設定ボタン */
    private ImageView mDispBtn;
    /** フィルター設定ボタンを押した時に出るフィルタ設定用のレイアウト */
    private LinearLayout mColorSettingLayout;
    /** フィルター設定のレイアウトを閉じるボタン */
    private ImageView mCloseBtn;
    /** フィルターの設定をキャンセルするボタン */
    private TextView mCancelBtn;
    /** 輝度を変更するバー */
    private SeekBar mBrightBar;
    /** コントラストを変更するバー */
    private SeekBar mContrastBar;
    /** 彩度を変更するバー */
    private SeekBar mSaturationBar;
    /** 元画像から変更があり、画面を遷移した際に加工が必要か */
    private boolean mToUpdate = false;

    /**
     * Order matters: a thumbnail's tag is its index here, and each name is used both as the filter
     * key and as the resource name of its thumbnail view. The first five names get one task each;
     * the remaining ten are rendered together by the sixth task.
     */
    private static final String[] FILTER_NAME = {
        "white",
        "beauty",
        "lunch",
        "vintage",
        "highlight",
        "warm_room",
        "ocean",
        "pro_camera",
        "black",
        "rose",
        "angel",
        "pink",
        "cafe_latte",
        "cinema",
        "sepia"
    };

    /**
     * Empty public no-argument constructor, which the fragment framework needs to recreate the
     * fragment.
     */
    public FilterArrangeFragment(){

    }

    /**元画像からの変更があり、画面を遷移した際に加工が必要か Setter
     * @param toUpdate
     */
    public void setToUpdate(boolean toUpdate) {
        // Once true, later renders update the existing DecorationView tool filter instead of
        // creating a new one.
        this.mToUpdate = toUpdate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.camera_filter, container, false);

        mPhoto = ((CameraActivity) getActivity()).getTrimmedBitmap(true);

        mCompPhoto = ((CameraActivity) getActivity()).getEffectedBitmap(true);

         // If either bitmap is missing, only an error toast is shown and the inflated view is
         // returned with no listeners or thumbnails wired.
         if(mPhoto == null || mCompPhoto == null) {
            AppToast.error(getContext()).show();
        } else {
            // フィルター設定ボタン
            mDispBtn = (ImageView)view.findViewById(R.filter.openBtn);
            mDispBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads mColorSettingLayout and mCancelBtn, which are assigned
                    // further down; this works because clicks can only arrive after onCreateView
                    // has finished.
                    if(mColorSettingLayout.getVisibility() == View.GONE) {
                        mColorSettingLayout.setVisibility(View.VISIBLE);
                        Animation anime = AnimationUtils.loadAnimation(getContext(), R.anim.deco_palette_in);
                        mColorSettingLayout.startAnimation(anime);

                        mCancelBtn.setVisibility(View.VISIBLE);
                        mDispBtn.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // フィルター設定閉じるボタン
            mCloseBtn = (ImageView)view.findViewById(R.filter.closeBtn);
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mColorSettingLayout.getVisibility() != View.GONE) {
                        mColorSettingLayout.setVisibility(View.GONE);
                        mCancelBtn.setVisibility(View.GONE);
                        mDispBtn.setVisibility(View.VISIBLE);
                    }
                }
            });

            // フィルター設定のレイアウト
            mColorSettingLayout = (LinearLayout)view.findViewById(R.filter.colorSettingLayout);
            mColorSettingLayout.setVisibility(View.GONE);

            // フィルター設定キャンセルボタン
            mCancelBtn = (TextView)view.findViewById(R.filter.cancelBtn);
            mCancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Relies on mCurrentThumb already being set, which the changeBar(mThumbNormal)
                    // call at the end of onCreateView ensures. Resetting the params and pushing
                    // them into the sliders comes before changeColorOption, because that method
                    // reads the sliders back into the params and re-renders.
                    OptionParam params = mOptionParams.get(mCurrentThumb);
                    params.setDefault();

                    mBrightBar.setProgress(params.getBrightnessForProgressValue());
                    mContrastBar.setProgress(params.getContrastForProgressValue());
                    mSaturationBar.setProgress(params.getSaturationForProgressValue());

                    changeColorOption();
                }
            });

            // 輝度変更バー
            mBrightBar = (SeekBar)view.findViewById(R.filter.seek_brightness);
            // Slider ranges are 0 to 50 for brightness, 0 to 20 for contrast and 0 to 100 for
            // saturation; OptionParam converts between these progress values and filter values.
            mBrightBar.setMax(50);
            mBrightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The photo is re-rendered only when the finger lifts, not on every progress
                    // step while dragging.
                    changeColorOption();
                }
            });

            // コントラスト変更バー
            mContrastBar = (SeekBar)view.findViewById(R.filter.seek_contrast);
            mContrastBar.setMax(20);
            mContrastBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    changeColorOption();
                }
            });

            // 彩度変更バー
            mSaturationBar = (SeekBar)view.findViewById(R.filter.seek_saturation);
            mSaturationBar.setMax(100);
            mSaturationBar.setProgress(50);
            mSaturationBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    changeColorOption();
                }
            });

            // Builds the 128 by 128 base preview from mPhoto, which must already be non-null.
            Bitmap bitmap = createThumbnailBitmap();

            // 写真の形に合わせたマスク（既定は正方形）
            int resid = R.drawable.mask_square;
            // BitmapManager.mSizeKbn picks the mask shape: 1 uses the vertical mask, 2 the
            // horizontal one, and any other value keeps the square default.
            switch (BitmapManager.mSizeKbn) {
            case 1:
                resid = R.drawable.mask_vertical;
                break;
            case 2:
                resid = R.drawable.mask_horizontal;
                break;
            default:
                break;
            }
            BitmapFactory.Options bfOptions = new BitmapFactory.Options();
            // This bounds-only pass returns no bitmap; it only fills in fields of bfOptions.
            bfOptions.inJustDecodeBounds = true;
            bfOptions.inDither = false;
            bfOptions.inPurgeable = true;
            bfOptions.inInputShareable = true;
            // 設定画像サイズ情報の取得
            BitmapFactory.decodeResource(this.getResources(), resid, bfOptions);

            bfOptions.inJustDecodeBounds = false;
            bfOptions.inDither = false;
            bfOptions.inPurgeable = true;
            bfOptions.inInputShareable = true;
            // 画像の拡大率をデバイスに依存せず統一
            bfOptions.inDensity = bfOptions.inTargetDensity;
            mFramebitmap = BitmapFactory.decodeResource(getResources(), resid, bfOptions);

            final Rect r = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final Paint paint = new Paint();
            // DST_OUT clears the destination wherever the mask is opaque, so drawing the mask over
            // the thumbnail, stretched to its full rect, cuts the thumbnail to the frame shape.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

            final Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(mFramebitmap, null, r, paint);

            mThumbnailBitmap = new ArrayList<Bitmap>();
            // Index 0 of mThumbnailBitmap is always the unfiltered masked base; the filter tasks
            // copy it and append their results after it.
            mThumbnailBitmap.add(bitmap);

            // サムネイル
            switch (BitmapManager.mSizeKbn) {
            // The on-screen thumbnail size follows the photo shape: 60 by 60 dp for square, 45 by
            // 60 for vertical, 60 by 45 for horizontal. Any other mSizeKbn value leaves both at 0.
            case 0:
                // 正方形
                mThumbWidth = Tool.dp2px(getContext(), 60);
                mThumbHeight = Tool.dp2px(getContext(), 60);
                break;
            case 1:
                // 縦長
                mThumbWidth = Tool.dp2px(getContext(), 45);
                mThumbHeight = Tool.dp2px(getContext(), 60);
                break;
            case 2:
                // 横長
                mThumbWidth = Tool.dp2px(getContext(), 60);
                mThumbHeight = Tool.dp2px(getContext(), 45);
                break;
            default:
                break;
            }
            mThumbNormal = (ImageView)view.findViewById(R.filter.normal);
            mThumbNormal.setTag(0);
            mThumbNormal.setImageBitmap(mThumbnailBitmap.get(0));
            // Each thumbnail view gets its own OptionParam, so slider settings are kept separately
            // per filter.
            mOptionParams.put(mThumbNormal, new GPUImageOptionParam());
            mThumbNormal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // changeColorOption writes the current slider values into this thumbnail's
                    // params before rendering the unfiltered photo.
                    changeBar(v);
                    changeColorOption();
                }
            });
            LinearLayout.LayoutParams normalLP = (LinearLayout.LayoutParams) mThumbNormal.getLayoutParams();
            normalLP.width = mThumbWidth;
            normalLP.height = mThumbHeight;
            mThumbNormal.setLayoutParams(normalLP);
            mThumbNormal.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // フィルター加工後
            mFilterButton = new ArrayList<ImageView>();

            // 0～4は1つずつ、5は残りのフィルターをまとめて生成
            for (int i = 0; i < 6; i++) {
                // Task argument i is the start index into FILTER_NAME. Tasks 0 to 4 render one
                // filter each; task 5 renders names 5 through 14.
                new AppAsyncTask<Integer, Void, ArrayList<Bitmap>>() {
                    private int index = 0;
                    @Override
                    protected ArrayList<Bitmap> doInBackground(Integer... paramArrayOfParams) {
                        // index is kept in a task field so onPostExecute can map each result back
                        // to its FILTER_NAME position.
                        index = paramArrayOfParams[0];
                        ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
                        try {
                            if (index < 5) {
                                Bitmap bitmap = Bitmap.createBitmap(mThumbnailBitmap.get(0));

                                GPUImageOptionParam param = new GPUImageOptionParam();
                                GPUImageFilterManager.filterByIndex(getContext(), bitmap, FILTER_NAME[index], param.brightness, param.contrast, param.saturation, true);
                                bitmaps.add(bitmap);
                            }  else {
                                // FILTER_NAME.length - 5 is 10 here, so with index 5 the loop
                                // covers names 5 to 14.
                                for (int i = 0; i < FILTER_NAME.length - 5; i++) {
                                    Bitmap bitmap = Bitmap.createBitmap(mThumbnailBitmap.get(0));

                                    GPUImageOptionParam param = new GPUImageOptionParam();
                                    GPUImageFilterManager.filterByIndex(getContext(), bitmap, FILTER_NAME[index + i], param.brightness, param.contrast, param.saturation, true);
                                    bitmaps.add(bitmap);
                                }
                            }
                        } catch (Exception e) {
                            // do nothing
                        }

                        // Any exception stops rendering and returns the bitmaps made so far,
                        // possibly none, so fewer thumbnails get wired.
                        return bitmaps;
                    }
                    @Override
                    protected void onPostExecute(ArrayList<Bitmap> result) {
                        super.onPostExecute(result);
                        // Skips wiring when the fragment is no longer attached to an activity,
                        // since resources and views are then unavailable.
                        if(getActivity() == null) {
                            return;
                        }
                        try {
                            for (int i = 0; i < result.size(); i++) {
                                Bitmap bitmap = result.get(i);

                                // The thumbnail view id is looked up by the filter's name under
                                // the "filter" resource type in the app package. For example, a
                                // result at index 5 with i 2 uses "rose".
                                int id = getResources().getIdentifier(FILTER_NAME[index + i], "filter", App.PACKAGENAME);
                                ImageView button = (ImageView)view.findViewById(id);
                                button.setLayoutParams(new LinearLayout.LayoutParams(mThumbWidth, mThumbHeight));
                                button.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                // The tag stores the FILTER_NAME index, not the list position.
                                // Tasks can finish in any order, so mThumbnailBitmap and
                                // mFilterButton are not in filter order, but doEffectFilter reads
                                // only the tag.
                                button.setTag(index + i);

                                Canvas canvas = new Canvas(bitmap);
                                // The mask is drawn again after filtering so the filtered copy
                                // keeps the frame's cut-out shape.
                                canvas.drawBitmap(mFramebitmap, null, r, paint);

                                mThumbnailBitmap.add(bitmap);
                                button.setImageBitmap(bitmap);

                                mOptionParams.put(button, new GPUImageOptionParam());
                                mFilterButton.add(button);

                                button.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        changeBar(v);
                                        // Renders straight from the stored params. The sliders
                                        // were just loaded from those same params by changeBar, so
                                        // they agree.
                                        doEffectFilter(v);
                                    }
                                });
                            }
                        } catch (NullPointerException e) {
                            // nothing to do.
                        }
                    }
                }.run(i);
            }

            // 初期値
            changeBar(mThumbNormal);
        }
        return view;
    }

    /**通常効果
     */
    private void doEffectNormal() {
        // The output is rebuilt from the untouched original each time, so colour settings never
        // stack across renders.
        NdkFilterManager.copyBitmap(mPhoto, mCompPhoto);

        OptionParam param = mOptionParams.get(mThumbNormal);
        GPUImageFilterManager.colorSetting(mCompPhoto, param.brightness, param.contrast, param.saturation);
        // The first render creates the DecorationView tool filter and sets mToUpdate; every later
        // render updates it instead.
        if (mToUpdate) {
            DecorationView.getInstance().updateToolFilter("normal", (GPUImageOptionParam) param);
        } else {
            DecorationView.getInstance().createToolFilter("normal", (GPUImageOptionParam) param);
            mToUpdate = true;
        }
        SnapArrangeFragment.getInstance().drawAllItemsForEffect();
    }

    /**フィルター効果
     * @param v 選択されたサムネイル
     */
    private void doEffectFilter(View v) {
        // The tag set in onPostExecute gives the FILTER_NAME index of the tapped filter.
        int index = (Integer) v.getTag();
        NdkFilterManager.copyBitmap(mPhoto, mCompPhoto);

        OptionParam param = mOptionParams.get(v);
        // Unlike the thumbnail rendering, the last argument is false here, and the filter is
        // applied to the full-size output bitmap.
        GPUImageFilterManager.filterByIndex(getContext(), mCompPhoto, FILTER_NAME[index], param.brightness, param.contrast, param.saturation, false);
        if (mToUpdate) {
            DecorationView.getInstance().updateToolFilter(FILTER_NAME[index], (GPUImageOptionParam) param);
        } else {
            DecorationView.getInstance().createToolFilter(FILTER_NAME[index], (GPUImageOptionParam) param);
            mToUpdate = true;
        }
        SnapArrangeFragment.getInstance().drawAllItemsForEffect();
    }

    /**
     * サムネイル描画（写真）
     * @return
     */
    protected Bitmap createThumbnailBitmap() {
        // The photo is fitted inside a 112 pixel square, which is 128 minus an 8 pixel margin on
        // each side, and centred. For example, a 1000 by 750 photo gives scale 0.112 and a 112 by
        // 84 image, so dy is 14 and it is drawn at offset (8, 22).
        Bitmap bitmap = Bitmap.createBitmap(THUMBNAILSIZE, THUMBNAILSIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix photoMatrix = new Matrix();

        float scw = (THUMBNAILSIZE - THUMBNAILMARGINE * 2) / (float)mPhoto.getWidth();
        float sch = (THUMBNAILSIZE - THUMBNAILMARGINE * 2) / (float)mPhoto.getHeight();
        float sc = Math.min(scw, sch);
        int dx = ((THUMBNAILSIZE - THUMBNAILMARGINE * 2) - (int)(mPhoto.getWidth() * sc)) / 2;
        int dy = ((THUMBNAILSIZE - THUMBNAILMARGINE * 2) - (int)(mPhoto.getHeight() * sc)) / 2;
        photoMatrix.postScale(sc, sc);
        photoMatrix.postTranslate(dx + THUMBNAILMARGINE,  dy + THUMBNAILMARGINE);

        canvas.drawBitmap(mPhoto, photoMatrix, null);

        return bitmap;
    }

    /**
     * 編集しているサムネイルの変更
     * @param v 対象について
     */
    protected void changeBar(View v) {
        /*
         * 前の選択を解除
         */
        if(mCurrentThumb != v) {
            // The highlight moves only when a different thumbnail is chosen; reselecting the
            // current one just reloads the sliders.
            if(mCurrentThumb != null) {
                mCurrentThumb.setBackgroundResource(0);
            }
            /*
             * 今回選択したものを設定
             */
            v.setBackgroundResource(R.drawable.arrange_item_selected);
            mCurrentThumb = v;
        }
        OptionParam params = mOptionParams.get(v);

        // The sliders show the stored settings of the chosen thumbnail, so switching filters
        // restores that filter's own values.
        mBrightBar.setProgress(params.getBrightnessForProgressValue());
        mContrastBar.setProgress(params.getContrastForProgressValue());
        mSaturationBar.setProgress(params.getSaturationForProgressValue());
   }

    /**
     * カラーバーのパラメータを変更
     */
    private void changeColorOption(){
        // Slider values are written into the params of whichever thumbnail is currently selected.
        OptionParam param = mOptionParams.get(mCurrentThumb);
        // シークバーの値をパラメータに適用
        param.setBrightnessForProgressValue(mBrightBar.getProgress());
        param.setContrastForProgressValue(mContrastBar.getProgress());
        param.setSaturationForProgressValue(mSaturationBar.getProgress());

        // The unfiltered thumbnail is told apart by identity with mThumbNormal; every other
        // selection is a filter button carrying a FILTER_NAME tag.
        if (mThumbNormal == mCurrentThumb) {
            doEffectNormal();
        } else {
            doEffectFilter(mCurrentThumb);
        }
    }

    @Override
    public void onDestroyView() {
        mDispBtn = null;
        mCloseBtn = null;
        mColorSettingLayout = null;
        mCancelBtn = null;
        mBrightBar = null;
        mContrastBar = null;
        if (mFramebitmap != null) {
            mFramebitmap.recycle();
            mFramebitmap = null;
        }
        if (mThumbNormal != null) {
            // Image drawables are cleared before the bitmaps are recycled so no view is left
            // pointing at a recycled bitmap.
            mThumbNormal.setImageDrawable(null);
            mThumbNormal = null;
        }
        if (mFilterButton != null) {
            for (ImageView button : mFilterButton) {
                button.setImageDrawable(null);
            }
            mFilterButton.clear();
            mFilterButton = null;
        }
        if (mThumbnailBitmap != null) {
            // Recycles every thumbnail, including the masked base at index 0 that the filter
            // previews were copied from.
            for (Bitmap bitmap : mThumbnailBitmap) {
                bitmap.recycle();
            }
            mThumbnailBitmap.clear();
            mThumbnailBitmap =null;
        }
        super.onDestroyView();
    }

    private Context getContext() {
        // Returns the application context of the attached activity, so it can only be called while
        // getActivity is non-null.
        return getActivity().getApplicationContext();
    }
}
