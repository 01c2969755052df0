/*
 * Builds the app's server calls and reports their outcome through a ServerReturn listener.
 * Endpoint paths are API_PRE + actionName + "/" + methodName + "/", and most senders first stamp
 * the Params map with shared analysis fields, so that map must be non-null and writable. post and
 * get queue a Volley ServerRequest, whose deliver steps choose FAILED or SUCCESS by the presence
 * of error_code. postSSlMethod and postImage run their own HTTP code inside an AppAsyncTask and
 * apply the same error_code rule in onPostExecute. getSSlMethod blocks the calling thread and
 * returns the body or throws AppException.
 */
package jp.co.dradanor.Snapeee.api;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import jp.co.dradanor.Snapeee.api.params.Params;
import jp.co.dradanor.Snapeee.context.App;
import jp.co.dradanor.Snapeee.context.HostUser;
import jp.co.dradanor.Snapeee.utility.AppAsyncTask;
import jp.co.dradanor.Snapeee.utility.AppException;
import jp.co.dradanor.Snapeee.utility.AppLog;
import jp.co.dradanor.Snapeee.utility.GoogleAnalyticsUtil;
import jp.co.dradanor.Snapeee.utility.GrantpointUtil;
import jp.co.dradanor.Snapeee.utility.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Api {
	/**
	 * The base URL is read once at class load from the JVM property snapeee.api; when that
	 * property is absent, the literal default is used. Every path built in this file starts from
	 * this value.
	 */
	public static final String API_PRE = System.getProperty("snapeee.api", "https://api.photoshare.example/v2/");
	public static final String API_MIDDLE = "https://api-staging.photoshare.example/v2/";
	public static final String API_DEV = "https://dev.photoshare.example/v2/";
	/**
	 * Both timeouts are in milliseconds, so 30000 is 30 s; the socket value also serves as
	 * Volley's initial request timeout.
	 */
	public static final int TIMEOUT_CONNECT_MIN = 30000;
	public static final int TIMEOUT_SOKET_MIN = 30000;

	public Api() {
	}

	/**
	 * Logs an ApiCall analytics event before sending. For example, actionName "auth" with
	 * methodName "login" posts to API_PRE + "auth/login/".
	 */
	public void post(RequestQueue requestQueue,String actionName, final String methodName,
			Params params, final ServerReturn listener){
		GoogleAnalyticsUtil.sendEvent("ApiCall", actionName, methodName, 0L);
		String actionUrl = API_PRE + actionName+"/"+methodName+"/";
		postMethod(requestQueue,actionUrl,params,listener);
	}

	public void postMethod(RequestQueue requestQueue,String actionUrl,Params params,final ServerReturn listener){
		// With null params nothing is queued and the listener is never called.
		if(params != null){
			// The shared fields are added before logging, so the logged params show the full body
			// that is sent.
			setLogAnalysisParams(params);
			AppLog.v("POST Connect Start", "###################################");
			AppLog.v("POST actionUrl#######", actionUrl);
			AppLog.v("POST params#######", params.toString());
			ServerRequest sr = new ServerRequest(Request.Method.POST, actionUrl,
					listener, new ServerErrorListener());
			// Allows one retry. With Volley's default backoff multiplier of 1, the retry's timeout
			// grows to 30000 + 30000 = 60000 ms.
			sr.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_SOKET_MIN, 1,
					DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
			// Volley reads this map back through getParams and form-encodes it as the request
			// body.
			sr.setParams(params);
			requestQueue.add(sr);
		}
	}

	/**
	 * Form-encoded POST through a fresh Apache HttpClient. Unlike postMethod, it does not add the
	 * setLogAnalysisParams fields.
	 */
	protected void postSSlMethod(final String actionUrl,final ArrayList<NameValuePair> params,final ServerReturn listener){
		if(params != null){
			AppLog.v("POST Connect Start", "###################################");
			AppLog.v("POST actionUrl#######", actionUrl);
			AppLog.v("POST params#######", params.toString());
			new AppAsyncTask<Integer, Void, String>() {
				@Override
				protected String doInBackground(Integer... args) {
					SchemeRegistry schemeRegistry = new SchemeRegistry();
			        // Only the https scheme is registered, on port 443.
			        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			        final HttpParams httpParams = new BasicHttpParams();
			        HttpConnectionParams.setSocketBufferSize(httpParams, 4096);
			        HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOKET_MIN);
			        HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECT_MIN);
			        HttpProtocolParams.setContentCharset(httpParams, HTTP.UTF_8);
			        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

			        ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(httpParams,schemeRegistry);
			        DefaultHttpClient httpClient = new DefaultHttpClient(connectionManager, httpParams);
			        HttpPost post = new HttpPost(actionUrl);
			        UrlEncodedFormEntity encord;

					try {
						encord = new UrlEncodedFormEntity(params, "UTF-8");
						post.setEntity(encord);
						// Only a 200 status yields the body. Any other status gives null, which
						// onPostExecute reports as FAILED with -1.
						ResponseHandler<String> responseHandler = new ResponseHandler<String>() {
							@Override
							public String handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
								int statusCode = response.getStatusLine().getStatusCode();
								AppLog.v("GET statusCode#######",String.valueOf(statusCode));
								return (statusCode == 200) ? EntityUtils.toString(response.getEntity(), HTTP.UTF_8) : null;
							}
						};
			            String result = httpClient.execute(post, responseHandler);
			            AppLog.v("GET result#######", result);
			            // The connection manager is shut down on the success path here and on the
			            // exception path below, since each call builds its own client.
			            httpClient.getConnectionManager().shutdown();
			            return result;
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					httpClient.getConnectionManager().shutdown();
					return null;
				}
				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					// Example: the body {"error_code":3} gives FAILED, null, 3. A body that fails
					// to parse falls through to FAILED with -1.
					if (Utils.isNotEmpty(result)) {
						JSONObject resultJson;
						try {
							resultJson = new JSONObject(result);
							if (resultJson.has("error_code")) {
								listener.result(ServerReturn.FAILED, null, resultJson.getInt("error_code"));
							}else{
								listener.result(ServerReturn.SUCCESS, resultJson, 0);
							}
							return;
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					listener.result(ServerReturn.FAILED, null, -1);
				}
			}.run();
		}
	}

	protected void get(RequestQueue requestQueue,String actionName, String methodName, Params params,
	        final ServerReturn listener) {

		// Null params skip the call entirely, with no analytics event and no callback.
		if (params != null) {
			GoogleAnalyticsUtil.sendEvent("ApiCall", actionName, methodName, 0L);
			String actionUrl = API_PRE + actionName+"/"+methodName+"/";
			get(requestQueue,actionUrl,params,listener);
		}
	}

	/**
	 * Appends params as a URL query string. For example, a=1 and b="x y" become "?a=1&b=x+y", in
	 * the map's iteration order.
	 */
	protected void get(RequestQueue requestQueue,String actionUrl, Params params,final ServerReturn listener) {
		try{
			// params must be non-null here, because the shared fields are written into it before
			// the loop runs.
			setLogAnalysisParams(params);
			String strParam = "";
			boolean isFirst = true;
		    for(Map.Entry<String, String> param : params.entrySet()){
		        if(!isFirst)
		        	strParam += "&";

		        String value = param.getValue();
				try {
					// A null value makes encode throw NullPointerException. That exception is
					// caught, so the pair is appended as key=null.
					value = URLEncoder.encode(value, HTTP.UTF_8);
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				strParam += param.getKey() + "=" + value;
		        isFirst = false;
		    }

		    // An empty map leaves the URL without a '?'.
		    if(strParam.length() != 0){
		    	actionUrl += "?"+strParam;
		    }
		    getMethod(requestQueue,actionUrl,listener);

		}catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}
	}

	/**
	 * No body params are set on this request, so getParams returns null and the query string built
	 * by the caller carries the data.
	 */
	protected void getMethod(RequestQueue requestQueue,String actionUrl,final ServerReturn listener){
		AppLog.v("GET Connect Start", "###################################");
		AppLog.v("GET actionUrl#######", actionUrl);

		ServerRequest sr= new ServerRequest(Request.Method.POST, actionUrl,
				listener, new ServerErrorListener());
		sr.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_SOKET_MIN, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		requestQueue.add(sr);
	}

	/**
	 * Runs on the caller's thread. It returns the body only for status 200 with no error_code,
	 * throws AppException with the server's code when error_code is present, and throws
	 * AppException(-1) for other statuses and caught I/O or argument failures.
	 */
	protected String getSSlMethod(String actionUrl)throws AppException{
		HttpClient httpClient = null;
		String result = null;
		AppLog.v("GETSSL Connect Start", "###################################");
		try {
			HttpGet httpGet = new HttpGet(actionUrl);

	        // HTTP Clientの生成
			httpClient = new SslHttpClient();
			// HTTPパラメータオブジェクト取得
	        HttpParams httpParams = httpClient.getParams();
	        // タイムアウト設定
			HttpConnectionParams.setConnectionTimeout(httpParams, TIMEOUT_CONNECT_MIN);
			HttpConnectionParams.setSoTimeout(httpParams, TIMEOUT_SOKET_MIN);

			// 接続
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();

			HttpEntity httpEntity = httpResponse.getEntity();

			// 受信した文字列を取得
			result = EntityUtils.toString(httpEntity);
			AppLog.v("GET statusCode#######",String.valueOf(statusCode));
			AppLog.v("GET result#######", result);
			if (statusCode == 200) {
				int error = checkError(result);
				if (error != 0)
					throw new AppException(error);
				return result;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} finally{
			// The finally block shuts the client down on every exit, including when AppException
			// is thrown inside the try.
			if (httpClient != null){
				httpClient.getConnectionManager().shutdown();
			}
		}
		throw new AppException(-1);
	}

	/**
	 * Hand-built multipart upload. The parts are, in order: a part named after methodName with the
	 * value "_", one part per param, an authkey part, and then a formfile part whose content is
	 * bitmapByte.
	 */
	protected void postImage(final String actionName,final String methodName, final Params params,final byte[] bitmapByte, final ServerReturn listener) {

		if (params != null) {
			AppLog.v("ImagePost Connect Start", "###################################");
			setLogAnalysisParams(params);
			new AppAsyncTask<Integer, Void, JSONObject>() {
				@Override
				protected JSONObject doInBackground(Integer... data) {
					GoogleAnalyticsUtil.sendEvent("ApiCall", actionName, methodName, 0L);
					String actionUrl = API_PRE + actionName+"/"+methodName+"/";

					// The same boundary text appears in the content type, every part separator and
					// the closing footer, and all three must match for the parts to be split.
					String BOUNDARY = "---------------------------14737809831466499882746641449";
					String contentType = "multipart/form-data; boundary="
							+ BOUNDARY;
					String bodyBoundary = "\r\n--" + BOUNDARY + "\r\n";
					StringBuilder postStr = new StringBuilder();
					postStr.append("\r\n");
					postStr.append(bodyBoundary);
					postStr.append("Content-Disposition: form-data; name=\"" + methodName + "\"\r\n\r\n");
					postStr.append("_");
					for(Map.Entry<String, String> param : params.entrySet()){
						postStr.append(bodyBoundary);
						postStr.append("Content-Disposition: form-data; name=\""
								+ param.getKey() + "\"\r\n\r\n");
						postStr.append(param.getValue());
					}

					postStr.append(bodyBoundary);
					postStr.append("Content-Disposition: form-data; name=\"authkey\"\r\n\r\n");
					postStr.append(HostUser.AUTHKEY);

					StringBuilder post = new StringBuilder();
					post.append(postStr);
					post.append("\r\n--" + BOUNDARY + "\r\n");
					post.append("Content-Disposition: form-data; name=\"formfile\"; filename=\"upload.jpg\"\r\n");
					post.append("Content-Type: " + "application/octet-stream"
							+ "\r\n\r\n");

					HttpURLConnection conn = null;
					DataOutputStream os = null;
					BufferedReader in = null;

					try {

						URL url = new URL(actionUrl);
						conn = (HttpURLConnection) url.openConnection();
						conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setUseCaches(false);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Connection", "Keep-Alive");
						conn.setRequestProperty("Charset", HTTP.UTF_8);
						conn.setRequestProperty("Content-Type", contentType);

						os = new DataOutputStream(conn
								.getOutputStream());
						// writeUTF writes a two-byte length before modified UTF-8 text. A header
						// longer than 65535 encoded bytes throws UTFDataFormatException, which is
						// an IOException, so the call ends as FAILED with 0.
						os.writeUTF(post.toString());
						// A null bitmapByte still sends the formfile part, with empty content.
						if(bitmapByte != null){
							os.write(bitmapByte);
						}
						String footer = "\r\n--" + BOUNDARY + "--\r\n";
						os.writeBytes(footer);

						int ResponseCode = conn.getResponseCode();

						AppLog.v("actionUrl#########", actionUrl);
						AppLog.v("params#######", params.toString());
						AppLog.v("body.toString()#########", post.toString());
						AppLog.v("ResponseCode#########", String.valueOf(ResponseCode)+"###########################");

							in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
							StringBuilder body = new StringBuilder();
							String str;
						    // Lines are joined without separators, which is harmless for a JSON
						    // body.
						    while(true) {
						        str = in.readLine();
						        if(str == null){
						            break;
						        }
						        body.append(str);
						    }

						    in.close();
							os.flush();
							os.close();
							conn.disconnect();
						    AppLog.v("ResponseResule#########", String.valueOf(body.toString()));
						    if(body != null)
						    	return new JSONObject(body.toString());

					} catch(JSONException e){
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}catch (IOException e) {
						e.printStackTrace();
					} finally {
						// The close and disconnect calls repeat here so that the error paths also
						// release the stream and connection.
						try {
							if (in != null) in.close();
							if (os != null) os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (conn != null) conn.disconnect();
					}
					return null;
				}

				@Override
				protected void onPostExecute(JSONObject result) {
					JSONObject resultJson = result;
					if (result != null) {
						if (resultJson.has("error_code")) {
							int error = 0;
							try {
								error = resultJson.getInt("error_code");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							listener.result(ServerReturn.FAILED, null, error);
						}else{
							listener.result(ServerReturn.SUCCESS, resultJson, 0);
						}
					}else{
						listener.result(ServerReturn.FAILED, null, 0);
					}
				}
			}.run();
		}
	}

	/**
	 * Its callback is empty. Volley errors reach the caller through ServerRequest.deliverError
	 * instead.
	 */
	class ServerErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	}

	/**
	 * result is non-null only with SUCCESS. errorCode is the server's error_code, 0, or -1.
	 */
	public interface ServerReturn {
		public static final int FAILED = -1;
		public static final int SUCCESS = 0;

		public void result(int code, JSONObject result, int errorCode);
	}

	/**
	 * Volley request that parses the reply as JSON and forwards the outcome to a ServerReturn
	 * listener.
	 */
	public class ServerRequest extends Request<JSONObject> {
		private final ServerReturn mListener;
		private Map<String, String> mParams;

		public ServerRequest(int method, String url,
				ServerReturn listener,Response.ErrorListener errorListener) {
			super(method, url, errorListener);
			mListener = listener;
		}

		public void setParams(Map<String, String> mParams) {
			this.mParams = mParams;
		}

    	@Override
    	protected Map<String, String> getParams() {
			return mParams;
        }

		@Override
		protected Response<JSONObject> parseNetworkResponse(
				NetworkResponse response) {
			// Decodes the bytes with the platform default charset. Any parse failure becomes
			// Response.error, which Volley routes to deliverError and so to FAILED with -1.
			String resp = new String(response.data);

			JSONObject resultJson;
			try {
				resultJson = new JSONObject(resp);
			} catch (Exception e) {
				return Response.error(new VolleyError());
			}
			return Response.success(resultJson,
					getCacheEntry());
		}

		@Override
		protected void deliverResponse(JSONObject response) {
			if(mListener != null){
				if (response != null) {
					AppLog.v("GET result#######", response.toString());
					// When error_code is present but not an int, getInt throws, and the caller
					// gets FAILED with 0.
					if (response.has("error_code")) {
						try {
							mListener.result(
									ServerReturn.FAILED,
									null, response.getInt("error_code"));
						} catch (JSONException e) {
							e.printStackTrace();
							mListener.result(ServerReturn.FAILED, null, 0);
						}
					} else {
						// GrantpointUtil.setGrantpoint runs before the listener is called on each
						// successful reply.
						GrantpointUtil.setGrantpoint(response);
						mListener.result(ServerReturn.SUCCESS, response, 0);
					}
				} else {
					mListener.result(ServerReturn.FAILED, null, 0);
				}
			}
		}

		@Override
		public void deliverError(VolleyError error) {
			// The superclass hands the error to ServerErrorListener, which does nothing. The
			// listener below is what reports the failure.
			super.deliverError(error);
			if(mListener != null){
				mListener.result(ServerReturn.FAILED, null, -1);
			}
		}
	}

	/**
	 * Returns the reply's error_code, or 0 when it is absent or the text does not parse. This
	 * means a server error_code of 0 reads as success.
	 */
	private static int checkError(String result) {
		JSONObject resultJson;
		try {
			resultJson = new JSONObject(result);
			if (resultJson.has("error_code")) {
				return resultJson.getInt("error_code");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Map.put replaces any values the caller already set for these eight keys.
	 */
	public void setLogAnalysisParams(Params params){
		//解析用パラメータ
		params.put("requestuserseq", HostUser.USERSEQ);
		params.put("country", App.COUNTRY);
		params.put("langcd", App.LANGUAGE);
		params.put("ipaddress", App.IP_ADDRESS);
		params.put("appid", String.valueOf(20));
		params.put("appversion", App.VERSION);
        params.put("identifier", App.IDENTIFIER);
        params.put("authtoken", HostUser.AUTHTOKEN);
	}
}
