package jp.co.dradanor.Snapeee.api.params;

/**
 * エラーレポートAPIパラメータ
 * 
 */
public class ReportParams{
    /** OS区分（adr:Android,ios:iOS） */
    public static String OS_KBN      = "os_kbn";
    /** OSバージョン */
    public static String OS_VER      = "os_ver";
    /** 機種メーカー */
    public static String MANUFACTURER      = "manufacturer";
    /** 機種名 */
    public static String MODEL      = "model";
    /** 現時点のエラートレース */
    public static String ERROR_TRACE      = "error_trace";
    /** 全エラートレース */
    public static String ERROR_TRACE_ALL      = "error_trace_all";
    /** エラー起因 */
    public static String ERROR_CASE      = "error_case";
    /** エラー発生日時 */
    public static String ERROR_TIME      = "error_time";
    /** ネットワーク環境 */
    public static String NETWORK      = "network";
    /** マーケットID */
    public static String MARKET_ID      = "market_id";
    /** リリースバージョン */
    public static String RELEASE_VER      = "release_ver";
    /** 国名（JPとかUS） */
    public static String COUNTRY      = "country";
    /** ログイン中ユーザーSEQ */
    public static String USERSEQ     = "userseq";
}
