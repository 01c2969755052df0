package jp.co.dradanor.Snapeee.api.params;

/**
 * LogAnalysisの送信時に必要なパラメータ定数
 * 
 */
public class LogAnalysisParams extends Params {
    /**
     * Fixed ID for this serializable map. APPID is "appid" with no underscore, so it is a
     * different key from the "app_id" used in ItemParams and ConsumerKeyParams.
     */
    private static final long serialVersionUID = 1L;

    /** パラメータ appid アプリID */
    public static final String APPID = "appid";
    /** パラメータ requestuserseq ログインユーザーseq(無ければ0) */
    public static final String REQUESTUSERSEQ = "requestuserseq";
    /** パラメータ appversion アプリバージョン */
    public static final String APPVERSION = "appversion";
    /** パラメータ identifier 機種名 */
    public static final String IDENTIFIER = "identifier";
    /** パラメータ ipaddress 取得できなければ0.0.0.0 */
    public static final String IPADDRESS = "ipaddress";
    /** パラメータ country */
    public static final String COUNTRY = "country";
    /**パラメータ langcd 言語(en=英語, ja=日本語, fr=フランス語など) */
    public static final String LANGCD = "langcd";
}
