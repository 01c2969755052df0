/*
 * Fills the NotificationPopup frame with a remotely loaded image, a text and an OK button that
 * dismisses the popup. newInstance stores the image URL and text in the arguments. onCreate builds
 * a Volley RequestQueue and an ImageLoader backed by BitmapLruCache, and getPopupView later uses
 * them to fetch the image into a DLImageView. The queue is started in onResume, stopped in
 * onPause, and has requests tagged with this fragment cancelled in onStop.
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
import com.android.volley.toolbox.Volley;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapLruCache;
import jp.co.dradanor.Snapeee.view.DLImageView;

public class NewsPopup extends NotificationPopup {
	private static final String SAVE_IMAGEURL = "save_imageUrl";
	private static final String SAVE_TEXT = "save_text";

	private RequestQueue mRequestQueue;
	protected ImageLoader mImageLoader;

	@Override
	protected String getScreenName() {
		return "(ダイアログ)NewsPopup.class";
	}

	public static NewsPopup newInstance(String imageUrl, String text) {

		NewsPopup popup = new NewsPopup();
		Bundle saveData = new Bundle();
		saveData.putString(SAVE_IMAGEURL, imageUrl);
		saveData.putString(SAVE_TEXT, text);

		popup.setArguments(saveData);
		return popup;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A new queue and loader are created for each fragment instance. onCreate runs before
		// onCreateView, so mImageLoader is set by the time getPopupView calls it.
		mRequestQueue = Volley.newRequestQueue(getActivity());
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
	}

	@Override
	public View getPopupView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.popup_news, container, false);

		DLImageView img = (DLImageView) view
				.findViewById(R.popup_news.img_popup_news);
		TextView txt = (TextView) view
				.findViewById(R.popup_news.txt_popup_news);
		Button btn = (Button) view.findViewById(R.popup_news.btnOk);

		// Issues the request for the stored URL; the listener from ImageLoaderUtil delivers the
		// result to the DLImageView.
		mImageLoader.get(getArguments().getString(SAVE_IMAGEURL),
				ImageLoaderUtil.getSnapImageListener(img));

		txt.setText(getArguments().getString(SAVE_TEXT));

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restarts the queue each time the popup returns to the foreground, matching the stop in
		// onPause.
		if (mRequestQueue != null) {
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
		// Cancels requests tagged with this fragment once it is no longer visible.
		mRequestQueue.cancelAll(this);
	}
}
