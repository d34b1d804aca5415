/*
 * Builds a fresh Apache HTTP client on each call, with 30 second timeouts.
 */
package com.w3i.advertiser;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * The HTTP client the Advertiser requests are sent with.
 */
public class HttpConnectionManager {

    private static final int TIMEOUT = 30000;

    public HttpClient getHttpClient() {
        HttpParams params = new BasicHttpParams();
        // TIMEOUT is in milliseconds and bounds both connecting and each wait for data on the
        // socket.
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        return new DefaultHttpClient(params);
    }
}
