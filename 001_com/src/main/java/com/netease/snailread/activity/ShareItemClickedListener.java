package com.netease.snailread.activity;

import com.netease.snailread.view.book.ShareMenuPopupWindow;

/** Shares the user page to the chosen target (1 WeChat, 2 WeChat timeline, 3 Weibo). */
class ShareItemClickedListener implements ShareMenuPopupWindow.OnItemClickedListener {
    final UserMainPageActivity activity;

    ShareItemClickedListener(UserMainPageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClicked(int itemType) {
        activity.shareType = itemType;
        activity.doShare();
    }
}
