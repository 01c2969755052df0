/*
 * Gathers the key names for a news (notice) entry, together with the paging keys cursor and
 * entities used when a list of entries is returned. Because the class extends Params, an instance
 * is also a String-to-String HashMap that can carry these values under the constants, and it
 * inherits the error_code key as well. Several values equal keys in other constant classes, such
 * as new_event, user_is_invalid, comment_snap_url and user_official_kbn. Each class holds its own
 * literal, so editing one of them leaves the others unchanged.
 */
package jp.co.dradanor.Snapeee.api.params;

/**
 * News Entity(お知らせ情報)用パラメータ定数
 */
public class NewsParams extends Params {
    /**
     * Params is a HashMap and therefore Serializable, so this fixed serialVersionUID decides
     * whether previously serialized instances still match the class. Changing the number makes
     * Java serialization reject those earlier forms with an InvalidClassException.
     */
    private static final long serialVersionUID = -6587539796862147492L;
    /** パラメータ cursor カーソル */
    public static final String CURSOR = "cursor";
    /** entities */
    public static final String ENTITIES = "entities";
    /** パラメータ elapsed_sec タイムゾーン時間と投稿時間の差 */
    public static final String ELAPSED_SEC = "elapsed_sec";

    /** お知らせのid */
    public static final String NEWS_ID = "news_id";
    /** メッセージ */
    public static final String TEXT = "text";
    /** リンク */
    public static final String URL = "url";
    /** ユーザーseq */
    public static final String USERSEQ = "userseq";
    /** 返信時に返信相手のuserseqが渡される。 */
    public static final String REPLY_USERSEQ = "reply_userseq";
    /** snapseq */
    public static final String SNAPSEQ = "snapseq";
    /** itemseq */
    public static final String ITEMSEQ = "itemseq";
    /** item_nm */
    public static final String ITEMNM = "item_nm";
    /** follow_cnt */
    public static final String FOLLOW_CNT = "follow_cnt";
    /** snap_url */
    public static final String SNAP_URL = "snap_url";

    /** user_id */
    public static final String USER_ID = "user_id";
    /** カテゴリー */
    public static final String TAGSEQ = "tagseq";
    /** commentseq */
    public static final String COMMENTSEQ = "commentseq";
    /** ポイント(加算された場合) */
    public static final String POINT = "point";
    /** PointID(参照用) */
    public static final String POINT_ID = "point_id";
    /** link_url */
    public static final String LINK_URL = "link_url";
    /** new_event */
    public static final String NEW_EVENT = "new_event";
    /** new_item */
    public static final String NEW_ITEM = "new_item";
    /** new_app */
    public static final String NEW_APP = "new_app";
    /** user_is_invalid */
    public static final String USER_IS_INVALID = "user_is_invalid";
    /** user_is_invalid_force */
    public static final String USER_IS_INVALID_FORCE = "user_is_invalid_force";

    /** topic_id */
    public static final String TOPIC_ID = "topic_id";
    /** ruby */
    public static final String RUBY = "ruby";
    /** description 説明文 */
    public static final String DESCRIPTION = "description";
    /** feeling_id スナップに対するプッシュ判別用 */
    public static final String FEELING_ID = "feeling_id";
    /** ビジネスユーザーフラッグ */
    public static final String IS_BUSINESS_USER = "is_business_user";
    /** ビジネステストユーザーフラッグ */
    public static final String IS_BUSINESS_TEST = "is_business_test";
    /** comment_snap_url 画像通知対応 */
    public static final String COMMENT_SNAP_URL = "comment_snap_url";
    /** comment_snap_thum_url 画像通知対応 */
    public static final String COMMENT_SNAP_THUM_URL = "comment_snap_thum_url";
    /** user_nm 画像通知対応 */
    public static final String USER_NM = "user_nm";
    /** user_image_url */
    public static final String USER_IMAGE_URL = "user_image_url";
    /** event_kbn */
    public static final String EVENT_KBN = "event_kbn";
    /** user_official_kbn ユーザーの公認区分。 */
    public static final String USER_OFFICIAL_KBN = "user_official_kbn";
    /** push_cnt */
    public static final String PUSH_CNT = "push_cnt";
    /** comment_size_kbn 1:元画像、2:指定サイズ画像 */
    public static final String COMMENT_SIZE_KBN = "comment_size_kbn";
    /** comment_cnt */
    public static final String COMMENT_CNT = "comment_cnt";
}
