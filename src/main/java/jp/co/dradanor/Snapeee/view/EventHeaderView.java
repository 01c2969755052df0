/*
 * Shows an event's cover page in a WebView at the top of a timeline list and turns taps on links
 * inside that page into app screens, list changes and SNS sharing. The constructor takes the event
 * from CategoryListFragment.getEvent and, only when that gives null, fetches it with
 * categoryReadInfo and calls setView once it arrives. setWebView installs a WebViewClient that
 * parses an action and an itemid out of each tapped URL and dispatches on the action. Sharing goes
 * straight to alertSendInvite and sendSnsTask when the SNS is already set up; otherwise a login
 * runs, and the host passes its result back into snsLoginResult. snsLoginResult calls snsUpdate
 * and then reopens alertSendInvite.
 */
package jp.co.dradanor.Snapeee.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.HashMap;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.AppActivity;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.WebActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.ItemDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.WebViewPopup;
import jp.co.dradanor.Snapeee.activity.fragment.list.CategoryListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.ProfileListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.list.TimelineListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.main.ShopeeeWebFragment;
import jp.co.dradanor.Snapeee.activity.sns.FacebookLoginActivity;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.SnapApi;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Event;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.context.theme.Lang;
import jp.co.dradanor.Snapeee.utility.AppLog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.SnsUtil;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.json.JSONObject;

public class EventHeaderView extends FrameLayout {
	
	// JavaScript用
	private static final String ACTION = "action";
	/**
	 * Second key read from a tapped URL; depending on the action, its value is a target id, a web
	 * address, an SNS id or a list type.
	 */
	private static final String ITEMID = "itemid";
	// actionIndex
	private static final String URL = "url";
	/**
	 * Values of the action key, compared with equals in shouldOverrideUrlLoading; any other value
	 * is ignored.
	 */
	private static final String POST = "post";
	private static final String ITEM = "item";
	private static final String CATEGORY = "category";
	private static final String POPUP = "popup";
	private static final String SHOPEEE = "shopeee";
	private static final String CHANGE_LIST = "change_list";
	private static final String BUSINESSUSER = "businessuser";
	private static final String OFFICIALUSER = "officialuser";
	private static final String POST_SNS = "post_sns";
	
	/**
	 * Request code for every SNS login started here, on both the Facebook path and the generic
	 * login activity path.
	 */
	public final static int RESULT_SNS = 10;
	
	/**
	 * Set to null by onDestroyView; the categoryReadInfo callback checks it before calling
	 * setView.
	 */
	private WebView mWebView;
	/**
	 * Host list fragment: it supplies the FragmentManager for every dialog, starts the SNS login
	 * activities and receives changeListType.
	 */
	private TimelineListFragment mFragment;
	/**
	 * Null until getEvent or categoryReadInfo supplies it; while it is null, alertSendInvite and
	 * showShareDialog do nothing.
	 */
	private Event mEvent;
	private RequestQueue mRequestQueue;
	/**
	 * Event tag sequence, sent with categoryReadInfo and passed on to CameraActivity and
	 * WebViewPopup.
	 */
	private String mTagseq;
	
	public EventHeaderView(Context context, TimelineListFragment fragment, RequestQueue mRequestQueue, int event_kbn, String tagseq, int commdt_kbn) {
		super(context);
		this.mFragment = fragment;
		this.mRequestQueue = mRequestQueue;
		mTagseq = tagseq;
		// head html
		mWebView = new WebView(getContext());
		addView(mWebView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// Looks up the event locally first; the network request is made only when this returns
		// null.
		mEvent = CategoryListFragment.getEvent(getContext(), event_kbn, tagseq, commdt_kbn);
		if (mEvent != null) {
			setView();
		} else {
			Params params = new Params();
			params.put("userseq", HostUser.USERSEQ);
			params.put("tagseq", mTagseq);
			// The result arrives later, and onDestroyView may have nulled mWebView by then, so the
			// callback checks it before calling setView.
			new SnapApi().categoryReadInfo(mRequestQueue, params, new Api.ServerReturn() {
				@Override
				public void result(int resultCode, JSONObject jsonObj, int error_kbn) {
					if (resultCode == 0) {
						mEvent = Event.newInstance(jsonObj);
						if (mEvent != null && mWebView != null) {
							setView();
						}
					} else {
						// On a non-zero result code, a toast built from error_kbn is shown and
						// setView is never called.
						AppToast.error(getContext(), error_kbn).show();
					}
				}
			});
		}
	}
	
	private void setView() {
		// A null or empty cover URL hides the WebView with GONE, so the header takes no space.
		if (mEvent.getCoverWebUrl() != null && mEvent.getCoverWebUrl().length() != 0) {
			// html
			mWebView.setVisibility(View.VISIBLE);
			// Appends the language code as a query parameter, so a cover URL ending in /ev.html is
			// loaded as /ev.html?country= followed by the code.
			mWebView.loadUrl(mEvent.getCoverWebUrl() + "?country=" + Lang.getLanguageCodeString());
			AppLog.i("URL", mEvent.getCoverWebUrl());
			setWebView();
		} else {
			if (mWebView != null) {
				mWebView.setVisibility(View.GONE);
			}
		}		
	}
	
	private void setWebView() {
		// Scale percent that makes a 320-px-wide page fill the screen: with WINDOW_WIDTH 1080,
		// 1080 / 320 * 100 = 337.5, which is cast down to 337.
		final int webviewSize = (int) ((float)App.WINDOW_WIDTH / 320 * 100);
		
		//ズーム率設定
		mWebView.setInitialScale(webviewSize);
		
		//スクロールバー表示
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		//JavaScriptを使用可能にする
		mWebView.getSettings().setJavaScriptEnabled(true);
		
		//リンクに飛んだときにブラウザで遷移しないためにWebViewClientを設定
		mWebView.setWebViewClient(new WebViewClient(){
			
			
			// Returns true for every URL, so no link ever loads inside the WebView; a URL without
			// "action" is simply dropped.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				/**
				 * パラメーターを取得して、それに従って画面に遷移
				 */
				int i = url.lastIndexOf(ACTION);
				if (i != -1) {
					String urlParam = url.substring(i);
					
					String[] param_url = urlParam.split(",");
					
					String action = null;
					String itemid = null;
					
					for (int j = 0; j < param_url.length; j++) {
						// A piece without '=' has length 1 and is skipped; a value that contains
						// '=' keeps only the text before its next '='.
						String[] param = param_url[j].split("=");
						if (param[0].equals(ACTION)) {
							if (param.length > 1) {
								action = param[1];
							}
						} else if (param[0].equals(ITEMID)) {
							if (param.length > 1) {
								itemid = param[1];
							}
						}
					}
					
					if (action != null) {
						
						if (action.equals(URL)) {
							//取得したURLを WebActivity に渡して遷移
							int idHead = urlParam.indexOf(ITEMID + "=");
							// For url, everything after "itemid=" is taken verbatim, so a target
							// address with commas or '=' survives whole; with no itemid= present,
							// itemid (null here) is passed.
							WebActivity.open(getContext(), idHead != -1 ? urlParam.substring(idHead + ITEMID.length() + 1) : itemid);
						
						} else if (action.equals(POST)) {
							//投稿ボタンクリック
							Intent intent = new Intent(getContext(), CameraActivity.class);
							// CameraActivity receives start 11 and the event's tag sequence under
							// eventPost.
							intent.putExtra("start", 11);
							intent.putExtra("eventPost", mTagseq);
							// NEW_TASK lets startActivity work even when the view's Context is not
							// an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getContext().startActivity(intent);
							
						} else if (action.equals(ITEM)) {
							//アイテム画面
							ShopeeeWebFragment.openItem(getContext(), itemid, "イベントページのWebView");
						
						} else if (action.equals(CATEGORY)) {
							//アイテムグループ画面
							ShopeeeWebFragment.openItemGroup(getContext(), itemid, "イベントページのWebView");
							
						} else if (action.equals(POPUP)) {
							// ツイッターやFacebookの共有でダイアログを表示
							WebViewPopup.newInstance(mTagseq, itemid, mEvent.getShareTextTw(), mEvent.getShareTextFb()).show(mFragment.getFragmentManager(), null);
						} else if (action.equals(SHOPEEE)) {
							//Shopeee画面
							ShopeeeWebFragment.open(getContext(), "イベントページのWebView");

						} else if (action.equals(BUSINESSUSER)) {
							//企業ユーザーページへ遷移
							Fragment fragment = ProfileListFragment.newInstance(itemid, true, true);
							StandardActivity.open(getContext(), fragment);
						} else if (action.equals(OFFICIALUSER)) {
							//スナッパーユーザーページへ遷移
							Fragment fragment = ProfileListFragment.newInstance(itemid, false, false);
							StandardActivity.open(getContext(), fragment);
						} else if (action.equals(POST_SNS) && itemid != null) {
							//SNSに投稿 (0は共有ダイアログ、30はFacebook)
							int snsId = Integer.parseInt(itemid);
							if (snsId == 0) {
								showShareDialog();
							} else {
								//　SNSログインボタンをクリック
								if (snsId != 30 && HostUser.SNS_SETTINGS.get(snsId) != null) {
									alertSendInvite(snsId);
									
								} else if (snsId == 30 && HostUser.SNS_SETTINGS.get(snsId) != null && FacebookLoginActivity.hasPublishPermission(mFragment)) {
									alertSendInvite(snsId);
								
								} else {
									
									// Otherwise the user is asked to log in; getSnsResource is a
									// HashMap, so an id it lacks gives null, and reading nameId
									// then throws.
									final SnsUtil.SnsResource snsRes = new SnsUtil().getSnsResource().get(snsId);
									String snsName = getContext().getString(snsRes.nameId);
									String title = "";
									String message = getContext().getString(R.string.sns_share).replace("{{sns}}", snsName);
									MainDialog dialog = MainDialog.create(title, message, R.string.btn_yes, R.string.btn_no);
									dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
										public void onClickDialogBtn(int buttonNum) {
											// Only button 100 starts a login; any other button
											// just closes the dialog.
											if (buttonNum == 100) {
												// Both login paths deliver their result to mFragment
												// rather than to this view; snsLoginResult is where
												// that result continues.
												if (snsRes.snsId == 30) {
													//FB Login
													FacebookLoginActivity.startActivityForResult(mFragment, 1, RESULT_SNS);
												} else {
													Intent intent = new Intent(getContext(), snsRes.loginActivity);
													mFragment.startActivityForResult(intent, RESULT_SNS);
												}
											}
										}
									});
									dialog.show(mFragment.getFragmentManager(), "SnsLoginDialog");
								}
							}
						} else if (action.equals(CHANGE_LIST) && itemid != null) {
							// Asks the host fragment to switch its list type, e.g. itemid "2"
							// calls changeListType(2).
							mFragment.changeListType(Integer.parseInt(itemid));
						}
					}
				}
				
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			
		});
	}
	
	/**
	 * The title gets the SNS name in place of {{sns}}; the body is the event's Twitter text for id
	 * 10 and its Facebook text for any other id. No dialog appears when there is no event or the
	 * text is null.
	 */
	private void alertSendInvite(final int snsId) {
		String title = getResources().getString(R.string.sns_send_invite_check);
		final String snsName = getContext().getString(new SnsUtil().getSnsResource().get(snsId).nameId);
		title = title.replace("{{sns}}", snsName);
		String message = null;
		if (mEvent != null) {
			//SNSによって共有文を変更 (10はTwitter)
			if (snsId == 10) {
				message = mEvent.getShareTextTw();
			} else {
				message = mEvent.getShareTextFb();
			}
		}
		if (message != null) {
			final String text = message;
			MainDialog dialog = MainDialog.create(title, text, R.string.btn_yes, R.string.btn_no);
			dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
				public void onClickDialogBtn(int buttonNum) {
					if (buttonNum == 100) {
						// Posts exactly the text that was shown in the dialog.
						sendSnsTask(getContext(), snsId, text);
					}
				}
			});
			dialog.show(mFragment.getFragmentManager(), "SendInvite");
		}
	}
	
	/**
	 * Sends the text through snsPost and shows a success or error toast, using the context
	 * captured when the call was made.
	 */
	private void sendSnsTask(final Context context, final int snsId, String text) {
		Params params = new Params();
		params.put("userseq", HostUser.USERSEQ);
		params.put("sns_id", String.valueOf(snsId));
		params.put("text", text);
		new UserApi().snsPost(mRequestQueue, params, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int error_kbn) {
				if (resultCode == 0) {
					AppToast.makeText(context, R.string.post_success).show();
				} else {
					AppToast.error(context).show();
				}
			}
		});
	}
	
	/**
	 * RESULT_OK continues to loginSnsTask, a cancel is only logged, and any other code shows an
	 * error toast; requestCode is not read.
	 */
	public void snsLoginResult(AppActivity activity, int requestCode, int resultCode, Intent data) {
		if (resultCode == activity.RESULT_OK) {
			loginSnsTask(getContext(), data);
		} else if (resultCode == activity.RESULT_CANCELED) {
			Log.d("sns", "SNS is canceled");
		} else {
			AppToast.error(getContext()).show();
		}
	}
	
	private void loginSnsTask(final Context context, Intent intent) {
		// Defaults to -1 when the intent carries no sns_id.
		final int snsId = intent.getIntExtra("sns_id", -1);
		Params param = SnsUtil.getParam(intent);
		param.put("userseq", HostUser.USERSEQ);
		// permission_kbn is 20 when SNS_SHARED is true for this id and 40 otherwise.
		if (HostUser.SNS_SHARED.get(snsId)) {
			param.put("permission_kbn", "20");
		} else {
			param.put("permission_kbn", "40");
		}
		new UserApi().snsUpdate(mRequestQueue, param, new Api.ServerReturn() {
			@Override
			public void result(int resultCode, JSONObject jsonObj, int error_kbn) {
				// The invite dialog opens only after both a zero result code and a successful
				// loginByJson, so the updated login state is stored first.
				if (resultCode == 0 && HostUser.loginByJson(context, jsonObj)) {
					alertSendInvite(snsId);
				} else {
					AppToast.error(getContext()).show();
				}
			}
		});
	}
	
	/**
	 * Builds parallel icon and label lists for one ItemDialog: an optional first row for the
	 * event's external link, then one row per snsIds entry.
	 */
	private void showShareDialog() {
		if (mEvent != null) {
			ArrayList<Integer> iconResIdArray = new ArrayList<Integer>();
			ArrayList<String> textArray = new ArrayList<String>();
			final boolean isLink; //外部リンクを表示
			if (Utils.isNotEmpty(mEvent.getLinkName())) {
				isLink = true;
				iconResIdArray.add(R.drawable.event_share_icon);
				textArray.add(mEvent.getLinkName());
			} else {
				isLink = false;
			}
			// 共有先SNSのID
			final int snsIds[] = {10, 30, 50, 20, 80, 90, 100, 110};
			
			// SNS rows appear only when both share texts are non-empty; otherwise only the link
			// row, if there is one, is shown.
			if (Utils.isNotEmpty(mEvent.getShareTextTw()) && Utils.isNotEmpty(mEvent.getShareTextFb())) {
				//SNSの共有
				HashMap<Integer, SnsUtil.SnsResource> snsRes = new SnsUtil().getSnsResource();
				for (int i : snsIds) {
					// The icon shows on when SNS_SHARED holds for the id, and id 30 also needs
					// publish permission; every other case shows off.
					if (i != 30 && HostUser.SNS_SHARED.get(i)) {
						iconResIdArray.add(snsRes.get(i).iconOn);
					} else if (i == 30 && HostUser.SNS_SHARED.get(i) && FacebookLoginActivity.hasPublishPermission(mFragment)) {
						iconResIdArray.add(snsRes.get(i).iconOn);
					} else {
						iconResIdArray.add(snsRes.get(i).iconOff);
					}
					textArray.add(getContext().getString(snsRes.get(i).nameId));
				}
			}
			// No dialog is shown when there is neither a link nor any share rows.
			if (iconResIdArray.size() != 0) {
				int iconResIds[] = new int[iconResIdArray.size()];
				String texts[] = new String[iconResIdArray.size()];
				for (int i = 0; i < iconResIdArray.size(); i++) {
					iconResIds[i] = iconResIdArray.get(i);
					texts[i] = textArray.get(i);
				}
				ItemDialog itemDialog = ItemDialog.create(getContext().getString(R.string.share), iconResIds, texts);
				itemDialog.setOnItemDialogListener(new ItemDialog.OnItemDialogListener() {
					public void onClick(DialogInterface dialogInterface, int which) {
						if (which == 0 && isLink) {
							WebActivity.open(getContext(), mEvent.getLinkUrl());
						} else {
							//SNS
							int btnNum = isLink ? which - 1 : which;
							final int snsId = snsIds[btnNum];
							// Uses the same set-up-or-login branching as the post_sns action.
							if (snsId != 30 && HostUser.SNS_SETTINGS.get(snsId) != null) {
								alertSendInvite(snsId);
								
							} else if (snsId == 30 && HostUser.SNS_SETTINGS.get(snsId) != null && FacebookLoginActivity.hasPublishPermission(mFragment)) {
								alertSendInvite(snsId);
								
							} else {
								
								final SnsUtil.SnsResource snsRes = new SnsUtil().getSnsResource().get(snsId);
								String snsName = getContext().getString(snsRes.nameId);
								String title = "";
								String message = getContext().getString(R.string.sns_share).replace("{{sns}}", snsName);
								MainDialog dialog = MainDialog.create(title, message, R.string.btn_yes, R.string.btn_no);
								dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
									public void onClickDialogBtn(int buttonNum) {
										if (buttonNum == 100) {
											if (snsRes.snsId == 30) {
												//FB Login
												FacebookLoginActivity.startActivityForResult(mFragment, 1, RESULT_SNS);
											} else {
												Intent intent = new Intent(getContext(), snsRes.loginActivity);
												mFragment.startActivityForResult(intent, RESULT_SNS);
											}
										}
									}
								});
								dialog.show(mFragment.getFragmentManager(), null);
							}
						}
					}
				});
				itemDialog.show(mFragment.getFragmentManager(), null);
			}
		}
	}
	
	/**
	 * Called when the host's view is destroyed; a categoryReadInfo result that arrives later sees
	 * the null mWebView and skips setView.
	 */
	public void onDestroyView() {
		mWebView = null;
		mFragment = null;
	}
}
