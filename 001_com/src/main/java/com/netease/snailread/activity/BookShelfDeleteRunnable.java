/*
 * Posted after a delete succeeds in arrange mode; it leaves arrange mode and then updates the
 * shelf's empty view through the receiver's activity.
 */
package com.netease.snailread.activity;

class BookShelfDeleteRunnable implements Runnable {
    final BookShelfNetworkReceiver receiver;
    BookShelfDeleteRunnable(BookShelfNetworkReceiver owner) {
        receiver = owner;
    }

    @Override
    public void run() {
        receiver.activity.toggleArrangeMode();
        receiver.activity.updateEmptyView();
    }
}
