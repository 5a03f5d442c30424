package com.drataza.lvmediaplayer;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClients;

// Client of the codec database, fragmentation and experience requests. It follows the JVM's
// standard network properties (http.proxyHost, http.proxyPort, ...), so those requests can be
// routed through a chosen proxy.
final class HttpClientFactory {

	// getCodecTypeException waits at most 5 s for its request
	private static final int TIMEOUT_MS = 5000;

	static HttpClient createClient() {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(TIMEOUT_MS)
				.setSocketTimeout(TIMEOUT_MS)
				.build();
		return HttpClients.custom().useSystemProperties().setDefaultRequestConfig(config).build();
	}
}
