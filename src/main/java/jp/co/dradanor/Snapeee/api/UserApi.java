/*
 * Wraps the server's user-related endpoints as one-line calls that pass actionName and a method
 * path from the constants at the end to the inherited Api get, post or postImage. Read calls use
 * get and calls that change state use post. Profile and home images both go to "image/update"
 * through postImage, which takes no RequestQueue, and the "image_kbn" parameter tells them apart.
 * The profile-image paths send analytics events first and clear a first-time preference flag.
 * getSnaps steps outside the "user" action and calls the "tmln" action for a user's snaps.
 */
package jp.co.dradanor.Snapeee.api;

import android.content.Context;

import com.android.volley.RequestQueue;

import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Utils;

/**
 * ユーザ関連API
 */
public class UserApi extends Api{

    /**
     * Public action name sent with every call in this class except getSnaps, which uses "tmln".
     */
    public static final String actionName = "user";

    /**
     * ユーザーのプロフィール取得
     */
    public void profileRead(RequestQueue queue, Params params, ServerReturn serverReturn){
        // The user being read is given by the caller's params; this method adds nothing.
        super.get(queue, actionName, METHODNAME_PROFILE_READ, params, serverReturn);
    }

    /**
     * ユーザーの関連ハッシュタグ取得
     */
    public void profileReadHashtags(RequestQueue queue, Params params, ServerReturn serverReturn){
        super.get(queue, actionName, METHODNAME_PROFILE_READ_HASHTAGS, params, serverReturn);
    }

    /**
     * ユーザーの関連商品取得
     */
    public void profileReadItems(RequestQueue queue, Params params, ServerReturn serverReturn){
        super.get(queue, actionName, METHODNAME_PROFILE_READ_ITEMS, params, serverReturn);
    }

    /**
     * 設定更新
     */
    public void updateSetting(RequestQueue queue, Params params, ServerReturn serverReturn){
        // Settings changes are sent as POST and pass the caller's params through unchanged.
        super.post(queue, actionName, METHODNAME_UPDATE_SETTING, params, serverReturn);
    }

    /**
     * 通知受取更新
     */
    public void updataNotification(RequestQueue queue,Params params, ServerReturn serverReturn){
        // Posts to "update_notification"; the method name is spelled as it appears in the code.
        super.post(queue, actionName, METHODNAME_UPDATE_NOTIFICATION, params, serverReturn);
    }

    /*-------------------------------------------------------------*/
    // フォロー関連
    /*-------------------------------------------------------------*/

    /**
     * フォロー
     */
    public void followCreate(RequestQueue queue, Params params, ServerReturn serverReturn){
        super.post(queue, actionName, METHODNAME_FOLLOW_CREATE, params, serverReturn);
    }

    /**
     * フォロー解除
     */
    public void followDelete(RequestQueue queue, Params params, ServerReturn serverReturn){
        super.post(queue, actionName, METHODNAME_FOLLOW_DELETE, params, serverReturn);
    }

    /**
     * ユーザーまとめフォロー
     */
    public void followCreateAll(RequestQueue queue, Params params, ServerReturn serverReturn){
        // Bulk follow: which users are followed is decided by what the caller puts in params.
        super.post(queue, actionName, METHODNAME_FOLLOW_CREATE_ALL, params, serverReturn);
    }

    /**
     * フォロー情報取得(自分のフォロー一覧取得)
     */
    public void followReadFollows(RequestQueue queue, Params params, ServerReturn serverReturn){
        super.get(queue, actionName, METHODNAME_FOLLOW_READ_FOLLOWS, params, serverReturn);
    }

    /**
     * フォロワー情報取得(自分のフォロワー一覧取得)
     */
    public void followReadFollowers(RequestQueue queue, Params params, ServerReturn serverReturn){
        super.get(queue, actionName, METHODNAME_FOLLOW_READ_FOLLOWERS, params, serverReturn);
    }

    /**
     * おすすめユーザー取得
     */
    public void followReadPickUser(RequestQueue queue, Params params, ServerReturn serverReturn){
        // Reads recommended users with a GET under the "follow/" paths.
        super.get(queue, actionName, METHODNAME_FOLLOW_READ_PICK_USER, params, serverReturn);
    }

    /*-------------------------------------------------------------*/
    // お知らせ
    /*-------------------------------------------------------------*/

    /**
     * お知らせ取得
     */
    public void newsRead(RequestQueue queue, Params params, ServerReturn serverReturn){
        super.get(queue, actionName, METHODNAME_NEWS_READ, params, serverReturn);
    }

    /**
     * お知らせ未読件数取得
     */
    public void newsReadCnt(RequestQueue queue, Params params, ServerReturn serverReturn){
        // Unread count only, as against newsRead, which fetches the items themselves.
        super.get(queue, actionName, METHODNAME_NEWS_READ_CNT, params, serverReturn);
    }
    /**
     * お知らせ/通知概数取得
     */
    public void newsReadCntSummary(RequestQueue queue, Params params, ServerReturn serverReturn){
        // Summary counts for news and notifications, sent to "news/read_cnt_summary".
        super.get(queue, actionName, METHODNAME_NEWS_READ_CNT_SUMMARY, params, serverReturn);
    }

    /*-------------------------------------------------------------*/
    // 編集部おすすめ
    /*-------------------------------------------------------------*/

    /**
     * 編集部おすすめ取得
     */
    public void readOfficial(RequestQueue queue, Params params, ServerReturn serverReturn){
        super.get(queue, actionName, METHODNAME_READ_OFFICIAL, params, serverReturn);
    }

    /**
     * ハッシュタグ取得(ランダム取得)
     */
    public void readHashtagList(RequestQueue queue, Params params, ServerReturn serverReturn){
        // Hashtags come from "hashtag/read_list"; per the existing doc they are picked at random.
        super.get(queue, actionName, METHODNAME_HASHTAG_READ_LIST, params, serverReturn);
    }

    /*-------------------------------------------------------------*/
    // 連携ＳＮＳ関連
    /*-------------------------------------------------------------*/

    /**
     * 連携ＳＮＳユーザー招待
     */
    public void snsInvite(RequestQueue queue, Params params, ServerReturn serverReturn){
        // SNS calls all post to paths under "sns/"; the target network and content come from
        // params.
        super.post(queue, actionName, METHODNAME_SNS_INVITE, params, serverReturn);
    }

    /**
     * 連携ＳＮＳ～スナップユーザーの関連付け
     */
    public void snsUpdate(RequestQueue queue, Params params, ServerReturn serverReturn){
        super.post(queue, actionName, METHODNAME_SNS_UPDATE, params, serverReturn);
    }

    /**
     * 連携ＳＮＳ～スナップユーザーの関連付け削除
     */
    public void snsDelete(RequestQueue queue, Params params, ServerReturn serverReturn){
        super.post(queue, actionName, METHODNAME_SNS_DELETE, params, serverReturn);
    }

    /**
     * 指定したSNSに投稿
     */
    public void snsPost(RequestQueue queue, Params params, ServerReturn serverReturn){
        super.post(queue, actionName, METHODNAME_SNS_POST, params, serverReturn);
    }

    /**
     * 商品のスナップをSNSへシェア
     */
    public void snsBizItemShare(RequestQueue queue, Params params, ServerReturn serverReturn) {
        // Shares an item snap to SNS through "sns/biz_item_share".
        super.post(queue, actionName, METHODNAME_SNS_BIZ_ITEM_SHARE, params, serverReturn);
    }

    /**
     * トピックス情報取得
     */
    public void newsReadTopic(RequestQueue queue, Params params, ServerReturn serverReturn) {
        // Reads topics from "news/read_topic", under the news paths although it is grouped here.
        super.get(queue, actionName, METHODNAME_READ_TOPICS, params, serverReturn);
    }

    /*-------------------------------------------------------------*/
    // 画像関連（プロフィール / ホーム画像）
    /*-------------------------------------------------------------*/

    /**
     * プロフィール画像を更新
     *
     * @param context context
     * @param params  APIパラメータ
     * @param imgData 画像のバイトデータ
     * @param key     ユーザ画像設定結果をGoogleAnalyticsへ送信する際に使用する
     */
    public void imageUpdate(final Context context, Params params, byte[] imgData, String key, ServerReturn serverReturn) {
        // The label is "変更" when HostUser.USER_IMAGE_URL is non-empty and "追加" otherwise. It
        // reflects the state before the upload and is sent whether or not the upload later
        // succeeds.
        GoogleAnalyticsUtil.sendEvent("プロフィール画像の設定画面", key, Utils.isNotEmpty(HostUser.USER_IMAGE_URL) ? "変更" : "追加", 0L);

        //初回設定の場合は最初の設定ということで計測する
        if (PreferenceUtil.readBoolean(context, PRE_FIRST_SETTING_PROFILE_IMAGE)) {
            GoogleAnalyticsUtil.sendEvent("プロフィール画像の初回設定", key, "", 0L);
            PreferenceUtil.write(context, PRE_FIRST_SETTING_PROFILE_IMAGE, false);
        }
        // "0" marks a profile image; homeImageUpdate sends "1" to the same endpoint.
        params.put("image_kbn", "0");// プロフィール画像
        // The image bytes go through postImage, which takes no queue, unlike the other calls here.
        super.postImage(actionName, METHODNAME_IMAGE_UPDATE, params, imgData, serverReturn);
    }

    /**
     * Home image upload sends no analytics and needs no Context, since it touches no preferences.
     */
    public void homeImageUpdate(Params params, byte[] imgData, ServerReturn serverReturn) {
        params.put("image_kbn", "1");// ホーム画像
        super.postImage(actionName, METHODNAME_IMAGE_UPDATE, params, imgData, serverReturn);
    }

    /**
     * 画像削除
     */
    public void imageDelete(RequestQueue queue, Params params, ServerReturn serverReturn){
        // Which image is deleted is left to params; no "image_kbn" is added here.
        super.post(queue, actionName, METHODNAME_IMAGE_DELETE, params, serverReturn);
    }

    /**
     * プロフィール画像設定(SNS取込)
     */
    public void imageImportSns(Context context, RequestQueue queue, Params params, String key, ServerReturn serverReturn){
        // Same analytics and first-setting flag handling as imageUpdate, but the image is imported
        // from SNS with a plain post instead of uploaded bytes.
        GoogleAnalyticsUtil.sendEvent("プロフィール画像の設定画面", key, Utils.isNotEmpty(HostUser.USER_IMAGE_URL) ? "変更" : "追加", 0L);

        if (PreferenceUtil.readBoolean(context, PRE_FIRST_SETTING_PROFILE_IMAGE)) {
            GoogleAnalyticsUtil.sendEvent("プロフィール画像の初回設定", key, "", 0L);
            PreferenceUtil.write(context, PRE_FIRST_SETTING_PROFILE_IMAGE, false);
        }
        // Posts to "image/import_sns" with the caller's params and no image data.
        super.post(queue, actionName, METHODNAME_IMAGE_IMPORT_SNS, params, serverReturn);
    }

    /*-------------------------------------------------------------*/
    // お気に入り関連
    /*-------------------------------------------------------------*/

    /**
     * お気に入り設定登録
     */
    public void favoriteCreate(RequestQueue queue, Params params, ServerReturn serverReturn){
        // Adds a favorite with a POST to "favorite/create"; the target comes from params.
        super.post(queue, actionName, METHODNAME_FAVORITE_CREATE, params, serverReturn);
    }

    /**
     * お気に入り設定解除
     */
    public void favoriteDelete(RequestQueue queue, Params params, ServerReturn serverReturn){
        super.post(queue, actionName, METHODNAME_FAVORITE_DELETE, params, serverReturn);
    }

    /*-------------------------------------------------------------*/
    // ブロック関連
    /*-------------------------------------------------------------*/

    /**
     * ブロック設定登録
     */
    public void blockCreate(RequestQueue queue, Params params, ServerReturn serverReturn){
        super.post(queue, actionName, METHODNAME_BLOCK_CREATE, params, serverReturn);
    }

    /**
     * ブロック設定解除
     */
    public void blockDelete(RequestQueue queue, Params params, ServerReturn serverReturn){
        // Removes a block with a POST to "block/delete", the counterpart of blockCreate.
        super.post(queue, actionName, METHODNAME_BLOCK_DELETE, params, serverReturn);
    }

    /**
     * ブロック一覧
     */
    public void blockRead(RequestQueue queue, Params params, ServerReturn serverReturn){
        // The block list is read with a GET from "block/read".
        super.get(queue, actionName, METHODNAME_BLOCK_READ, params, serverReturn);
    }

    /**
     * ユーザのスナップ取得(タイムラインAPI)
     */
    public void getSnaps(RequestQueue queue, Params params, ServerReturn serverReturn){
        // Uses a fixed page size of 15, not Timeline.LIMIT (21), and writes it into the caller's
        // params.
        params.put("limit", "15");
        // The "tmln" literal matches Timeline's private action name, so this reaches the same
        // endpoint as Timeline with the "user" method.
        super.get(queue, "tmln", Timeline.METHODNAME_USER, params, serverReturn);
    }

    /**
     * ポイントの増減
     */
    public void addPoint(RequestQueue queue, Params params, ServerReturn serverReturn){
        // Both increases and decreases go through this one call; the amount comes from params.
        super.post(queue, actionName, METHODNAME_ADD_POINT, params, serverReturn);
    }

    /**
     * SNS投稿先の更新
     */
    public void facebookUpdatePostTarget(RequestQueue queue, Params params, ServerReturn serverReturn){
        // Posts to "sns/update_post_target", an SNS path, although the method is named for
        // Facebook.
        super.post(queue, actionName, METHODNAME_LOGIN_SNSUPDATE_POST_TARGET, params, serverReturn);
    }

    /*-------------------------------------------------------------*/
    // 定数群
    /*-------------------------------------------------------------*/
    // ユーザー関連
    public static final String METHODNAME_PROFILE_READ = "profile/read";                  //ユーザーのプロフィール取得
    /**
     * Each value is passed as the method argument alongside actionName; shared prefixes such as
     * "follow/", "news/" or "sns/" group related calls.
     */
    public static final String METHODNAME_PROFILE_READ_HASHTAGS = "profile/read_hashtags";//ユーザーの関連ハッシュタグ取得
    public static final String METHODNAME_PROFILE_READ_ITEMS = "profile/read_items";      //ユーザーの関連商品取得
    public static final String METHODNAME_UPDATE_SETTING = "update_setting";               //設定更新
    public static final String METHODNAME_UPDATE_NOTIFICATION = "update_notification";
    // フォロー関連
    public static final String METHODNAME_FOLLOW_CREATE = "follow/create";                //フォロー登録
    public static final String METHODNAME_FOLLOW_DELETE = "follow/delete";                //フォロー解除
    public static final String METHODNAME_FOLLOW_CREATE_ALL = "follow/create_all";        //ユーザーまとめフォロー
    public static final String METHODNAME_FOLLOW_READ_FOLLOWS = "follow/read_follows";    //フォロー情報取得(自分のフォロー一覧取得)
    public static final String METHODNAME_FOLLOW_READ_FOLLOWERS = "follow/read_followers";//フォロワー情報取得(自分のフォロワー一覧取得)
    public static final String METHODNAME_FOLLOW_READ_PICK_USER = "follow/read_pick_user";//おすすめユーザー取得
    // お知らせ取得
    public static final String METHODNAME_NEWS_READ = "news/read";                        //お知らせ取得
    public static final String METHODNAME_NEWS_READ_CNT = "news/read_cnt";                //お知らせ未読件数取得
    public static final String METHODNAME_NEWS_READ_CNT_SUMMARY = "news/read_cnt_summary";//お知らせ/通知概数取得
    // 編集部おすすめ
    public static final String METHODNAME_READ_OFFICIAL = "read_official";                //編集部おすすめ
    public static final String METHODNAME_HASHTAG_READ_LIST = "hashtag/read_list";        //ハッシュタグ取得
    public static final String METHODNAME_READ_TOPICS = "news/read_topic";                //トピックス取得
    // 連携ＳＮＳ関連
    public static final String METHODNAME_SNS_INVITE = "sns/invite";                      //連携ＳＮＳユーザー招待
    public static final String METHODNAME_SNS_UPDATE = "sns/update";                      //連携ＳＮＳ～スナップユーザーの関連付け
    public static final String METHODNAME_SNS_DELETE = "sns/delete";                      //連携ＳＮＳ～スナップユーザーの関連付け削除
    public static final String METHODNAME_SNS_POST = "sns/post";                          //ＳＮＳへスナップ投稿
    public static final String METHODNAME_SNS_BIZ_ITEM_SHARE = "sns/biz_item_share";      //商品のスナップをSNSへシェア
    // プロフィール画像
    public static final String METHODNAME_IMAGE_UPDATE = "image/update";                  //画像更新／アップロード
    public static final String METHODNAME_IMAGE_DELETE = "image/delete";                  //画像削除
    public static final String METHODNAME_IMAGE_IMPORT_SNS = "image/import_sns";          //プロフィール画像設定(SNS取込)
    // お気に入り関連
    public static final String METHODNAME_FAVORITE_CREATE = "favorite/create";
    public static final String METHODNAME_FAVORITE_DELETE = "favorite/delete";
    // ブロック関連
    public static final String METHODNAME_BLOCK_CREATE = "block/create";
    public static final String METHODNAME_BLOCK_DELETE = "block/delete";
    public static final String METHODNAME_BLOCK_READ = "block/read";
    // ポイント
    public static final String METHODNAME_ADD_POINT = "add_point";                        //ポイント増減
    // SNS投稿先
    public static final String METHODNAME_LOGIN_SNSUPDATE_POST_TARGET = "sns/update_post_target";

    /**
     * Preference key for the first-time profile image flag; imageUpdate and imageImportSns read it
     * and write it false.
     */
    public static final String PRE_FIRST_SETTING_PROFILE_IMAGE = "pre_first_setting_profileImage";

}
