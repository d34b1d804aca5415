package com.w3i.advertiser;

import android.content.Context;

/**
 * The state the Advertiser operations share: the application context, the listener and the last
 * request body.
 */
public class AdvertiserSharedData {

    /**
     * Static and unsynchronised: one value for all callers, and a set on one thread may be seen
     * late on another.
     */
    private static Context context;
    private static W3iAdvertiser listener;
    private static String request;

    public static Context getContext() {
        return context;
    }

    /**
     * Until this is called, getContext returns null and the operations that use the context fail.
     */
    public static void setContext(Context ctx) {
        context = ctx;
    }

    public static W3iAdvertiser getListener() {
        return listener;
    }

    public static void setListener(W3iAdvertiser w3iAdvertiser) {
        listener = w3iAdvertiser;
    }

    public static String getRequest() {
        return request;
    }

    public static void setRequest(String jsonRequest) {
        request = jsonRequest;
    }
}
