package com.netease.snailread.activity;

import com.netease.snailread.callback.DataRepository;
import com.netease.snailread.view.book.ShareMenuPopupWindow;

/**
 * Asks for the note's share image; NoteEditCallback shares it to the chosen target (shareTarget)
 * when the request id (shareImageRequestId) comes back. Taps while one is pending are ignored.
 */
class NoteEditShareItemListener implements ShareMenuPopupWindow.OnItemClickedListener {
    final NoteEditActivity activity;

    NoteEditShareItemListener(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClicked(int itemType) {
        if (activity.shareImageRequestId == -1 && activity.noteTag != null) {
            activity.shareTarget = itemType;
            activity.shareImageRequestId = DataRepository.getInstance().requestCoverBitmap(activity.noteTag.tagId,
                    activity.rootView.getWidth(), null);
        }
    }
}
