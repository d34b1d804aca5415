/*
 * Reports whether any network is active and connected, through a shared instance bound to a
 * context.
 */
package com.w3i.advertiser;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class NetworkConnectionManager {

    private static NetworkConnectionManager instance;
    private Context context;

    private NetworkConnectionManager(Context context) {
        this.context = context;
    }

    public static synchronized NetworkConnectionManager getInstance(Context context) {
        // Contexts are compared by reference, so passing a different one rebuilds the instance;
        // the no-argument form therefore follows whatever context AdvertiserSharedData holds.
        if (instance == null || instance.context != context) {
            instance = new NetworkConnectionManager(context);
        }
        return instance;
    }

    public static NetworkConnectionManager getInstance() {
        return getInstance(AdvertiserSharedData.getContext());
    }

    public boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Any network type counts, but only the active one.
        return info != null && info.isConnected();
    }
}
