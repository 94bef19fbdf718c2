// Stand-in for the Android platform's legacy android.net.http.AndroidHttpClient, which SDK 35
// no longer holds: the members the app calls, handed on to Apache httpclient 4.5.
package android.net.http;

import java.io.IOException;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;

public final class AndroidHttpClient {
	private static final int TIMEOUT_MS = 60 * 1000;

	private final CloseableHttpClient client;

	private AndroidHttpClient(CloseableHttpClient client) {
		this.client = client;
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		// An own connection manager with only plain http: httpclient's default one reaches for
		// SSL classes that the Android jar holds in older versions.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(TIMEOUT_MS).setSocketTimeout(TIMEOUT_MS).build();
		// System properties: http.proxyHost and http.proxyPort route the requests.
		return new AndroidHttpClient(HttpClientBuilder.create()
				.setConnectionManager(new BasicHttpClientConnectionManager(registry))
				.setDefaultRequestConfig(config)
				.setUserAgent(userAgent)
				.useSystemProperties()
				.build());
	}

	public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler)
			throws IOException {
		return client.execute(request, responseHandler);
	}

	public void close() {
		try {
			client.close();
		} catch (IOException e) {
			// nothing left to release
		}
	}
}
