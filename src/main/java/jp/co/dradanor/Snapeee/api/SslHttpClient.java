/*
 * An Apache DefaultHttpClient whose connection manager registers plain http on port 80 and https
 * on port 443, using the library's default socket factories. It places them behind a
 * ThreadSafeClientConnManager so one client can serve requests from several threads.
 */
package jp.co.dradanor.Snapeee.api;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * SSL(https:443)とhttp(80)に接続するHttpClient
 *
 * 証明書は標準のSSLSocketFactoryで検証する。接続後はgetConnectionManager().shutdown()で閉じる。
 */
public class SslHttpClient extends DefaultHttpClient {

	public SslHttpClient() {
		super();
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// The client's own params configure the manager. DefaultHttpClient calls this factory the
		// first time it needs a connection manager.
		return new ThreadSafeClientConnManager(getParams(), schemeRegistry);
	}
}
