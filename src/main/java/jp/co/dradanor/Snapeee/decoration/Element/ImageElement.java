/*
 * Base image view for a decoration palette item. The item is built either from a downloaded
 * thumbnail on storage or from a drawable resource named by the thumbnail string. The constructor
 * works out the item path or resource IDs and a default square size. setImage loads the thumbnail
 * into the view. onClick enables touch on DecorationView and hands this item to
 * SnapArrangeFragment.changeAttach, and each subclass shown does its tool setup before delegating
 * to it. recycle releases any decoded bitmap.
 */
package jp.co.dradanor.Snapeee.decoration.Element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.fragment.main.camera.SnapArrangeFragment;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.UserCreateFlowFragment;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.view.DecorationView;

/**
 * デコレーション View
 */
public abstract class ImageElement extends ImageView implements OnClickListener {
	protected int mViewType;


	/** デフォルトリソースパスの場合のリソースID **/
	public int mThumbResID;

	/** デフォルト選択アイテム 素材リソースID **/
	public int mAttachResID;

	/** サムネイルfilepath */
	protected String mThumbFileName;

	/** ダウンロードファイルサムネイルpath */
	protected String mSDshumbnailPath;

	/** ダウンロードファイルファイルpath */
	protected String mSDFilePath;

	/** ダウンロードファイルflg(true:ダウンロードファイル false:デフォルトリソース） */
	public boolean isDownload = false;

	/**
	 * Side padding of 5 dp, applied by setImage.
	 */
	protected int mThumbPadding ;

	/**
	 * Default comes from R.dimen.palette_item_size, and subclasses overwrite it in their own
	 * setSize after super returns.
	 */
	protected int mThumbWidth ;


	private BitmapFactory.Options mBfOptions;

	/**
	 * Holds the decoded thumbnail only for downloaded items and is released by recycle.
	 */
	public Bitmap mBitmap;

	/**
	 * Set only by the bar-type constructor and 0 otherwise.
	 */
	private int mBarType = 0;


	/**
	 * When sdCard_flg is true the string is a file path, otherwise a drawable name.
	 */
	public ImageElement(Context context, String shumbnail, Boolean sdCard_flg) {
		super(context);
		this.isDownload = sdCard_flg;
		if (sdCard_flg) {
			//ダウンロードファイルの場合
			mSDshumbnailPath = shumbnail;
			// The item path comes from the thumbnail path by text substitution, for example
			// ".../2_thumbnail/a_thumb_dl.png" becomes ".../1_item/a_dl.png".
			mSDFilePath = mSDshumbnailPath.replace("2_thumbnail", "1_item");
			mSDFilePath = mSDFilePath.replace("_thumb_dl", "_dl");
			mBfOptions = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile reads only the image dimensions into the
			// options and allocates no pixels; the flag is then cleared.
			mBfOptions.inJustDecodeBounds = true;
			mBfOptions.inDither = false;
			mBfOptions.inPurgeable = true;
			mBfOptions.inInputShareable = true;

			BitmapFactory.decodeFile(mSDshumbnailPath, mBfOptions);
			mBfOptions.inJustDecodeBounds = false;

		} else {
			//デフォルトリソースファイルの場合
			mThumbFileName = shumbnail;
			// getIdentifier returns 0 when no drawable has that name. The attach ID drops
			// "_thumb", so "star_thumb" looks up "star".
			mThumbResID = getResources().getIdentifier(mThumbFileName, "drawable", App.PACKAGENAME);

			// 素材ファイル取得
			mAttachResID = getResources().getIdentifier(mThumbFileName.replace("_thumb", ""), "drawable", App.PACKAGENAME);
		}

		mThumbWidth = (int)getContext().getResources().getDimension(R.dimen.palette_item_size);
		setAdjustViewBounds(true);
		mThumbPadding = Tool.dp2px(getContext(), 5);
		setScaleType(ScaleType.FIT_CENTER);
		setLayoutParams(new ViewGroup.LayoutParams(mThumbWidth, mThumbWidth));
	}
	
	/**
	 * Path and resource fields stay unset and isDownload stays false, so setImage would load
	 * resource 0.
	 */
	public ImageElement(Context context, int barType) {
		super(context);
		mBarType = barType;
	}
	public int getBarType() {
		return mBarType;
	}

	/**
	 * 画像を設定
	 */
	public void setImage() {
		// Each call decodes the full thumbnail file again and stores it in mBitmap.
		if (isDownload) {
			BitmapFactory.Options bfOptions = new BitmapFactory.Options();
			bfOptions.inJustDecodeBounds = false;
			bfOptions.inDither = false;
			bfOptions.inPurgeable = true;
			bfOptions.inInputShareable = true;

			mBitmap = BitmapFactory.decodeFile(mSDshumbnailPath, bfOptions);
			setImageBitmap(mBitmap);

		} else {
			setImageResource(mThumbResID);
		}
		setPadding(mThumbPadding, 0, mThumbPadding, 0);
	}

	@Override
	public void onClick(View v) {
		// The analytics event is sent only when the account was created today.
		if(UserCreateFlowFragment.isAccountCreatedDay(getContext()))GoogleAnalyticsUtil.sendEvent("会員登録初日の行動", "アイテムを選択した", "", 0);
		DecorationView.getInstance().setTouchEnabled(true);
		SnapArrangeFragment.getInstance().changeAttach(this);
	}

	public int getScaledWidth() {
		return mThumbWidth;
	}

	public void recycle() {
		// The drawable is cleared before recycling so the view never draws a recycled bitmap.
		// Nulling mBitmap makes a second call do nothing.
		setImageDrawable(null);
		if (mBitmap != null && !mBitmap.isRecycled()) {
			setImageDrawable(null);
			mBitmap.recycle();
			mBitmap = null;
		}
	}

}
