package jp.co.dradanor.Snapeee.api;

import com.android.volley.RequestQueue;

/**
* logのAPIアクセスクラス
*/
public class LogApi extends Api {

    /**
     * All three logs are sent with post under this action, passing the caller's params unchanged.
     */
    public static final String actionName = "log"; 

    public static final String METHODNAME_LINK = "link";   
    
    public static final String METHODNAME_ARRANGE = "arrange";   

    /**
     * The value sent is "album_photo_cnt"; only the constant and method names use the "ALBAM"
     * spelling.
     */
    public static final String METHODNAME_ALBAM_PHOTOCNT = "album_photo_cnt";
    
	/* ======================================================================
	 * WebView画面表示ログ
	 * @param RequestQueue queue
	 * @param Params params
	 * @param ServerReturn listener
	 */
    public void link(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        // Records a WebView screen display; what is logged is whatever the caller put into params.
        super.post(queue, LogApi.actionName, LogApi.METHODNAME_LINK, params, listener);
    }

	/* ======================================================================
	 * アイテム認証ログ/アレンジログ
	 * @param RequestQueue queue
	 * @param Params params
	 * @param ServerReturn listener
	 */
    public void arrange(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
        super.post(queue, LogApi.actionName, LogApi.METHODNAME_ARRANGE, params, listener);
    }

	/* ======================================================================
	 * アルバム写真数ログ
	 * @param RequestQueue queue
	 * @param Params params
	 * @param ServerReturn listener
	 */
    public void albamPhotoCnt(RequestQueue queue, jp.co.dradanor.Snapeee.api.params.Params params, ServerReturn listener) {
    	super.post(queue, LogApi.actionName, LogApi.METHODNAME_ALBAM_PHOTOCNT, params, listener);
    }
}
