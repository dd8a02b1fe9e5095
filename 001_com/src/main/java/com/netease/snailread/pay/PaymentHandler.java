/*
 * Contract each payment channel implements, from init through pay and result handling to release,
 * letting PayManager cache and drive channels by id.
 */
package com.netease.snailread.pay;

import android.app.Activity;

public interface PaymentHandler {

    String getChannelName();

    int getChannelId();

    boolean init(Activity activity, PaymentCallback callback);

    boolean pay(Object object);

    boolean isAvailable();

    int onActivityResult(int requestCode, int resultCode, String data, Object intent);

    void release();
}
