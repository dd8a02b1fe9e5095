/*
 * Handles a tap on one welfare banner built by BookDeskTimePopup.showWelfare. It records a click
 * event with the item's index, link and title, then opens the item's link through SchemeHelper
 * with the popup's context.
 */
package com.netease.snailread.view;

import android.view.View;

import com.netease.snailread.entity.BannerEntity;
import com.netease.snailread.push.SchemeHelper;
import com.netease.snailread.analytics.StatisUtil;

class WelfareItemClickListener implements View.OnClickListener {

    final BookDeskTimePopup owner;

    final int position;

    final BannerEntity welfareItem;

    WelfareItemClickListener(BookDeskTimePopup owner, int index, BannerEntity welfareItem) {
        this.owner = owner;
        this.position = index;
        this.welfareItem = welfareItem;
    }

    @Override
    public void onClick(View v) {
        StatisUtil.track("WelfareClick", "", "" + position, welfareItem.getLinkUrl(), welfareItem.getTitle());
        SchemeHelper.open(owner.context, welfareItem.getLinkUrl());
    }
}
