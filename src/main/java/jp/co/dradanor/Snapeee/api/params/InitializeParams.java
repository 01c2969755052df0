package jp.co.dradanor.Snapeee.api.params;

/**
 * 初期化オブジェクトAPIの結果時に受け取るInitialize用 パラメータ定数
 * 
 */
public class InitializeParams extends Params {
    /**
     * Fixed ID for this serializable map. NEW_EVENT, NEW_ITEM, NEW_APP, USER_IS_INVALID and
     * USER_IS_INVALID_FORCE have the same strings as in NewsParams, so these flags are read with
     * the same key in both responses. APP_ID and NAME are marked for store use only.
     */
    private static final long serialVersionUID = 1L;
    
    /** パラメータ user ユーザー情報 */
    public static final String USER = "user";
    /** パラメータ points ポイント情報 */
    public static final String POINTS = "points";
    /** パラメータ registration_id GCM再発行用のID*/
    public static final String  REGISTRATION_ID = "registration_id";
    /** パラメータ userseq  ユーザーSEQ */
    public static final String USERSEQ = "userseq";
    /** パラメータ snsuserseq */
    public static final String SNSUSERSEQ = "snsuserseq";
    /** パラメータ tagseq  タグSEQ */
    public static final String TAGSEQ = "tagseq";
    /** パラメータ is_request_review Rate this App のpopupを出すか否か */
    public static final String IS_REQUEST_REVIEW = "is_request_review";

    /** パラメータ items おすすめアイテムリスト */
    public static final String ITEMS = "items";
    /** パラメータ langcd 言語情報 */
    public static final String LANGCD = "langcd";
    /** パラメータ j_kawaiis */
    public static final String J_KAWAIIS = "j_kawaiis";
    /** パラメータ follow_cnt user情報 */
    public static final String FOLLOW_CNT = "follow_cnt";
    /** パラメータ new_event */
    public static final String NEW_EVENT = "new_event";
    /** パラメータ new_item */
    public static final String NEW_ITEM = "new_item";    
    /** パラメータ new_app */
    public static final String NEW_APP = "new_app";
    /** パラメータ pop_hashtags */
    public static final String POP_HASHTAGS = "pop_hashtags";
    /** パラメータ post_events */
    public static final String POST_EVENTS = "post_events";
    /** パラメータ s_events */
    public static final String S_EVENTS = "s_events";
    /** パラメータ bgimage_url */
    public static final String BGIMAGE_URL = "bgimage_url";
    /** パラメータ bnr_url */
    public static final String BNR_URL = "bnr_url";
    /** パラメータ app_id(ストア用) */
    public static final String APP_ID = "app_id";
    /** パラメータ name (ストア用) */
    public static final String NAME = "name";
    /** パラメータ user_is_invalid 画面遷移が発生する理由を持ち、0が来た場合は何も処理しない */
    public static final String USER_IS_INVALID = "user_is_invalid";
    /** パラメータ user_is_invalid_force ターゲット情報がクライアント側と違う時は、強制的にloginUserを初期化しなおす */
    public static final String USER_IS_INVALID_FORCE = "user_is_invalid_force";
}
