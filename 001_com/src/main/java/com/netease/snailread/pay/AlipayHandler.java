/*
 * Runs the Alipay channel: init stores the activity and callback and builds a handler on the main
 * looper, pay hands the order string to a background AlipayPayRunnable, and that runnable's
 * message comes back through MainThreadHandler into onActivityResult as request 9001.
 * onActivityResult turns the SDK result into a toast, a result code and a DataRepository message,
 * then reports the code to the callback. The activity and handler fields are package-visible
 * because the runnable and the main-thread handler read them, so init must run before pay.
 */
package com.netease.snailread.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.netease.log.Logger;
import com.netease.snailread.R;
import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.entity.AlipayResult;
import com.netease.snailread.util.ToastUtils;

public class AlipayHandler implements PaymentHandler {

    @Override
    public String getChannelName() {
        return "alipay.sdk";
    }

    @Override
    public int getChannelId() {
        return 2;
    }

    /**
     * Created in init on the main looper; AlipayPayRunnable obtains and sends its result message
     * through it.
     */
    Handler handler;
    Activity activity;

    private PaymentCallback callback;

    @Override
    public boolean init(Activity activity, PaymentCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.handler = new MainThreadHandler(this, Looper.getMainLooper());
        if (this.callback != null) {
            this.callback.onChannelReady(this);
        }
        return true;
    }

    @Override
    public boolean isAvailable() {
        // Always true, so PayManager.initChannel keeps reusing a cached Alipay handler once
        // created.
        return true;
    }

    @Override
    public boolean pay(Object object) {
        // The argument must be the order string; any other type throws ClassCastException here, on
        // the caller's thread.
        final String orderInfo = (String) object;
        Runnable payRunnable = new AlipayPayRunnable(this, orderInfo);
        // The SDK pay call runs on its own thread, and its result reaches the main thread only
        // through the handler message.
        Thread payThread = new Thread(payRunnable);
        payThread.start();
        return true;
    }

    @Override
    public int onActivityResult(int requestCode, int resultCode, String data, Object intent) {
        boolean paySuccess = false;
        // Stays 1002 and is returned unchanged for any request code other than 9001.
        int code = 1002;
        // 9001: result posted by the Alipay pay thread
        if (requestCode == 9001) {
            String str;
            // resultCode is the message what set by AlipayPayRunnable: 2 when the SDK call threw
            // and data is null, 1 when it returned a result string to parse.
            if (resultCode == 2) {
                str = "未知错误";
                Logger.e("ReadTimeBuy", "支付宝支付失败: " + str);
                ToastUtils.showToast(R.string.activity_read_time_buy_pay_fail_unknown);
            } else {
                AlipayResult alipayResult = new AlipayResult(data);
                String resultStatus = alipayResult.getResultStatus();
                // 判断resultStatus 为9000则代表支付成功
                switch (resultStatus) {
                    case "9000":
                        str = activity.getText(R.string.activity_read_time_buy_pay_success).toString();
                        code = 1003;
                        paySuccess = true;
                        break;
                    case "8000":
                        str = activity.getText(R.string.activity_read_time_buy_pay_process).toString();
                        code = 1004;
                        break;
                    case "6000":
                        str = activity.getText(R.string.activity_read_time_buy_pay_fail).toString();
                        code = 1000;
                        break;
                    case "6001":
                        str = activity.getText(R.string.activity_read_time_buy_pay_cancel).toString();
                        code = 1001;
                        break;
                    case "6002":
                        str = activity.getText(R.string.activity_read_time_buy_pay_no_net).toString();
                        code = 1002;
                        break;
                    case "6004":
                        str = activity.getText(R.string.activity_read_time_buy_pay_result_unknown).toString();
                        code = 1002;
                        break;
                    default: {
                        str = activity.getText(R.string.activity_read_time_buy_pay_fail_unknown).toString();
                        code = 1002;
                        break;
                    }
                }
                ToastUtils.showToast(str);
                if (!resultStatus.equals("9000")) {
                    Logger.d("ReadTimeBuy", "支付宝支付错误: " + resultStatus);
                }
            }
            // Only status 9000 posts message 6; every other outcome, the exception path included,
            // posts 7.
            if (paySuccess) {
                DataRepository.getInstance().postMessage(6, null);
            } else {
                DataRepository.getInstance().postMessage(7, null);
            }
            if (this.callback != null) {
                this.callback.onChannelResult(this, code);
            }
        }
        return code;
    }

    @Override
    public void release() {
        // Only the callback is dropped, so a pay result arriving later still shows a toast and
        // posts to DataRepository but notifies no one.
        this.callback = null;
    }
}
