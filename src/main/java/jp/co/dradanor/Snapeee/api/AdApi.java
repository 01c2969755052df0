/*
 * Sends the ad read request through Api.get, or replays an ad reply cached in preferences under
 * PRE_ADREAD without touching the network. In read, a cached object holding error_code is reported
 * as FAILED with that code, and any other parsable object is reported as SUCCESS.
 */
package jp.co.dradanor.Snapeee.api;

import android.content.Context;

import com.android.volley.RequestQueue;

import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.utility.AppException;
import jp.co.dradanor.Snapeee.utility.PreferenceUtil;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdApi extends Api {
	private static final String PRE_ADREAD = "pre_adRead";

	public static final String actionName = "ad";
	public static final String METHODNAME_READ = "read";

	public void get(RequestQueue requestQueue,Params params, Context context,final ServerReturn listener) throws AppException{
		super.get(requestQueue,actionName, METHODNAME_READ, params, listener);
	}
	public void read(Context context,final ServerReturn listener){
		String SharedPreRead = PreferenceUtil.read(context, PRE_ADREAD);
		try {
			if (Utils.isNotEmpty(SharedPreRead)) {
				JSONObject resultJson = new JSONObject(SharedPreRead);
				if (resultJson.has("error_code")) {
					listener.result(ServerReturn.FAILED, null, resultJson.getInt("error_code"));
				}else{
					listener.result(ServerReturn.SUCCESS, resultJson, 0);
				}
				// Returning here keeps the fallback below from firing a second callback; an empty
				// cache or an unparsable one reaches it and yields FAILED with -1.
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		listener.result(ServerReturn.FAILED, null, -1);
	}
}
