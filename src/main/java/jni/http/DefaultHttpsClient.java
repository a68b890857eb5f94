/*
 * Builds an Apache HttpClient whose https scheme uses an SSLSocketFactory built from the given
 * trust store on the given port.
 */
package jni.http;

import java.security.KeyStore;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;

/** https 客户端 */
public class DefaultHttpsClient {
	/**
	 * @param port https 端口，URL 未给出（-1）时为 443
	 * @param trustStore 信任的证书库，null 时使用系统证书
	 */
	public static HttpClient create(int port, KeyStore trustStore) {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			// Any exception raised while building the socket factory is rethrown as
			// IllegalStateException, so callers need no checked handling.
			client.getConnectionManager().getSchemeRegistry().register(
					new Scheme("https", new SSLSocketFactory(trustStore), port < 0 ? 443 : port));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return client;
	}
}
