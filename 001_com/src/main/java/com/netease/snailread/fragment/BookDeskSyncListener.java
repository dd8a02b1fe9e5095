/*
 * Redraws the book desk's covers once a skin change reports it has finished, if the cover view
 * exists yet; unfinished notifications are ignored.
 */
package com.netease.snailread.fragment;

import com.netease.snailread.skin.callback.SkinApplyListener;

class BookDeskSyncListener implements SkinApplyListener {
    final BookDeskFragment bookDeskFragment;
    BookDeskSyncListener(BookDeskFragment bookDeskFragment) {
        this.bookDeskFragment = bookDeskFragment;
    }

    @Override
    public void onApplied(boolean isFinished) {
        if (isFinished) {
            if (bookDeskFragment.coverView != null) {
                bookDeskFragment.coverView.refreshCovers();
            }
        }
    }
}
