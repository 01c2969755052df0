/*
 * Maps each auth endpoint to a thin wrapper that passes the caller's Params and listener to Api,
 * so requests go to API_PRE + "auth/" + the method name + "/". Every wrapper except withdraw posts
 * the map as a form body; withdraw sends it as a query string through Api.get. In both routes, Api
 * adds its shared analysis fields before sending.
 */
package jp.co.dradanor.Snapeee.api;

import com.android.volley.RequestQueue;

import jp.co.dradanor.Snapeee.api.params.Params;

public class Auth extends Api {
	public static final String actionName = "auth";
	public static final String TAG = "Auth";
	public static final String METHODNAME_CREATE = "create";
	public static final String METHODNAME_LOGIN = "login";
	public static final String METHODNAME_WITHDRAW = "withdraw";
	public static final String METHODNAME_INITIALIZE_PART = "initialize_part";
	/**
	 * The slash is kept as is, so the request path becomes auth/password/update/.
	 */
	public static final String METHODNAME_PASSWORD_UPDATE = "password/update";
	public static final String METHODNAME_SET_LOGIN_INFO = "set_login_info";
	public static final String METHODNAME_UPDATE_LOGIN_INFO = "update_login_info";

	public void create(RequestQueue requestQueue, Params params, final ServerReturn listener) {
		// is_used is written before post checks for null, so create needs a non-null params map.
		params.put("is_used", "true");
		super.post(requestQueue,actionName, METHODNAME_CREATE, params, listener);
	}

	public void login(RequestQueue requestQueue, Params params, final ServerReturn listener) {
		super.post(requestQueue,actionName, METHODNAME_LOGIN, params, listener);
	}

	public void passwordUpdate(RequestQueue requestQueue,Params params, final ServerReturn listener) {
		super.post(requestQueue,actionName, METHODNAME_PASSWORD_UPDATE, params, listener);
	}

	public void initializePart(RequestQueue requestQueue,Params params, final ServerReturn listener) {
		super.post(requestQueue,actionName, METHODNAME_INITIALIZE_PART, params, listener);
	}

	/**
	 * Uses the query-string route. With null params nothing is sent and the listener is never
	 * called.
	 */
	public void withdraw(RequestQueue requestQueue,Params params,final ServerReturn listener){
		super.get(requestQueue,actionName, METHODNAME_WITHDRAW, params,listener);
	}

	public void setLoginInfo(RequestQueue requestQueue,Params params,final ServerReturn listener){
		super.post(requestQueue,actionName, METHODNAME_SET_LOGIN_INFO, params,listener);
	}

	public void updateLoginInfo(RequestQueue requestQueue,Params params,final ServerReturn listener){
		super.post(requestQueue,actionName, METHODNAME_UPDATE_LOGIN_INFO, params,listener);
	}
}
