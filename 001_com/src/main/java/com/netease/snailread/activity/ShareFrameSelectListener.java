/*
 * When a share target is picked from the menu, records it on SharePreviewActivity and stamps the
 * note with the current time. It then asks the repository for a quote-card bitmap rendered at the
 * root layout's width.
 */
package com.netease.snailread.activity;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.book.ShareMenuPopupWindow;

class ShareFrameSelectListener implements ShareMenuPopupWindow.OnItemClickedListener {
    final SharePreviewActivity activity;
    
    @Override
	public void onItemClicked(final int shareTarget) {
        // -1 means no card request is pending; taps made while a request is pending are ignored,
        // so only one image is built at a time.
        if (activity.shareImageRequestId == -1) {
            activity.shareTarget = shareTarget;
            activity.noteModel.setCreateTime(System.currentTimeMillis());
            activity.shareImageRequestId = DataRepository.getInstance().requestQuoteCardBitmap(activity.noteModel, activity.selectedTemplate, activity.rootLayout.getWidth());
        }
    }
    
    ShareFrameSelectListener(final SharePreviewActivity activity) {
        super();
        this.activity = activity;
    }
}
