/*
 * Receives connectivity-change broadcasts and passes each one's context to
 * NetworkStateHandler.onConnectivityChanged, without reading the intent.
 */
package com.netease.cloud.nos.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.cloud.nos.android.util.NetworkStateHandler;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NetworkStateHandler.onConnectivityChanged(context);

    }

}
