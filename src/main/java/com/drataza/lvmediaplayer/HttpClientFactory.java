package com.drataza.lvmediaplayer;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;

import java.net.ProxySelector;

// Client of the codec database, fragmentation and experience requests. Routes follow the default
// ProxySelector, so the JVM's standard proxy properties (http.proxyHost, http.proxyPort) apply.
final class HttpClientFactory {

	// getCodecTypeException waits at most 5 s for its request
	private static final int TIMEOUT_MS = 5000;

	static HttpClient createClient() {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
		client.setRoutePlanner(new ProxySelectorRoutePlanner(
				client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		return client;
	}
}
