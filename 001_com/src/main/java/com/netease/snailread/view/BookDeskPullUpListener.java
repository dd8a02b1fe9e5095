/*
 * When the pull-up gesture completes, saves the read time and republishes the book summary with
 * userLimit already reset to 0; cancelling does nothing.
 */
package com.netease.snailread.view;

class BookDeskPullUpListener implements PullUpView.PullUpListener {
    final BookDeskDynamicView owner;

    BookDeskPullUpListener(BookDeskDynamicView view) {
        owner = view;
    }

    @Override
    public void onPullUpTriggered() {
        owner.saveReadTime();
        owner.userLimit = 0;
        owner.publishBookSummary();
    }

    @Override
    public void onPullUpCancelled() {
    }
}
