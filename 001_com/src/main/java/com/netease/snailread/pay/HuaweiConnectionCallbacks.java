/*
 * Connection callbacks for the client built in HuaweiPayHandler.init: a successful connection
 * tells the payment callback the channel is ready, and a suspended connection asks the owner's
 * client to connect again while it still exists.
 */
package com.netease.snailread.pay;

import android.util.Log;

import com.huawei.hms.api.HuaweiApiClient;

class HuaweiConnectionCallbacks implements HuaweiApiClient.ConnectionCallbacks {

    final HuaweiPayHandler owner;

    final PaymentCallback callback;

    HuaweiConnectionCallbacks(HuaweiPayHandler handler, PaymentCallback callback) {
        this.owner = handler;
        this.callback = callback;
    }

    @Override
    public void onConnected() {
        Log.i("HuaweiPay", "Huawei service connected");
        if (this.callback != null) {
            this.callback.onChannelReady(this.owner);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i("HuaweiPay", "Huawei service disconnectted");
        if (owner.apiClient != null) {
            owner.apiClient.connect();
        }
    }
}
