/*
 * Popup that shows an event's image, name and description, passed in as fragment arguments. The
 * image is fetched through a request queue owned by this fragment. The queue is started in
 * onResume, stopped in onPause and has this fragment's requests cancelled in onStop. The cancel
 * button dismisses the popup. The OK button runs whatever listener the caller set beforehand.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapLruCache;

/**
 * イベントの画像・名前・説明を表示するポップアップ
 **/
public class DescriptionEventPopup extends NotificationPopup implements View.OnClickListener {

    private static final String TAGSEQ = "tagseq";
    private static final String URL = "imageUrl";
    private static final String NAME = "eventName";
    private static final String TEXT = "eventText";

    /**
     * Created per fragment in onCreate. The image loader depends on it, so the two are created
     * together.
     */
    private RequestQueue mRequestQueue;
    private ImageLoader mImageLoader;

    @Override
    protected String getScreenName() {
        return "(ダイアログ)写真投稿＞イベント選択＞イベントリスト＞イベント説明";
    }

    private View.OnClickListener onClickPositiveBtn;

    /**
     * Values travel in the arguments Bundle so getPopupView can read them again after the fragment
     * is recreated.
     */
    public static DescriptionEventPopup newInstance(String tagseq, String imageUrl, String eventName, String eventText) {
        DescriptionEventPopup popup = new DescriptionEventPopup();

        Bundle saveData = new Bundle();
        saveData.putString(TAGSEQ, tagseq);
        saveData.putString(URL, imageUrl);
        saveData.putString(NAME, eventName);
        saveData.putString(TEXT, eventText);
        popup.setArguments(saveData);

        return popup;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRequestQueue = Volley.newRequestQueue(getActivity());
        // Bitmaps are cached in memory by BitmapLruCache, keyed by the loader, for the life of
        // this fragment.
        mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
    }

    @Override
    public View getPopupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.description_event, container, false);

        String imageUrl = getArguments().getString(URL);
        String name = getArguments().getString(NAME);
        String text = getArguments().getString(TEXT);

        eventImage = (NetworkImageView) view.findViewById(R.popup.eventImage);
        // NetworkImageView starts the fetch through mImageLoader; with a null URL nothing is
        // loaded.
        eventImage.setImageUrl(imageUrl, mImageLoader);

        TextView eventName = (TextView) view.findViewById(R.popup.eventName);
        eventName.setText(name);
        TextView eventText = (TextView) view.findViewById(R.popup.eventText);
        eventText.setText(text);

        cancelBtn = (Button) view.findViewById(R.popup.cancelBtn);
        cancelBtn.setOnClickListener(this);

        Button okBtn = (Button) view.findViewById(R.popup.okBtn);
        // The listener is read at this point, so setOnClickPositiveBtn must be called before the
        // view is built; if it was not, the OK button has no handler.
        okBtn.setOnClickListener(onClickPositiveBtn);

        return view;
    }

    public void setOnClickPositiveBtn(View.OnClickListener listener) {
        onClickPositiveBtn = listener;
    }

    private Button cancelBtn;

    @Override
    public void onClick(View v) {
        if (v == cancelBtn) {
            this.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mRequestQueue != null) {
            // Restarts dispatching after onPause stopped it; the null check covers a queue that
            // was never created.
            mRequestQueue.start();
        }
    }

    @Override
    public void onPause() {
        if (mRequestQueue != null) {
            mRequestQueue.stop();
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels queued requests whose tag is this fragment; requests with other tags are left
        // alone.
        mRequestQueue.cancelAll(this);
    }


    private NetworkImageView eventImage;

    @Override
    public void onDestroyView() {
        eventImage = null;
        // Once cleared, a view built again later has no OK handler unless the caller sets one
        // again.
        onClickPositiveBtn = null;
        if (cancelBtn != null) {
            cancelBtn.setOnClickListener(null);
            cancelBtn.setTag(null);
            cancelBtn = null;
        }
        super.onDestroyView();
    }
}
