package com.netease.cloud.nos.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.cloud.nos.android.monitor.MonitorReporter;
import com.netease.cloud.nos.android.service.MonitorService;

/**
 * On a change of connectivity: once the device is online again and upload records wait, the
 * monitor service is started to report them.
 */
public final class NetworkStateHandler {
    private NetworkStateHandler() {
    }

    public static void onConnectivityChanged(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        boolean online = info != null && info.isConnected();
        NosLog.debug("NosNetwork", "connectivity changed, online = " + online);
        if (online && MonitorReporter.pendingCount() > 0) {
            MonitorService.start(context);
        }
    }
}
