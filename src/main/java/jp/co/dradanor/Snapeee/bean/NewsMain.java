/*
 * Represents one news entry, parsed from a JSONObject into a flat set of fields: news type,
 * display text, elapsed time, related user, snap, comment, reply, item, hashtag, event, point,
 * ruby, topic and link. newsId and eventKbn start from NEWS_ID_DEFAULT and EVENT_NOMAL, and the
 * public constants name further int codes for them and for feelingId. newInstance runs the private
 * constructor and returns null if it throws JSONException. After parsing, only the follow flag can
 * change, through setFollow; the other fields are read through getters, and getSeq always returns
 * null.
 */
package jp.co.dradanor.Snapeee.bean;

import jp.co.dradanor.Snapeee.bean.prototype.UserManage;
import jp.co.dradanor.Snapeee.utility.Tool;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NewsMainを保持するクラスです。
 */
public class NewsMain extends UserManage {

    /**
     * 通常時のイベント種別
     */
    public static final int EVENT_NOMAL = 0;

    /**
     * Snapeeeイベント時のイベント種別
     */
    public static final int EVENT_SNAPEEE = 1;

    /**
     * Jkawaii時のイベント種別
     */
    public static final int EVENT_JKAWAII = 2;

    /**
     * デフォルトのニュースID。
     */
    public static final int NEWS_ID_DEFAULT = 0;

    /**
     * Snapeeeからの通知です。
     */
    public static final int NEWS_ID_NOTICE_SNAPEEE = 0;

    /**
     * フォローした上でのお知らせです。
     */
    public static final int NEWS_ID_FOLLOWER = 10;

    /**
     * These, like every NEWS_ID_* code, are plain ints to compare with newsId; keep new codes
     * distinct, since NEWS_ID_DEFAULT and NEWS_ID_NOTICE_SNAPEEE already share 0 and a newsId of 0
     * matches both.
     */
    public static final int NEWS_ID_COMMENT = 40;

    public static final int NEWS_ID_PUSH = 50;

    public static final int NEWS_ID_REPLY = 90;


    /**
     * イベント準備期間。
     */
    public static final int NEWS_ID_EVENT_START = 210;

    /**
     * Sits between NEWS_ID_EVENT_START (210) and NEWS_ID_EVENT_PROGRESS (220) in the 2xx event
     * block.
     */
    public static final int NEWS_ID_EVENT_RECEIPT = 215;

    /**
     * イベント実施期間
     */
    public static final int NEWS_ID_EVENT_PROGRESS = 220;

    /**
     * イベント終了後の集計時間に入っている
     */
    public static final int NEWS_ID_EVENT_END = 230;

    /**
     * プロダクト開始
     */
    public static final int NEWS_ID_ITEM_START = 110;

    /**
     * One above NEWS_ID_ITEM_START (110), inside the 1xx item block that runs up to
     * NEWS_ID_ITEM_SALE_END (150).
     */
    public static final int NEWS_ID_ITEM_FREE = 111;

    /**
     * プロダクト広告期間終了
     */
    public static final int NEWS_ID_ITEM_END = 120;

    /**
     * プロダクトセール期間前
     */
    public static final int NEWS_ID_ITEM_SALE_START = 130;

    /**
     * プロダクトセール期間中
     */
    public static final int NEWS_ID_ITEM_SALE_PROGRESS = 140;

    /**
     * プロダクトセール期間終了
     */
    public static final int NEWS_ID_ITEM_SALE_END = 150;


    /**
     * 外部リンク
     */
    public static final int NEWS_ID_EXTERNAL_LINKS = 800;

    /**
     * 審査中の Sevent
     */
    public static final int NEWS_ID_VERIFY_SEVENT = 310;

    /**
     * 審査中の Jkawaii
     */
    public static final int NEWS_ID_VERIFY_JKAWAII = 320;

    /**
     * グレート
     */
    public static final int NEWS_FEEL_ID_GREAT = 10;
    /**
     * かわいい
     */
    public static final int NEWS_FEEL_ID_CUTE = 20;
    /**
     * ゆみー
     */
    public static final int NEWS_FEEL_ID_YUMMY = 30;
    /**
     * すき
     */
    public static final int NEWS_FEEL_ID_LIKE = 40;

    /**
     * ニュース画面のタイプです。
     */
    private int newsId = NEWS_ID_DEFAULT;

    /**
     * 表示文章です。
     */
    private String text = "";

    /**
     * 経過時間です。
     */
    private String elapsedSec = "";

    /**
     * アクセスするURLです。
     */
    private String url = "";

    /**
     * ユーザーのIDです。
     */
    private String userid = "";

    /**
     * ユーザー名です。
     */
    private String userNm = "";

    /**
     * スナップのユニークIDです。
     */
    private String snapSeq = "";

    /**
     * スナップのURLです。
     */
    private String snapUrl = "";

    /**
     * HITサインのIDです。
     */
    private int feelingId = 0;

    /**
     * コメントのユニークIDです。
     */
    private String commentSeq = "";

    /**
     * コメントのスナップのURLです。
     */
    private String commentSnapUrl = "";

    /**
     * コメントスナップのサムネイルURLです。
     */
    private String commentSnapThumUrl = "";

    /**
     * コメントの画像のサイズ区分です。
     */
    private int commentSizeKbn = 0;

    /**
     * 返信元のユーザーIDです。
     */
    private String replyUserSeq = "";

    /**
     * 関連するテーマのIDです。
     */
    private int topicId = 0;


    /**
     * 商品IDです。
     */
    private String itemSeq = "";

    /**
     * 商品名です。
     */
    private String itemNm = "";

    /**
     * ハッシュタグのIDです。
     */
    private String tagSeq = "";

    /**
     * Snapeeeイベントの種類です。
     */
    private int eventKbn = EVENT_NOMAL;

    /**
     * 選択されたポイントの種別のIDです。
     */
    private String pointId = "";

    /**
     * 選択されたポイントの種別のIDです。
     */
    private int point = 0;

    /**
     * 付与ルビ数です。
     */
    private int ruby = 0;

    /**
     * 記述説明文です。
     */
    private String description = "";

    /**
     * リンクURLです。
     */
    private String linkUrl;

    /**
     * 当該ユーザーのフォロー状態を管理します。
     */
    private boolean isFollow;

    /**
     * JSONObjectから変換して本クラスのコンストラクタ呼び出します。JSONException などの例外が発生した場合はnullを返します。
     *
     * @param jsonObj 変換・格納元のJSONObject
     * @return 例外発生時はnull
     */
    public static NewsMain newInstance(JSONObject jsonObj) {
        // Stays null unless the constructor below completes.
        NewsMain inst = null;
        try {
            // A JSONException thrown here is caught and dropped, so the caller only ever sees null
            // for a bad entry.
            inst = new NewsMain(jsonObj);
        } catch (JSONException ex) {
            // ignor
        }
        return inst;
    }

    /**
     * JSONObjectからの変換・格納時の例外を発生させるコンストラクタです。 なるべく呼び出しから例外補足までの間隔は小さいほうが良い。
     *
     * @param jsonObj 変換・格納元のJSONObject
     * @throws JSONException
     */
    private NewsMain(JSONObject jsonObj) throws JSONException {
        // Keys are read one at a time; a JSONException from any read ends construction, so one
        // malformed key discards the whole entry.
        newsId = getInt(jsonObj, "news_id");
        text = getString(jsonObj, "text");
        // The raw elapsed_sec string goes through Tool.formatElapsedsec before it is stored, so
        // getElapsedSec returns the formatted text and not the server's value.
        elapsedSec = Tool.formatElapsedsec(getString(jsonObj, "elapsed_sec"));
        // userseq, the user image URL and the official, business, test and wakaba flags are stored
        // in the UserManage parent through its setters; the user name and user id stay in this
        // class.
        setUserSeq(getString(jsonObj, "userseq"));
        userNm = getString(jsonObj, "user_nm");
        url = getString(jsonObj, "url");
        userid = getString(jsonObj, "user_id");
        setUserImageUrl(getString(jsonObj, "user_image_url"));
        setUserOfficialKbn(getInt(jsonObj, "user_official_kbn"));
        setBusinessUser(getBoolean(jsonObj, "is_business_user"));
        setBusinessTest(getBoolean(jsonObj, "is_business_test"));
        setWakabaUser(getBoolean(jsonObj, "is_wakaba_user"));
        snapSeq = getString(jsonObj, "snapseq");
        snapUrl = getString(jsonObj, "snap_url");
        feelingId = getInt(jsonObj, "feeling_id");
        commentSeq = getString(jsonObj, "commentseq");
        commentSnapUrl = getString(jsonObj, "comment_snap_url");
        commentSizeKbn = getInt(jsonObj, "comment_size_kbn");
        replyUserSeq = getString(jsonObj, "reply_userseq");
        itemSeq = getString(jsonObj, "itemseq");
        itemNm = getString(jsonObj, "item_nm");
        tagSeq = getString(jsonObj, "tagseq");
        eventKbn = getInt(jsonObj, "event_kbn");
        pointId = getString(jsonObj, "point_id");
        point = getInt(jsonObj, "point");
        ruby = getInt(jsonObj, "ruby");
        description = getString(jsonObj, "description");
        topicId = getInt(jsonObj, "topic_id");
        commentSnapThumUrl = getString(jsonObj, "comment_snap_thum_url");
        linkUrl = getString(jsonObj, "link_url");
        // is_follow seeds the follow flag, which setFollow can later overwrite.
        isFollow = getBoolean(jsonObj, "is_follow");
    }

    /**
     * ニュースID
     *
     * @return ニュースID
     */
    public int getNewsId() {
        return newsId;
    }

    /**
     * 表示文章
     *
     * @return 表示文章
     */
    public String getText() {
        return text;
    }

    /**
     * 経過時間
     *
     * @return 経過時間
     */
    public String getElapsedSec() {
        return elapsedSec;
    }

    /**
     * ユーザー名
     *
     * @return ユーザー名
     */
    public String getUserNm() {
        return userNm;
    }

    /**
     * スナップのユニークID
     *
     * @return スナップのユニークID
     */
    public String getSnapSeq() {
        return snapSeq;
    }

    /**
     * スナップのURL
     *
     * @return スナップのURL
     */
    public String getSnapUrl() {
        return snapUrl;
    }

    /**
     * HITサインのID
     *
     * @return HITサインのID
     */
    public int getFeelingId() {
        return feelingId;
    }

    /**
     * コメントのスナップURL
     *
     * @return コメントのスナップURL
     */
    public String getCommentSnapUrl() {
        return commentSnapUrl;
    }

    /**
     * コメント画像のサイズ区分
     *
     * @return コメント画像のサイズ区分
     */
    public int getCommentSizeKbn() {
        return commentSizeKbn;
    }

    /**
     * 返信元ユーザーのID
     *
     * @return 返信元ユーザーのID
     */
    public String getReplyUserSeq() {
        return replyUserSeq;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public String getSeq() {
        // News entries keep no sequence, so this is always null and setSeq drops its argument.
        return null;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public void setSeq(String seq) {
    }

    /**
     * URL
     *
     * @return URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * ユーザーID
     *
     * @return ユーザーID
     */
    public String getUserid() {
        return userid;
    }

    /**
     * コメントID
     *
     * @return コメントID
     */
    public String getCommentSeq() {
        return commentSeq;
    }

    /**
     * 商品ID
     *
     * @return 商品ID
     */
    public String getItemSeq() {
        return itemSeq;
    }

    /**
     * ハッシュタグID
     *
     * @return ハッシュタグID
     */
    public String getTagSeq() {
        return tagSeq;
    }

    /**
     * Snapeeeイベントの種類
     *
     * @return Snapeeeイベントの種類
     */
    public int getEventKbn() {
        return eventKbn;
    }

    /**
     * 選択されたポイントの種別のID
     *
     * @return 選択されたポイントの種別のID
     */
    public String getPointId() {
        return pointId;
    }

    /**
     * 選択されたポイント種別のIDを返却します。
     *
     * @return 選択されたポイント種別のID
     */
    public int getPoint() {
        return point;
    }


    /**
     * 返却ルビ数です。
     *
     * @return ルビ数
     */
    public int getRuby() {
        return ruby;
    }

    /**
     * 商品名です。
     *
     * @return 商品名
     */
    public String getItemNm() {
        return itemNm;
    }

    /**
     * 説明文です。
     *
     * @return 説明文
     */
    public String getDescription() {
        return description;
    }

    /**
     * トピックIDです。
     *
     * @return トピックID
     */
    public int getTopicId() {
        return topicId;
    }

    /**
     * コメントスナップのサムネイルURLです。
     *
     * @return コメントスナップのサムネイルURL
     */
    public String getCommentSnapThumUrl() {
        return commentSnapThumUrl;
    }

    /**
     * リンクURLです。
     * @return リンクURL
     */
    public String getLinkUrl() { return linkUrl; }

    /**
     * Changes only the local follow flag; no other field is touched and nothing else is called.
     */
    public void setFollow(boolean isFollow) {
        this.isFollow = isFollow;
    }

    /**
     * Returns the parsed is_follow value until setFollow replaces it.
     */
    public boolean isFollow() {
        return isFollow;
    }
}
