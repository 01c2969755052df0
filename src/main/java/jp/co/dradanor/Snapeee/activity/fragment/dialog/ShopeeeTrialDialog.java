/*
 * Shows a trial image downloaded from the URL given to create, beside an image the user picks
 * through CameraActivity. onCreate builds a Volley queue and an ImageLoader backed by a
 * BitmapLruCache, and onCreateView starts the download and sizes the image area for size category
 * 0. The gallery button opens CameraActivity for request 100. A RESULT_OK return loads
 * BitmapManager.getSettingImage into the original image view and resizes the area if its category
 * changed. The queue is started, stopped and cancelled with the fragment lifecycle.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.SnapUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapLruCache;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapManager;

public class ShopeeeTrialDialog extends AppDialogFragment implements View.OnClickListener {

    private ImageView mOriginalImage, mTrialImage;
    private RelativeLayout mImageLayout;
    private ImageView mGalleryBtn, mCloseBtn;
    /**
     * Size category currently applied to mImageLayout. It starts at 0 to match the height set in
     * onCreateView.
     */
    private int mSizeKbn = 0;
    private ProgressBar mProgress;
    /**
     * Argument key written by create and read in onCreateView.
     */
    private static final String IMAGEURL = "imageUrl";

    private ImageLoader mImageLoader;
    // リクエストキュー
    private RequestQueue mRequestQueue;

    @Override
    protected String getScreenName() {
        return "未実装";
    }

    public static ShopeeeTrialDialog create(String imageUrl) {
        ShopeeeTrialDialog dialog = new ShopeeeTrialDialog();
        Bundle saveData = new Bundle();
        saveData.putString(IMAGEURL, imageUrl);
        dialog.setArguments(saveData);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is sized to App.WINDOW_WIDTH by App.WINDOW_HEIGTH.
        setDialogStyle(R.style.PreviewDialog);
        setDialogHeight(App.WINDOW_HEIGTH);
        setDialogWidth(App.WINDOW_WIDTH);
        // The ImageLoader sends its downloads through this queue and checks the BitmapLruCache
        // before issuing a request.
        mRequestQueue = Volley.newRequestQueue(getActivity());
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shopeee_trial_dialog, container, false);

        mOriginalImage = (ImageView) view.findViewById(R.preview.image);
        mProgress = (ProgressBar) view.findViewById(R.preview.progress);

        final String imageUrl = getArguments().getString(IMAGEURL);
        mTrialImage = (ImageView) view.findViewById(R.preview.trial);
        // The listener fades the result into mTrialImage and hides mProgress on success or error.
        mImageLoader.get(imageUrl, getImageListener(mTrialImage));


        mImageLayout = (RelativeLayout) view.findViewById(R.preview.imageLayout);
        RelativeLayout.LayoutParams imageLayoutLP = (RelativeLayout.LayoutParams) mImageLayout.getLayoutParams();
        // The base width is the window width less 10dp. The height comes from SnapUtil.getHeight
        // for category 0, the same category that mSizeKbn starts with.
        final int baseSize = App.WINDOW_WIDTH - Tool.dp2px(getContext(), 10);
        imageLayoutLP.height = SnapUtil.getHeight(0, baseSize);
        mImageLayout.setLayoutParams(imageLayoutLP);

        mGalleryBtn = (ImageView) view.findViewById(R.preview.galleryBtn);
        mGalleryBtn.setOnClickListener(this);
        mCloseBtn = (ImageView) view.findViewById(R.preview.closeBtn);
        mCloseBtn.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseBtn) {
            dismiss();
        } else if (v == mGalleryBtn) {
            // The extra values and request code 100 are passed as they stand; onActivityResult
            // must see the same 100 for changeImage to run.
            final Intent intent = new Intent(getContext(), CameraActivity.class);
            intent.putExtra("start", 11);
            intent.putExtra("post", 1);
            intent.putExtra("trimming", 21);
            intent.putExtra("returnSize", 42);
            intent.putExtra("arrange", 30);
            startActivityForResult(intent, 100);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves both images and the layout unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100: {
                    changeImage();
                    break;
                }
            }
        }
    }

    /**
     * A null setting image is ignored, keeping the previous picture and height.
     */
    private void changeImage() {
        final Bitmap newImage = BitmapManager.getSettingImage();
        if (newImage != null) {
            mOriginalImage.setImageBitmap(newImage);
            changeImageSize(SnapUtil.getSizeKbn(newImage));
        }
    }

    /**
     * Relayout happens only when the category differs. Starting at 0, an image of category 0
     * changes nothing, while category 1 recomputes the height from the same base width and stores
     * 1.
     */
    private void changeImageSize(int sizeKbn) {
        if (mSizeKbn != sizeKbn) {
            RelativeLayout.LayoutParams imageLayoutLP = (RelativeLayout.LayoutParams) mImageLayout.getLayoutParams();
            final int baseSize = App.WINDOW_WIDTH - Tool.dp2px(getContext(), 10);
            imageLayoutLP.height = SnapUtil.getHeight(sizeKbn, baseSize);
            mImageLayout.setLayoutParams(imageLayoutLP);
            mSizeKbn = sizeKbn;
        }
    }


    //リクエストキューのスタート
    @Override
    public void onResume() {
        super.onResume();
        if (mRequestQueue != null) {
            this.mRequestQueue.start();
        }
    }

    @Override
    public void onPause() {
        if (mRequestQueue != null) {
            this.mRequestQueue.stop();
        }
        super.onPause();
    }

    /**
     * cancelAll(this) drops queued requests whose tag is this fragment.
     */
    @Override
    public void onStop() {
        super.onStop();
        //通信中だったら通信をキャンセル
        this.mRequestQueue.cancelAll(this);
    }

    /**
     * Volley can call onResponse first with a null bitmap when the image is not cached, so the
     * progress bar stays up until a bitmap arrives. An error hides it and shows a generic toast.
     */
    public ImageLoader.ImageListener getImageListener (final ImageView view){
        return new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                mProgress.setVisibility(View.GONE);
                AppToast.error(getContext()).show();

            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response,
                                   boolean isImmediate) {
                if (response.getBitmap() != null) {
                    mProgress.setVisibility(View.GONE);
                    view.setImageBitmap(response.getBitmap());
                    // Fades the image in from transparent to opaque over 300ms.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                    alphaAnimation.setDuration(300);
                    view.startAnimation(alphaAnimation);
                }
            }


        };
    }
}
