/*
 * Runs the WeChat pay channel through the WeChat open SDK. init refuses when WeChat is not
 * installed, otherwise creates and registers the API and reports readiness. pay sends a PayReq
 * built from a JSON object, and the response comes back through PayManager.dispatchWxResult as
 * request 9002. onActivityResult maps the WeChat result code to a toast, a DataRepository message
 * and a result code, then tells the callback.
 */
package com.netease.snailread.pay;

import android.app.Activity;

import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.share.WeChatShare;
import com.netease.snailread.util.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WeChatPayHandler implements PaymentHandler {

    private Activity activity;

    private IWXAPI api = null;

    @Override
    public String getChannelName() {
        return "weixinpay.sdk";
    }

    @Override
    public int getChannelId() {
        return 1;
    }

    private PaymentCallback callback = null;

    @Override
    public boolean init(Activity activity, PaymentCallback callback) {
        // Returning false keeps PayManager from caching this handler, and the callback hears
        // neither ready nor failed.
        if (!WeChatShare.isWxInstalled()) {
            ToastUtils.showToast(R.string.note_editor_share_wxapp_not_installed);
            return false;
        }
        this.activity = activity;
        this.callback = callback;
        api = WXAPIFactory.createWXAPI(this.activity, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (this.callback != null) {
            this.callback.onChannelReady(this);
        }
        return true;
    }

    @Override
    public boolean pay(Object object) {
        // A null object, a missing API from an init that never completed, or a non-JSONObject
        // argument all end at the toast below and return false.
        if (object != null && api != null) {
            try {
                JSONObject json = (JSONObject) object;
                PayReq req = new PayReq();
                // Missing keys become empty strings through optString rather than throwing.
                req.appId = json.optString("appid");
                req.partnerId = json.optString("partnerid");
                req.prepayId = json.optString("prepayid");
                req.nonceStr = json.optString("noncestr");
                req.timeStamp = json.optString("timestamp");
                req.packageValue = json.optString("package");
                req.sign = json.optString("sign");
                // true means only that the request reached the SDK; the outcome arrives later
                // through dispatchWxResult.
                api.sendReq(req);
                return true;
            } catch (Exception e) {
                Logger.e("ReadTimeBuy", "微信支付异常: " + (e.getMessage() != null ? e.getMessage() : ""));
            }
        }
        ToastUtils.showToast(R.string.activity_read_time_buy_pay_fail_unknown);
        return false;
    }

    @Override
    public boolean isAvailable() {
        return !WeChatShare.isWxInstalled();
    }

    @Override
    public int onActivityResult(int requestCode, int resultCode, String data, Object intent) {
        // Returned unchanged for any request code other than 9002.
        int code = 1002;
        // 9002: WeChat pay response
        if (requestCode == 9002) {
            String str;
            // Example: resultCode 0 gives 1003 and message 6; -2 gives the cancel text and 1001;
            // -1 gives 1000; any other value gives the unknown-error text and 1002.
            switch (resultCode) {
                case 0:
                    str = this.activity.getString(R.string.activity_read_time_buy_pay_success);
                    code = 1003;
                    break;
                case -2:
                    str = this.activity.getString(R.string.activity_read_time_buy_pay_cancel);
                    code = 1001;
                    break;
                case -1:
                    str = this.activity.getString(R.string.activity_read_time_buy_wx_pay_fail);
                    code = 1000;
                    break;
                default:
                    str = this.activity.getString(R.string.tip_unknown_error);
                    code = 1002;
                    break;
            }
            ToastUtils.showToast(str);
            if (1003 == code) {
                DataRepository.getInstance().postMessage(6, null);
            } else {
                // Failure messages carry the result code as payload, while the success message
                // carries null.
                DataRepository.getInstance().postMessage(7, code);
                Logger.e("ReadTimeBuy", "微信付费错误: " + resultCode);
            }
            if (this.callback != null) {
                this.callback.onChannelResult(this, code);
            }
        }
        return code;
    }

    @Override
    public void release() {
        // api is null only when init stopped at the install check, so there is nothing to
        // unregister then.
        if (api != null) {
            api.unregisterApp();
        }
        this.callback = null;
    }
}
