package jp.co.dradanor.Snapeee.api.params;

/**
 * EVENT API用パラメータ定数
 * 
 *
 */
public class EventParams{
    /**
     * Holds key names only and is not itself a map, unlike the Params subclasses. TAGSEQ, TITLE
     * and LINK_URL have the same strings as in GCMParams, and BGIMAGE_URL and BNR_URL match
     * InitializeParams, so one entry can be read with either constant.
     */
    private static final long serialVersionUID = 1L;
    /** パラメータ bgimage_url 背面の画像 */
    public static final String BGIMAGE_URL = "bgimage_url";
    /** パラメータ bnr_url バナー用の画像 */
    public static final String BNR_URL = "bnr_url";
    /** パラメータ bgweb_url */
    public static final String BGWEB_URL = "bgweb_url";
    /** パラメータ tmln_web_url */
    public static final String TMLN_WEB_URL = "tmln_web_url";
    /** パラメータ event_kbn */
    public static final String EVENT_KBN = "event_kbn";
    /** パラメータ title */
    public static final String TITLE = "title";
    /** パラメータ link_nm */
    public static final String LINK_NM = "link_nm";
    /** パラメータ link_url */
    public static final String LINK_URL = "link_url";
    /** パラメータ post_text */
    public static final String POST_TEXT = "post_text";
    /** パラメータ post_url */
    public static final String POST_URL = "post_url";
    /** パラメータ tw_text */
    public static final String TW_TEXT = "tw_text";
    /** パラメータ fb_text */
    public static final String FB_TEXT = "fb_text";
    /** パラメータ stars */
    public static final String STARS = "stars";
    /** パラメータ tagseq */
    public static final String TAGSEQ = "tagseq";
    /** パラメータ name */
    public static final String NAME = "name";
    /** パラメータ user_url */
    public static final String USER_URL = "user_url";
    /** パラメータ pickups */
    public static final String PICKUPS = "pickups";
    /** パラメータ official_kbn */
    public static final String OFFICIAL_KBN = "official_kbn";
}
