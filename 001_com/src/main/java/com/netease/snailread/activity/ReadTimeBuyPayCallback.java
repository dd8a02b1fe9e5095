/*
 * Payment channel callback for the purchase screen. A ready channel is taken only if its id
 * matches loginRequest, which ReadTimeBuyPayListener sets; its handler is stored and a
 * payment-parameter request starts for the selected goods. Channel failures are ignored, and the
 * final status becomes the activity result code.
 */
package com.netease.snailread.activity;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.pay.PaymentCallback;
import com.netease.snailread.pay.PaymentHandler;

class ReadTimeBuyPayCallback implements PaymentCallback {

    final ReadTimeBuyActivity activity;

    ReadTimeBuyPayCallback(ReadTimeBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChannelReady(PaymentHandler handler) {
        if (null != handler && activity.loginRequest == handler.getChannelId()) {
            activity.payResultHandler = handler;
            // The new request id replaces goodsCount, so ReadTimeBuyCallback passes the returned
            // parameters to this handler.
            activity.goodsCount = DataRepository.getInstance().queryByRowIntName(
                    activity.goodsInfo.getGoodId(), activity.goodsInfo.getMoney(), activity.payResultHandler.getChannelName());
        }
    }

    @Override
    public void onChannelFailed(PaymentHandler handler) {
    }

    @Override
    public void onChannelResult(PaymentHandler handler, int status) {
        activity.setResult(status);
    }

}
