/*
 * Builds the profile header shown for the signed-in user and handles every tap on it. The
 * constructor inflates the layout, and setData wires the click targets and lays out one icon per
 * connected SNS in rows that wrap. onClick sends each tap to a dialog, which either launches an
 * activity for a result (camera with request codes 10 and 11, SNS login 12, profile editor 13) or
 * calls a UserApi endpoint behind a progress dialog and updates the views in its callback. The
 * public ...Result methods finish those round trips. mSnsIconMap and the static HostUser SNS maps
 * are shared by layout, taps and callbacks, so setData must run before any SNS icon can be
 * updated.
 */
package jp.co.dradanor.Snapeee.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import jp.co.dradanor.Snapeee.R;
import jp.co.dradanor.Snapeee.activity.CameraActivity;
import jp.co.dradanor.Snapeee.activity.StandardActivity;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.ItemDialog;
import jp.co.dradanor.Snapeee.activity.fragment.dialog.MainDialog;
import jp.co.dradanor.Snapeee.activity.fragment.list.ProfileListFragment;
import jp.co.dradanor.Snapeee.activity.fragment.main.SettingEditProfileFragment;
import jp.co.dradanor.Snapeee.api.Api;
import jp.co.dradanor.Snapeee.api.UserApi;
import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.bean.Profile;
import jp.co.dradanor.Snapeee.bean.Result;
import jp.co.dradanor.Snapeee.bean.SnsSettings;
import jp.co.dradanor.Snapeee.bean.prototype.UserManage;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppProgressDialog;
import jp.co.dradanor.Snapeee.utility.AppToast;
import jp.co.dradanor.Snapeee.utility.BitmapUtil;
import jp.co.dradanor.Snapeee.utility.LocalImageManager;
import jp.co.dradanor.Snapeee.utility.SnsUtil;
import jp.co.dradanor.Snapeee.utility.Tool;
import jp.co.dradanor.Snapeee.utility.bitmap.BitmapManager;

import org.json.JSONObject;

/**
 *
 * マイプロフィールのヘッダー
 *
 */
public class ProfileMyPageHeaderView extends ProfileHeaderBaseView {
    /**
     * updateType value for updateSns that switches the per-SNS is_enable_link flag and swaps the
     * icon image. Any other value switches is_enable_summary instead and leaves the icon as it is.
     */
    private static final int UPDATE_WEB = 0;

    /**
     * SNS ids in the order setData tries them, which is also the left-to-right order of the icons.
     * Each id must be a key of the three icon maps below and of HostUser.SNS_SHARED and
     * SNS_SETTINGS.
     */
    private static final int[] SNSIDS = new int[]{
            30, 10, 20,
            50, 80,
            90, 100, 110};

    /**
     * Icon for a connected SNS whose link is enabled. Its drawable ids are also used as view ids
     * by createSnsView, and onClick switches on them to find the tapped SNS, so the eight values
     * must stay distinct.
     */
    public final static HashMap<Integer, Integer> SNS_ICON_ON = new HashMap<Integer, Integer>() {
        {
            put(10, R.drawable.profile_sns_twitter_on);
            put(20, R.drawable.profile_sns_mixi_on);
            put(30, R.drawable.profile_sns_facebook_on);
            put(50, R.drawable.profile_sns_gree_on);
            put(80, R.drawable.profile_sns_ameba_on);
            put(90, R.drawable.profile_sns_renren_on);
            put(100, R.drawable.profile_sns_weibo_on);
            put(110, R.drawable.profile_sns_qzone_on);
        }
    };

    /**
     * Icon for an SNS that is connected but has is_enable_link off. It is also the image shown
     * right after a new SNS login succeeds.
     */
    public final static HashMap<Integer, Integer> SNS_ICON_KEY = new HashMap<Integer, Integer>() {
        {
            put(10, R.drawable.profile_sns_twitter_lock);
            put(20, R.drawable.profile_sns_mixi_lock);
            put(30, R.drawable.profile_sns_facebook_lock);
            put(50, R.drawable.profile_sns_gree_lock);
            put(80, R.drawable.profile_sns_ameba_lock);
            put(90, R.drawable.profile_sns_renren_lock);
            put(100, R.drawable.profile_sns_weibo_lock);
            put(110, R.drawable.profile_sns_qzone_lock);
        }
    };

    /**
     * Icon shown after deleteSnsTask removes an SNS connection.
     */
    public final static HashMap<Integer, Integer> SNS_ICON_OFF = new HashMap<Integer, Integer>() {
        {
            put(10, R.drawable.profile_sns_twitter_off);
            put(20, R.drawable.profile_sns_mixi_off);
            put(30, R.drawable.profile_sns_facebook_off);
            put(50, R.drawable.profile_sns_gree_off);
            put(80, R.drawable.profile_sns_ameba_off);
            put(90, R.drawable.profile_sns_renren_off);
            put(100, R.drawable.profile_sns_weibo_off);
            put(110, R.drawable.profile_sns_qzone_off);
        }
    };

    /**
     * SNS id to the icon view createSnsView made for it. Async callbacks use it to change an
     * icon's image in place, and setData overwrites the entries on each run.
     */
    public HashMap<Integer, ImageView> mSnsIconMap = new HashMap<Integer, ImageView>();

    private TextView mProfileEditBtn;

    /**
     * The vertical layout holds the rows. The horizontal field always points at the row being
     * filled, so after a wrap it no longer refers to the row from the XML layout.
     */
    private LinearLayout mSnsVerticalLayout, mSnsHorizontalLayout;

    /**
     * Inflates profile_mypage with no parent, hands it to the base view through setUserBaseView,
     * then adds it full size to this FrameLayout. The base fields such as mCoverImage are used
     * later by setData and onClick.
     */
    public ProfileMyPageHeaderView(ProfileListFragment fragment, RequestQueue requestQueue,
                                   ImageLoader imageLoader, UserManage user) {
        super(fragment, requestQueue, imageLoader, user);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.profile_mypage, null, false);
        setUserBaseView(view);

        //マイページ限定
        mProfileEditBtn = (TextView) view.findViewById(R.profile.profileEditBtn);
        // mHasItemBtn is declared in the base class but only assigned here. setData moves it into
        // the first SNS row.
        mHasItemBtn = (ImageView) view.findViewById(R.profile.hasItemBtn);
        mSnsVerticalLayout = (LinearLayout) view.findViewById(R.profile.snsLayout_vertical);
        mSnsHorizontalLayout = (LinearLayout) view.findViewById(R.profile.snsLayout_horizontal);

        addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Screen name passed to imageUpdate and imageImportSns along with the request.
     */
    private String getScreenName() {
        return "マイプロフィール";
    }

    /**
     * Calls super first so that mProfile and the base views are set before they are used. It can
     * run more than once, so the SNS area is rebuilt from scratch each time.
     */
    @Override
    public void setData(Profile profile) {
        super.setData(profile);

        //ボタン設定
        mCoverImage.setOnClickListener(this);
        // The cover and user image listeners send taps to onClick, which shows a menu for each.
        mUserImageSelect.setOnClickListener(this);

        mProfileEditBtn.setVisibility(View.VISIBLE);
        mProfileEditBtn.setOnClickListener(this);

        mOtherBtn.setVisibility(View.GONE);

        mUserProfileText.setVisibility(View.VISIBLE);

        //アイテムリスト
        mHasItemBtn.setOnClickListener(this);

        //SNS
        mSnsVerticalLayout.removeAllViews();
        // Each call rebuilds the rows. This clears the old rows and the row that was being filled
        // last.
        mSnsHorizontalLayout.removeAllViews();

        //アイテム、SNS配置
        LinearLayout aaa = (LinearLayout) mHasItemBtn.getParent();
        // An Android View can have only one parent, so mHasItemBtn and the current row are
        // detached from any old parent before they are added again. Otherwise addView throws
        // IllegalStateException.
        if (aaa != null) {
            aaa.removeAllViews();
        }
        aaa = (LinearLayout) mSnsHorizontalLayout.getParent();
        if (aaa != null) {
            aaa.removeAllViews();
        }

        // The item button is always the first child of the first row, ahead of the SNS icons.
        mSnsHorizontalLayout.addView(mHasItemBtn);
        mSnsVerticalLayout.addView(mSnsHorizontalLayout);

        // Each icon counts as 50dp of width, and the row starts at 60dp to leave room for the item
        // button. Both values come from Tool.dp2px.
        int snsItemSize = Tool.dp2px(getContext(), 50);
        int horizontalSize = Tool.dp2px(getContext(), 60);

        // Only SNS ids marked true in HostUser.SNS_SHARED get an icon. Ids that are not connected
        // take no space in the row.
        for (int snsId : SNSIDS) {
            boolean isConnect = HostUser.SNS_SHARED.get(snsId);
            if (!isConnect) {
                continue;
            }
            mSnsHorizontalLayout.addView(createSnsView(snsId));
            horizontalSize += snsItemSize;

            // A new row is opened once one more icon would not fit. Example with values 60 and 50
            // and a WINDOW_WIDTH of 320: after five icons the counter is 310, 310 + 50 > 320, so
            // the sixth icon starts a new row.
            if (horizontalSize + snsItemSize > App.WINDOW_WIDTH) {
                LinearLayout.LayoutParams horiLP = (LinearLayout.LayoutParams) mSnsHorizontalLayout.getLayoutParams();
                // The field is re-pointed at the new row, so later icons go there.
                mSnsHorizontalLayout = new LinearLayout(getContext());

                // The new row copies the first row's layout params and adds a 10dp top margin. Its
                // counter restarts at 0, with no item-button offset.
                LinearLayout.LayoutParams newHoriLP = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) horiLP);
                newHoriLP.setMargins(0, Tool.dp2px(getContext(), 10), 0, 0);
                mSnsVerticalLayout.addView(mSnsHorizontalLayout, newHoriLP);
                horizontalSize = 0;
            }
        }
    }

    /**
     * Creates a 40dp square icon with a left margin of a quarter of its size and registers it in
     * mSnsIconMap. onClick identifies the icon by its view id, not by a field reference.
     */
    private ImageView createSnsView(int snsId) {
        ImageView snsView = new ImageView(getContext());
        // The view id is the SNS_ICON_ON drawable id. onClick's switch turns it back into the SNS
        // id.
        snsView.setId(SNS_ICON_ON.get(snsId));

        int size = Tool.dp2px(getContext(), 40);
        LinearLayout.LayoutParams snsViewLP = new LinearLayout.LayoutParams(size, size);
        snsViewLP.setMargins(size / 4, 0, 0, 0);
        snsView.setLayoutParams(snsViewLP);
        snsView.setOnClickListener(this);

        // Uses the ON image when the SNS link setting is enabled, otherwise the KEY image. This
        // requires an SNS_SETTINGS entry for every connected id.
        if (HostUser.SNS_SETTINGS.get(snsId).isEnableLink()) {
            snsView.setImageResource(SNS_ICON_ON.get(snsId));
        } else {
            snsView.setImageResource(SNS_ICON_KEY.get(snsId));
        }
        mSnsIconMap.put(snsId, snsView);
        return snsView;
    }

    public void onResume() {

    }

    /**
     * Runs the base click handling first, then matches the view by reference: cover, user image,
     * or the edit/other buttons. Anything else falls through to the view-id switch that catches
     * the SNS icons.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == mCoverImage) {
            int[] menuDefaultHome = new int[]{
                    R.string.camera_start_snapshot, R.string.camera_start_gallery};

            int[] menuNormal = new int[]{R.string.image_reset,
                    R.string.camera_start_snapshot, R.string.camera_start_gallery};

            int[] menu;
            // A default cover has nothing to reset, so its menu leaves out the first item.
            if (mProfile.isDefaultCover()) {
                menu = menuDefaultHome;
            } else {
                menu = menuNormal;
            }

            ItemDialog dialog = ItemDialog.create(getContext(), 0, menu);
            dialog.setOnItemDialogListener(new ItemDialog.OnItemDialogListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // When the reset item is missing, the tap index is shifted by one so the
                    // switch's three cases still line up. Example: with a default cover, tapping
                    // the gallery item gives which 1, which becomes 2.
                    if (mProfile.isDefaultCover()) { //ホーム画像が存在しない場合
                        which++;
                    }

                    Intent intent;

                    switch (which) {
                        case 0: //変更取消
                            officialImageDelete(getContext());
                            break;
                        case 1: //スナップ撮影
                            intent = new Intent(getContext(), CameraActivity.class);
                            intent.putExtra("start", 10);
                            intent.putExtra("post", 1);
                            intent.putExtra("trimming", 22);
                            intent.putExtra("returnSize", 42);
                            intent.putExtra("arrange", 30);
                            // Both camera branches return under request code 10. The cover upload
                            // then continues from coverImageUpdateResult.
                            mFragment.startActivityForResult(intent, 10);
                            break;
                        case 2: //ギャラリーから選択
                            intent = new Intent(getContext(), CameraActivity.class);
                            intent.putExtra("start", 11);
                            intent.putExtra("post", 1);
                            intent.putExtra("trimming", 22);
                            intent.putExtra("returnSize", 42);
                            intent.putExtra("arrange", 30);
                            mFragment.startActivityForResult(intent, 10);
                            break;
                    }

                }
            });
            dialog.show(mFragment.getFragmentManager(), "editEmage");

        } else if (v == mUserImageSelect) {
            // Maps each dialog index to an SNS id. Indexes 0 and 1 are the fixed reset and change
            // items, so imports start at 2.
            final HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
            ArrayList<String> texts = new ArrayList<String>();
            texts.add(getResources().getString(R.string.image_reset));
            texts.add(getResources().getString(R.string.image_change));

            int index = 2;
            // One import item is added per shared SNS. Each label is the sns_import string with
            // its {{sns}} placeholder replaced by that SNS's name.
            for (Integer key : HostUser.SNS_SHARED.keySet()) {
                boolean isShared = HostUser.SNS_SHARED.get(key);
                if (isShared) {
                    String importSns = getResources().getString(R.string.sns_import);
                    String snsName = getResources().getString(SnsUtil.getSnsNameId(key));

                    importSns = importSns.replace("{{sns}}", snsName);
                    texts.add(importSns);

                    // Example: if two SNS ids are shared, map holds {2: firstId, 3: secondId} in
                    // keySet iteration order, matching the menu item order.
                    map.put(index, key);
                    index++;
                }
            }

            // ItemDialog.create takes a String array here, so the list is copied into one.
            String[] menu = new String[texts.size()];
            for (int i = 0; i < texts.size(); i++) {
                menu[i] = texts.get(i);
            }

            ItemDialog dialog = ItemDialog.create(getContext(), R.string.icon_setting, menu);
            dialog.setOnItemDialogListener(new ItemDialog.OnItemDialogListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: //変更取消
                            deleteUserimageTask(getContext());
                            break;
                        case 1: //画像変更
                            showCameraPopup();
                            break;
                        // Any index from 2 up is an import item, and map gives its SNS id.
                        default: //SNSからインポート
                            int snsId = map.get(which);
                            importUserimageTask(getContext(), snsId);
                            break;
                    }
                }
            });
            dialog.show(mFragment.getFragmentManager(), null);

        } else if (v == mOtherBtn || v == mProfileEditBtn) {
            SettingEditProfileFragment fragment = SettingEditProfileFragment.newInstance();
            StandardActivity.openForResult(mFragment, fragment, 13);
        } else {
            // The ids compared here are the SNS_ICON_ON drawable ids that createSnsView set on
            // each icon. Views with other ids are ignored.
            switch (v.getId()) {
                case R.drawable.profile_sns_twitter_on:
                    onTapSns(10);
                    return;
                case R.drawable.profile_sns_mixi_on:
                    onTapSns(20);
                    return;
                case R.drawable.profile_sns_facebook_on:
                    onTapSns(30);
                    return;
                case R.drawable.profile_sns_gree_on:
                    onTapSns(50);
                    return;
                case R.drawable.profile_sns_ameba_on:
                    onTapSns(80);
                    return;
                case R.drawable.profile_sns_renren_on:
                    onTapSns(90);
                    return;
                case R.drawable.profile_sns_weibo_on:
                    onTapSns(100);
                    return;
                case R.drawable.profile_sns_qzone_on:
                    onTapSns(110);
                    return;
            }
        }
    }

    /**
     * Second-level menu for changing the user icon. It returns under request code 11, handled by
     * userIconUpdateResult.
     */
    public void showCameraPopup() {
        ItemDialog cameraDialog = ItemDialog.create(getContext(), 0, null,
                new int[]{R.string.camera_start_snapshot, R.string.camera_start_gallery});
        cameraDialog.setOnItemDialogListener(new ItemDialog.OnItemDialogListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getContext(), CameraActivity.class);
                // Only the start extra differs between the two items. The remaining extras are
                // shared and differ from the cover flow's values.
                switch (which) {
                    case 0:
                        intent.putExtra("start", 10);
                        break;
                    case 1:
                        intent.putExtra("start", 11);
                        break;
                }

                intent.putExtra("post", 1);
                intent.putExtra("trimming", 20);
                intent.putExtra("returnSize", 40);
                mFragment.startActivityForResult(intent, 11);
            }
        });
        cameraDialog.show(mFragment.getFragmentManager(), "startCamera");
    }

    /**
     * Resets the cover through imageDelete with image_kbn 1. deleteUserimageTask uses the same
     * call with 0 for the user icon.
     */
    private void officialImageDelete(final Context context) {
        final ProgressDialog pd = AppProgressDialog.show(mActivity, R.string.loading_delete);

        Params params = new Params();
        params.put("userseq", HostUser.USERSEQ);
        params.put("image_kbn", "1");

        UserApi api = new UserApi();
        api.imageDelete(mRequestQueue, params, new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                pd.dismiss();
                // Success needs both resultCode 0 and HostUser.loginByJson returning true.
                // Otherwise an error toast is shown.
                if (resultCode == 0 && HostUser.loginByJson(context, jsonObj)) {
                    if (mFragment != null) {
                        // Releases the old cover bitmap, marks the profile as using the default
                        // cover, and asks the fragment to refresh the current tab so the cover is
                        // redrawn.
                        mCoverImage.recycle();

                        mProfile.setDefaultCover(true);
                        mFragment.refresh(mCurrentTabId);
                    }
                } else {
                    AppToast.error(context).show();
                }
            }
        });
    }

    /**
     * Handles the camera result for the cover. The edited picture is read from
     * BitmapManager.getSettingImage, not from the Intent, and nothing happens unless the result is
     * RESULT_OK and a bitmap exists.
     */
    public void coverImageUpdateResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Bitmap newImage = BitmapManager.getSettingImage();
            if (newImage != null) {
                uploadCoverimageTask(getContext(), newImage);
            }
        }
    }

    /**
     * Encodes the bitmap as JPEG and saves it locally as user_cover before uploading. An
     * IOException from either step shows an error toast and sends no request.
     */
    private void uploadCoverimageTask(final Context context, final Bitmap image) {
        try {
            Params param = new Params();
            param.put("userseq", HostUser.USERSEQ);

            byte[] bitmapBytes = BitmapUtil.getByteArray(image, Bitmap.CompressFormat.JPEG);
            // The local save comes before the server call, so it is kept even if the upload fails
            // later.
            LocalImageManager.save(getContext(), "user_cover", image);

            //成功後、画像登録
            {
                final ProgressDialog pd = AppProgressDialog.show(mActivity, R.string.loading_setting);
                UserApi api = new UserApi();
                api.homeImageUpdate(param, bitmapBytes, new Api.ServerReturn() {
                    @Override
                    public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                        pd.dismiss();
                        // On success the same bitmap is shown as the cover and the profile is
                        // marked non-default. This makes the next cover menu include the reset
                        // item again.
                        if (resultCode == 0 && HostUser.loginByJson(context, jsonObj)) {
                            if (mCoverImage != null) {
                                mCoverImage.setImageBitmap(image);
                                mCoverImage.setClickable(true);

                                mProfile.setDefaultCover(false);
                            }
                        } else {
                            AppToast.error(context).show();
                        }
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppToast.error(context).show();
        }
    }

    /**
     * Icon version of coverImageUpdateResult. It also reads BitmapManager.getSettingImage.
     */
    public void userIconUpdateResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            Bitmap newIcon = BitmapManager.getSettingImage();
            if (newIcon != null) {
                uploadUserimageTask(getContext(), newIcon);
            }
        }
    }

    /**
     * Uploads the new icon as JPEG. Unlike the cover flow, the callback does not use the passed
     * bitmap.
     */
    private void uploadUserimageTask(final Context context, Bitmap image) {
        try {
            Params param = new Params();
            param.put("userseq", HostUser.USERSEQ);

            byte[] bitmapBytes = BitmapUtil.getByteArray(image, Bitmap.CompressFormat.JPEG);

            //成功後、画像登録
            {
                final ProgressDialog pd = AppProgressDialog.show(mActivity, R.string.loading_setting);
                UserApi api = new UserApi();
                api.imageUpdate(context, param, bitmapBytes, getScreenName(), new Api.ServerReturn() {
                    @Override
                    public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                        pd.dismiss();
                        if (resultCode == 0 && HostUser.loginByJson(context, jsonObj)) {
                            // On success the icon is loaded from the local user_icon image, cut to
                            // a circle with BitmapUtil.cutCircle, and shown.
                            Bitmap icon = LocalImageManager.get(context, "user_icon");
                            icon = BitmapUtil.cutCircle(icon);
                            mUserImage.setImageBitmap(icon);
                        } else {
                            AppToast.error(context).show();
                        }
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
            AppToast.error(context).show();
        } finally {
            // The passed bitmap is recycled as soon as the request is sent, whether encoding
            // succeeded or failed.
            image.recycle();
        }
    }

    /**
     * Deletes the user icon on the server. On success it also removes the local user_icon image
     * and shows the no-image placeholder.
     */
    private void deleteUserimageTask(final Context context) {
        final ProgressDialog pd = AppProgressDialog.show(mActivity, R.string.loading_delete);

        Params params = new Params();
        params.put("userseq", HostUser.USERSEQ);
        params.put("image_kbn", "0");

        UserApi api = new UserApi();
        api.imageDelete(mRequestQueue, params, new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                pd.dismiss();
                if (resultCode == 0 && HostUser.loginByJson(context, jsonObj)) {
                    LocalImageManager.delete(context, "user_icon");
                    if (mUserImage != null) {
                        mUserImage.setImageResource(R.drawable.user_image_noimage);
                    }
                } else {
                    AppToast.error(context).show();
                }
            }
        });
    }

    /**
     * Asks the server to import the icon from the chosen SNS id. The success path reloads
     * user_icon locally, the same way uploadUserimageTask does.
     */
    private void importUserimageTask(final Context context, final int snsId) {
        final ProgressDialog pd = AppProgressDialog.show(mActivity, R.string.loading_setting);

        Params params = new Params();
        params.put("userseq", HostUser.USERSEQ);
        params.put("sns_id", String.valueOf(snsId));

        UserApi api = new UserApi();
        api.imageImportSns(context, mRequestQueue, params, getScreenName(), new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                pd.dismiss();
                if (resultCode == 0 && HostUser.loginByJson(context, jsonObj)) {
                    Bitmap icon = LocalImageManager.get(context, "user_icon");
                    icon = BitmapUtil.cutCircle(icon);
                    mUserImage.setImageBitmap(icon);
                } else {
                    AppToast.error(context).show();
                }
            }
        });
    }

    /**
     * An SNS that is already shared gets an action menu. One that is not yet shared gets a yes/no
     * dialog that can start that SNS's login activity.
     */
    private void onTapSns(final int snsId) {
        // ここでSNSの共有可否をテスト

        String snsName = getContext().getString(SnsUtil.getSnsNameId(snsId));

        // Both strings are templates whose {{sns}} placeholder is replaced with the SNS name from
        // SnsUtil.getSnsNameId.
        String dialogTitle = getContext().getString(R.string.sns_setting);
        dialogTitle = dialogTitle.replace("{{sns}}", snsName);

        String snsShare = getContext().getString(R.string.sns_share);
        snsShare = snsShare.replace("{{sns}}", snsName);

        boolean isShared = HostUser.SNS_SHARED.get(snsId);

        if (isShared) {
            // The link state is captured when the menu is built. The middle item's label and the
            // value later sent to updateSns are both based on it.
            final boolean isWebOpen = HostUser.SNS_SETTINGS.get(snsId).isEnableLink();

            int[] menuTWSD = new int[]{
                    R.string.share_introduce_snapeee,
                    isWebOpen ? R.string.sns_web_close : R.string.sns_web_open,
                    R.string.sns_delete};
            int[] menuTSD = new int[]{
                    R.string.share_introduce_snapeee,
                    R.string.sns_delete};
            int[] menuD = new int[]{
                    R.string.sns_delete};

            int[] menu;
            // Ids 30 and 10 get invite, link toggle and delete. Ids 50, 20 and 80 get invite and
            // delete. All others get delete only.
            if (snsId == 30 || snsId == 10) {
                menu = menuTWSD;
            } else if (snsId == 50 || snsId == 20 || snsId == 80) {
                menu = menuTSD;
            } else {
                menu = menuD;
            }

            ItemDialog dialog = ItemDialog.create(getContext(), dialogTitle, null, menu);
            dialog.setOnItemDialogListener(new ItemDialog.OnItemDialogListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The same id groups are checked again so each index matches the menu built
                    // above. Example: for id 50, which 1 is delete, while for id 10 it is the link
                    // toggle.
                    if (snsId == 30 || snsId == 10) {
                        if (which == 0) {
                            alertSendInvite(snsId);
                        } else if (which == 1) {
                            // Sends the opposite of the captured state. If the link was open it is
                            // closed, and the other way round.
                            updateSns(getContext(), snsId, UPDATE_WEB, !isWebOpen);
                        } else if (which == 2) {
                            deleteSnsTask(getContext(), snsId);
                        }
                    } else if (snsId == 50 || snsId == 20 || snsId == 80) {
                        if (which == 0) {
                            alertSendInvite(snsId);
                        } else if (which == 1) {
                            deleteSnsTask(getContext(), snsId);
                        }
                    } else {
                        if (which == 0) {
                            deleteSnsTask(getContext(), snsId);
                        }
                    }
                }
            });
            dialog.show(mFragment.getFragmentManager(), "setSNS");

        } else {
            //SNSと連携
            MainDialog dialog = MainDialog.create(null, snsShare, R.string.btn_yes, R.string.btn_no);
            dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
                @Override
                public void onClickDialogBtn(int buttonNum) {
                    // 連携する
                    if (buttonNum == 100) {
                        // Button code 100 starts SnsUtil's login activity for this SNS under
                        // request code 12. The result comes back through snsLoginResult.
                        Intent data = new Intent(getContext(), SnsUtil.getLoginClass(snsId));
                        mFragment.startActivityForResult(data, 12);
                    }
                }
            });
            dialog.show(mFragment.getFragmentManager(), "setSNS");
        }
    }

    /**
     * Builds an invite message from the sns_send_invite_text template. The profile's invite code
     * and the SNS-specific URL fill its placeholders, and the message is posted only after
     * confirmation.
     */
    private void alertSendInvite(final int snsId) {
        String snsName = getResources().getString(SnsUtil.getSnsNameId(snsId));

        String title = getResources().getString(R.string.sns_send_invite_check);
        title = title.replace("{{sns}}", snsName);

        String text = getResources().getString(R.string.sns_send_invite_text);
        text = text.replace("{{invitecode}}", mProfile.getInvite_cd());
        text = text.replace("{{url}}", SnsUtil.getInviteUrl(getContext(), snsId));

        // A final copy lets the anonymous listener use the finished text.
        final String tx = text;

        MainDialog dialog = MainDialog.create(title, text, R.string.btn_yes, R.string.btn_no);
        dialog.setOnDialogListener(new MainDialog.OnDialogListener() {
            @Override
            public void onClickDialogBtn(int buttonNum) {
                if (buttonNum == 100) {
                    sendSnsTask(getContext(), snsId, tx);
                }
            }
        });
        dialog.show(mFragment.getFragmentManager(), "SendInvite");
    }

    /**
     * Posts the text to the given SNS through snsPost. Success here is read from
     * Result.newInstance(jsonObj).value, not from HostUser.loginByJson.
     */
    private void sendSnsTask(final Context context, int snsId, String text) {
        final ProgressDialog pd = AppProgressDialog.show(mActivity, R.string.loading_send);

        Params apiParams = new Params();
        apiParams.put("userseq", HostUser.USERSEQ);
        apiParams.put("sns_id", String.valueOf(snsId));
        apiParams.put("text", text);

        UserApi api = new UserApi();
        api.snsPost(mRequestQueue, apiParams, new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                pd.dismiss();
                if (resultCode == 0 && Result.newInstance(jsonObj).value) {
                    AppToast.makeText(context, R.string.send_success).show();
                } else {
                    AppToast.error(context).show();
                }
            }
        });
    }

    /**
     * Sends the whole current profile and every SNS's link and summary flags, then changes the
     * flag for one SNS. The request carries the full setting set, not just one field.
     */
    private void updateSns(final Context context, final int snsId, final int updateType, final boolean isEnable) {
        final ProgressDialog pd = AppProgressDialog.show(mActivity, R.string.loading_setting);

        Params apiParam = new Params();
        apiParam.put("userseq", HostUser.USERSEQ);
        apiParam.put("user_nm", HostUser.USER_NM);
        apiParam.put("memo", HostUser.MEMO);
        apiParam.put("web_url1", HostUser.WEB_URL1);
        apiParam.put("web_url2", HostUser.WEB_URL2);
        apiParam.put("email", HostUser.EMAIL);

        // Each SNS in SNS_SETTINGS adds is_enable_link_<id> and is_enable_summary_<id> as 1 or 0.
        // Example: id 20 with link on and summary off adds is_enable_link_20=1 and
        // is_enable_summary_20=0.
        for (Integer key : HostUser.SNS_SETTINGS.keySet()) {
            SnsSettings snsData = HostUser.SNS_SETTINGS.get(key);
            apiParam.put("is_enable_link_" + key, snsData.isEnableLink() ? "1" : "0");
            apiParam.put("is_enable_summary_" + key, snsData.isEnableSummary() ? "1" : "0");
        }

        // Enabling sets the chosen flag to 1. Disabling removes that key from the request rather
        // than sending 0.
        if (updateType == UPDATE_WEB) {
            if (isEnable) {
                apiParam.put("is_enable_link_" + snsId, "1");
            } else {
                apiParam.remove("is_enable_link_" + snsId);
            }
        } else {
            if (isEnable) {
                apiParam.put("is_enable_summary_" + snsId, "1");
            } else {
                apiParam.remove("is_enable_summary_" + snsId);
            }
        }

        UserApi api = new UserApi();
        api.updateSetting(mRequestQueue, apiParam, new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                pd.dismiss();
                if (resultCode == 0 && HostUser.loginByJson(context, jsonObj)) {
                    // Only the link flag has a visible icon state: ON when enabled, KEY when
                    // disabled. A summary change leaves the icon alone.
                    if (updateType == UPDATE_WEB) {
                        if (isEnable) {
                            mSnsIconMap.get(snsId).setImageResource(SNS_ICON_ON.get(snsId));
                        } else {
                            mSnsIconMap.get(snsId).setImageResource(SNS_ICON_KEY.get(snsId));
                        }
                    }
                } else {
                    AppToast.error(context).show();
                }
            }
        });
    }

    /**
     * Disconnects the SNS on the server, shows a success toast, and switches its icon to the OFF
     * image if an icon exists for that id.
     */
    private void deleteSnsTask(final Context context, final int snsId) {
        final ProgressDialog pd = AppProgressDialog.show(mActivity, R.string.loading_delete);

        Params apiParam = new Params();
        apiParam.put("userseq", HostUser.USERSEQ);
        apiParam.put("sns_id", String.valueOf(snsId));

        UserApi api = new UserApi();
        api.snsDelete(mRequestQueue, apiParam, new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                pd.dismiss();
                if (resultCode == 0 && HostUser.loginByJson(context, jsonObj)) {
                    AppToast.makeText(context, R.string.delete_success).show();
                    ImageView snsIcon = mSnsIconMap.get(snsId);
                    if (snsIcon != null) {
                        snsIcon.setImageResource(SNS_ICON_OFF.get(snsId));
                    }
                } else {
                    AppToast.error(context).show();
                }
            }
        });
    }

    /**
     * Finishes the SNS login started with request code 12. A cancel is only logged, and any result
     * other than OK or CANCELED shows an error toast.
     */
    public void snsLoginResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            loginSnsTask(getContext(), data);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            Log.d("SNS", "SNS is canceled");
        } else {
            AppToast.error(getContext()).show();
        }
    }

    /**
     * Sends the login data to snsUpdate. The request parameters come from SnsUtil.getParam on the
     * returned Intent, plus userseq.
     */
    private void loginSnsTask(final Context context, Intent intent) {
        final ProgressDialog pd = AppProgressDialog.show(mActivity, R.string.loading_setting);

        // Defaults to -1 when the extra is missing. mSnsIconMap then has no entry, so no icon
        // changes.
        final int snsId = intent.getIntExtra("sns_id", -1);

        Params param = SnsUtil.getParam(intent);
        param.put("userseq", HostUser.USERSEQ);

        UserApi api = new UserApi();
        api.snsUpdate(mRequestQueue, param, new Api.ServerReturn() {
            @Override
            public void result(int resultCode, JSONObject jsonObj, int errorCode) {
                pd.dismiss();
                if (resultCode == 0 && HostUser.loginByJson(context, jsonObj)) {
                    // A newly connected SNS shows the KEY image, and only if setData already
                    // created an icon for it.
                    ImageView snsIcon = mSnsIconMap.get(snsId);
                    if (snsIcon != null) {
                        snsIcon.setImageResource(SNS_ICON_KEY.get(snsId));
                    }
                } else {
                    AppToast.error(context).show();
                }
            }
        });
    }
}
