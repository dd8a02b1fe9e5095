/*
 * Passed by HomeAccountListener to PushHelper.bindWithSign to receive the bind outcome or a skip
 * notice; it holds the listener that created it.
 */
package com.netease.snailread.activity;

import com.netease.snailread.push.PushHelper;

class PushBindCallback implements PushHelper.PushCallback {

    final HomeAccountListener parent;

    PushBindCallback(HomeAccountListener parent) {
        this.parent = parent;
    }

    @Override
    public void onBindResult(boolean success) {

    }

    @Override
    public void onSkipped() {

    }
}
