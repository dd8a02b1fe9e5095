/*
 * Runs the Huawei pay channel on an HMS API client. init builds and connects a client, and
 * readiness or failure arrives later through HuaweiConnectionCallbacks or
 * HuaweiConnectionFailedListener. pay sends a PayReq built from a JSON object, and
 * HuaweiPayResultCallback opens the pay screen with request code 9003. onActivityResult maps the
 * 9003 return code to a toast, a DataRepository message and a result code, and on 9004 reconnects
 * after a resolved connection error; release disconnects the client and drops the callback.
 */
package com.netease.snailread.pay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.entity.pay.PayReq;
import com.huawei.hms.support.api.pay.HuaweiPay;
import com.huawei.hms.support.api.pay.PayResultInfo;
import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.util.JsonUtils;
import com.netease.snailread.util.ToastUtils;

import org.json.JSONObject;

public class HuaweiPayHandler implements PaymentHandler {

    @Override
    public String getChannelName() {
        return "huawei.iap";
    }

    @Override
    public int getChannelId() {
        return 3;
    }

    Activity activity;
    /**
     * Shared with the connection callbacks, which reconnect it; null before init and again after
     * disconnectClient.
     */
    HuaweiApiClient apiClient = null;
    private PaymentCallback callback = null;

    @Override
    public boolean init(Activity activity, PaymentCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // A client that is still connected is reused and the callback told at once, keeping the
        // listeners built earlier, which hold the callback passed to that earlier init; a
        // disconnected client is torn down and rebuilt below.
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                if (callback != null) {
                    callback.onChannelReady(this);
                }
                return true;
            } else {
                disconnectClient();
            }
        }
        HuaweiApiClient.Builder builder = new HuaweiApiClient.Builder(this.activity);
        apiClient = builder.addApi(HuaweiPay.PAY_API)
                .addConnectionCallbacks(new HuaweiConnectionCallbacks(this, callback))
                .addOnConnectionFailedListener(new HuaweiConnectionFailedListener(this, callback)).build();
        // The outcome of connect reaches the caller through the listeners above, not through
        // init's return value, which is always true.
        apiClient.connect();
        return true;
    }

    @Override
    public boolean pay(Object object) {
        if (object != null) {
            // No SDK call is made without a connected client; a null object also falls through to
            // return false.
            if (apiClient == null || !apiClient.isConnected()) {
                return false;
            }
            try {
                // A non-JSONObject argument throws here and is caught below, so pay logs and
                // returns false.
                JSONObject json = (JSONObject) object;
                PayReq payReq = new PayReq();
                payReq.productName = JsonUtils.getJsonString(json, "productName");
                payReq.productDesc = JsonUtils.getJsonString(json, "productDesc");
                payReq.merchantId = JsonUtils.getJsonString(json, "merchantId");
                payReq.applicationID = JsonUtils.getJsonString(json, "applicationID");
                payReq.amount = JsonUtils.getJsonString(json, "amount");
                payReq.requestId = JsonUtils.getJsonString(json, "requestId");
                // sdkChannel is the only numeric field, and optInt gives 0 when the key is absent;
                // urlVer is read from the lowercase key urlver.
                payReq.sdkChannel = json.optInt("sdkChannel");
                payReq.urlVer = JsonUtils.getJsonString(json, "urlver");
                payReq.sign = JsonUtils.getJsonString(json, "sign");
                payReq.merchantName = JsonUtils.getJsonString(json, "merchantName");
                payReq.serviceCatalog = JsonUtils.getJsonString(json, "serviceCatalog");
                payReq.extReserved = JsonUtils.getJsonString(json, "extReserved");
                payReq.url = JsonUtils.getJsonString(json, "url");
                // true means only that the request was sent; HuaweiPayResultCallback decides
                // whether the pay screen opens.
                HuaweiPay.HuaweiPayApi.pay(apiClient, payReq).setResultCallback(new HuaweiPayResultCallback(this));
                return true;
            } catch (Exception e) {
                Logger.e("HuaweiPay", "华为支付异常: " + (e.getMessage() != null ? e.getMessage() : ""));
            }
        }
        return false;
    }

    @Override
    public int onActivityResult(int requestCode, int resultCode, String data, Object originIntent) {
        // Returned unchanged when originIntent is not an Intent or the request code is neither
        // 9003 nor 9004.
        int code = 1002;
        if (originIntent != null && originIntent instanceof Intent) {
            Intent intent = (Intent) originIntent;
            // 9003: result of the Huawei pay activity
            if (requestCode == 9003) {
                String str;
                if (resultCode == Activity.RESULT_OK) {
                    PayResultInfo payResultInfo = HuaweiPay.HuaweiPayApi.getPayResultInfoFromIntent(intent);
                    if (payResultInfo != null) {
                        // Example: return code 0 gives 1003 and message 6; 30000 gives the cancel
                        // text and 1001; any other value gives the Huawei failure text and 1000.
                        switch (payResultInfo.getReturnCode()) {
                            case 0:
                                str = this.activity.getString(R.string.activity_read_time_buy_pay_success);
                                code = 1003;
                                break;
                            case 30000:
                                str = this.activity.getString(R.string.activity_read_time_buy_pay_cancel);
                                code = 1001;
                                break;
                            default:
                                str = this.activity.getString(R.string.buy_time_pay_huawei_failed);
                                code = 1000;
                                break;
                        }
                        ToastUtils.showToast(str);
                        if (1003 == code) {
                            DataRepository.getInstance().postMessage(6, null);
                        } else {
                            // Failure messages carry the result code as payload, while the success
                            // message carries null.
                            DataRepository.getInstance().postMessage(7, code);
                            Logger.e("HuaweiPay", "华为支付失败, 错误码: " + payResultInfo.getReturnCode());
                        }
                    } else {
                        code = 1002;
                        ToastUtils.showToast(this.activity.getString(R.string.buy_time_pay_huawei_failed));
                        // Here DataRepository receives 1000 while the caller and callback receive
                        // 1002.
                        DataRepository.getInstance().postMessage(7, 1000);
                    }
                } else {
                    code = 1002;
                    ToastUtils.showToast(this.activity.getString(R.string.buy_time_pay_huawei_failed));
                    DataRepository.getInstance().postMessage(7, code);
                    Logger.e("HuaweiPay", "华为支付失败, 返回值: " + resultCode);
                }
                if (this.callback != null) {
                    this.callback.onChannelResult(this, code);
                }
            // 9004: result of resolving a Huawei connection error
            } else if (requestCode == 9004) {
                if (resultCode == Activity.RESULT_OK) {
                    // A status of 0, also the default when the extra is absent, counts as
                    // resolved: the client reconnects unless already connecting or connected, and
                    // 0 returns without notifying the callback.
                    int statusCode = intent.getIntExtra("intent.extra.RESULT", 0);
                    if (statusCode == 0) {
                        if (this.apiClient != null && !this.apiClient.isConnecting() && !this.apiClient.isConnected()) {
                            this.apiClient.connect();
                        }
                        return 0;
                    }
                    // Status 13 is paired with the cancel text and code 1001; any other status
                    // keeps 1002.
                    if (statusCode == 13) {
                        code = 1001;
                        Logger.e("HuaweiPay", "调用华为解决方案错误: 用户取消");
                        ToastUtils.showToast(this.activity.getString(R.string.activity_read_time_buy_pay_cancel));
                    } else {
                        Logger.e("HuaweiPay", "调用华为解决方案错误, 错误返回码: " + statusCode);
                        ToastUtils.showToast(R.string.buy_time_pay_huawei_cancelled);
                    }
                } else {
                    Logger.e("HuaweiPay", "调用华为解决方案错误");
                    ToastUtils.showToast(R.string.buy_time_pay_huawei_cancelled);
                }
                if (this.callback != null) {
                    this.callback.onChannelResult(this, code);
                }
            }
        }
        return code;
    }

    @Override
    public boolean isAvailable() {
        // Tied to the live connection, so PayManager releases and rebuilds this handler whenever
        // its client is gone or disconnected.
        return apiClient != null && apiClient.isConnected();
    }

    @Override
    public void release() {
        disconnectClient();
        this.callback = null;
    }

    /**
     * Disconnect errors are swallowed, and finally clears apiClient either way, so the next init
     * builds a fresh client.
     */
    private void disconnectClient() {
        if (apiClient != null) {
            try {
                apiClient.disconnect();
            } catch (Exception e) {
            } finally {
                apiClient = null;
                Log.i("HuaweiPay", "Huawei service disconnected");
            }
        }
    }
}
