/*
 * Reports whether the device has a connected network by asking the system ConnectivityManager,
 * taken from the application context, for its active network. isNetworkAvailable gives the same
 * answer.
 */
package com.netease.snailread.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.common.AppContext;

public class NetworkUtil2 {

    private static NetworkInfo getActiveNetwork() {
        ConnectivityManager connectivityManager = 
                (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }
    
    /**
     * 网络是否连接
     */
    public static boolean isNetworkConnected() {
        boolean connected = false;
        NetworkInfo networkInfo = getActiveNetwork();
        // When no network is active the info is null, which counts as disconnected.
        if (null != networkInfo && networkInfo.isConnected()) {
            connected = true;
        }

        return connected;
    }

    public static boolean isNetworkAvailable() {
        return isNetworkConnected();
    }
}
