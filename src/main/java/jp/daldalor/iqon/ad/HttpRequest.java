package jp.daldalor.iqon.ad;

import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This object can be used to create HTTP(S) connections in a simple
 * fashion. Optional JSON object conversion of the HTTP response.
 *
 */
class HttpRequest {

  /**
   * The default schema for this request object (http://)
   */
  public static final String DEFAULT_SCHEMA = "http";

  /**
   * Query or form parameters hold one value per key. HashMap keeps no order, so parameter order in
   * the URL is unspecified.
   */
  private HashMap<String,String> params;

  private String path;
  private String server;
  private String schema;
  private String cookie=null;
  private String userAgentString;
  private String rawResponseData="";

  private int httpStatusCode;
  /**
   * Both timeouts are in milliseconds and apply to executeGet only.
   */
  private int socketTimeout=1000;
  private int httpTimeout=1000;

  /**
   * Creates an empty server connector
   */
  public HttpRequest() {
    params = new HashMap<String,String>();
  }

  /**
   * Creates a connector for the given server
   *
   * @param server Server to connect to
   *
   */
  public HttpRequest(String server) {
    this();
    this.server = server;
  }

  /**
   * Sets the schema for this connection. Usual values are
   * HttpRequest.DEFAULT_SCHEMA or "https".
   *
   * @param value The schema to use
   *
   */
  public void setSchema(String value) {
    this.schema=value;
  }

  public void setUserAgentString(String value) {
	  this.userAgentString = value;
  }

  /**
   * Sets up an initial Uri.Builder object with schema authority and path
   *
   * @return The Uri builder object to further extend the url
   */
  public Uri.Builder getInitialBuilder() {
    Uri.Builder db = new Uri.Builder();
    if (schema==null)
      db.scheme(DEFAULT_SCHEMA);
    else
      db.scheme(schema);
    // A colon after the first character, as in "ad.iqon.jp:8443", means host plus port. The whole
    // string is then parsed as a URI instead of being set as the authority.
    if (server.indexOf(":")>0){
    	Uri u = Uri.parse((schema==null ? DEFAULT_SCHEMA : schema)+"://"+server);
    	db = u.buildUpon();
    } else {
    	db.authority(server);
    }
    // Replaces any path parsed from the server string.
    db.path(path);
    return db;
  }

  /**
   * Sets a cookie to send in request
   *
   * @param value cookie
   *
   */
  public void setCookie(String value) {
    this.cookie=value;
  }

  /**
   * Sets the path for the connection
   *
   * @param value The path to use
   *
   */
  public void setPath(String value) {
    this.path=value;
  }

  /**
   * Gets the parameter hash map object
   *
   */
  public HashMap<String,String> getParams() {
    return params;
  }

  /**
   * Sets up the hash with parameter/value pairs
   *
   * @param value The HashMap with keys and values
   *
   */
  public void setParams(HashMap<String,String> value) {
    // Merges into the current parameters; keys absent from value are kept.
    Set<String> keys = value.keySet();
    Iterator<String> it = keys.iterator();
    while (it.hasNext()) {
      String n = it.next();
      String v = value.get(n);
      setParam(n, v);
    }
  }

  /**
   * Sets up a parameter
   *
   * @param key The parameter name
   * @param value The parameter value
   *
   */
  public void setParam(String key, String value) {
    // Setting a key again overwrites its earlier value.
    if (params.containsKey(key))
      params.remove(key);
    params.put(key, value);
  }

  /**
   * Sets up a integer parameter
   *
   * @param key The parameter name
   * @param value The parameter value
   *
   */
  public void setParam(String key, int value) {
    setParam(key, String.valueOf(value));
  }

  /**
   * Deletes a parameter key
   *
   * @param key The parameter name
   *
   */
  public void deleteParam(String key) {
    params.remove(key);
  }

  /**
   * Gets the HTTP response code from last GET or POST call
   *
   */
  public int getResponseCode() {
    // Stays 0 until a GET or POST has received a status line.
    return httpStatusCode;
  }

  /**
   * Gets raw response data
   *
   */
  public String getRawResponse() {
    return rawResponseData;
  }

  /**
   * Gets JSON response object from last GET or POST call
   *
   */
  public JSONObject getJSONResponse() throws JSONException {
    // Throws JSONException when the last body is not a JSON object.
    JSONObject result = new JSONObject(rawResponseData);
    return result;
  }

  /**
   * Executes a HTTP GET request with all parameters
   *
   */
  public void executeGet() throws IOException {
    Set<String> keys = params.keySet();
    // Uri.Builder percent-encodes the query values.
    Uri.Builder b = getInitialBuilder();
    Iterator<String> it = keys.iterator();
    while (it.hasNext()) {
      String k = it.next();
      b.appendQueryParameter(k, params.get(k));
    }
    Uri u = b.build();
    executeGet(u.toString());
  }

  /**
   * Executes a HTTP GET request for the given URL
   *
   */
  public void executeGet(String urlpath) throws IOException {
	    // query parameters carry the access token, so they are not logged
	    Logger.output("REQUEST_URL", Uri.parse(urlpath).buildUpon().clearQuery().build().toString());
	    // Connecting and reading each wait at most 1000 ms by default.
	    HttpParams httpParams = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParams, httpTimeout);
	    HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);

	    DefaultHttpClient hClient = new DefaultHttpClient(httpParams);
	    HttpGet g = new HttpGet(urlpath);
	    if (cookie!=null)
	    	g.setHeader("Cookie", cookie);
	    if (userAgentString != null) {
	    	g.setHeader("User-Agent", userAgentString);
	    }
	    try {
	    HttpResponse r = hClient.execute(g);
	    StatusLine sl = r.getStatusLine();
	    // The status is stored before the body is read, so a failed body read leaves the new code
	    // beside the previous body.
	    httpStatusCode = sl.getStatusCode();
	    rawResponseData = EntityUtils.toString(r.getEntity());
	    } finally {
	    // The body must be fully read before shutdown, which closes the connection.
	    hClient.getConnectionManager().shutdown();
	    }
}

  /**
   * Executes a HTTP POST request with all parameters
   *
   */
  public void executePost() throws IOException {
    List<NameValuePair> p = new ArrayList<NameValuePair>();
    Set<String> keys = params.keySet();
    Iterator<String> it = keys.iterator();
    // This client uses default timeouts, unlike executeGet.
    HttpClient hClient = new DefaultHttpClient();
    while (it.hasNext()) {
      String k = it.next();
      p.add(new BasicNameValuePair(k, params.get(k)));
    }
    Uri.Builder b = getInitialBuilder();
    Uri u = b.build();
    HttpPost pst = new HttpPost(u.toString());
    // Parameters go in a UTF-8 form body, not in the URL.
    pst.setEntity(new UrlEncodedFormEntity(p, HTTP.UTF_8));
    if (cookie!=null)
    	pst.setHeader("Cookie", cookie);
    if (userAgentString != null) {
    	pst.setHeader("User-Agent", userAgentString);
    }
    try {
      HttpResponse r = hClient.execute(pst);
      StatusLine sl = r.getStatusLine();
      httpStatusCode = sl.getStatusCode();
      rawResponseData = EntityUtils.toString(r.getEntity());
    } finally {
      hClient.getConnectionManager().shutdown();
    }
  }

}
