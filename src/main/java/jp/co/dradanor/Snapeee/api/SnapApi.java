/*
 * Wraps every snap-action request: reading, deleting, reporting, push settings, favorites,
 * comments, titles, hashtags, visibility, categories, saving and posting new snaps. Most methods
 * forward queue, Params and listener to the inherited get or post with a fixed method name.
 * commentCreate and create instead use postImage, which takes no queue, when they carry image
 * bytes. pushCreate, saveToStrage and non-business create first write the current time in
 * milliseconds to a preference key, so those keys hold when each action was last requested. create
 * chooses its server method from the HostUser business flags.
 */
package jp.co.dradanor.Snapeee.api;

import android.content.Context;

import com.android.volley.RequestQueue;

import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

/**
 * snapのapiアクセスクラス
 */
public class SnapApi extends Api {

    /**
     * Shared action segment; create adds its two method names, bz_create and create, as literals
     * rather than constants.
     */
    public static final String actionName = "snap";
   
    public static final int LIMIT = 20;
    
    public static final String METHODNAME_CATEGORY_READ_LIST ="category/read_list";
    
    public static final String METHODNAME_CATEGORY_READ_POST_LIST ="category/read_post_list";
    
    public static final String METHODNAME_CATEGORY_READ_INFO ="category/read_info";
    
    public static final String METHODNAME_CATEGORY_READ_USER_LIST ="category/read_user_list";
    
    public static final String METHODNAME_READ = "read";
    
    public static final String METHODNAME_UPDATE_TITLE = "update_title";
   
    public static final String METHODNAME_PUSH = "push";
    
    public static final String METHODNAME_PUSH_READ = "push/read";

    public static final String METHODNAME_PUSH_CREATE = "push/create";

    public static final String METHODNAME_PUSH_DELETE = "push/delete";
    
    public static final String METHODNAME_PUSH_SAMPLE = "push/sample";
    
    public static final String METHODNAME_FAVORITE_CREATE = "favorite/create";
    
    public static final String METHODNAME_FAVORITE_DELETE = "favorite/delete";
    
    public static final String METHODNAME_COMMENT_CREATE = "comment/create";
    
    public static final String METHODNAME_COMMENT_DELETE = "comment/delete";
    
    public static final String METHODNAME_DELETE = "delete";
    
    public static final String METHODNAME_VIOLATE = "violate";
    
    public static final String METHODNAME_PRIVATE_UPDATE = "private/update";
    
    public static final String METHODNAME_SAVE_TO_STRAGE = "save_to_strage";
    
    /**
     * Preference key written by create for ordinary users only; business posts leave it unchanged.
     */
    public static final String PRE_ANALYTICS_SNAP_POSTED = "pre_analytics_snapPosted";
    
    /**
     * Preference key holding the epoch milliseconds of the last pushCreate call.
     */
    public static final String PRE_ANALYTICS_SNAP_PUSH = "pre_analytics_snapPush";
    
    /**
     * Preference key holding the epoch milliseconds of the last saveToStrage call.
     */
    public static final String PRE_ANALYTICS_SNAP_SAVED = "pre_analytics_snapSaved";
    
    public static final String METHODNAME_HASHTAG_UPDATE = "hashtag/update";
    
    public static final String METHODNAME_HASHTAG_DELETE = "hashtag/delete";
    
    /**
     * snap情報を取得
     * @param queue
     * @param params
     * @param listener
     */
    public void read(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        // Forwards the request unchanged; the snap to read is identified only by what the caller
        // put in params.
        super.get(queue, SnapApi.actionName, SnapApi.METHODNAME_READ, params, listener);
    }
    /**
     * snap情報を取得
     * @param queue
     * @param params
     * @param listener
     */
    public void readComment(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        // Sends the same read method as read, so any difference from read can come only from the
        // params passed in.
        super.get(queue, SnapApi.actionName, SnapApi.METHODNAME_READ, params, listener);
    }

    public void pushRead(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, SnapApi.actionName, SnapApi.METHODNAME_PUSH_READ, params, listener);
    }
    /**
     * snap削除
     * @param queue
     * @param params
     * @param listener
     */
    public void delete(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        // Delete, violate and the other state-changing snap calls go through post, while reads use
        // get.
        super.post(queue, SnapApi.actionName, SnapApi.METHODNAME_DELETE, params, listener);
    }
    /**
     * 違反通報
     * @param queue
     * @param params
     * @param listener
     */    
    public void violate(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        // Reporting a snap is a post under violate; unlike pushCreate, nothing is written to
        // preferences.
        super.post(queue, SnapApi.actionName, SnapApi.METHODNAME_VIOLATE, params, listener);
    }
    /**
     * プッシュ設定
     * @param queue
     * @param params
     * @param listener
     */
    public void pushCreate(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener, Context context) {

        // Written before the post, so the stamp marks the request being sent, not a confirmed push
        // setting.
        PreferenceUtil.write(context, PRE_ANALYTICS_SNAP_PUSH, System.currentTimeMillis());

        super.post(queue, SnapApi.actionName, SnapApi.METHODNAME_PUSH_CREATE, params, listener);
    }

    public void pushDelete(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.post(queue, SnapApi.actionName, SnapApi.METHODNAME_PUSH_DELETE, params, listener);
    }

    public void pushSample(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        // Posts push/sample with the caller's params; unlike pushCreate, it writes no preference
        // timestamp.
        super.post(queue, SnapApi.actionName, SnapApi.METHODNAME_PUSH_SAMPLE, params, listener);
    }
    
    /**
     * お気に入り登録
     * @param queue
     * @param params
     * @param listener
     */
    public void favoriteCreate(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.post(queue, SnapApi.actionName, SnapApi.METHODNAME_FAVORITE_CREATE, params, listener);
    }

    /**
     * お気に入り削除
     * @param queue
     * @param params
     * @param listener
     */
    public void favoriteDelete(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        // this.post reaches the same inherited post as super.post elsewhere, since SnapApi
        // declares no post of its own.
        this.post(queue, SnapApi.actionName, SnapApi.METHODNAME_FAVORITE_DELETE, params, listener);
    }
    /**
     * コメント登録
     * @param queue
     * @param params
     * @param listener
     */
    public void commentCreate(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, byte[] decoratedBitmap, ServerReturn listener) {
        // With image bytes, the comment goes out through postImage, which takes no RequestQueue,
        // so the queue argument is used only for text-only comments. A null array falls back to a
        // plain post.
        if(decoratedBitmap != null) {
            super.postImage(SnapApi.actionName, SnapApi.METHODNAME_COMMENT_CREATE, params, decoratedBitmap, listener);
        } else {
        super.post(queue, SnapApi.actionName, SnapApi.METHODNAME_COMMENT_CREATE, params, listener);
    }
    }

    /**
     * コメント削除
     * @param queue
     * @param params
     * @param listener
     */
    public void deleteComment(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        // Uses comment/delete, the partner of comment/create, but always as a plain post with no
        // image.
        super.post(queue, SnapApi.actionName, SnapApi.METHODNAME_COMMENT_DELETE, params, listener);
    }

    /**
     * Posting always goes through postImage, which is called without a queue. If either business
     * flag in HostUser is set, the method bz_create is used and no analytics time is stored.
     * Otherwise the current time is stored under PRE_ANALYTICS_SNAP_POSTED first, and the method
     * create is used.
     */
    public void create(jp.co.dradanor.Snapeee.api.params.Params params, byte[] decoratedBitmap, ServerReturn listener, Context context) {

    	// Either flag is enough: a test business account takes the same path as a real business
    	// user.
    	if(HostUser.IS_BUSINESSUSER || HostUser.IS_BUSINESSTEST) {
    		super.postImage(SnapApi.actionName, "bz_create", params, decoratedBitmap, listener);
    	} else {

    		// Stamped before sending, so it records the attempt rather than a successful post.
    		PreferenceUtil.write(context, PRE_ANALYTICS_SNAP_POSTED, System.currentTimeMillis());

    		super.postImage(SnapApi.actionName, "create", params, decoratedBitmap, listener);
    	}
    }

    /**
     * タイトル変更
     * @param queue
     * @param params
     * @param listener
     */
    public void updateTitle(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.post(queue, SnapApi.actionName, SnapApi.METHODNAME_UPDATE_TITLE, params, listener);
    }

    /**
     * ハッシュタグ編集 
     * @param queue
     * @param params
     * @param listener
     */
    public void hashtagUpdate(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        // Hashtag update and delete both post under the hashtag/ path, so the tags to change
        // travel in params.
        super.post(queue, SnapApi.actionName, SnapApi.METHODNAME_HASHTAG_UPDATE, params, listener);
    }

    /**
     * ハッシュタグ削除
     * @param queue
     * @param params
     * @param listener
     */
    public void hashtagDelete(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.post(queue, SnapApi.actionName, SnapApi.METHODNAME_HASHTAG_DELETE, params, listener);
    }

	/* ======================================================================
	 * アルバム公開/非公開
	 * @param RequestQueue queue
	 * @param Params params
	 * @param ServerReturn listener
	 */
    public void privateUpdate(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        // Posts private/update; whether a snap becomes public or private is decided by params
        // alone.
        super.post(queue, SnapApi.actionName, SnapApi.METHODNAME_PRIVATE_UPDATE, params, listener);
    }

	/* ======================================================================
	 *カテゴリ一覧
	 * @param RequestQueue queue
	 * @param Params params
	 * @param ServerReturn listener
	 */
    public void categoryReadList(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        // Category reads all use get, in contrast with the state-changing snap calls above, which
        // use post.
        super.get(queue, SnapApi.actionName, SnapApi.METHODNAME_CATEGORY_READ_LIST, params, listener);
    }

	/* ======================================================================
	 *カテゴリ別snap一覧
	 * @param RequestQueue queue
	 * @param Params params
	 * @param ServerReturn listener
	 */
    public void categoryReadPostList(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, SnapApi.actionName, SnapApi.METHODNAME_CATEGORY_READ_POST_LIST, params, listener);
    }	/* ======================================================================
	 * カテゴリ詳細
	 * @param RequestQueue queue
	 * @param Params params
	 * @param ServerReturn listener
	 */
    public void categoryReadInfo(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
    	super.get(queue, SnapApi.actionName, SnapApi.METHODNAME_CATEGORY_READ_INFO, params, listener);
    }
	/* ======================================================================
	 *カテゴリ別ユーザー一覧
	 * @param RequestQueue queue
	 * @param Params params
	 * @param ServerReturn listener
	 */
    public void categoryReadUserList(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.get(queue, SnapApi.actionName, SnapApi.METHODNAME_CATEGORY_READ_USER_LIST, params, listener);
    }
	/* ======================================================================
	 * Snap保存
	 * @param RequestQueue queue
	 * @param Params params
	 * @param ServerReturn listener
	 */
    public void saveToStrage(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener, Context context) {

        // Stamped before the request is sent; unlike the other state-changing calls here, saving
        // goes through get rather than post.
        PreferenceUtil.write(context, PRE_ANALYTICS_SNAP_SAVED, System.currentTimeMillis());

        super.get(queue, SnapApi.actionName, SnapApi.METHODNAME_SAVE_TO_STRAGE, params, listener);
    }
}
