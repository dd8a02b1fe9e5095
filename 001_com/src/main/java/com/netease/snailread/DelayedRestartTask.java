/*
 * Runnable posted by restartApp; when run, it restarts the given app using that app's own package
 * name.
 */
package com.netease.snailread;

class DelayedRestartTask implements Runnable {
    final SrApp app;

    DelayedRestartTask(SrApp app) {
        this.app = app;
    }

    @Override
    public void run() {
        AppRestarter.restart(this.app, this.app.getPackageName());
    }
}
