package jp.co.dradanor.Snapeee.api.params;

/**
 * consumer_key_cl
 * 
 */
public class ConsumerKeyParams {
    /** パラメータ key */
    public static final String KEY = "key";
    /** パラメータ secret_key */
    public static final String SECRET_KEY = "secret_key";
    /** パラメータ app_id */
    public static final String APP_ID = "app_id";
}
