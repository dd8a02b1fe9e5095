/*
 * Re-enables the view it was given when run, so it can be posted to turn a disabled view back on
 * after a delay.
 */
package com.netease.snailread.fragment;

import android.view.View;

class UserLeftMenuEnableRunnable implements Runnable {

    final UserLeftMenuFragment userLeftMenuFragment;
    final View view;
    UserLeftMenuEnableRunnable(UserLeftMenuFragment userLeftMenuFragment, View view) {
        this.userLeftMenuFragment = userLeftMenuFragment;
        this.view = view;
    }

    @Override
    public void run() {
        view.setEnabled(true);
    }
}
