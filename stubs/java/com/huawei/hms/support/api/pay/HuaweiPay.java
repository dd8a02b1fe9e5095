package com.huawei.hms.support.api.pay;

import android.content.Intent;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.pay.PayReq;

/**
 * Stand-in for Huawei Mobile Services' pay service (not served by any registry); a billing
 * stand-in. A pay request on a connected client opens the stand-in pay screen (an intent with
 * action ACTION_PAY); the screen's answer is always NOT paid: the result intent read by
 * getPayResultInfoFromIntent carries return code UNPAID_CODE unless it says otherwise.
 */
public final class HuaweiPay {
    public static final Api<Object> PAY_API = new Api<>("HuaweiPay.API");
    public static final HuaweiPayApi HuaweiPayApi = new HuaweiPayApi();

    public static final String ACTION_PAY = "com.huawei.hms.standin.PAY";
    public static final String EXTRA_RETURN_CODE = "returnCode";
    public static final int UNPAID_CODE = 30099;

    private HuaweiPay() {
    }

    public static final class HuaweiPayApi {
        private HuaweiPayApi() {
        }

        public PendingResult<PayResult> pay(final HuaweiApiClient client, final PayReq req) {
            return new PendingResult<PayResult>() {
                @Override
                public void setResultCallback(ResultCallback<PayResult> callback) {
                    Status status;
                    if (client == null || !client.isConnected()) {
                        status = new Status(907135000, null);
                    } else {
                        Intent screen = new Intent(ACTION_PAY);
                        screen.putExtra("requestId", req.requestId);
                        screen.putExtra("amount", req.amount);
                        status = new Status(0, screen);
                    }
                    callback.onResult(new PayResult(status));
                }
            };
        }

        public PayResultInfo getPayResultInfoFromIntent(Intent intent) {
            if (intent == null) {
                return null;
            }
            PayResultInfo info = new PayResultInfo();
            info.setReturnCode(intent.getIntExtra(EXTRA_RETURN_CODE, UNPAID_CODE));
            info.setErrMsg("unpaid");
            return info;
        }
    }
}
