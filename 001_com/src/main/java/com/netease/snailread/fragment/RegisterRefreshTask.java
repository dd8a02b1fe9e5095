/*
 * BookDeskCallback posts this task one second after a register token success. It reloads the
 * fragment's user book state.
 */
package com.netease.snailread.fragment;

class RegisterRefreshTask implements Runnable {
    final BookDeskCallback callback;

    RegisterRefreshTask(BookDeskCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.loadUserBookState();
    }
}
