/*
 * One shared instance answers connectivity checks through ConnectivityManager. getInstance creates
 * it lazily and re-points it on each call, so isConnectedToInternet needs getInstance first.
 */
package com.raldanix.android.raldanix.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkStatus {
    private static NetworkStatus instance;
    private Context context;

    public static NetworkStatus getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkStatus();
        }
        // Only the application context is kept in the static field, so no activity is held by it.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public boolean isConnectedToInternet() {
        return isOnline(context);
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
