/*
 * Builds a horizontal strip of photo-code template thumbnails for the camera screen and applies
 * the one the user taps. onCreateView fills the strip in a fixed order: the original, then
 * templates from getTemplates (recommended, downloaded, then built-in), then an edit entry.
 * makeThumbnail stores each thumbnail's image source in view tags and adds its ImageView to
 * mThumbList, so the scroll listener can load only the item coming into view and clear the one
 * leaving. Tapping a recommended template that is not yet downloaded registers it with the server,
 * downloads it, and swaps its thumbnail for a downloaded one in place. setNetwork must be called
 * before recommended icons load or a download starts, because both use the Volley queue and loader
 * it stores.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.AppActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.activity.fragment.list.PhotocodeEditListFragment;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.ItemApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.decoration.Attach.SnapeeTemplate;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.ImageLoaderUtil;
import jp.co.dradanor.Snapeee.utility.ItemDownloadUtil;
import jp.co.dradanor.Snapeee.utility.PhotocodeUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapManager;
import jp.co.dradanor.Snapeee.view.AppHorizontalScrollView;
import jp.co.dradanor.Snapeee.view.DecorationView;

import org.json.JSONObject;

public class SnapTemplateFragment extends Fragment {

	/**
	 * Kinds of entry makeThumbnail can build; they choose the click handler, the image source and
	 * whether a name label comes from a resource or the template.
	 */
	private static final int TYPE_ORIGINAL = 0;
	private static final int TYPE_PHOTOCODE = 1;
	private static final int TYPE_EDIT = 2;

	/**
	 * View of the selected thumbnail; a tap on it does nothing. It starts as the original entry,
	 * which makeThumbnail selects when nothing is selected yet.
	 */
	private View mCurrentItem = null;

	protected RequestQueue mRequestQueue;

	protected ImageLoader mImageLoader;

	private LinearLayout mTemplateListLayout;

	/**
	 * ImageViews in the same order as the strip's children, so a scroll position can be turned
	 * into the view whose image to load or drop.
	 */
	private ArrayList<ImageView> mThumbList;

	/**
	 * False until the first applied template creates the tool template; after that, taps update it
	 * instead. Callers can preset it with setToUpdate.
	 */
	private boolean mToUpdate = false;

	/**
	 * Number of recommended templates, which sit right after the original entry. It is the index
	 * at which a freshly downloaded template is inserted, and it drops by one per download.
	 */
	private int mRecommendCnt;
	private int mAddCnt = 0;

	public void setToUpdate(boolean toUpdate) {
		mToUpdate = toUpdate;
	}

	public void setNetwork(RequestQueue requestQueue, ImageLoader imageLoader) {
		mRequestQueue = requestQueue;
		mImageLoader = imageLoader;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.camera_template, container, false);

		AppHorizontalScrollView scrollView = (AppHorizontalScrollView) view.findViewById(R.template.thumbList);
		scrollView.setScrollViewListener(new AppHorizontalScrollView.ScrollViewListener() {
			public void onScrollChanged(int firstVisibleItem, int visibleItemCount, int invisibleItem) {

				// mThumbList follows the layout order, so mAddCnt stays 0 and the scroll positions
				// map directly onto list indexes.
				if ((invisibleItem + mAddCnt) > -1 && (invisibleItem + mAddCnt) < mThumbList.size()) {
					// Dropping the drawable of the item that scrolled out keeps only nearby
					// thumbnails decoded in memory.
					ImageView hideView = mThumbList.get( invisibleItem + mAddCnt );
					hideView.setImageDrawable(null);
				}

				if ((firstVisibleItem + mAddCnt) > -1 && (firstVisibleItem + mAddCnt) < mThumbList.size()) {
					ImageView showView = mThumbList.get( firstVisibleItem + mAddCnt );
					// Original and edit entries carry no keyed tags, so both flags read null and
					// they fall through to the resource-id branch.
					Boolean isDownload = (Boolean)showView.getTag(R.string.tagid_isDownload);
					Boolean isRecommend = (Boolean)showView.getTag(R.string.tagid_isRecommend);
					if (isRecommend != null && isRecommend) {
						String iconUrl = (String) showView.getTag();
						// Recommended icons are fetched by URL through the Volley loader set in
						// setNetwork.
						mImageLoader.get(iconUrl, ImageLoaderUtil.getImageListener(showView));
					} else if (isDownload != null && isDownload) {
						showView.setImageBitmap( BitmapFactory.decodeFile( (String)showView.getTag() ) );
					} else {
						showView.setImageResource((int) showView.getTag());
					}
				}
			}
		});

		// Reset so a view rebuilt later starts with an empty list whose order matches the new
		// layout.
		mAddCnt = 0;
		mThumbList = new ArrayList<ImageView>();

		mTemplateListLayout = (LinearLayout) view.findViewById(R.template.llthumbList);

		// Original
		mTemplateListLayout.addView(makeThumbnail(TYPE_ORIGINAL, null));

		// getTemplates also sets mRecommendCnt, which later download insertions rely on.
		List<SnapeeTemplate> templates = getTemplates(BitmapManager.mSizeKbn);

		for (SnapeeTemplate template : templates) {
			mTemplateListLayout.addView(makeThumbnail(TYPE_PHOTOCODE, template));
		}

		// Edit
		mTemplateListLayout.addView(makeThumbnail(TYPE_EDIT, null));

		// Thumbnails are added with no image; firstLoad is expected to trigger loading for those
		// initially in view.
		scrollView.firstLoad();
		return view;
	}

	/**
	 * Plain build used during the first fill; the entry is appended to mThumbList.
	 */
	protected View makeThumbnail(int dataType, SnapeeTemplate template) {
		return makeThumbnail(dataType, template, false);
	}

	/**
	 * Returns an item view sized for BitmapManager.mSizeKbn: 0 gives 60x60 dp, 1 gives 45x60 dp, 2
	 * gives 60x45 dp. When isAdd is true the ImageView goes into mThumbList at mRecommendCnt
	 * instead of the end, so the caller must add the view to the layout at that same index.
	 */
	protected View makeThumbnail(int dataType, SnapeeTemplate template, boolean isAdd) {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.camera_template_item, mTemplateListLayout, false);

		ImageView thumbnailimageview = (ImageView) view.findViewById(R.template.thumbnailimageview);
		ImageView thumbnailShadow    = (ImageView) view.findViewById(R.template.thumbnailShadow);
		ImageView newBatch = (ImageView) view.findViewById(R.template.newBatch);
		ImageView dlBatch = (ImageView) view.findViewById(R.template.dlBatch);
		TextView thumbnailtextview = (TextView) view.findViewById(R.template.thumbnailtextview);

		switch(dataType) {

			case TYPE_ORIGINAL: {
				view.setOnClickListener(new TemplateThumbnailOnClickListener(null));

				int w = 0;
				int h = 0;
				int resId = 0;
				switch (BitmapManager.mSizeKbn) {
					case 0:
						w = Tool.dp2px(getContext(), 60);
						h = Tool.dp2px(getContext(), 60);
						resId = R.drawable.template_icon_default_0;
						break;
					case 1:
						w = Tool.dp2px(getContext(), 45);
						h = Tool.dp2px(getContext(), 60);
						resId = R.drawable.template_icon_default_1;
						break;
					case 2:
						w = Tool.dp2px(getContext(), 60);
						h = Tool.dp2px(getContext(), 45);
						resId = R.drawable.template_icon_default_2;
						break;
				}

				// The tag holds a resource id here, which the scroll listener reads back with an
				// int cast.
				thumbnailimageview.setTag(resId);
				mThumbList.add(thumbnailimageview);

				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) thumbnailimageview.getLayoutParams();
				lp.width = w;
				lp.height = h;
				thumbnailimageview.setLayoutParams(lp);

				thumbnailtextview.setText(R.string.template_original);
				if(mCurrentItem == null) mCurrentItem = view;
				break;
			}

			case TYPE_PHOTOCODE: {
				view.setOnClickListener(new TemplateThumbnailOnClickListener(template));

				int w = 0;
				int h = 0;
				String iconUrl = null;
				switch (BitmapManager.mSizeKbn) {
					case 0:
						w = Tool.dp2px(getContext(), 60);
						h = Tool.dp2px(getContext(), 60);
						iconUrl = template.icon_0_url;
						break;
					case 1:
						w = Tool.dp2px(getContext(), 45);
						h = Tool.dp2px(getContext(), 60);
						iconUrl = template.icon_1_url;
						break;
					case 2:
						w = Tool.dp2px(getContext(), 60);
						h = Tool.dp2px(getContext(), 45);
						iconUrl = template.icon_2_url;
						break;
				}

				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) thumbnailShadow.getLayoutParams();
				lp.width = w;
				lp.height = h;
				thumbnailimageview.setLayoutParams(lp);

				// The plain tag always holds the image source and the two keyed tags say how to
				// read it: a URL for recommended, a file path for downloaded, a drawable id
				// otherwise.
				if(template.isRecommend) {	// おすすめ
					thumbnailimageview.setTag(iconUrl);
					thumbnailimageview.setImageDrawable(null);
					thumbnailimageview.setTag(R.string.tagid_isDownload, false);
					thumbnailimageview.setTag(R.string.tagid_isRecommend, true);
					thumbnailShadow.setVisibility(View.VISIBLE);
				} else if (template.isDownload) {	// ダウンロードしたもの
					thumbnailimageview.setTag(template.path + "icon");
					thumbnailimageview.setTag(R.string.tagid_isDownload, true);
					thumbnailimageview.setTag(R.string.tagid_isRecommend, false);
				} else {	// デフォルト
					// A built-in icon is found by name: for template "Pop Art" at size 1 this
					// looks up drawable template_icon_popart_1.
					String resNm = "template_icon_" + template.template_nm.toLowerCase().replaceAll(" ", "") + "_" + BitmapManager.mSizeKbn;
					int resid = getResources().getIdentifier(resNm, "drawable", App.PACKAGENAME);
					thumbnailimageview.setTag(resid);
					thumbnailimageview.setTag(R.string.tagid_isDownload, false);
					thumbnailimageview.setTag(R.string.tagid_isRecommend, false);
				}

				thumbnailimageview.setBackgroundResource(0);

				if(isAdd) {
					// おすすめ元リスト追加の場合
					mThumbList.add(mRecommendCnt , thumbnailimageview);
				} else {
					// デフォルトの場合
					mThumbList.add(thumbnailimageview);
				}

				if (template.is_new) newBatch.setVisibility(View.VISIBLE);
				else newBatch.setVisibility(View.GONE);

				if (template.isRecommend) dlBatch.setVisibility(View.VISIBLE);
				else dlBatch.setVisibility(View.GONE);

				thumbnailtextview.setText(template.template_nm);
				break;
			}

			case TYPE_EDIT: {
				view.setOnClickListener(new OnClickEdit());

				thumbnailimageview.setTag(R.drawable.photocode_edit);
				thumbnailimageview.setBackgroundResource(0);

				mThumbList.add(thumbnailimageview);

				thumbnailtextview.setText(R.string.palette_title_edit_btn);
				break;
			}
		}

		return view;
	}

	/**
	 * Combines three sources into the display order recommended, downloaded, built-in. Names from
	 * the second download query go to the delivery lookup as tempNames. mRecommendCnt is set only
	 * when that lookup returns a list, so otherwise it keeps its earlier value. Each source list
	 * is cleared after its items are copied.
	 */
	protected List<SnapeeTemplate> getTemplates(int size_kbn) {

		List<SnapeeTemplate> templates = new ArrayList<>();

		ArrayList<String> tempNames = new ArrayList<>();

		// ダウンロード
		ArrayList<SnapeeTemplate> dlTemps = PhotocodeUtil.getDlTemplates(size_kbn);

		ArrayList<SnapeeTemplate> dlAllTemps = PhotocodeUtil.getDlTemplates(size_kbn, true);

		if(dlAllTemps != null) {

			for (SnapeeTemplate template : dlAllTemps) {
				if (template != null) {
					tempNames.add(template.template_nm);
				}
			}
			dlAllTemps.clear();
		}

		// おすすめ
		List<SnapeeTemplate> serverTemps = PhotocodeUtil.getDeliveryTemplates(getContext(), tempNames);

		if(serverTemps != null) {
			mRecommendCnt = serverTemps.size();
			tempNames.clear();
		}

		// デフォルト
		ArrayList<SnapeeTemplate> defTemps = PhotocodeUtil.getPreTemplates(getContext(), size_kbn);

		// おすすめ → ダウンロード → デフォルト の順にセット
		if(serverTemps != null) {
			templates.addAll(serverTemps);
			serverTemps.clear();
		}

		if(dlTemps != null) {
			templates.addAll(dlTemps);
			dlTemps.clear();
		}

		if(defTemps != null) {
			templates.addAll(defTemps);
			defTemps.clear();
		}

		return templates;
	}

	/**
	 * Returns the application context, so getActivity() must be non-null; the network callback
	 * checks this before showing a toast or starting a download.
	 */
	private Context getContext() {
		return getActivity().getApplicationContext();
	}

	/**
	 * One listener per template thumbnail; template is null for the original entry, which applies
	 * no template.
	 */
	class TemplateThumbnailOnClickListener implements View.OnClickListener{

		SnapeeTemplate template = null;

		public TemplateThumbnailOnClickListener(SnapeeTemplate mTemplate){
			template = mTemplate;
		}

		@Override
		public void onClick(final View v) {

			if( mCurrentItem != v ){

				final ImageView thumbImage = (ImageView) v.findViewById(R.template.thumbnailimageview);
				ImageView newBatch = (ImageView) v.findViewById(R.template.newBatch);

				// The new badge is dismissed once, along with its saved preference key built from
				// the template name.
				if(newBatch != null && newBatch.getVisibility() == View.VISIBLE) {
					newBatch.setVisibility(View.GONE);
					PreferenceUtil.delete(getContext(), "Photocode_new_" + template.template_nm);
				}

				// A recommended template not yet downloaded leaves the selection untouched and
				// only asks for confirmation to fetch it.
				if(template != null && template.isRecommend && !template.isDownload) {
					// ダウンロードしていないおすすめをタップ

					String msg = getString(R.string.photocode_download).replace("{{photocode}}",template.template_nm);

					final MainDialog dialog = MainDialog.create(
							null, msg, R.string.btn_yes , R.string.btn_no );

					dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
						@Override
						public void onClickDialogBtn(int buttonNum) {
							// 100 is the value this dialog reports for the yes button; other
							// buttons do nothing.
							if(buttonNum == 100){
								// ダウンロードする YES

								// ダイアログを開く
								final ProgressDialog dialog = AppProgressDialog.show(getActivity());

								Params params = new Params();
								params.put("userseq", HostUser.USERSEQ);
								params.put("itemseq", template.itemseq);

								// The item is registered for this user first; the file download
								// starts only when the server reports status 0.
								new ItemApi().paletteCreate(mRequestQueue, params, new Api.ServerReturn() {
									@Override
									public void result(int status, JSONObject obj, int err_code) {
										dialog.dismiss();

										if (status == 0) {
											if(getActivity() != null) {
												photocodeDownload(v, template.download_url);
											}
										} else {
											if(getActivity() != null) { // nullで落ちるので対応
												AppToast.error(getContext(), err_code).show();
											}
										}

									}
								}, getContext());
							}
						}
					});

					dialog.show(getFragmentManager(), null);

				} else {
					// すでにダウンロード済みをタップ
					if( mCurrentItem != null ){
						// Clears the highlight of the old selection before marking the new one, so
						// only one thumbnail is highlighted.
						View aView = mCurrentItem;
						ImageView image = (ImageView) aView.findViewById(R.template.thumbnailimageview);
						image.setBackgroundResource(0);
					}

					thumbImage.setBackgroundResource(R.drawable.arrange_item_selected);

					int p = Tool.dp2px(getContext(), 3);
					thumbImage.setPadding(p, p, p, p);

					mCurrentItem = v;

					// The first applied template creates the tool template; later ones update it.
					if( mToUpdate ) {
						DecorationView.getInstance().updateToolTemplate(template);
					} else {
						DecorationView.getInstance().createToolTemplate(template);
						mToUpdate = true;
					}
				}

			}

		}

		/**
		 * On success the tapped recommended thumbnail is removed from the strip and from
		 * mThumbList, then rebuilt from the unpacked files as a downloaded template. If
		 * item_manage.tpl is absent, the old thumbnail is gone and nothing replaces it.
		 */
		private void photocodeDownload(final View tempView, String download_url) {

			ItemDownloadUtil.OnItemDownloadListener listener = new ItemDownloadUtil.OnItemDownloadListener() {
				@Override
				public void onDownloadFinish(int resultCode, File file) {
					if (resultCode == 0) {

						mTemplateListLayout.removeView(tempView);
						mThumbList.remove(tempView.findViewById(R.template.thumbnailimageview));

						String destFolderName = file.getName().replace(".zip", "");
						// For file /x/abc.zip at size 1 the template folder is
						// /x/abc/abc/3_photocode/1/.
						String rootPath = file.getParent() + File.separator + destFolderName + File.separator + destFolderName + File.separator;
						String templateDir = "3_photocode" + File.separator + String.valueOf(BitmapManager.mSizeKbn) + File.separator;
						String path = rootPath + templateDir;

						File tplFile = new File(path + "item_manage.tpl");
						if(tplFile.exists()) {
							InputStream is = null;
							try {
								is = new FileInputStream(path + "item_manage.tpl");
								// Replaces this listener's template too, so both this listener and
								// the new thumbnail's listener refer to the downloaded template.
								template = PhotocodeUtil.getTemplate(is, destFolderName, path);
								if(template != null) {
									template.is_new = true;
									template.isRecommend = false;
									template.isDownload = true;
									template.folderName = destFolderName;
									template.path = path;

									// makeThumbnail inserts into mThumbList at mRecommendCnt
									// before the post-decrement below. With 3 recommended and the
									// second one downloaded, it lands at index 3, right after the
									// two remaining recommended ones, and the count becomes 2.
									View tempView = makeThumbnail(TYPE_PHOTOCODE, template, true);
									mTemplateListLayout.addView(tempView, mRecommendCnt --);

									ImageView showView = (ImageView) tempView.findViewById(R.template.thumbnailimageview);
									// The icon is decoded at once rather than left to the scroll
									// listener, so the new item shows immediately.
									showView.setImageBitmap( BitmapFactory.decodeFile( (String)showView.getTag() ) );

									// The pivot is half of 70 dp on both axes, so the item grows
									// from the centre of a 70 dp box over 300 ms.
									float offset = Tool.dp2px(getContext(), 70) / 2.0f;
									ScaleAnimation anime = new ScaleAnimation(
											0, 1, 0, 1, offset, offset);
									anime.setDuration(300);
									anime.setFillBefore(true);
									tempView.startAnimation( anime );
								}
							} catch (IOException e) {
								e.printStackTrace();
							} finally {
								if(is != null) {
									try {
										is.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					} else {
						AppToast.error(getContext()).show();
					}
				}
			};

			ItemDownloadUtil.downloadTask((AppActivity) getActivity(), download_url, listener);
		}
	}

	/**
	 * Opens the photo-code edit list in a separate standard activity.
	 */
	class OnClickEdit implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			StandardActivity.open(getContext(), PhotocodeEditListFragment.newInstance());
		}
	}
}
