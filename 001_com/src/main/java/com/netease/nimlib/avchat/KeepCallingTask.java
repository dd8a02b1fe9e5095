/*
 * One keep-calling step: it drops any other queued run of itself, then has the manager send the
 * next notice.
 */
package com.netease.nimlib.avchat;

final class KeepCallingTask implements Runnable {
    final AVChatManagerImpl manager;

    KeepCallingTask(AVChatManagerImpl manager) {
        this.manager = manager;
    }

    public final void run() {
        this.manager.handler.removeCallbacks(this.manager.keepCallingTask);
        AVChatManagerImpl.sendKeepCalling(this.manager);
    }
}
