package jp.co.dradanor.Snapeee.api.params;

/**
 * Item Entity(商品情報)用パラメータ定数
 * 
 */
public class ItemParams{
    /**
     * ProductParams.ITEM_GROUP_NM is assigned from ITEM_GROUP_NM here, so changing this string
     * also changes the product key. ITEM_GROUP_ID is the same "item_group_id" string in both
     * classes but is written out separately, so it must be changed in both places.
     */
    private static final long serialVersionUID = 1L;
    
    /**パラメータ itemseq　mst_item.itemseq */
    public static final String ITEMSEQ = "itemseq";
    /** パラメータ item_id mst_item.item_id*/
    public static final String ITEM_ID = "item_id";
    /** パラメータ item_kbn */
    public static final String ITEM_KBN = "item_kbn";
    /** パラメータ type_kbn mst_item.type_kbn*/
    public static final String TYPE_KBN = "type_kbn";
    /** パラメータ name mst_item.name */
    public static final String NAME = "name";
    /** パラメータ market_id mst_item.market_id */
    public static final String MARKET_ID = "market_id";
    /** パラメータ price mst_item.price */
    public static final String PRICE = "price";
    /** パラメータ price_display mst_item.price_display */
    public static final String PRICE_DISPLAY = "price_display";
    /** パラメータ userseq mst_item.userseq */
    public static final String USERSEQ = "userseq";
    /** パラメータ sdate mst_item.sdate */
    public static final String SDATE = "sdate";
    /** パラメータ edate mst_item.edate */
    public static final String EDATE = "edate";
    /** パラメータ point mst_item.point */
    public static final String POINT = "point";
    /** パラメータ is_new 新しいアイテムかどうか。 */
    public static final String IS_NEW = "is_new";
    /** パラメータ is_sale セール中かどうか */
    public static final String IS_SALE = "is_sale";
    /** パラメータ is_recommend おすすめアイテムかどうか */
    public static final String IS_RECOMMEND = "is_recommend";
    /** パラメータ description 商品説明文 */
    public static final String DESCRIPTION = "description";
    /** パラメータ is_banner バナーアイテムかどうか */
    public static final String IS_BANNER = "is_banner";
    /** パラメータ is_delete */
    public static final String IS_DELETE = "is_delete";
    /** パラメータ is_distribute 該当のアイテムをダウンロード発信できるかどうか(?) */
    public static final String IS_DISTRIBUTE = "is_distribute";
    /** パラメータ is_downloaded アプリランチャーを表示するかどうか(?) */
    public static final String IS_DOWNLOADED = "is_downloaded";
    /**パラメータ icon_url */
    public static final String ICONURL = "icon_url";
    /**
     * Same "icon_url" string as ICONURL, so the two names address a single map entry.
     */
    public static final String ICON_URL = "icon_url";
    /**パラメータ app_id */
    public static final String APP_ID = "app_id";
    /**パラメータ bgimage_url */
    public static final String BGIMAGE_URL = "bgimage_url";
    /**パラメータ user_point */
    public static final String USER_POINT = "user_point";
    /**
     * Same "bgimage_url" string as BGIMAGE_URL, so both names address a single map entry.
     */
    public static final String BGIMGAGE_URL = "bgimage_url";
    /**パラメータ  is_must_follow*/
    public static final String IS_MUST_FOLLOW = "is_must_follow";
    /**パラメータ event イベントタグ情報*/
    public static final String EVENT = "event";
    /**パラメータ  receipt 領収情報*/
    public static final String RECEIPT = "receipt";
    /**パラメータ  item_group_id カラー用グループID*/
    public static final String ITEM_GROUP_ID = "item_group_id";
    /**パラメータ  item_group_nm カラー用グループ名*/
    public static final String ITEM_GROUP_NM = "item_group_nm";
    /** パラメータ  belong_group_id 所属グループID*/
    public static final String BELONG_GROUP_ID = "belong_group_id";
    /** パラメータ  brand_nm　ブランド名*/
    public static final String BRAND_NM = "brand_nm";
    /** パラメータ  brand_icon_url ブランドアイコンURL*/
    public static final String BRAND_ICON_URL = "brand_icon_url";
    /** パラメータ  campaign ID*/
    public static final String CAMPAIGN_ID = "campaign_id";
    /** パラメータ  comment*/
    public static final String COMMENT = "comment";
    /** パラメータ  download_url*/
    public static final String DOWNLOAD_URL = "download_url";
    /**
     * The header and footer keys come in pairs, a height and a URL for each, next to WEB_URL.
     */
    public static final String WEB_FOOTER_HEIGHT = "web_footer_height";
    public static final String WEB_HEADER_HEIGHT = "web_header_height";
    public static final String WEB_FOOTER_URL = "web_footer_url";
    public static final String WEB_HEADER_URL = "web_header_url";
    public static final String WEB_URL = "web_url";
    /**
     * Together with BRAND_NM, BRAND_ICON_URL and BRAND_USER_NM, this forms the set of brand-side
     * keys.
     */
    public static final String BRAND_USERSEQ = "brand_userseq";
    /** パラメータ   file_nm*/
    public static final String FILE_NM = "file_nm";
    /**
     * Same "target_userseq" key as in FollowParams, ActiveSummaryParams, GCMParams and
     * ProfileParams.
     */
    public static final String TARGET_USERSEQ = "target_userseq";
    public static final String ITEM_WEB_URL = "item_web_url";
    public static final String BRAND_USER_NM = "brand_user_nm";
    /** パラメータ 投稿者名*/
    public static final String TARGET_USER_NM = "target_user_nm";

}
