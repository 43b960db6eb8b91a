/*
 * Stand-in for the device's android.net.http.AndroidHttpClient, which android-all does not carry.
 * It hands each request on to Apache HttpClient's DefaultHttpClient and routes it through
 * java.net.ProxySelector, so the JVM's http.proxyHost/http.proxyPort settings point it at a
 * server on this machine.
 */
package android.net.http;

import java.io.IOException;
import java.net.ProxySelector;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {
	private final DefaultHttpClient mClient;

	private AndroidHttpClient(String userAgent) {
		mClient = new DefaultHttpClient();
		HttpProtocolParams.setUserAgent(mClient.getParams(), userAgent);
		mClient.setRoutePlanner(new ProxySelectorRoutePlanner(
				mClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return mClient.execute(request);
	}

	public void close() {
		mClient.getConnectionManager().shutdown();
	}
}
