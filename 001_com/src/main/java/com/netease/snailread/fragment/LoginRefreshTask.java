/*
 * BookDeskCallback posts this task one second after a login token success. It reloads the
 * fragment's user book state.
 */
package com.netease.snailread.fragment;

class LoginRefreshTask implements Runnable {
    final BookDeskCallback callback;

    LoginRefreshTask(BookDeskCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.loadUserBookState();
    }
}
