/*
 * When a goods item is tapped, stores it as the activity's goodsInfo, logs an event and starts the
 * purchase; ReadTimeBuyPayCallback later reads the goods id and money from goodsInfo.
 */
package com.netease.snailread.activity;

import android.view.View;

import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.entity.ReadTimeGood;
import com.netease.snailread.listener2.OnItemClickListener;

class ReadTimeGoodsClickListener implements OnItemClickListener<ReadTimeGood> {

    final ReadTimeBuyCallback owner;

    ReadTimeGoodsClickListener(ReadTimeBuyCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(View view, int position, ReadTimeGood item) {
        // This is set before buyTime so that the later payment-parameter request uses this item.
        owner.activity.goodsInfo = item;
        EventTracker.logEvent("", new String[]{});
        owner.activity.buyTime();
    }
}
