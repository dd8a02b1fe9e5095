/*
 * Background task that calls the Alipay PayTask with the order string and posts the outcome to the
 * owner's main-thread handler: message what 1 with the result string, or what 2 with no object
 * when the call throws. The message is obtained before the try so either branch can send it.
 */
package com.netease.snailread.pay;

import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.netease.log.Logger;

class AlipayPayRunnable implements Runnable {

    final AlipayHandler owner;

    final String orderInfo;

    AlipayPayRunnable(AlipayHandler handler, String orderInfo) {
        owner = handler;
        this.orderInfo = orderInfo;
    }

    @Override
    public void run() {
        PayTask alipay = new PayTask(owner.activity);
        Message rmsg = owner.handler.obtainMessage();
        try {
            // 调用支付宝相关接口
            String result = alipay.pay(orderInfo, true);
            // 结果处理
            rmsg.what = 1;
            rmsg.obj = result;
            owner.handler.sendMessage(rmsg);
        } catch (Exception e) {
            rmsg.what = 2;
            owner.handler.sendMessage(rmsg);
            Logger.e("ReadTimeBuy", "支付宝支付异常: " + (e.getMessage() != null ? e.getMessage() : ""));
        }
    }
}
