/*
 * When a payment channel is picked, records its id and starts that channel with the activity's
 * buyCallback; the goods id and money are not used here.
 */
package com.netease.snailread.activity;

import com.netease.snailread.pay.PayManager;

class ReadTimeBuyPayListener implements PayManager.OnPayClickListener {
    final ReadTimeBuyActivity activity;

    ReadTimeBuyPayListener(ReadTimeBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(long goodsId, int money, int channelId) {
        // This is set before initChannel because the channel-ready check in ReadTimeBuyPayCallback
        // compares against it.
        activity.loginRequest = channelId;

        PayManager.initChannel(activity, channelId,
                activity.buyCallback);
    }
}
