package jp.co.dradanor.Snapeee.api.params;

/**
 * Ad API用パラメータ定数
 */
public class AdParams extends Params {
    /**
     * Params is a serializable HashMap. A fixed ID stops the JVM from computing one that would
     * change whenever a public constant is added here.
     */
    private static final long serialVersionUID = 1L;
    
    /** パラメータ key 購入したアイテムの種類を判断させるノンコンシュームブルキー */
    public static final String KEY = "key";
    /** パラメータ banner_url 広告バナーの画像URL */
    public static final String BANNER_URL = "banner_url";
    /** パラメータ site_url 広告バナー押下時に飛ぶURL */
    public static final String SITE_URL = "site_url";
    /** パラメータ ad_kbn バナーを表示する位置*/
    public static final String AD_KBN = "ad_kbn";
    /** パラメータ userseq ユーザーSEQ */
    public static final String USERSEQ = "userseq";
}
