/*
 * Receives the result of the request sent by HuaweiPayHandler.pay. A status code of 0 starts the
 * SDK's pay screen on the owner's activity with request code 9003, so the final outcome returns
 * through HuaweiPayHandler.onActivityResult; 30000 and any other code only show a toast and log,
 * without reaching the payment callback.
 */
package com.netease.snailread.pay;

import android.util.Log;

import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.pay.PayResult;
import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.util.ToastUtils;

class HuaweiPayResultCallback implements ResultCallback {

    HuaweiPayResultCallback(HuaweiPayHandler handler) {
        this.owner = handler;
    }

    final HuaweiPayHandler owner;

    @Override
    public void onResult(Object arg0) {
        handlePayStatus((PayResult) arg0);
    }

    public void handlePayStatus(PayResult payResult) {
        Status status = payResult.getStatus();
        if (status.getStatusCode() == 0) {
            try {
                // If launching throws, only the logs record it and no 9003 result follows.
                status.startResolutionForResult(owner.activity, 9003);
                Logger.i("HuaweiPay", "唤起华为支付入口");
            } catch (Exception e) {
                Log.e("HuaweiPay", "唤起华为支付入口失败 " + e.getMessage());
                Logger.i("HuaweiPay", "唤起华为支付入口失败 " + e.getMessage());
            }
        } else if (30000 == status.getStatusCode()) {
            ToastUtils.showToast(R.string.buy_time_pay_huawei_cancelled);
            Logger.i("HuaweiPay", "唤起华为支付入口失败, 用户已取消");
        } else {
            ToastUtils.showToast(R.string.buy_time_pay_huawei_failed);
            Log.e("HuaweiPay", "启动支付失败" + status.getStatusCode());
            Logger.i("HuaweiPay", "唤起华为支付入口失败, 错误码: " + status.getStatusCode());
        }

    }
}
