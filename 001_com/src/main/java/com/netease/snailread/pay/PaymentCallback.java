/*
 * Events a payment channel reports: readiness, a final result code, and connection failure.
 */
package com.netease.snailread.pay;

public interface PaymentCallback {

    void onChannelReady(PaymentHandler handler);

    void onChannelResult(PaymentHandler handler, int code);

    void onChannelFailed(PaymentHandler handler);
}
