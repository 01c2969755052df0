/*
 * Shows one image enlarged in a full-window dialog that closes on any tap. create puts the URL and
 * size code in the fragment arguments, which survive recreation, but keeps the Volley loader in a
 * static field. onCreateView starts the load and sets the image height. onDismiss cancels any
 * pending request and clears the loader, so a dialog resumed without a loader dismisses itself.
 */
package jp.co.dradanor.Snapeee.activity.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.utility.SnapUtil;

public class PreviewDialog extends AppDialogFragment {

	private static final String IMAGEURL = "imageUrl";
	private static final String SIZEKBN ="sizeKbn";
	/**
	 * Static, so the latest create call sets it for every instance; it is not stored in the
	 * arguments.
	 */
	private static ImageLoader mImageLoader=null;
	private ImageLoader.ImageContainer mImageContainer;

	@Override
	protected String getScreenName() {
		return "(ダイアログ)画像拡大";
	}
	/**
	 * 生成処理
	 * @param imageLoader
	 * @param imageUrl
	 * @param sizeKbn
	 * @return
	 */
	public static PreviewDialog create(ImageLoader imageLoader ,String imageUrl, int sizeKbn) {

		PreviewDialog dialog = new PreviewDialog();
		Bundle saveData = new Bundle();
		saveData.putString(IMAGEURL, imageUrl);
		saveData.putInt(SIZEKBN, sizeKbn);
		dialog.setArguments(saveData);

		mImageLoader = imageLoader;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setDialogStyle(R.style.PreviewDialog );
		setDialogHeight(App.WINDOW_HEIGTH);
		setDialogWidth(App.WINDOW_WIDTH);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.preview_dialog, container, false);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		final String imageUrl = getArguments().getString(IMAGEURL);
		ImageView image = (ImageView)view.findViewById(R.preview.image);
		if( mImageLoader != null ){
			// Kept so onDismiss can cancel a request still in flight.
			mImageContainer = mImageLoader.get(imageUrl, ImageLoaderUtil.getImageListener(image));
		}

		int sizeKbn = getArguments().getInt(SIZEKBN);

		ViewGroup.LayoutParams imageLayoutLP = image.getLayoutParams();
		int baseSize = App.WINDOW_WIDTH;
		// Only the height is changed; SnapUtil derives it from the size code and the full window
		// width.
		imageLayoutLP.height = SnapUtil.getHeight(sizeKbn, baseSize );
		image.setLayoutParams(imageLayoutLP);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Null if create was not called in this process or a dismissal cleared it, so there is
		// nothing to load.
		if( mImageLoader==null ){
			dismiss();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		if (mImageContainer != null) {
			mImageContainer.cancelRequest();
			mImageContainer = null;
		}

		mImageLoader = null;

		super.onDismiss(dialog);
	}
}
