/*
 * Prepares a captured photo for posting or for saving only, letting the user set a title,
 * hashtags, an event, SNS sharing and a visibility level before handing everything to
 * SnapPostService. onCreateView loads the image and restores the saved title, tags and per-SNS
 * share choices, and click handlers then edit the fields mSnsShare, mTags, mSelectedEventId and
 * mPrivateKbn. The header button opens a confirmation popup whose callback runs postImage, which
 * turns the fields into parameters, starts the service, and tells CameraActivity which finish path
 * to take. The nested SnsDialog edits the SNS entries from index 2 onward and writes them back
 * into the same mSnsShare map through its target fragment. A visibility index of 4 switches the
 * screen into save-only mode, which greys out and locks most controls.
 */
package jp.co.dradanor.Snapeee.activity.fragment.main.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.DescriptionEventPopup;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.FirstGuideFragmentSnappost;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.ItemDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.SnapPostCheckPopup;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.SnapPostEventSelectPopup;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.SnapPublishSettingItemDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.SnapTitleAddPopup;
import jp.co.dradanor.Snapeee.activity.fragment.main.AppFragment;
import jp.co.dradanor.Snapeee.activity.fragment.registlogin.UserCreateFlowFragment;
import jp.co.dradanor.Snapeee.activity.sns.FacebookLoginActivity;
import jp.co.dradanor.Snapeee.animation.HeightAnimation;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Event;
import jp.co.dradanor.Snapeee.bean.prototype.DataList;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.context.theme.Lang;
import jp.co.dradanor.Snapeee.service.SnapPostService;
import jp.co.dradanor.Snapeee.utility.AppLog;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.LocalImageManager;
import jp.co.dradanor.Snapeee.utility.PhotoSaver;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.SnapUtil;
import jp.co.dradanor.Snapeee.utility.SnsUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.Utils;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single onClick handles every tap by comparing the view with the stored fields, so any new
 * clickable view needs both a listener and a branch there.
 */
public class SnapPostFragment extends AppFragment implements OnClickListener {

	/**
	 * Request codes for startActivityForResult; both this fragment and SnsDialog branch on them in
	 * onActivityResult.
	 */
	private static final int SET_SNS = 10;
	private static final int SET_TAG_INPUT = 20;

	/**
	 * Key of the full image in LocalImageManager; it is also passed to the service as
	 * save_imagePath.
	 */
	public static final String POST_IMAGE = "post_image";
	/**
	 * Key under which postImage stores the small thumbnail.
	 */
	public static final String POST_IMAGE_THUMB = "post_image_thumb";

	/**
	 * When this preference is true, onCreateView enters tutorial mode.
	 */
	public static final String PRE_SHOW_FIRST_GUIDE = "pre_SnapPostFragment_showGuide";
	public static final String PRE_SHOW_SNS_EXPLAIN = "pre_showSnsExplain";

	/**
	 * Set to true after the first post, so the first-post analytics events are sent only once.
	 */
	private static final String PRE_FIRST_POSTED = "pre_SnapPostFragment_firstPost";

	/**
	 * Preference keys for the title and the comma-joined tags; onPause writes them and
	 * onCreateView reads them back.
	 */
	public static final String SAVE_SNAPTITLE = "save_snapTitle";
	public static final String SAVE_HASHTAGS = "save_hashtags";
	/**
	 * Argument key for the event tagseq given to newInstance.
	 */
	private static final String SAVE_EVENTTAGSEQ = "save_eventTagseq";


	/**
	 * Prefix of a per-SNS preference key, for example "pre_sns_noPost10" for id 10; true means the
	 * user turned that share off on the last post, so it starts off next time.
	 */
	private static final String PRE_SNS_NOPOST = "pre_sns_noPost";

	/**
	 * The four arrays are parallel: index i in each describes the same SNS, with index 0 for
	 * Facebook (id 30) and index 1 for Twitter (id 10). Indices 2 to 7 sit behind the "other"
	 * button and SnsDialog, so reordering one array means reordering all of them.
	 */
	private static final int[] SNS_IDS = {30, 10, 50, 20, 80, 90, 100, 110};
	private static final int[] SNS_ICON_ON_IDS = {
		R.drawable.post_sns_facebook_on,
		R.drawable.post_sns_twitter_on,
		R.drawable.post_sns_gree_on,
		R.drawable.post_sns_mixi_on,
		R.drawable.post_sns_ameba_on,
		R.drawable.post_sns_renren_on,
		R.drawable.post_sns_sinaweibo_on,
		R.drawable.post_sns_qzone_on,
	};
	private static final int[] SNS_ICON_OFF_IDS = {
		R.drawable.post_sns_facebook_off,
		R.drawable.post_sns_twitter_off,
		R.drawable.post_sns_gree_off,
		R.drawable.post_sns_mixi_off,
		R.drawable.post_sns_ameba_off,
		R.drawable.post_sns_renren_off,
		R.drawable.post_sns_sinaweibo_off,
		R.drawable.post_sns_qzone_off,
	};
	private static final String[] SNS_PARAMKEYS = {
		"sns_facebook",
		"sns_twitter",
		"sns_gree",
		"sns_mixi",
		"sns_ameba",
		"sns_renren",
		"sns_weibo",
		"sns_tencent",
	};

	/**
	 * Static handoff slot for the image; onCreateView reads it once and clears it, so a later view
	 * creation falls back to the copy stored under POST_IMAGE.
	 */
	private static Bitmap paramImage;
	/**
	 * Created in onCreate, started in onResume, stopped in onPause, with requests tagged with this
	 * fragment cancelled in onStop; SnsDialog sends its SNS update calls through it too.
	 */
	private RequestQueue mRequestQueue;

	/**
	 * The bitmap being posted; postImage recycles it and sets it to null at the end.
	 */
	private Bitmap mImage;

	/**
	 * True while the image is expanded; each tap on the image flips it.
	 */
	private boolean mIsImageScaleup;
	private RelativeLayout mPostImageLayout;
	private ImageView mPostImageView;
	private RelativeLayout mTitleEditLayout;
	private TextView mTitle;
	private ImageView mAddTag;
	private LinearLayout mTagLayout;
	private LinearLayout mEventLayout;
	private FrameLayout mEventShadow;
	private TextView mEventNameHint;
	private TextView mEventName;
	private TextView mShareSnsHint;
	/**
	 * Name string and login activity for each SNS id, taken from SnsUtil.
	 */
	private HashMap<Integer, SnsUtil.SnsResource> mSnsRes;
	/**
	 * Whether each SNS id will be shared; onCreateView fills an entry for all eight ids, and
	 * callers unbox get() directly, so every id must stay present.
	 */
	private HashMap<Integer, Boolean> mSnsShare;
	private RelativeLayout mFacebookLayout;
	private ImageView mFacebookIcon;
	private TextView mFacebookName;
	private RelativeLayout mTwitterLayout;
	private ImageView mTwitterIcon;
	private TextView mTwitterName;
	private RelativeLayout mSnsLayout;
	private ImageView mSnsIcon;
	private TextView mSnsName;
	private LinearLayout mShareSnsLayout;
	private LinearLayout mPrivateSettingLayout;
	private ImageView mPrivateSettingIcon;
	private TextView mPrivateSettingText;
	/**
	 * Index into PRIVATE_ICON_IDS and PRIVATE_TEXT_IDS, sent as private_kbn. It defaults to 0, and
	 * 4 means save only.
	 */
	private int mPrivateKbn;
	/**
	 * Rebuilt by setPrivatePopup on every tap before it is shown.
	 */
	private DialogFragment mPrivateDialog;

	/**
	 * Overlay that stays hidden until the tutorial closes or a visibility dialog is dismissed.
	 */
	private View mPostImageOverView;
	/**
	 * Set when the tutorial's private-setting button opens the dialog, so the guide's destroy
	 * listener leaves showing the overlay to that dialog.
	 */
	private boolean mPostImageOverViewFlg;



	private ArrayList<String> mTags;
	/**
	 * Tagseq of the chosen event; null or empty means none is chosen.
	 */
	private String mSelectedEventId;


	private boolean mIsTutorialMode = false;
	/**
	 * True only when a cached event list exists; it decides whether the event row can be enabled.
	 */
	private boolean mHasEvents = false;
	/**
	 * Time in milliseconds when the tutorial appeared, used for the first-post dwell-time event.
	 */
	private long mStayingTime;
	/**
	 * Set by the header button and cleared after one postImage, so the confirm callback posts at
	 * most once per header tap.
	 */
	private boolean mIsPosted = false;



	/**
	 * Screen label used as the analytics category and action text.
	 */
	@Override
	protected String getScreenName() {
		return "写真投稿画面";
	}


	/**
	 * Arguments are attached only for a non-empty tagseq, so getArguments() is null otherwise and
	 * onCreateView checks for that.
	 */
	public static SnapPostFragment newInstance(Context context, String eventTagseq) {
		SnapPostFragment postFragment = new SnapPostFragment();

		if ( eventTagseq != null && eventTagseq.length() != 0 ) {
			Bundle saveData = new Bundle();
			saveData.putString(SAVE_EVENTTAGSEQ, eventTagseq);
			postFragment.setArguments(saveData);
		}

		return postFragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mRequestQueue = Volley.newRequestQueue(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.camera_post, container, false);

		LinearLayout listLayout = (LinearLayout) view.findViewById(R.post.listLayout);
		// The minimum height is the window height minus the status bar and header, so the list
		// fills the space below the header.
		listLayout.setMinimumHeight((int) (App.WINDOW_HEIGTH - App.STATUSBAR_HEIGHT - getResources().getDimension(R.dimen.main_header_height)));

		// SNS
		SnsUtil sns = new SnsUtil();
		mSnsRes = sns.getSnsResource();

		// Prefers the in-memory handoff image and falls back to the copy stored under POST_IMAGE.
		if ( paramImage != null ) {
			mImage = paramImage;
			paramImage = null;
		} else {
			mImage = LocalImageManager.get(getContext(), POST_IMAGE);
		}
		if ( mImage == null ) {
		}

		mPostImageLayout = (RelativeLayout) view.findViewById(R.post.postImageLayout);
		mPostImageView = (ImageView) view.findViewById(R.post.postImage);
		mPostImageView.setImageBitmap(mImage);
		mPostImageView.setOnClickListener(this);
		// View.setOverScrollMode was added in API level 9, the level after FROYO, and the guard
		// keeps the call off older devices.
		if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO ) {
			mPostImageView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		}
		mIsImageScaleup = false;

		mPostImageOverView = view.findViewById(R.post.postImageOverView);
		mPostImageOverView.setVisibility(View.GONE);

		mTitleEditLayout = (RelativeLayout) view.findViewById(R.post.titleEditLayout);
		mTitle = (TextView) view.findViewById(R.post.title);
		mTitle.setOnClickListener(this);
		mAddTag = (ImageView) view.findViewById(R.post.addTag);
		mAddTag.setOnClickListener(this);
		mTagLayout = (LinearLayout) view.findViewById(R.post.tagLayout);
		mEventLayout = (LinearLayout) view.findViewById(R.post.event);
		mEventLayout.setOnClickListener(this);
		mEventShadow = (FrameLayout) view.findViewById(R.post.eventShadow);
		mEventNameHint = (TextView) view.findViewById(R.post.eventNameHint);
		mEventName = (TextView) view.findViewById(R.post.eventName);

		// Cached event list JSON; when it is empty, the event row is made unclickable and greyed,
		// and mHasEvents blocks re-enabling it later.
		String postEventStr = PreferenceUtil.read(getContext(), "pre_categoryLeadPostList_result");
		if (Utils.isEmpty(postEventStr)) {
			mHasEvents = false;
			mEventLayout.setClickable(false);
			mEventLayout.setBackgroundColor(0xFFF7F7F7);
			mEventShadow.setBackgroundResource(R.drawable.camera_post_shadow_off);
			mEventName.setTextColor(0xffd7d7d7);
			mEventNameHint.setTextColor(0xffd7d7d7);
		} else {
			mHasEvents = true;
		}


		// イベント
		if ( getArguments() != null && Utils.isNotEmpty(postEventStr)) {
			// An event is preselected only if the tagseq matches an event in the cached list; with
			// no match, or if the JSON fails to parse (only logged), nothing is selected.
			String tagseq = getArguments().getString(SAVE_EVENTTAGSEQ);
			if ( Utils.isNotEmpty(tagseq)) {
				try
				{
					JSONObject postEventJson = new JSONObject(postEventStr);
					// Anonymous DataList subclass that turns each JSON object of the list into an
					// Event.
					List<Event> postEvents = new DataList<Event>(postEventJson) {
						@Override
						protected Event createInstance(JSONObject jsonObj) {
							return Event.newInstance(jsonObj);
						}
					}.getDataList();

					if ( postEvents != null && postEvents.size() != 0 ) {
						for ( Event event : postEvents ) {
							if ( tagseq.equals(event.getTagseq()) )
							{
								mEventName.setText(event.getName());
								mSelectedEventId = tagseq;

								break;
							}
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

		// SNS
		mShareSnsHint = (TextView) view.findViewById(R.post.shareSnsHint);
		mShareSnsLayout = (LinearLayout) view.findViewById(R.post.shareSnsLayout);
		mSnsShare = new HashMap<Integer, Boolean>();
		// A share starts on only if the account is linked in HostUser.SNS_SHARED and the user did
		// not switch it off last time; Facebook also needs publish permission. For example, if
		// Twitter is linked but "pre_sns_noPost10" is true, id 10 starts off.
		for ( int i = 0; i < SNS_IDS.length; i++ ) {
			boolean isShare = true;
			if (! HostUser.SNS_SHARED.get(SNS_IDS[i]) ) {
				isShare = false;
			} else if ( PreferenceUtil.readBoolean(getContext(), PRE_SNS_NOPOST + SNS_IDS[i]) ) {
				isShare = false;
			}

			if ( SNS_IDS[i] == 30 && isShare) {
				isShare = FacebookLoginActivity.hasPublishPermission(this);
			}

			mSnsShare.put(SNS_IDS[i], isShare);
		}

		mFacebookLayout = (RelativeLayout) view.findViewById(R.post.facebook);
		mFacebookLayout.setOnClickListener(this);
		mFacebookIcon = (ImageView) view.findViewById(R.post.facebookIcon);
		mFacebookName = (TextView) view.findViewById(R.post.facebookText);
		mTwitterLayout = (RelativeLayout) view.findViewById(R.post.twitter);
		mTwitterLayout.setOnClickListener(this);
		mTwitterIcon = (ImageView) view.findViewById(R.post.twitterIcon);
		mTwitterName = (TextView) view.findViewById(R.post.twitterText);
		mSnsLayout = (RelativeLayout) view.findViewById(R.post.otherSns);
		mSnsLayout.setOnClickListener(this);
		mSnsIcon = (ImageView) view.findViewById(R.post.otherSnsIcon);
		mSnsName = (TextView) view.findViewById(R.post.otherSnsText);

		// Runs after both the map is filled and the icons are bound, because it reads one and
		// updates the other.
		setShareSnsState();

		mPrivateSettingLayout = (LinearLayout) view.findViewById(R.post.privateSetting);
		mPrivateSettingLayout.setOnClickListener(this);
		mPrivateSettingIcon = (ImageView) view.findViewById(R.post.privateSettingIcon);
		mPrivateSettingText = (TextView) view.findViewById(R.post.privateSettingText);


		// チュートリアル
		if ( PreferenceUtil.readBoolean(getContext(), PRE_SHOW_FIRST_GUIDE) ) {
			// GoogleAnalytics
			GoogleAnalyticsUtil.sendEvent("初回投稿フローの離脱調査", getScreenName(), "チュートリアル表示", 0);

			// Tutorial mode removes the image zoom listener and records the start time for the
			// dwell-time event.
			mIsTutorialMode = true;
			mStayingTime = System.currentTimeMillis();
			mPostImageView.setOnClickListener(null);

			FirstGuideFragmentSnappost fragment = new FirstGuideFragmentSnappost();
			fragment.setOnClickPrivateSetting(new FirstGuideFragmentSnappost.OnClickPrivateSetting() {
				@Override
				public void onClick() {
					// Set before performClick so the guide's destroy listener does not show the
					// overlay; the visibility dialog's dismiss listener shows it instead.
					mPostImageOverViewFlg = true;

					mPrivateSettingLayout.performClick();
				}
			});
			fragment.setOnDestroyListener(new FirstGuideFragmentSnappost.OnDestroyListener() {
				@Override
				public void onDestroy() {
					if ( ! mPostImageOverViewFlg ) {
						mPostImageOverView.setVisibility(View.VISIBLE);
					}
				}
			});
			((CameraActivity)getActivity()).showTutorial(fragment);
		}


		// タイトル
		String title = PreferenceUtil.read(getContext(), SAVE_SNAPTITLE);
		// Restores the title saved by onPause; a null preference leaves the layout's default text.
		if ( title != null ) {
			mTitle.setText(title);
		}

		// タグ
		String tagStr = PreferenceUtil.read(getContext(), SAVE_HASHTAGS);
		// Splits the comma-joined string written by onPause back into a list.
		if ( Utils.isNotEmpty(tagStr) ) {
			mTags = new ArrayList<String>(Arrays.asList(tagStr.split(",")));
			setTagLayout();
		}

        return view;
	}

	/**
	 * Facebook and Twitter each get their own icon, while the single "other" icon is lit when any
	 * of the remaining SNS entries is shared.
	 */
	private void setShareSnsState() {
		if ( mSnsShare.get(30) ) {
			mFacebookIcon.setImageResource(R.drawable.post_sns_facebook_on);
			mFacebookName.setTextColor(0xFF196FC0);
		} else {
			mFacebookIcon.setImageResource(R.drawable.post_sns_facebook_off);
			mFacebookName.setTextColor(0xFF939393);
		}
		if ( mSnsShare.get(10) ) {
			mTwitterIcon.setImageResource(R.drawable.post_sns_twitter_on);
			mTwitterName.setTextColor(0xFF51A6E8);
		} else {
			mTwitterIcon.setImageResource(R.drawable.post_sns_twitter_off);
			mTwitterName.setTextColor(0xFF939393);
		}

		mSnsIcon.setImageResource(R.drawable.post_icon_share_off);
		mSnsName.setTextColor(0xFF939393);

		// Starts at 2 to skip Facebook and Twitter; the map holds one entry per SNS_IDS element,
		// so its size bounds the loop.
		for (int i = 2; i < mSnsShare.size(); i++) {
			if ( mSnsShare.get(SNS_IDS[i]) ) {
				mSnsIcon.setImageResource(R.drawable.post_icon_share_on);
				mSnsName.setTextColor(0xFFFF337D);
				break;
			}
		}
	}



	@Override
	public void onResume() {
		super.onResume();

		// Restarts the queue stopped in onPause.
		if ( mRequestQueue != null ) {
			mRequestQueue.start();
		}

	}

	/**
	 * Persists the title and tags so onCreateView can restore them on the next open. An empty tag
	 * list is stored as an empty string. The request queue is stopped here
	 * and restarted in onResume.
	 */
	@Override
	public void onPause() {
		// タイトル
		String title = mTitle.getText().toString();
		if ( title != null ) {
			PreferenceUtil.write(getContext(), SAVE_SNAPTITLE, title);
		}

		// タグ
		if ( mTags == null || mTags.size() == 0 ) {
			PreferenceUtil.write(getContext(), SAVE_HASHTAGS, "");
		} else {
			StringBuffer hashtag = new StringBuffer();
			for ( int i=0; i<mTags.size(); i++ ) {
				hashtag.append(mTags.get(i));
				if ( i+1 < mTags.size() ) {
					hashtag.append(",");
				}
			}
			PreferenceUtil.write(getContext(), SAVE_HASHTAGS, hashtag.toString());
		}

		if ( mRequestQueue != null ) {
			mRequestQueue.stop();
		}

		super.onPause();
	}


	@Override
	public void onStop() {
		super.onStop();
		// Cancels only requests tagged with this fragment.
		mRequestQueue.cancelAll(this);
	}

	@Override
	public void onClick(View v)
	{
		// Animates between 150dp and the height the image has when scaled to the window width. For
		// example, with a 1080px-wide window and a 540x720 image, maxSize is 2.0 and largeSize is
		// 1440. The direction depends on mIsImageScaleup, and fillAfter keeps the final height.
		if (v == mPostImageView)
		{
			int smallSize = Tool.dp2px(getContext(), 150);
			float maxSize = (float) App.WINDOW_WIDTH / mImage.getWidth();
			int largeSize = (int) (mImage.getHeight() * maxSize);

			HeightAnimation anime;
			if ( mIsImageScaleup ) {
				anime = new HeightAnimation(mPostImageLayout, largeSize, smallSize);
			} else {
				anime = new HeightAnimation(mPostImageLayout, smallSize, largeSize);
			}
            anime.setDuration(500);
            anime.setFillAfter(true);
            mPostImageLayout.startAnimation(anime);

            mIsImageScaleup = !mIsImageScaleup;
			
		} else if (v == mTitle) {
			// タイトル編集
			String title = mTitle.getText().toString();
			// The placeholder text means there is no title yet, so the popup is opened with null
			// instead of the placeholder.
			if ( title.equals(getString(R.string.camera_post_addtitle)) ) {
				title = null;
			}
			SnapTitleAddPopup titleAddPopup = SnapTitleAddPopup.create(title);
			titleAddPopup.setOnTitleAddListener(new SnapTitleAddPopup.OnTitleAddListener() {
				@Override
				public void onWrite(String title) {
					// An empty result puts the placeholder back rather than leaving a blank title.
					if ( Utils.isNotEmpty(title) ) {
						mTitle.setText(title);
					} else {
						mTitle.setText(R.string.camera_post_addtitle);
					}
				}
			});
			titleAddPopup.show(getFragmentManager(), null);
			
		} else if (v == mAddTag) {
			// タグ編集
			SnapTagInputFragment fragment = SnapTagInputFragment.newInstance(getContext(), mTags);
			StandardActivity.openForResult(this, fragment, SET_TAG_INPUT);
			
		} else if (v == mEventLayout) {
			// イベント
			if ( mPrivateKbn != 0 ) {
				if ( mHasEvents ) {
					AppToast.makeText(getContext(), R.string.event_disable_text).show();
				}
			} else {
				if ( mSelectedEventId == null || mSelectedEventId.length() == 0 ) {
					SnapPostEventSelectPopup eventPopup = new SnapPostEventSelectPopup();
					eventPopup.setOnEventClickListener(new SnapPostEventSelectPopup.OnEventClickListener() {
						@Override
						public void onClickEvent(final Event event) {
							// Choosing is two steps: picking from the list opens a description
							// popup, and only its positive button commits the event.
							final DescriptionEventPopup descPopup = DescriptionEventPopup.newInstance(event.getTagseq(), event.getPostUrl(), event.getName(), event.getPostText());
							descPopup.setOnClickPositiveBtn(new OnClickListener() {
								@Override
								public void onClick(View v) {
									mEventName.setText(event.getName());
									mSelectedEventId = event.getTagseq();
									descPopup.dismiss();
								}
							});
							descPopup.show(getFragmentManager(), null);
						}
					});
					eventPopup.show(getFragmentManager(), null);
				} else {
					mEventName.setText(R.string.not_selected);
					mSelectedEventId = null;
				}
			}

		} else if ( v == mFacebookLayout ) {
			// facebook
			if ( HostUser.SNS_SHARED.get(30) && FacebookLoginActivity.hasPublishPermission(this) ) {
				if ( mSnsShare.get(30) ) {
					mFacebookIcon.setImageResource(R.drawable.post_sns_facebook_off);
					mFacebookName.setTextColor(0xFF939393);
					mSnsShare.put(30, false);
				} else {
					mFacebookIcon.setImageResource(R.drawable.post_sns_facebook_on);
					mFacebookName.setTextColor(0xFF196FC0);
					mSnsShare.put(30, true);
				}
			} else {
				settingSns(30);
			}
			
		} else if ( v == mTwitterLayout ) {
			// twitter
			if ( HostUser.SNS_SHARED.get(10) ) {
				if ( mSnsShare.get(10) ) {
					mTwitterIcon.setImageResource(R.drawable.post_sns_twitter_off);
					mTwitterName.setTextColor(0xFF939393);
					mSnsShare.put(10, false);
				} else {
					mTwitterIcon.setImageResource(R.drawable.post_sns_twitter_on);
					mTwitterName.setTextColor(0xFF51A6E8);
					mSnsShare.put(10, true);
				}
			} else {
				settingSns(10);
			}
			
		} else if ( v == mSnsLayout ) {
			// その他
			SnsDialog dialog = new SnsDialog();
			dialog.setTargetFragment(this, 0);
			dialog.show(getFragmentManager(), null);
			

		} else if ( v == mPrivateSettingLayout ) {
			// 公開設定
			setPrivatePopup();
			mPrivateDialog.show(getFragmentManager(), "selectPrivate");

		}

	}

	@Override
	protected void setTitle() {
		super.setTitle();

		// The home button is disabled here, and onClickHome below does nothing.
		if ( getActionBar() != null ) {
			getActionBar().setHomeClickable(false);
		}
	}

	@Override
	protected void setMenu() {
		if ( getActionBar() != null ) {
			getActionBar().show();
		}

		// Language id 6 gets the check icon instead of the post icon; postMode makes the same
		// choice when post mode returns.
		if (Lang.getLanguageId() == 6) {
			super.setMenu(R.drawable.header_btn_check);
		} else {
			super.setMenu(R.drawable.header_btn_post);
		}
	}
	@Override
	public void onClickHome() {
	}

	@Override
	public void onClickHeaderNext() {
		// The confirm callback checks and clears this flag, so a second execute from the same
		// popup does nothing.
		mIsPosted = true;

		final ArrayList<Integer> snsIconResIdList = new ArrayList<Integer>();

		// In save-only mode the icon list stays empty, so the popup shows no SNS.
		if ( isPostMode() ) {
			for (int i = 0; i < SNS_IDS.length; i++) {
				if ( mSnsShare.get(SNS_IDS[i]) ) {
					snsIconResIdList.add(SNS_ICON_ON_IDS[i]);
				}
			}
		}

		SnapPostCheckPopup dialog = SnapPostCheckPopup.newInstance(mPrivateKbn, snsIconResIdList);

		dialog.setOnSnapPostListener(new SnapPostCheckPopup.OnSnapPostDialogListener() {
			@Override
			public void execute() {
				if (mIsPosted) {
					postImage();
					mIsPosted = false;
				}
			}
		});
		dialog.show(getFragmentManager(), null);
	}


	/**
	 * Saves the photo to the device, builds the request parameters, starts SnapPostService, hands
	 * the image over, sends analytics, and finally tells CameraActivity the post or save is done.
	 */
	private void postImage()
	{
		// 画像保存
        PhotoSaver.save(getContext(), mImage);

        Params params = new Params();
        params.put("userseq", HostUser.USERSEQ);

        // Post mode sends title, event, tags, visibility and SNS flags; save-only mode sends just
        // userseq and size_kbn.
        if ( isPostMode() ) {
        	// タイトル
        	String title = mTitle.getText().toString();
        	// The placeholder title is sent as an empty string.
        	if ( title == null || title.equals(getString(R.string.camera_post_addtitle)) ) {
        		title = "";
        	}
        	params.put("title", title);

        	// イベントID
        	if ( mSelectedEventId != null && mSelectedEventId.length() != 0 ) {
        		params.put("tagseq", String.valueOf(mSelectedEventId));

        		// GA : イベント投稿
        		GoogleAnalyticsUtil.sendEvent("イベント投稿", mSelectedEventId, "", 0);
        	}

        	// タグ
        	if ( mTags == null || mTags.size() == 0 ) {
        	} else {
        		StringBuffer hashtag = new StringBuffer();
        		for ( int i=0; i<mTags.size(); i++ ) {
        			hashtag.append(mTags.get(i));
        			if ( i+1 < mTags.size() ) {
        				hashtag.append(",");
        			}
        		}
        		params.put("hashtags", hashtag.toString());
        	}

        	// 公開設定
        	params.put("private_kbn", String.valueOf(mPrivateKbn));

        	// sns
        	for (int i = 0; i < SNS_IDS.length; i++) {
        		if ( mSnsShare.get(SNS_IDS[i]) ) {
        			params.put(SNS_PARAMKEYS[i], "1");
        		}
        		if ( HostUser.SNS_SHARED.get(SNS_IDS[i]) ) {
        			PreferenceUtil.write(getContext(), PRE_SNS_NOPOST + SNS_IDS[i], ! mSnsShare.get(SNS_IDS[i]) );
        		}
        	}

	        // 縮小画像取得
        	if ( mImage != null ) {
        		// The thumbnail starts at 100x100. Size 1 keeps the height and gets the width from
        		// SnapUtil.getWidth, size 2 keeps the width and gets the height from
        		// SnapUtil.getHeight, and any other value stays square. The scaled bitmap is
        		// recycled right after it is stored.
        		int w = 100;
        		int h = 100;
        		switch (BitmapManager.mSizeKbn) {
				case 1:
					w = SnapUtil.getWidth(1, h);
					break;
				case 2:
					h = SnapUtil.getHeight(2, w);
					break;
				}

				Bitmap thumb = Bitmap.createScaledBitmap(mImage, w, h, false);
				LocalImageManager.save(getContext(), POST_IMAGE_THUMB, thumb);
				thumb.recycle();
        	}

        } else {
        	params.put("size_kbn", String.valueOf(BitmapManager.mSizeKbn));
        }

        // GA : サイズ区分
        String sizeName = "正方形";
        switch (BitmapManager.mSizeKbn) {
		case 1:
			sizeName = "縦長";
			break;
		case 2:
			sizeName = "横長";
			break;
		}
        GoogleAnalyticsUtil.sendEvent("投稿時のトリミングサイズ", sizeName, "", 0);
        

		// 送信
        String[] keys = new String[params.size()];
        String[] values = new String[params.size()];
        int index = 0;
        for (Map.Entry<String, String> entry : params.entrySet()) {
        	keys[index] = entry.getKey();
        	values[index] = entry.getValue();
        	index++;
		}

        Intent intent = new Intent(getContext(), SnapPostService.class);
        // The service gets 0 for posting and 1 for saving only.
        intent.putExtra("save_mode", isPostMode() ? 0 : 1);
        intent.putExtra("save_params_key", keys);
        intent.putExtra("save_params_value", values);
        intent.putExtra("save_imagePath", POST_IMAGE);
        getContext().startService(intent);

        // 後始末
        mPostImageView.setImageDrawable(null);
        if ( mImage != null ) {
        	SnapPostService.subImage = mImage.copy(Bitmap.Config.ARGB_8888, true);
        	mImage.recycle();
        	mImage = null;
        }

        if ( mIsTutorialMode ) {
        	// GoogleAnalytics
        	GoogleAnalyticsUtil.sendEvent("初回投稿フローの離脱調査", getScreenName(), "投稿リクエスト完了", 0);
        	// Dwell time in whole seconds; for example, 83500 ms gives 83.
        	int time = (int) ((System.currentTimeMillis() - mStayingTime) / 1000f);
        	GoogleAnalyticsUtil.sendEvent("初回投稿時の滞在時間", getScreenName(), GoogleAnalyticsUtil.timeRounding(time), 0);
        }

        // These first-post events are sent once, and the flag written at the end keeps them from
        // repeating.
        if ( ! PreferenceUtil.readBoolean(getContext(), PRE_FIRST_POSTED) ) {
            // GoogleAnalytics
            GoogleAnalyticsUtil.sendEvent("初回投稿時のプロフィール画像の有無", Utils.isNotEmpty(HostUser.USER_IMAGE_URL) ? "設定済み" : "未設定", "", 0);
            GoogleAnalyticsUtil.sendEvent("初回投稿時のプロフィール画像の有無：チュートリアル", mIsTutorialMode ? "チュートリアルを表示した" : "チュートリアルを表示してない", Utils.isNotEmpty(HostUser.USER_IMAGE_URL) ? "設定済み" : "未設定", 0);
            GoogleAnalyticsUtil.sendEvent("初回投稿時のプロフィール画像の有無：公開範囲", "privateKbn=" + mPrivateKbn, Utils.isNotEmpty(HostUser.USER_IMAGE_URL) ? "設定済み" : "未設定", 0);

            PreferenceUtil.write(getContext(), PRE_FIRST_POSTED, true);
        }

		// GA : 会員登録の初日行動＞投稿
		if (UserCreateFlowFragment.isAccountCreatedDay(getContext())) {
			GoogleAnalyticsUtil.sendEvent("会員登録初日の行動", "投稿", "privateKbn=" + mPrivateKbn, 0);
		}

        // CameraActivity gets a different finish call for posting and for saving only.
        if ( isPostMode() ) {
        	((CameraActivity) getActivity() ).onFinishPost();
        } else {
        	((CameraActivity) getActivity() ).onFinishSave();
        }
	}








	/**
	 * Rebuilds the tag chips from mTags as wrapped rows. The row limit is the window width minus
	 * 75dp, and each chip counts as its text width plus four 5dp spaces plus the 15dp icon. When a
	 * chip would push the row past the limit, the row is added and a new one starts with that
	 * chip; for example, with a 1005 limit, a sum of 900 and a 150 chip, a new row starts at 150.
	 * The last row is added after the loop.
	 */
	private void setTagLayout()
	{
		mTagLayout.removeAllViews();

		if ( mTags == null || mTags.size() == 0 ) {
			return;
		}

		final int tagSpaceWidth = Tool.dp2px(getContext(), 5);
		final int tagSpaceTop = Tool.dp2px(getContext(), 4);
		final int tagSpaceBottom = Tool.dp2px(getContext(), 6);

		final int maxWidth = App.WINDOW_WIDTH - Tool.dp2px(getContext(), 75);

		LinearLayout rowLL = new LinearLayout(getContext());
		rowLL.setOrientation(LinearLayout.HORIZONTAL);
		float rowLengthSum = 0;

		for ( int i=0; i<mTags.size(); i++ ) {
			String tag = mTags.get(i);

			LinearLayout tagLayout = new LinearLayout(getContext());
			tagLayout.setOrientation(LinearLayout.HORIZONTAL);
			tagLayout.setPadding(tagSpaceWidth, tagSpaceTop, tagSpaceWidth, tagSpaceBottom);
			tagLayout.setBackgroundResource(R.drawable.post_tag_bg);
			tagLayout.setGravity(Gravity.CENTER_VERTICAL);

			TextView tagView = new TextView(getContext());
			tagView.setText("#" + tag + "  ");
			tagView.setTextColor(0xffb4b399);
			tagView.setShadowLayer(1, 0, 1, 0xffffffff);
			tagView.setSingleLine();
			tagLayout.addView(tagView);

			ImageView cancel = new ImageView(getContext());
			cancel.setImageResource(R.drawable.post_tag_cancel);
			cancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The chip is hidden in place rather than relaid out, and the rows are rebuilt
					// only when the list becomes empty.
					String tag = (String) v.getTag();

					ViewGroup vg = (ViewGroup) v.getParent();
					vg.setVisibility(View.GONE);

					deleteTag(tag);

					if ( mTags.size() == 0 ) {
						setTagLayout();
					}
				}
			});
			// The tag text is stored on the cancel icon so the listener knows which entry to
			// delete.
			cancel.setTag(tag);
			final int iconSize = Tool.dp2px(getContext(), 15);
			LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(iconSize, iconSize);
			tagLayout.addView(cancel, iconLP);

			float tagLength = Tool.lengthOfWord(getContext(), tagView.getText().toString()) + tagSpaceWidth * 4 + iconSize;
			if ( rowLengthSum + tagLength > maxWidth ) {
				mTagLayout.addView(rowLL);
				rowLL = new LinearLayout(getContext());
				rowLL.setOrientation(LinearLayout.HORIZONTAL);
				rowLengthSum = tagLength;
			} else {
				rowLengthSum += tagLength;
			}

			tagLayout.setPadding(tagSpaceWidth, tagSpaceTop, tagSpaceWidth, tagSpaceBottom);
			LinearLayout.LayoutParams tagLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tagLP.setMargins(0, tagSpaceWidth, tagSpaceWidth, tagSpaceWidth);
			rowLL.addView(tagLayout, tagLP);

		}
		mTagLayout.addView(rowLL);

	}

	/**
	 * Removes only the first entry equal to the tag, so any duplicates stay.
	 */
	private void deleteTag(String tag) {
		for (int i = 0; i < mTags.size(); i++) {
			if ( mTags.get(i).equals(tag) ) {
				mTags.remove(i);
				break;
			}
		}
	}






	/**
	 * The indices match mPrivateKbn: 0 to 3 are the visibility levels and 4 is saving to the
	 * device.
	 */
	private static final int[] PRIVATE_ICON_IDS = {
		R.drawable.post_icon_public,
		R.drawable.post_icon_follower,
		R.drawable.post_icon_friend,
		R.drawable.post_icon_private,
		R.drawable.post_icon_save,
	};
	public static final int[] PRIVATE_TEXT_IDS = {
		R.string.camera_post_privatesetting_publish,
		R.string.camera_post_privatesetting_follower,
		R.string.camera_post_privatesetting_follow,
		R.string.camera_post_privatesetting_private,
		R.string.save_to_strage,
	};
	/**
	 * A single listener is shared by both dialog types. It applies the visual changes for the
	 * chosen index and then stores the index in mPrivateKbn.
	 */
	private void setPrivatePopup() {
		ItemDialog.OnItemDialogListener listener = new ItemDialog.OnItemDialogListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Leaving save-only mode for any other choice restores post mode first. isPostMode
				// still sees the old index here, because mPrivateKbn is updated last.
				if ( ! isPostMode() && which != 4 ) {
					// 投稿OFF -> ON
					postMode(true);
				}

				switch (which) {
				case 0:	// 全公開
					// Visibility 0 restores the event row's enabled look only when events exist,
					// and shows "not selected" when none is chosen.
					if ( mHasEvents ) {
						mEventLayout.setBackgroundColor(0xFFffffff);
						mEventShadow.setBackgroundResource(R.drawable.camera_post_shadow);
						mEventName.setTextColor(0xFF939393);
						mEventNameHint.setTextColor(0xFF5e5e5e);
						if ( mSelectedEventId == null ) {
							mEventName.setText(R.string.not_selected);
						}
					}
					break;

				case 1:
				case 2:
				case 3:
					// Visibilities 1 to 3 disable events and drop any chosen event.
					mEventLayout.setBackgroundColor(0xFFF7F7F7);
					mEventShadow.setBackgroundResource(R.drawable.camera_post_shadow_off);
					mEventName.setTextColor(0xffd7d7d7);
					mEventNameHint.setTextColor(0xffd7d7d7);
					mEventName.setText(R.string.disable);
					mSelectedEventId = null;
					break;

				case 4:
					// 端末保存
					postMode(false);
					break;

				}

				// The chosen index picks the icon and text directly, so it must stay within 0 to
				// 4.
				mPrivateSettingIcon.setImageResource(PRIVATE_ICON_IDS[which]);
				mPrivateSettingText.setTextSize(16);
				mPrivateSettingText.setText(PRIVATE_TEXT_IDS[which]);

				mPrivateKbn = which;
			}
		};

			// On the day the account was created, before any post that day, a different dialog is
			// used, and its dismiss always shows the overlay; the regular dialog shows it only in
			// tutorial mode.
			if (UserCreateFlowFragment.isAccountCreatedDay(getContext()) && ! CameraActivity.isTodayPosted(getContext())) {
				SnapPublishSettingItemDialog dialog = SnapPublishSettingItemDialog.create();
				dialog.setOnItemDialogListener(listener);
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dismissedDialog) {
						mPostImageOverView.setVisibility(View.VISIBLE);
					}
				});
				mPrivateDialog = dialog;
			} else {
				ItemDialog dialog = ItemDialog.create(getContext(), R.string.camera_post_privatesetting, PRIVATE_ICON_IDS, PRIVATE_TEXT_IDS);
				dialog.setOnItemDialogListener(listener);
				if ( mIsTutorialMode ) {
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dismissedDialog) {
							mPostImageOverView.setVisibility(View.VISIBLE);
						}
					});
				}

				mPrivateDialog = dialog;
			}
	}




	/**
	 * Any visibility other than 4 counts as post mode.
	 */
	private boolean isPostMode() {
		return mPrivateKbn != 4;
	}
	/**
	 * Switches the title, tag, event and SNS controls between enabled and greyed, and changes the
	 * header button. Save-only mode clears the chosen event but leaves mSnsShare as it is, so
	 * setShareSnsState restores the previous SNS icons when post mode returns.
	 */
	private void postMode(boolean isPost) {
		// header
		if (isPost) {
			if ( getActionBar() != null ) {
				if (Lang.getLanguageId() == 6) {
					getActionBar().setMenu(R.drawable.header_btn_check);
				} else {
					getActionBar().setMenu(R.drawable.header_btn_post);
				}
			}

			// タイトル、タグ
			mTitleEditLayout.setBackgroundResource(R.drawable.camera_post_shadow);
			mTitle.setClickable(true);
			mTitle.setTextColor(0xFF5e5e5e);
			mTitle.setBackgroundColor(0xFFffffff);

			mAddTag.setClickable(true);
			mAddTag.setImageResource(R.drawable.post_icon_tag);

			mTagLayout.setVisibility(View.VISIBLE);
			
			// イベント
			if ( mHasEvents ) {
				mEventLayout.setClickable(true);
				mEventLayout.setBackgroundColor(0xFFffffff);
				mEventShadow.setBackgroundResource(R.drawable.camera_post_shadow);
				mEventName.setTextColor(0xFF939393);
				mEventNameHint.setTextColor(0xFF5e5e5e);
			}
			// This runs even without events, so the event text resets from "disable" to "not
			// selected".
			if ( mSelectedEventId == null ) {
				mEventName.setText(R.string.not_selected);
			}

			// SNS
			mShareSnsHint.setTextColor(0xFF939393);
			mShareSnsLayout.setBackgroundResource(R.drawable.post_sns_bg);
			mFacebookLayout.setClickable(true);
			mTwitterLayout.setClickable(true);
			mSnsLayout.setClickable(true);
			setShareSnsState();

		} else {
			if ( getActionBar() != null ) {
				getActionBar().setMenu(R.drawable.header_btn_save);
			}

			// タイトル、タグ
			mTitleEditLayout.setBackgroundResource(R.drawable.camera_post_shadow_off);
			mTitle.setClickable(false);
			mTitle.setTextColor(0xffd7d7d7);
			mTitle.setBackgroundColor(0xFFF7F7F7);

			mAddTag.setClickable(false);
			mAddTag.setImageResource(R.drawable.post_icon_tag_off);

			mTagLayout.setVisibility(View.GONE);

			// イベント
			mEventLayout.setClickable(false);
			mEventLayout.setBackgroundColor(0xFFF7F7F7);
			mEventShadow.setBackgroundResource(R.drawable.camera_post_shadow_off);
			mEventName.setTextColor(0xffd7d7d7);
			mEventNameHint.setTextColor(0xffd7d7d7);
			mEventName.setText(R.string.disable);
			mSelectedEventId = null;
			// SNS
			mShareSnsHint.setTextColor(0xffd7d7d7);
			mShareSnsLayout.setBackgroundResource(R.drawable.post_sns_bg_off);
			mFacebookLayout.setClickable(false);
			mFacebookIcon.setImageResource(R.drawable.post_sns_facebook_off);
			mFacebookName.setTextColor(0xffd7d7d7);
			mTwitterLayout.setClickable(false);
			mTwitterIcon.setImageResource(R.drawable.post_sns_twitter_off);
			mTwitterName.setTextColor(0xffd7d7d7);
			mSnsLayout.setClickable(false);
			mSnsIcon.setImageResource(R.drawable.post_icon_share_off);
			mSnsName.setTextColor(0xffd7d7d7);
		}
	}










	/**
	 * Asks whether to link the SNS, and on button code 100 starts its login; Facebook goes through
	 * FacebookLoginActivity, and other SNS open the login activity from mSnsRes. The result
	 * arrives under SET_SNS.
	 */
	private void settingSns(final int snsId) {
		final String snsName = getString( mSnsRes.get(snsId).nameId );
		// The "{{sns}}" placeholder in the string is replaced with the SNS name.
		final String dialogTitle = getString(R.string.sns_share).replace("{{sns}}", snsName);

		final MainDialog dialog = MainDialog.create("", dialogTitle, R.string.btn_yes, R.string.btn_no);
        dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
			@Override
			public void onClickDialogBtn(int buttonNum) {
				if ( buttonNum == 100 ) {
					if ( snsId == 30 ) {
						FacebookLoginActivity.startActivityForResult(SnapPostFragment.this, 1, SET_SNS);
					} else {
						Intent data = new Intent(getContext(), mSnsRes.get(snsId).loginActivity);
						startActivityForResult(data, SET_SNS);
					}
				}
			}
		});
        dialog.show(getFragmentManager(), "SnsLoginDialog");
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SET_SNS:
			if (resultCode == Activity.RESULT_OK) {
				loginSnsTask(getContext(), data);
			} else if (resultCode == Activity.RESULT_CANCELED) {
				AppLog.d("SNS", "SNS is canceled");
			} else {
				AppToast.makeText(getContext(), R.string.error).show();
			}
			break;

		case SET_TAG_INPUT:
			if ( resultCode == Activity.RESULT_OK ) {
				// The tag input screen returns the whole new list under "save_tags", replacing
				// mTags.
				mTags = data.getStringArrayListExtra("save_tags");
				setTagLayout();
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Sends the SNS credentials from the result intent, plus userseq, to the server.
	 * permission_kbn is 20 for an already linked SNS and 40 otherwise. The progress dialog is
	 * dismissed on every reply, and on a successful login only Facebook or Twitter is switched on
	 * here.
	 */
	private void loginSnsTask(final Context context, Intent data) {
		final ProgressDialog pd = AppProgressDialog.show(getActivity());

        // Defaults to -1 when the result has no sns_id.
        final int snsId = data.getIntExtra("sns_id", -1);

        Params param = SnsUtil.getParam(data);
        param.put("userseq", HostUser.USERSEQ);
        if ( HostUser.SNS_SHARED.get(snsId) ) {
        	param.put("permission_kbn", "20");
        } else {
        	param.put("permission_kbn", "40");
        }
        UserApi api = new UserApi();
        api.snsUpdate(mRequestQueue, param, new Api.ServerReturn(){
			@Override
			public void result(int resultCode, JSONObject jsonObj, int errorCode) {
				pd.dismiss();

				if ( resultCode == 0 ) {
					// The reply JSON updates HostUser; a false result is treated as an error even
					// when the server reported success.
					if ( HostUser.loginByJson(context, jsonObj) ) {
						if ( snsId == 30 ) {
							mFacebookIcon.setImageResource(R.drawable.post_sns_facebook_on);
							mFacebookName.setTextColor(0xFF196FC0);
							mSnsShare.put(30, true);
						} else if ( snsId == 10 ) {
							mTwitterIcon.setImageResource(R.drawable.post_sns_twitter_on);
							mTwitterName.setTextColor(0xFF51A6E8);
							mSnsShare.put(10, true);
						}

					} else {
						AppToast.error(context).show();
					}
				} else {
        			AppToast.error(context, errorCode).show();
				}
			}
		});
	}







	/**
	 * Checklist dialog for the SNS at indices 2 to 7. Rows edit their own SnsShare objects, and
	 * these reach mSnsShare only when Done is pressed.
	 */
	public static class SnsDialog extends DialogFragment {

		private SnsDialogListAdapter adapter;

		/** The post screen that opened the dialog; the manager hands it back after a recreate. */
		private SnapPostFragment post() {
			return (SnapPostFragment) getTargetFragment();
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.share_other);

			// Each row starts from the current linked state and share choice.
			adapter = new SnsDialogListAdapter(post().getContext());
			for (int i = 2; i < SNS_IDS.length; i++) {
				SnsShare snsShare = new SnsShare(
						SNS_IDS[i],
						SNS_ICON_ON_IDS[i],
						SNS_ICON_OFF_IDS[i],
						HostUser.SNS_SHARED.get(SNS_IDS[i]),
						post().mSnsShare.get(SNS_IDS[i]));
				adapter.add(snsShare);
			}

			builder.setAdapter(adapter, null);
			builder.setPositiveButton(R.string.btn_done, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Writes every row back into mSnsShare, and lights the "other" icon if any row
					// is shared.
					boolean isShare = false;
					for ( int i=0; i<adapter.getCount(); i++ ) {
						SnsShare sns = adapter.getItem(i);
						post().mSnsShare.put(sns.snsId, sns.isShare);
						if ( sns.isShare ) {
							isShare = true;
						}
					}
					if ( isShare ) {
						post().mSnsIcon.setImageResource(R.drawable.post_icon_share_on);
						post().mSnsName.setTextColor(0xFFFF337D);
					} else {
						post().mSnsIcon.setImageResource(R.drawable.post_icon_share_off);
						post().mSnsName.setTextColor(0xFF939393);
					}
				}
			});

			Dialog dialog = builder.create();
	        // From API level 14 on, a touch outside the dialog does not close it.
	        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
	        	dialog.setCanceledOnTouchOutside(false);
	        }

			return dialog;
		}





		/**
		 * Logins started from this dialog return here instead of to the fragment; a failure shows
		 * an AlertDialog rather than a toast.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (requestCode) {
			case SET_SNS:
				if (resultCode == Activity.RESULT_OK) {
					loginSnsTask(post().getContext(), data);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					AppLog.d("SNS", "SNS is canceled");
				} else {
					AlertDialog.Builder errorDialog = new AlertDialog.Builder(post().getContext());
					errorDialog.setMessage(R.string.error);
					errorDialog.create().show();
				}
				break;
			}

			super.onActivityResult(requestCode, resultCode, data);
		}



		/**
		 * Unlike the fragment's version, this sends no permission_kbn. On success it marks the
		 * matching row as linked and shared and refreshes the list, while mSnsShare waits for
		 * Done.
		 */
		private void loginSnsTask(final Context context, Intent data) {
			final ProgressDialog pd = AppProgressDialog.show(getActivity());

			final int snsId = data.getIntExtra("sns_id", -1);

			Params param = SnsUtil.getParam(data);
			param.put("userseq", HostUser.USERSEQ);

			UserApi api = new UserApi();
			api.snsUpdate(post().mRequestQueue, param, new Api.ServerReturn(){
				@Override
				public void result(int resultCode, JSONObject jsonObj, int errorCode) {
					pd.dismiss();

					if ( resultCode == 0 ) {
						if ( HostUser.loginByJson(context, jsonObj) ) {
							for ( int i=0; i<adapter.getCount(); i++ ) {
								SnsShare sns = adapter.getItem(i);
								if ( snsId == sns.snsId ) {
									sns.isConnect = true;
									sns.isShare = true;
									break;
								}
							}
							adapter.notifyDataSetChanged();

						} else {
							AppToast.error(context).show();
						}
					} else {
	        			AppToast.error(context, errorCode).show();
					}
				}
			});
		}

		/**
		 * Each row is inflated fresh. For a linked SNS the checkbox edits isShare; for an unlinked
		 * one, the tap is undone and a link prompt opens instead.
		 */
		class SnsDialogListAdapter extends ArrayAdapter<SnsShare> {
			public SnsDialogListAdapter(Context context) {
				super(context, R.layout.post_sns_dilaog_list_item);
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final SnsShare sns = getItem(position);

				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            View view = inflater.inflate(R.layout.post_sns_dilaog_list_item, null, false);

	            ImageView icon = (ImageView) view.findViewById(R.list.icon);
	            TextView name = (TextView) view.findViewById(R.list.name);
	            name.setText( post().mSnsRes.get(sns.snsId).nameId );

	            CheckBox check = (CheckBox) view.findViewById(R.list.checkBox);
	            if ( sns.isConnect) {
	            	icon.setImageResource(sns.snsIconOnId);
	            	check.setChecked(sns.isShare);
	            	check.setOnClickListener(new OnClickListener() {
	        			@Override
	        			public void onClick(View v) {
	        				sns.isShare = ((CheckBox)v).isChecked();
	        			}
	        		});
	        	} else {
	        		icon.setImageResource(sns.snsIconOffId);
	        		check.setOnClickListener(new OnClickListener() {
	        			@Override
	        			public void onClick(View v) {
	        				((CheckBox)v).setChecked(false);
	        				settingSns(sns.snsId);
	        			}
	        		});
	        	}
	            
	            return view;
			}
			
			
			
			/**
			 * Same prompt as the fragment's settingSns, but the login result is sent to SnsDialog
			 * so its rows can update.
			 */
			private void settingSns(final int snsId) {
				final String snsName = SnsDialog.this.getString( post().mSnsRes.get(snsId).nameId );
				final String dialogTitle = SnsDialog.this.getString(R.string.sns_share).replace("{{sns}}", snsName);

				final MainDialog dialog = MainDialog.create("", dialogTitle, R.string.btn_yes, R.string.btn_no);
		        dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
					@Override
					public void onClickDialogBtn(int buttonNum) {
						if ( buttonNum == 100 ) {
							if ( snsId == 30 ) {
								FacebookLoginActivity.startActivityForResult(SnsDialog.this, 1, SET_SNS);
							} else {
								Intent data = new Intent(getContext(), post().mSnsRes.get(snsId).loginActivity);
								SnsDialog.this.startActivityForResult(data, SET_SNS);
							}
						}
					}
				});
		        dialog.show(SnsDialog.this.getFragmentManager(), null);
			}
		}

		/**
		 * Mutable row model; isConnect and isShare change when a login succeeds or a box is
		 * ticked.
		 */
		private class SnsShare {
			public int snsId;
			public int snsIconOnId;
			public int snsIconOffId;
			public boolean isConnect;
			public boolean isShare;

			public SnsShare(int snsId, int snsIconOnId, int snsIconOffId, boolean isConnect, boolean isShare) {
				this.snsId= snsId;
				this.snsIconOnId = snsIconOnId;
				this.snsIconOffId = snsIconOffId;
				this.isConnect = isConnect;
				this.isShare = isShare;
			}
		}

	}



	
	/**
	 * Drops the view references and click listeners and clears the SNS resource map; the fields
	 * without null checks are simply overwritten.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		mPostImageView = null;
		mTitle = null;
		mAddTag = null;
		mTagLayout = null;
		if ( mEventLayout != null ) {
			mEventLayout.setOnClickListener(null);
			mEventLayout = null;
		}
		mEventName = null;
		if ( mSnsRes != null) {
			mSnsRes.clear();
			mSnsRes = null;
		}

		mPrivateDialog = null;
		if (mPrivateSettingLayout != null) {
			mPrivateSettingLayout.setOnClickListener(null);
			mPrivateSettingLayout = null;
		}
		mPrivateSettingIcon = null;
		mPrivateSettingText = null;

	}
}
