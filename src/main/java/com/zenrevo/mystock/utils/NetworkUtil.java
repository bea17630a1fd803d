/*
 * Reports the active network as an int code, treating a missing ConnectivityManager the same as no
 * network.
 */
package com.zenrevo.mystock.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** The app's network-state helper. */
public final class NetworkUtil {
    /** 0 when there is no connected network, 1 on Wi-Fi, 2 on a mobile or any other network. */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }
}
