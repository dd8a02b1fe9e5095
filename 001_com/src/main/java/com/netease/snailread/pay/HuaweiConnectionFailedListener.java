/*
 * Handles a failed Huawei API connection by reporting it to the payment callback and showing a
 * toast. When the SDK marks the error as user-resolvable, it starts the resolution screen on the
 * owner's activity with request code 9004, whose result HuaweiPayHandler.onActivityResult uses to
 * reconnect.
 */
package com.netease.snailread.pay;

import android.util.Log;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.api.HuaweiApiClient;
import com.netease.snailread.R;
import com.netease.snailread.util.ToastUtils;

class HuaweiConnectionFailedListener implements HuaweiApiClient.OnConnectionFailedListener {
    
    final HuaweiPayHandler owner;

    final PaymentCallback callback;

    HuaweiConnectionFailedListener(HuaweiPayHandler handler, PaymentCallback callback) {
        this.owner = handler;
        this.callback = callback;
    }

    @Override
    public void onConnectionFailed(ConnectionResult cr) {
        if (this.callback != null) {
            this.callback.onChannelFailed(this.owner);
        }
        ToastUtils.showToast(R.string.buy_time_connect_huawei_failed);
        Log.i("HuaweiPay", "Huawei service connect failed, errCode: " + cr.getErrorCode());
        // Errors the user cannot resolve end with the toast and log above.
        if (HuaweiApiAvailability.getInstance().isUserResolvableError(cr.getErrorCode())) {
            HuaweiApiAvailability.getInstance().resolveError(this.owner.activity, cr.getErrorCode(),
                    9004);
        }
    }
}
