/*
 * Holds the logged-in user's session in static fields that any code can read, and keeps a copy of
 * it as a single database row through UserManager. loginByJson checks the server result and adds
 * per-SNS shared flags and names, taken from sns_settings, to the response JSON. It then copies
 * that JSON into the fields through setData and replaces the stored row. loginByDatabase reads
 * that row back and calls the same setData, so both login paths fill the fields the same way.
 * setData also starts a download of the user icon and stores the push setting in preferences.
 * logout clears the fields, the preferences and the stored row.
 */
package jp.co.dradanor.Snapeee.context;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import jp.co.dradanor.Snapeee.bean.Result;
import jp.co.dradanor.Snapeee.bean.SnsSettings;
import jp.co.dradanor.Snapeee.db.DBException;
import jp.co.dradanor.Snapeee.db.UserManager;
import jp.co.dradanor.Snapeee.utility.AppAsyncTask;
import jp.co.dradanor.Snapeee.utility.AppLog;
import jp.co.dradanor.Snapeee.utility.JsonUtil;
import jp.co.dradanor.Snapeee.utility.LocalImageManager;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief ログインユーザーの情報クラス
 */
public class HostUser {
	/**
	 * Tag used for the AppLog calls in this class.
	 */
	public static final String TAG = "HostUser";
	
	/**
	 * USERSEQ and USER_NM together decide isLogin, and an empty string here means logged out.
	 */
	public static String USERSEQ                   = "";  // ユーザーシーケンス
	public static String USER_IMAGE_URL            = "";  // ユーザーイメージURL
	public static String USER_ID                   = "";  // ユーザーID
	public static String USER_NM                   = "";  // ユーザー名
	public static String MEMO                      = "";
	public static String THEME_KBN                 = "";
	public static String EMAIL                     = "";
	public static int    SNS_ID                    = 0;
	public static String SNS_URL                   = "";
	/**
	 * Keyed by the numeric SNS id parsed from each entry's getSnsId. It is null when the JSON has
	 * no sns_settings key, and again after logout.
	 */
	public static HashMap<Integer, SnsSettings> SNS_SETTINGS = null;
	public static String TOKEN                     = "";
	public static int    USER_OFFICIAL_KBN         = 0;
	public static boolean IS_WAKABA_USER           = false;
	public static boolean IS_BUSINESSUSER           = false;
	public static boolean IS_BUSINESSTEST           = false;
	public static boolean IS_EMPTY_PASSWORD        = false;
	public static String USER_FULL_URL             = "";
	public static String USER_HOME_URL             = "";
	public static boolean IS_PUSH_SNAPEEE          = false;
	public static boolean IS_PUSH_FOLLOWER         = false;
	public static boolean IS_PUSH_COMMENT          = false;
	public static boolean IS_PUSH_RECOMEND         = false;
	public static boolean IS_NEWS_FOLLOWER         = false;
	public static boolean IS_NEWS_COMMENT          = false;
	public static boolean IS_NEWS_RECOMEND         = false;
	public static boolean IS_NEWS_POINT            = false;
	public static boolean IS_EMAIL_NOTICE          = false;
	public static String WEB_URL1                  = "";
	public static String WEB_URL2                  = "";
	public static boolean IS_SNS_CREATED           = false;
	/**
	 * After setData, SNS_SHARED and SNS_USER_NAME each hold exactly eight ids: 10, 20, 30, 50, 80,
	 * 90, 100 and 110. Both are null before the first login and after logout.
	 */
	public static HashMap<Integer, Boolean> SNS_SHARED = null;
	public static HashMap<Integer, String> SNS_USER_NAME = null;
	public static String AUTHKEY = "";
	public static String AUTHTOKEN = "";
	
	/**
	 * 現在ログイン状態あるかをチェック
	 * @return {@code true}：ログイン確認 {@code false}：ログインしていない状態
	 */
	public static boolean isLogin() {
		// Both values must be non-null and non-empty. For example, USERSEQ "123" with USER_NM ""
		// counts as logged out.
		return !(isEmpty(USERSEQ) || isEmpty(USER_NM));
	}

    /**
     * データベースからログイン情報を取得してセットする
     * @return {@code true}：エラーが発生した場合 {@code false}：正常終了
     */
    public static boolean loginByDatabase(Context context) {
        // Here true means an error occurred, which is the opposite of loginByJson and logout,
        // where true means success.
        boolean isError = false;

        UserManager db = UserManager.getInstance();
        JSONObject loginInfo = null;
        try {
            db.open(context);
            loginInfo = db.getData();
            // When no row is stored, the fields are left untouched and false (no error) is
            // returned, so callers need isLogin to learn whether a session was restored.
            if (loginInfo != null) {
                AppLog.i("loginInfo", loginInfo.optString("userseq"));
                // setData can throw JSONException partway through, which leaves some fields taken
                // from the row and others keeping their earlier values.
                setData(context, loginInfo);
            }
        } catch (DBException e) {
            // DB発生エラー時
            isError = true;
        } catch (JSONException e) {
            AppLog.e("\u30ed\u30b0\u30a4\u30f3\u30a8\u30e9\u30fc", loginInfo.optString("userseq"));
            isError = true;
        } finally {
            // Runs even when open itself threw, so close must cope with a connection that never
            // opened.
            db.close();
        }
        return isError;

    }
	/**
	 * JSONObjectからログイン情報を取得してセットする
	 * @param json ログイン結果のJSON
	 * @return {@code true}：保存成功 {@code false}：ログイン失敗またはエラー
	 */
	public static boolean loginByJson(Context context, JSONObject json) {
		boolean isError = false;
		
	    Result result = Result.newInstance(json);
	    // A failed result returns before any field, preference or database row is touched.
	    if (!result.value) {
	    	// ログイン失敗時
	    	return false;
	    }
	    
	    // -- SNS友達からのシェアと他SNS名前取得(DBにも保存)
	    try {
	    	// setSnsList uses getString, so a response without sns_settings throws JSONException.
	    	// That exception is caught below, and login continues without the derived keys.
	    	HashMap<Integer, SnsSettings> snsmap = setSnsList(json);
	    	if (snsmap != null && snsmap.size() != 0) {
		    	Set<Integer> set = snsmap.keySet();
		    	Iterator<Integer> it = set.iterator();
		    	while (it.hasNext()) {
		    		int sns_id = it.next().intValue();
		    		// get cannot return null here, because sns_id comes from the map's own key
		    		// set.
		    		String sns_name = snsmap.get(sns_id).getSnsNm();
		    		// Each id found in sns_settings writes a shared flag of true and the user name
		    		// into the response JSON itself, so both setData and the stored row see them.
		    		// Ids that are not listed get no keys and later default to false and "". For
		    		// example, one entry with id "30" and name "abc" sets the id-30 shared key to
		    		// true and its name key to "abc".
		    		switch (sns_id) {
		    		case 10:
		    			json.put("is_twittwr_shared", true);
		    			json.put("twitter_user_name", sns_name);
		    			break;
		    		case 20:
		    			json.put("is_mixi_shared", true);
		    			json.put("mixi_user_name", sns_name);
		    			break;
		    		case 30:
		    			json.put("is_facebook_shared", true);
		    			json.put("facebook_user_name", sns_name);
		    			break;
		    		case 50:
		    			json.put("is_gree_shared", true);
		    			json.put("gree_user_name", sns_name);
		    			break;
		    		case 80:
		    			json.put("is_ameba_shared", true);
		    			json.put("ameba_user_name", sns_name);
		    			break;
		    		case 90:
		    			json.put("is_renren_shared", true);
		    			json.put("renren_user_name", sns_name);
		    			break;
		    		case 100:
                        json.put("is_sina_shared", true);
		    			json.put("sina_user_name", sns_name);
		    			break;
                    case 110:
                        json.put("is_qzone_shared", true);
                        json.put("sina_user_name", sns_name);
                        break;
		    		}
		    	}
	    	}
		} catch (JSONException e) {
			// A failure while adding the SNS keys is only printed, and the login still goes on to
			// save the data.
			e.printStackTrace();
		}
	    // --
	    
	    // SQLiteデータ保存
	    UserManager db = UserManager.getInstance();
	    try {
	    	// setData runs before the database opens. If a required key is missing, the
	    	// JSONException skips the database write, the fields may be partly set, and the method
	    	// returns false.
	    	setData(context, json);
			db.open(context);
			// delete(null) removes every row before the insert, so only the latest login is
			// stored, and that is the row loginByDatabase reads.
			db.delete(null);
			db.insert(json);				
            
		} catch (DBException e) {
			e.printStackTrace();
			AppLog.e(TAG, e.getMessage());
			isError = true;
		} catch (JSONException e) {
			e.printStackTrace();
			isError = true;
		} finally {
			db.close();
		}
		if(isError) return false;
		
		return true;
	}
	
	/**
	 * ログアウト処理（データベース削除）
	 * @param context コンテキスト
	 * @return {@code true}：削除成功 {@code false}：エラー
	 */
	public static boolean logout(Context context) {
		boolean isError = false;
		
		// The in-memory session and the preferences are wiped before the database call. A later
		// database failure returns false, but the user already counts as logged out in memory.
		clearSession();	
		PreferenceUtil.allDelete(context);
			
		// SQLite削除
    	UserManager db = UserManager.getInstance();
    	try {
    		db.open(context);
    		db.delete(null);
		} catch (DBException e) {
			AppLog.e(TAG, e.getMessage());
			isError = true;
		} finally {
			db.close();
		}
    	if(isError) return false;
    	return true;
	}
	
	/**
	 * ログインクラスに持つ全てのフィールドをクリア
	 */
	private static void clearSession() {
		USERSEQ                   = "";
		USER_IMAGE_URL            = "";
		USER_ID                   = "";
		USER_NM                   = "";
		MEMO                      = "";
		THEME_KBN                 = "";
		EMAIL                     = "";
		SNS_ID                    = 0;
		SNS_URL                   = "";
		// The null check is needed because these maps stay null until setData first runs. Each map
		// is cleared and then dropped.
		if (SNS_SETTINGS != null) {
			SNS_SETTINGS.clear();
			SNS_SETTINGS = null;
		}
		TOKEN                     = "";
		USER_OFFICIAL_KBN         = 0;
		IS_WAKABA_USER            = false;
		IS_BUSINESSUSER           = false;
		IS_BUSINESSTEST           = false;
		IS_EMPTY_PASSWORD         = false;
		USER_FULL_URL             = "";
		USER_HOME_URL             = "";
		IS_PUSH_SNAPEEE           = false;
		IS_PUSH_FOLLOWER          = false;
		IS_PUSH_COMMENT           = false;
		IS_PUSH_RECOMEND          = false;
		IS_NEWS_FOLLOWER          = false;
		IS_NEWS_COMMENT           = false;
		IS_NEWS_RECOMEND          = false;
		IS_NEWS_POINT             = false;
		IS_EMAIL_NOTICE           = false;
		WEB_URL1                  = "";
		WEB_URL2                  = "";
		if (SNS_SHARED != null) {
			SNS_SHARED.clear();
			SNS_SHARED = null;
		}
		if (SNS_USER_NAME != null) {
			SNS_USER_NAME.clear();
			SNS_USER_NAME = null;
		}
		AUTHKEY = "";
		IS_SNS_CREATED = false;
        AUTHTOKEN = "";
	}
	
	/**
	 * ログイン情報をフィールドにセット
	 * @param json ログイン情報
	 * @throws JSONException
	 */
	private static void setData(Context context, final JSONObject json) throws JSONException {
		// getString throws JSONException when a key is absent, so userseq, user_id, user_nm, memo
		// and user_image_url are required. Every later field falls back to a default through
		// has().
		USERSEQ = json.getString("userseq");
		USER_ID = json.getString("user_id");
		USER_NM = json.getString("user_nm");
		MEMO = json.getString("memo");
		USER_IMAGE_URL = json.getString("user_image_url");
		if (USER_IMAGE_URL != null && USER_IMAGE_URL.length() != 0) {
			// The download is started before the remaining fields are set. It only needs the URL
			// string passed in.
			iconDownload(context, USER_IMAGE_URL);
		}
		THEME_KBN = (json.has("theme_kbn")) ? json.getString("theme_kbn") : "";
		USER_OFFICIAL_KBN = (json.has("user_official_kbn")) ? json.getInt("user_official_kbn") : 0;
		IS_WAKABA_USER = (json.has("is_wakaba_user")) ? json.getBoolean("is_wakaba_user") : false;
		IS_BUSINESSUSER = (json.has("is_business_user")) ? json.getBoolean("is_business_user") : false;
		IS_BUSINESSTEST = (json.has("is_business_test")) ? json.getBoolean("is_business_test") : false;
		IS_EMPTY_PASSWORD = (json.has("is_empty_password")) ? json.getBoolean("is_empty_password") : false;
		EMAIL = (json.has("email")) ? json.getString("email"): "";
		SNS_ID = (json.has("sns_id")) ? json.getInt("sns_id") : 0;
		SNS_URL = (json.has("sns_url")) ? json.getString("sns_url") : "";
		// sns_settings is read as a string holding a JSON array and parsed here separately from
		// loginByJson's parse. A missing key gives null.
		SNS_SETTINGS = (json.has("sns_settings")) ? setSnsSettings(json.getString("sns_settings")) : null;
		// The nested ternary yields "" when the key is missing or its value is empty, and the
		// token text otherwise.
		TOKEN = (json.has("token")) ? (json.getString("token").equals("")) ? "" : json.getString("token") : "";
		USER_FULL_URL = (json.has("user_full_url")) ? json.getString("user_full_url") : "";
		USER_HOME_URL = (json.has("user_home_url")) ? json.getString("user_home_url") : "";
		IS_PUSH_SNAPEEE = (json.has("is_push_snapeee")) ? json.getBoolean("is_push_snapeee") : false;
		IS_PUSH_FOLLOWER = (json.has("is_push_follower")) ? json.getBoolean("is_push_follower") : false;
		IS_PUSH_COMMENT = (json.has("is_push_comment")) ? json.getBoolean("is_push_comment") : false;
		IS_PUSH_RECOMEND = (json.has("is_push_recommend")) ? json.getBoolean("is_push_recommend") : false;
		IS_NEWS_FOLLOWER = (json.has("is_news_follower")) ? json.getBoolean("is_news_follower") : false;
		IS_NEWS_COMMENT = (json.has("is_news_comment")) ? json.getBoolean("is_news_comment") : false;
		IS_NEWS_RECOMEND = (json.has("is_news_recommend")) ? json.getBoolean("is_news_recommend") : false;
		IS_NEWS_POINT = (json.has("is_news_point")) ? json.getBoolean("is_news_point") : false;
		IS_EMAIL_NOTICE = (json.has("is_email_notice")) ? json.getBoolean("is_email_notice") : false;
		WEB_URL1 = (json.has("web_url1")) ? json.getString("web_url1") : "";
		WEB_URL2 = (json.has("web_url2")) ? json.getString("web_url2") : "";
        AUTHTOKEN = (json.has("authtoken")) ? json.getString("authtoken") : "";
        IS_SNS_CREATED = (json.has("is_sns_created")) ? json.getBoolean("is_sns_created") : false;

		// sns連携情報作成
		SNS_SHARED = new HashMap<Integer, Boolean>();
		// These flags are either the ones loginByJson injected or the ones saved in the stored
		// row, so both login paths give the same result.
		SNS_SHARED.put(10,  (json.has("is_twittwr_shared"))  ? json.getBoolean("is_twittwr_shared")  : false);
		SNS_SHARED.put(30,  (json.has("is_facebook_shared")) ? json.getBoolean("is_facebook_shared") : false);
		SNS_SHARED.put(50,  (json.has("is_gree_shared"))     ? json.getBoolean("is_gree_shared")     : false);
		SNS_SHARED.put(20,  (json.has("is_mixi_shared"))     ? json.getBoolean("is_mixi_shared")     : false);
		SNS_SHARED.put(80,  (json.has("is_ameba_shared"))    ? json.getBoolean("is_ameba_shared")    : false);
		SNS_SHARED.put(90,  (json.has("is_renren_shared"))   ? json.getBoolean("is_renren_shared")   : false);
		SNS_SHARED.put(100, (json.has("is_sina_shared"))     ? json.getBoolean("is_sina_shared")     : false);
		SNS_SHARED.put(110, (json.has("is_qzone_shared"))    ? json.getBoolean("is_qzone_shared")    : false);

		// sns選択者名前
		SNS_USER_NAME = new HashMap<Integer, String>();
		SNS_USER_NAME.put(10,  (json.has("twitter_user_name"))  ? json.getString("twitter_user_name")  : "");
		SNS_USER_NAME.put(30,  (json.has("facebook_user_name")) ? json.getString("facebook_user_name") : "");
		SNS_USER_NAME.put(50,  (json.has("gree_user_name"))     ? json.getString("gree_user_name")     : "");
		SNS_USER_NAME.put(20,  (json.has("mixi_user_name"))     ? json.getString("mixi_user_name")     : "");
		SNS_USER_NAME.put(80,  (json.has("ameba_user_name"))    ? json.getString("ameba_user_name")    : "");
		SNS_USER_NAME.put(90,  (json.has("renren_user_name"))   ? json.getString("renren_user_name")   : "");
		SNS_USER_NAME.put(100, (json.has("sina_user_name"))     ? json.getString("sina_user_name")     : "");
		String qzone_user_name = (json.has("sina_user_name"))     ? json.getString("sina_user_name")     : "";
		SNS_USER_NAME.put(110, qzone_user_name);
		
		// Push通知設定を保存
		PreferenceUtil.write(context, "pre_notificationSnapeee", IS_PUSH_SNAPEEE);
	}
	
	/**
	 * Snapeeeアカウントかどうか判定
	 * @return {@code true}：Snapeeeアカウントの場合 {@code false}：Snapeeeアカウントではない場合
	 */
	public static boolean isSnapeeeAccount() {
		// SNS_ID is 0 when the login JSON had no sns_id, and that case counts as a Snapeee
		// account.
		return SNS_ID == 0;
	}
	
	/**
	 * 値が入っているかのチェック
	 * @param str 比較文字列
	 * @return {@code true}：入っていない {@code false}：入っている
	 */
	private static boolean isEmpty(String str) {
		return (str == null || str.length() == 0);
	}
	
	/**
	 * Parses the sns_settings array string from the full response into SnsSettings objects, then
	 * keys them by id. It throws JSONException when the key is missing.
	 */
	private static HashMap<Integer, SnsSettings> setSnsList(JSONObject json) throws JSONException {
		return getSnsSettingsHashmap(JsonUtil.jsonStr2list(json.getString("sns_settings"), new JsonUtil.ConvertJson<SnsSettings>() {
			@Override
			public SnsSettings json2Bean(JSONObject jsonObj) {
				return SnsSettings.newInstance(jsonObj);
			}
		}));
	}
	
	/**
	 * Same conversion as setSnsList, but it takes the array string directly, as setData passes it.
	 */
	private static HashMap<Integer, SnsSettings> setSnsSettings(String snsInfo) {
		return getSnsSettingsHashmap(JsonUtil.jsonStr2list(snsInfo, new JsonUtil.ConvertJson<SnsSettings>() {
			@Override
			public SnsSettings json2Bean(JSONObject jsonObj) {
				return SnsSettings.newInstance(jsonObj);
			}
		}));
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for a non-numeric id, and when ids repeat, the
	 * last entry wins.
	 */
	private static HashMap<Integer, SnsSettings> getSnsSettingsHashmap(ArrayList<SnsSettings> list) {
		HashMap<Integer, SnsSettings> sns = new HashMap<Integer, SnsSettings>();
		for (int i=0; i<list.size(); i++) {
			SnsSettings set = list.get(i);
			sns.put(Integer.parseInt(set.getSnsId()), set);
		}
		return sns;
	}
	
	/**
	 * ユーザーアイコンをダウンロード
	 * @param strUrl ユーザーアイコンURL
	 */
	private static void iconDownload(final Context context, final String strUrl) {
		new AppAsyncTask<Integer, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Integer... params) {
				try {
	                final URL url = new URL(strUrl);
	                final HttpURLConnection conn = (HttpURLConnection) url.openConnection();
	                conn.setDoInput(true);
	                conn.connect();
	                final InputStream stream = conn.getInputStream();
	                
	                final BitmapFactory.Options bfOptions = new BitmapFactory.Options();
	                bfOptions.inDither = false;
	                bfOptions.inPurgeable = true;
	                bfOptions.inInputShareable = true;
	                // Gives the decoder a 16 KB scratch buffer (16 * 1024 bytes).
	                bfOptions.inTempStorage = new byte[16 * 1024];
	 
	                // decodeStream returns null for data it cannot decode. createScaledBitmap then
	                // throws, the catch below handles it, and no icon is saved.
	                final Bitmap originalImage = BitmapFactory.decodeStream(stream, null, bfOptions);                
	                stream.close();
	                // Scales to a fixed 100x100 size with filtering, whatever the source aspect
	                // ratio.
	                final Bitmap bmp = Bitmap.createScaledBitmap(originalImage, 100, 100, true);
	                // createScaledBitmap can return the same object when the size already matches.
	                // Recycling it in that case would invalidate bmp.
	                if (bmp != originalImage) {
	                    originalImage.recycle();
	                }
	                
	                // Saved under the fixed name "user_icon", so each login replaces the previous
	                // icon.
	                LocalImageManager.save(context, "user_icon", bmp);
	            } catch (Exception e) {
	            	// Any network, decode or save failure is only printed, and the session fields
	            	// are not affected.
	            	e.printStackTrace();
	            }
				
				return null;
			}
		}.run();
	}
}
