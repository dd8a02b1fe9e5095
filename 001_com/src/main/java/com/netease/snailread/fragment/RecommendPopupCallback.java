/*
 * Handles the actions of the recommend-book popup.
 */
package com.netease.snailread.fragment;

import com.netease.common.AppContext;
import com.netease.common.Logger;
import com.netease.snailread.R;
import com.netease.snailread.activity.ReadBookNewActivity;
import com.netease.snailread.analytics.EventTracker;
import com.netease.snailread.bitmap.ReadTimeManager;
import com.netease.snailread.entity.BookWrapper;
import com.netease.snailread.util.DeviceNetworkUtil;
import com.netease.snailread.util.ToastUtils;
import com.netease.snailread.view.RecommendBookPopup;

class RecommendPopupCallback implements RecommendBookPopup.RecommendBookListener {
    final BookDeskFragment fragment;

    RecommendPopupCallback(BookDeskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAutoGetRequested() {
        Logger.d(BookDeskFragment.TAG, "首次推荐书籍自动获取免费时长");
        if (!DeviceNetworkUtil.isConnected(AppContext.getContext())) {
            ToastUtils.show(R.string.no_network_connected_prompt);
            fragment.remindPopup.showAutoGetResult(false);
            return;
        }
        if (ReadTimeManager.getInstance().tryClaimFreeTime()) {
        }
    }

    @Override
    public void onBookSelected(BookWrapper wrapper) {
        // Only a wrapper that carries a book is acted on. The book is logged, saved to the desk
        // and opened for reading by its id, in that order.
        if (wrapper != null && wrapper.getBook() != null) {
            EventTracker.logEvent("", new String[]{});
            BookDeskFragment.saveBookToDeskOf(fragment, wrapper);
            ReadBookNewActivity.startReadingById(fragment.getActivity(), wrapper.getBook().bookId, null);
        }
        // The popup is dismissed whether or not a book was chosen.
        if (fragment.remindPopup != null) {
            fragment.remindPopup.dismiss();
        }
    }
}
